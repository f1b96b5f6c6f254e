/*
 * Robolectric tests of the loyalty screens, each signing in, opening a screen from the drawer and
 * checking what it shows once AppHost.settle has let pending work finish. The two nested
 * BrandApplication subclasses are picked per test through @Config and swap in card or punch
 * behaviour. Other tests run with the default application's brand. The scan and decode helpers use
 * ZXing in both directions. One paints a QR picture for the check-in scanner, and the other reads
 * back the code an ImageView displays.
 */
package com.ce.android.base.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loyalty: points and their history, the member card, the punch card, and check-in by scanning a store's code. */
public class LoyaltyJobsTest extends AppTest {

	/** A brand whose members enter and edit their card's number, shown as a QR code. */
	public static class CardApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// Overrides only the two member-card settings, so every other brand property keeps the
			// Brand default.
			return new Brand() {
				@Override
				public MemberCardMode getMemberCardMode() {
					return MemberCardMode.LOYALTY_MODE_CARD_ID;
				}

				@Override
				public BarcodeFormat getLoyaltyIdDisplayFormat() {
					return BarcodeFormat.QR_CODE;
				}
			};
		}
	}

	/** A brand with bottom tabs whose loyalty counts punches of 10 points. */
	public static class PunchApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			// Turns on bottom tabs and punch mode, and sets 10 points per punch; the punch test's
			// numbers are derived from that constant.
			return new Brand() {
				@Override
				public boolean isBottomTabMenuEnabled() {
					return true;
				}

				@Override
				public LoyaltyMode getLoyaltyMode() {
					return LoyaltyMode.LOYALTY_MODE_PUNCH;
				}

				@Override
				public int getLoyaltyPunchConstant() {
					return 10;
				}
			};
		}
	}

	@Test
	public void pointsBalanceAndHistoryPageByPage() throws Exception {
		Activity main = next(signIn("lou@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_loyalty_points_text));
		assertEquals("125", ((TextView) main.findViewById(R.id.pointBalance)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.pendingPointBalance)).getText().toString());
		// Expects an apostrophe and the two-digit current year, so it passes only when the
		// account's member-since date falls in the year the test runs.
		assertEquals("'" + new SimpleDateFormat("yy", Locale.US).format(new Date()),
				((TextView) main.findViewById(R.id.memberSince)).getText().toString());
		// 22 transactions, 20 a page: the second page brings the two oldest, of which the expired one is left out.
		ListView history = (ListView) main.findViewById(R.id.pointList);
		// Selecting the last row scrolls the list to its end, which is what asks for the next
		// page; settle lets that page arrive before counting.
		history.setSelection(history.getCount() - 1);
		AppHost.settle();
		// Counts through the wrapped adapter so header and footer rows, such as a loading row, are
		// not included in the 21.
		assertEquals(21, ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("[02/01/24, Visit 1, 5, 01/01/24, Welcome bonus, 25]", texts(history).toString());
	}

	@Test
	public void pointsShownAgainKeepOneLoadingRow() throws Exception {
		ActivityController<? extends Activity> main = launch(signIn("lou@example.com", "Passw0rd"));
		clickDrawerItem(main.get(), main.get().getString(R.string.navigation_drawer_item_loyalty_points_text));
		// A pause and resume shows the points screen again; the footer count of 1 checks that
		// resuming does not stack a second loading row.
		main.pause().resume();
		AppHost.settle();
		assertEquals(1, ((ListView) main.get().findViewById(R.id.pointList)).getFooterViewsCount());
	}

	@Test
	public void memberCardAsBarcode() throws Exception {
		Activity main = next(signIn("lou@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		// ZXing reports the format it found, so with the default brand the card must come out as
		// CODE_128 rather than only decode to the right text.
		Result code = decode((ImageView) main.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image));
		assertEquals("LOY-0004", code.getText());
		assertEquals(BarcodeFormat.CODE_128, code.getBarcodeFormat());
		assertEquals("[Your loyalty card, Show this code at the register., LOY-0004, Done]",
				texts(main.findViewById(R.id.content_frame)).toString());
	}

	@Test
	public void memberCardOpenedOfflineIsShownOnRetry() throws Exception {
		Activity main = next(signIn("lou@example.com", "Passw0rd"));
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// Network info is removed only around the drawer click and restored in finally, so the
		// later steps and other tests still see a connection even if the click throws.
		shadowOf(net).setActiveNetworkInfo(null);
		try {
			clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		} finally {
			shadowOf(net).setActiveNetworkInfo(online);
		}
		// The offline open leaves a dialog; its cancel button retries, and by then the network is
		// back, so the card loads.
		clickDialog(R.id.custom_dialog_button_cancel);
		assertEquals("LOY-0004", decode((ImageView) main.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image)).getText());
	}

	@Config(application = CardApp.class)
	@Test
	public void memberCardNumberEnteredShownAsQrAfterReload() throws Exception {
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		// nanoTime keeps the number unique across runs, so it cannot collide with a number an
		// earlier run saved on the server.
		String number = "CARD-" + System.nanoTime();
		((EditText) main.findViewById(R.id.fragment_loyalty_card_enter_card_edit_text)).setText(number);
		main.findViewById(R.id.saveButton).performClick();
		AppHost.settle();
		assertEquals(number, decode((ImageView) main.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image)).getText());

		// Opening the member screen again reloads it, showing the number was saved and not just
		// echoed from the field.
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		Result code = decode((ImageView) main.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image));
		assertEquals(number, code.getText());
		assertEquals(BarcodeFormat.QR_CODE, code.getBarcodeFormat());
	}

	@Config(application = PunchApp.class)
	@Test
	public void punchCardAndPunchHistory() throws Exception {
		Activity main = next(signIn("lou@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_loyalty_points_text));
		// In punch mode the drawer item leads to a separate activity, which holds the punch views
		// checked below.
		Activity host = next(main);
		// 125 points, 10 a punch: twelve full punches and a half one.
		assertEquals("[12,  1/2, PUNCHES]", texts((View) host.findViewById(R.id.punch_count).getParent()).toString());
		// The scroll indicator reveals the punch grid; settle lets the RecyclerView lay out its
		// cells.
		host.findViewById(R.id.iv_scroll_indicator).performClick();
		AppHost.settle();
		RecyclerView grid = (RecyclerView) host.findViewById(R.id.rv_punch);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each cell is classed by the drawable resource it was built from: F for a full punch,
			// H for anything else.
			cells.append(shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.img_punch_full ? "F" : "H");
		}
		// 125 points at 10 a punch gives 12 full cells plus one for the remaining 5, hence 13
		// items, and the pattern needs every F before a single trailing H.
		assertEquals(13, grid.getAdapter().getItemCount());
		assertTrue(cells.toString(), cells.toString().matches("F+H"));

		// The punch icon switches to the history list; its first four texts are the two newest
		// rows' date and label.
		host.findViewById(R.id.iv_punch).performClick();
		AppHost.settle();
		ListView history = (ListView) host.findViewById(R.id.pointList);
		assertEquals("[02/20/24, Half Punch, 02/19/24, Half Punch]", texts(history).subList(0, 4).toString());
		// Two scrolls to the end, each settled, load two further pages so the oldest entry is in
		// the list.
		history.setSelection(history.getCount() - 1);
		AppHost.settle();
		history.setSelection(history.getCount() - 1);
		AppHost.settle();
		List<String> last = texts(history);
		// The oldest entry's 25 points are shown in punches: 25 / 10 gives 2 with 5 left over,
		// written as 2 5/10.
		assertEquals("[01/01/24, 2 5/10 Punches]", last.subList(last.size() - 2, last.size()).toString());
	}

	@Test
	public void checkInByScanningAStoresCode() throws Exception {
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		// The camera permission is granted before the check-in screen opens, as a device user
		// would have granted it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_check_in_text));
		scan(main, "CHECKIN-S1");
		List<String> unlocked = texts(main.findViewById(R.id.CheckInResultList));
		assertTrue(unlocked.toString(), unlocked.containsAll(Arrays.asList("Thanks for checking in", "A free cookie")));

		// The same code again unlocks nothing more.
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_check_in_text));
		scan(main, "CHECKIN-S1");
		assertEquals("[" + main.getString(R.string.no_check_in_result_message) + "]",
				texts(main.findViewById(R.id.content_frame)).toString());
	}

	@Config(application = CardApp.class)
	@Test
	public void aCardNumberIsRefusedWhenEmptyOrAnotherMembers() throws Exception {
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		// Saving with the field still empty must only show a toast asking for a number.
		main.findViewById(R.id.saveButton).performClick();
		AppHost.settle();
		assertEquals(main.getString(R.string.toast_enter_loyalty_id_message), ShadowToast.getTextOfLatestToast());

		((EditText) main.findViewById(R.id.fragment_loyalty_card_enter_card_edit_text)).setText("LOY-0004");
		main.findViewById(R.id.saveButton).performClick();
		AppHost.settle();
		assertEquals(CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, main.getFragmentManager()
				.findFragmentByTag("custom_alert_dialog_tag").getArguments().getSerializable("custom_alert_dialog_type"));
		// After the refusal the number display stays hidden, so the refused number is not shown as
		// the member's card.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_loyalty_card_linear_layout_display_card_number).getVisibility());
	}

	@Test
	public void aMemberWithoutACardNumberIsNotLeftWaiting() throws Exception {
		Activity main = next(signIn(freshAccount(), "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_member_text));
		// A progress dialog was created for loading the card, and it must already be closed even
		// though the fresh account has no number.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Shows the scanner on screen a picture of a QR code, as its camera would. */
	static void scan(Activity main, String text) throws Exception {
		// The encoder returns a matrix of set and unset cells sized to the requested 300 by 300.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap picture = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				// Set cells become black and the rest white, giving the dark-on-light picture a
				// camera frame would hold.
				picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		((BarCodeScannerFragment) main.getFragmentManager().findFragmentById(R.id.content_frame)).decodeBitmap(picture);
		AppHost.settle();
	}

	/** Reads the code an image view shows. */
	static Result decode(ImageView view) throws Exception {
		// The view must hold a BitmapDrawable for its pixels to be read.
		Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		// A stride equal to the width packs the pixels row after row, the layout
		// RGBLuminanceSource expects.
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		// HybridBinarizer turns the colours into black and white cells, and MultiFormatReader
		// tries every format it knows, throwing NotFoundException if none matches.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))));
	}
}
