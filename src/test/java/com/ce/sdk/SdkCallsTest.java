/*
 * Exercises SDK services the way an outside caller does. bind starts each service through
 * bindService and takes it from its LocalBinder; a test then sets listeners, sends requests, and
 * reads what the listeners kept after AppHost.settle. Heard keeps the latest value per callback
 * and fails on any error. Replies keeps every message reply and the latest error, for the tests
 * that expect errors or count replies. Several tests send two requests before one settle to check
 * that each request gets its own reply.
 */
package com.ce.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ce.android.base.app.AppHost;
import com.ce.android.base.app.AppTest;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.domain.message.MessageRequest;
import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.MessageDetailRetrieveListener;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.message.NewMessageRetrieveListener;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateListener;
import com.ce.sdk.services.offers.OfferRedeemStatusUpdateService;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateListener;
import com.ce.sdk.services.offers.OfferSaveStatusUpdateService;
import com.ce.sdk.services.offers.SavedOffersListener;
import com.ce.sdk.util.LocalBinder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The SDK's calls as a caller of com.ce.sdk binds their services and makes them, against the API server. */
public class SdkCallsTest extends AppTest {

	@Test
	public void messagesAndSavedOffersReachTheirListeners() throws Exception {
		String email = freshAccount();
		// Marks TENOFF as saved for the fresh account on the server before signing in, so the
		// saved-offers request below has an offer to return.
		api(email, "POST", "/changedistributedofferstatus", "{\"distributedOfferCode\":\"TENOFF\",\"redeemStatus\":\"SAVED\"}");
		signIn(email, "Passw0rd");
		Heard heard = new Heard();
		MessageService messages = bind(MessageService.class);
		messages.setNewMessagesListener(heard);
		MessageRequest messageRequest = new MessageRequest();
		messageRequest.setUserId(SDKContext.getContextInstance().getAccountID());
		Paging page = new Paging();
		page.setCount(10);
		page.setCurrentPage(1);
		messageRequest.setPage(page);
		// Both requests are sent before one settle, so the one Heard receives the message reply
		// and the saved-offers reply from calls that are pending together.
		messages.loadNewMessages(messageRequest);
		GetSavedOffersService saved = bind(GetSavedOffersService.class);
		saved.setSavedOffersListener(heard);
		OffersRequest offersRequest = new OffersRequest();
		offersRequest.setUserId(SDKContext.getContextInstance().getAccountID());
		saved.getSavedOffers(offersRequest);
		AppHost.settle();
		// Only the presence of a message reply is checked; the offer check reads the title of the
		// first saved offer.
		assertNotNull(heard.messages);
		assertEquals("10% off your order", heard.offers.getDistributedOfferDetails().get(0).getOfferTitle());
	}

	@Test
	public void aMessageDetailErrorReachesTheDetailListener() throws Exception {
		signIn(freshAccount(), "Passw0rd");
		Replies replies = new Replies();
		MessageService messages = bind(MessageService.class);
		messages.setMessageDetailRetrieveListener(replies);
		// M-NONE is expected to match no message, and the error's message field carries the
		// server's code MESSAGE_NOT_FOUND.
		messages.getMessageDetails("M-NONE");
		AppHost.settle();
		assertEquals("MESSAGE_NOT_FOUND", replies.error.getErrorMessage());
	}

	@Test
	public void aMessageDetailErrorLeavesTheNewMessagesPending() throws Exception {
		signIn(freshAccount(), "Passw0rd");
		Replies replies = new Replies();
		MessageService messages = bind(MessageService.class);
		messages.setMessageDetailRetrieveListener(replies);
		// Both listeners share one Replies, and its single error field could be set by either
		// call; the count of one message reply below shows that the new-messages call succeeded.
		messages.setNewMessagesListener(replies);
		messages.getMessageDetails("M-NONE");
		// The message request goes out while the failing detail request is still pending.
		messages.loadNewMessages(firstPage());
		AppHost.settle();
		assertEquals("MESSAGE_NOT_FOUND", replies.error.getErrorMessage());
		assertEquals(1, replies.messages.size());
	}

	@Test
	public void newMessagesLoadedTwiceGiveEachReplyOnce() throws Exception {
		signIn(freshAccount(), "Passw0rd");
		Replies replies = new Replies();
		MessageService messages = bind(MessageService.class);
		messages.setNewMessagesListener(replies);
		messages.loadNewMessages(firstPage());
		messages.loadNewMessages(firstPage());
		AppHost.settle();
		assertEquals(2, replies.messages.size());
		// assertNotSame shows the two replies are separate objects, not one response handed over
		// twice.
		assertNotSame(replies.messages.get(0), replies.messages.get(1));
	}

	@Test
	public void savingAnOfferReachesItsListener() throws Exception {
		String email = freshAccount();
		signIn(email, "Passw0rd");
		Heard heard = new Heard();
		OfferSaveStatusUpdateService offers = bind(OfferSaveStatusUpdateService.class);
		offers.setOfferSaveStatusUpdateListener(heard);
		// The request carries null, the offer code TENOFF, MER-1 and the signed-in account id.
		offers.offerSaveStatusUpdate(new OfferStatusUpdateRequest(null, "TENOFF", "MER-1", SDKContext.getContextInstance().getAccountID()));
		AppHost.settle();
		assertEquals(200, heard.status.getStatusCode());
		// The server's own offer list, read through api for the same account, confirms that the
		// save took effect and not just that a reply came back.
		assertTrue(api(email, "GET", "/appoffers", null).contains("\"SAVED\""));
	}

	@Test
	public void aSaveAndARedeemPendingTogetherEachGetTheirOwnReply() throws Exception {
		String email = freshAccount();
		// TENOFF is already USER_REDEEMED for this account, so both the save and the redeem below
		// are refused, each with its own code.
		api(email, "POST", "/changedistributedofferstatus", "{\"distributedOfferCode\":\"TENOFF\",\"redeemStatus\":\"USER_REDEEMED\"}");
		signIn(email, "Passw0rd");
		// Each service gets its own Replies, since a shared one would keep only whichever error
		// came last.
		Replies saved = new Replies();
		Replies redeemed = new Replies();
		OfferSaveStatusUpdateService save = bind(OfferSaveStatusUpdateService.class);
		OfferRedeemStatusUpdateService redeem = bind(OfferRedeemStatusUpdateService.class);
		save.setOfferSaveStatusUpdateListener(saved);
		redeem.setOfferRedeemStatusUpdateListener(redeemed);
		save.offerSaveStatusUpdate(new OfferStatusUpdateRequest(null, "TENOFF", "MER-1", SDKContext.getContextInstance().getAccountID()));
		redeem.offerRedeemStatusUpdate(new OfferStatusUpdateRequest(null, "TENOFF", "MER-1", SDKContext.getContextInstance().getAccountID()));
		AppHost.settle();
		assertEquals("OFFER_ALREADY_CLOSED", saved.error.getErrorMessage());
		assertEquals("OFFER_NOT_REDEEMABLE", redeemed.error.getErrorMessage());
	}

	@Test
	public void gifImageDataReachesTheDefaultListener() throws Exception {
		// The SDK's image cache lasts as long as the process: the image is fetched anew.
		SDKContext.getContextInstance().getGifImageMap().clear();
		Heard heard = new Heard();
		RetrieveGIFImageService images = bind(RetrieveGIFImageService.class);
		images.setRetrieveGIFImageListener(heard);
		images.getImageData("welcome");
		AppHost.settle();
		assertEquals("welcome", heard.imageId);
		// ISO-8859-1 maps each byte to one char, so the first four bytes read as GIF8, the opening
		// of the GIF signature.
		assertEquals("GIF8", new String(heard.imageData, 0, 4, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void uncachedImagesAskedTogetherEachReachTheirListener() throws Exception {
		SDKContext.getContextInstance().getGifImageMap().clear();
		Heard welcome = new Heard();
		Heard promo = new Heard();
		RetrieveGIFImageService images = bind(RetrieveGIFImageService.class);
		// Each call names its own listener instead of one set on the service, and both calls are
		// sent before a single settle.
		images.getImageData("welcome", welcome);
		images.getImageData("promo", promo);
		AppHost.settle();
		assertEquals("welcome", welcome.imageId);
		// The promo image is checked only through onImageTypeReceived, which reports that it is
		// not a GIF; Boolean.FALSE rather than null shows that the callback ran.
		assertEquals(Boolean.FALSE, promo.gif);
	}

	/** The signed-in user's first page of new messages. */
	private static MessageRequest firstPage() {
		MessageRequest messageRequest = new MessageRequest();
		messageRequest.setUserId(SDKContext.getContextInstance().getAccountID());
		Paging page = new Paging();
		page.setCount(10);
		page.setCurrentPage(1);
		messageRequest.setPage(page);
		return messageRequest;
	}

	/** Binds an SDK service as its caller does, through a ServiceConnection; gives the service its binder hands over. */
	@SuppressWarnings("unchecked")
	private static <S> S bind(Class<S> service) throws Exception {
		// A one-element array carries the service out of the anonymous connection; the cast
		// assumes each bound service hands over a LocalBinder.
		Object[] bound = new Object[1];
		Context app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, service), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((LocalBinder<S>) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// bound[0] is read after settle; if the connection has not been reported by then, null is
		// returned.
		AppHost.settle();
		return (S) bound[0];
	}

	/** Keeps what the SDK's services hand their listeners; an error fails the test. */
	private static class Heard implements NewMessageRetrieveListener, SavedOffersListener, OfferSaveStatusUpdateListener,
			RetrieveGIFImageListener {
		MessageResponse messages;
		OffersResponse offers;
		OfferStatusUpdateResponse status;
		String imageId;
		byte[] imageData;
		/**
		 * This is a Boolean rather than a boolean, so null tells that the image type was never
		 * reported.
		 */
		Boolean gif;

		public void onSuccessNewMessages(MessageResponse response) {
			messages = response;
		}

		/**
		 * Each error callback throws rather than storing, with the description as the message and
		 * the exception as the cause.
		 */
		public void onErrorNewMessagesLoading(IncentivioException e) {
			throw new AssertionError(e.getErrorDescription(), e);
		}

		public void onGetSavedOffersSuccess(OffersResponse response) {
			offers = response;
		}

		public void onGetSavedOffersError(IncentivioException e) {
			throw new AssertionError(e.getErrorDescription(), e);
		}

		public void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse response) {
			status = response;
		}

		public void onOfferSaveStatusUpdateError(IncentivioException e) {
			throw new AssertionError(e.getErrorDescription(), e);
		}

		public void onRetrieveGIFImageSuccess(String id, byte[] data) {
			imageId = id;
			imageData = data;
		}

		public void onRetrieveGIFImageError(IncentivioException e) {
			throw new AssertionError(e.getErrorDescription(), e);
		}

		public void onImageTypeReceived(boolean isGIFImage) {
			gif = isGIFImage;
		}
	}

	/** Keeps every reply that the message and offer services hand their listeners, errors too. */
	private static class Replies implements NewMessageRetrieveListener, MessageDetailRetrieveListener,
			OfferSaveStatusUpdateListener, OfferRedeemStatusUpdateListener {
		/**
		 * Every new-messages reply is appended, so a duplicate or missing reply shows in the size;
		 * errors keep only the latest.
		 */
		List<MessageResponse> messages = new ArrayList<>();
		IncentivioException error;

		public void onSuccessNewMessages(MessageResponse response) {
			messages.add(response);
		}

		public void onErrorNewMessagesLoading(IncentivioException e) {
			error = e;
		}

		/**
		 * Detail, save and redeem successes are ignored, since the tests that use Replies check
		 * only errors and message counts.
		 */
		public void onMessageDetailSuccess(MessageDetailResponse response) {
		}

		public void onMessageDetailError(IncentivioException e) {
			error = e;
		}

		public void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse response) {
		}

		public void onOfferSaveStatusUpdateError(IncentivioException e) {
			error = e;
		}

		public void onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse response) {
		}

		public void onOfferRedeemStatusUpdateError(IncentivioException e) {
			error = e;
		}
	}
}
