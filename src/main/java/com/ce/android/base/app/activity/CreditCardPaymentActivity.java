/*
 * Lets the user choose a saved card for an order and returns that card's payment token to the
 * screen that opened it. On create it binds to CardListService and asks for the card list. The
 * listener fills the list, takes the first card flagged as default, and redraws the payment
 * summary. An empty list sends the user straight to add a card. Pay Now and Done write the default
 * card's token into the launching intent and finish with RESULT_OK. Both bound services use the
 * same pattern: the request method binds when its service field is null, and the connection
 * callback calls that method again.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row of the card adapter reports its edit and set-default actions back here through
 * editCreditCard.
 */
public class CreditCardPaymentActivity extends CustomActionBarActivity implements CreditCardsListAdapter.CreditCardActionsListener{

	private static final String TAG = CreditCardPaymentActivity.class.getSimpleName();

	private ListView lvCardsList;

	private CreditCardsListAdapter cardsListAdapter;

	/**
	 * Holds the list the adapter shows. editCreditCard and the row-tap handler index into it.
	 */
	private List<CreditCard> cardList;
	/**
	 * This is the card whose token Pay Now and Done return. When it is null the summary switches
	 * to add-new mode.
	 */
	private CreditCard defaultCreditCard;

	private TextView tvChange;

	private TextView tvOrderPayWith;
	private Button btnPayNow;

	/**
	 * Shared by the add, edit and hosted-page screens, so onActivityResult handles all of their
	 * results in one branch.
	 */
	protected static final int REQUEST_CODE_ADD_CARD = 1231;

	/**
	 * Request code for the card chooser screen. Its result carries the newly chosen default card.
	 */
	private static final int REQUEST_CODE__CARD_LIST = 1242;
	private CardListService cardListService;

	private ProgressDialog progressDialog;
	private boolean isComingFromDelete = false;

	private CreditCard cardToMakeAsDefault;
	/**
	 * Key looked up in the init-payment response attributes to find the hosted page address.
	 */
	private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";

	/**
	 * Registered on CardListService before every request. Both callbacks dismiss the progress
	 * dialog first.
	 */
	private CardListListener cardListListener = new CardListListener() {
		@Override
		public void onGetOCardListSuccess(CardListResponse cardListResponse) {
			Log.d(TAG, "[onGetOCardListSuccess] Received response:" + cardListResponse);
			stopProgressDialog();
			// A null response, a null instrument list and an empty list all take the add-card
			// branch.
			if (null != cardListResponse && null != cardListResponse.getPaymentInstruments()
					&& !cardListResponse.getPaymentInstruments().isEmpty()) {
				setUpCardList(cardListResponse.getPaymentInstruments());
			} else {
				// For VANTIV (matched case-insensitively) the web view gets the caller's payment
				// key as is. The other branch also forwards the payment URL.
				if (getIntent().getStringExtra(EXTRA_PAYMENT_METHOD).equalsIgnoreCase(IBrandProperties.PaymentMethod.VANTIV.name())) {
					Intent vntivIntent = new Intent(CreditCardPaymentActivity.this, PaymentWebViewActivity.class);
					vntivIntent.putExtra(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
					vntivIntent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
					vntivIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
					startActivityForResult(vntivIntent, REQUEST_CODE_ADD_CARD);
				} else {
					Intent newIntent = new Intent(CreditCardPaymentActivity.this, AddCreditCardActivity.class);
					newIntent.putExtra(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
					newIntent.putExtra(EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL));
					newIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
					newIntent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
					startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
				}
				// An empty list is installed anyway. setDefaultCard then clears defaultCreditCard,
				// so the summary shows the add-new state underneath the opened screen.
				setUpCardList(new ArrayList<CreditCard>(0));
			}
		}

		@Override
		public void onGetCardListError(IncentivioException exception) {
			Log.d(TAG, "[onGetCardListError]Exception Occurred:" + exception);
			stopProgressDialog();
			// The server's description is shown only when both message and description are
			// non-empty. For example, message "X" with description "" falls back to the generic
			// error.
			if (null != exception && null != exception.getErrorMessage() && !exception.getErrorMessage().equals("")
					&& null != exception.getErrorDescription() && !exception.getErrorDescription().equals("")) {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription());
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
			// Redraws the summary from the card already held, so it stays consistent after a
			// failed reload.
			updateDefaultCardView();
		}
	};

	/**
	 * Extra keys shared with the add, chooser and web view screens, which read the same names.
	 */
	public static final String EXTRA_PAYMENT_KEY = "extra_payment_key";
	public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";
	public static final String EXTRA_PAYMENT_LOCATION_ID = "extra_location_id";
	public static final String EXTRA_PAYMENT_URL = "extra_payment_url";
	public static final String EXTRA_PAYMENT_AMOUNT = "extra_amount";

	/**
	 * The binder is cast to LocalBinder to reach the service. Calling getCardsRequestProcess again
	 * now finds a non-null service and sends the request.
	 */
	private ServiceConnection cardListConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cardListService = (CardListService) ((LocalBinder) binder).getService();
			if (cardListService != null) {
				cardListService.setCardListListener(cardListListener);
			}
			getCardsRequestProcess();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes the next getCardsRequestProcess call bind again instead of
			// using a dead service.
			cardListService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme name picks one of two layouts. Every findViewById below runs for both, so both
		// layouts need the same view ids.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_credit_card_payment_card);
		} else {
			setContentView(R.layout.activity_credit_card_payment);
		}
		initActionBar();

		TextView tvOrderTotalText = (TextView) findViewById(R.id.tv_payment_summary_total_text);
		tvOrderPayWith = (TextView) findViewById(R.id.tv_payment_summary_pay_with);
		TextView tvOrderTotal = (TextView) findViewById(R.id.tv_payment_summary_total_amount);
		tvChange = (TextView) findViewById(R.id.tv_payment_summary_change);
		btnPayNow = (Button) findViewById(R.id.btn_pay_now);
		// The amount is shown exactly as the caller formatted it.
		tvOrderTotal.setText(getIntent().getStringExtra(EXTRA_PAYMENT_AMOUNT));
		btnPayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no default card is held, the button reads add-new (see updateDefaultCardView)
				// and opens the chooser instead.
				if (null != defaultCreditCard) {
					// Because the launching intent is reused as result data, the caller gets back
					// every extra it sent, plus the token.
					Intent i = getIntent();
					i.putExtra("extra_order_card_token", defaultCreditCard.getPaymentToken());
					setResult(RESULT_OK, i);
					finish();
				} else {
					loadCreditCardListActivity();
				}
			}
		});

		tvChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCreditCardListActivity();
			}
		});
		CommonUtils.setTextViewStyle(getApplicationContext(), tvOrderTotal, TextViewUtils.TextViewTypes.PRICE);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvChange, TextViewUtils.TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getApplicationContext(), btnPayNow, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvOrderTotalText, TextViewUtils.TextViewTypes.TITLE);
		tvOrderTotalText.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		CommonUtils.setTextViewStyle(getApplicationContext(), tvOrderPayWith, TextViewUtils.TextViewTypes.LABELS);
		lvCardsList = (ListView) findViewById(R.id.lv_cards_list);
		Button btnDone = (Button) findViewById(R.id.btn_done);
		Button btnAddNew = (Button) findViewById(R.id.btn_add_new);
		CommonUtils.setTextViewStyle(getApplicationContext(), btnDone, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getApplicationContext(), btnAddNew, TextViewUtils.TextViewTypes.BUTTON);
		btnAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For VANTIV, adding a card first asks PaymentService for a hosted page. Other
				// methods open the card form directly.
				if (getIntent().getStringExtra(EXTRA_PAYMENT_METHOD).equalsIgnoreCase(IBrandProperties.PaymentMethod.VANTIV.name())) {
					initializePaymentProcess();
				} else {
					Intent newIntent = new Intent(CreditCardPaymentActivity.this, AddCreditCardActivity.class);
					newIntent.putExtra(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
					newIntent.putExtra(EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL));
					newIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
					newIntent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
					startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
				}
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != defaultCreditCard) {
					Intent i = getIntent();
					i.putExtra("extra_order_card_token", defaultCreditCard.getPaymentToken());
					setResult(RESULT_OK, i);
					finish();
				} else {
					// Unlike Pay Now, Done never navigates when no card is held. It only shows a
					// toast.
					Toast.makeText(CreditCardPaymentActivity.this,
							getString(R.string.toast_card_select_to_pay_message), Toast.LENGTH_SHORT).show();
				}
			}
		});

		lvCardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The position check ignores taps past the end of the held list. The tap sets the
				// default but does not call updateDefaultCardView, so the summary is not redrawn.
				if (cardList != null && cardList.size() > position) {
					defaultCreditCard = cardList.get(position);
				}
			}
		});
		// On the first call the service is still null, so this only binds. The request itself goes
		// out in onServiceConnected.
		getCardsRequestProcess();
	}

	private void initActionBar() {
		// The platform action bar is hidden because the layout supplies its own title and back
		// button.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

		ImageButton actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setUpCardList(List<CreditCard> cardsList) {
		// The adapter gets this activity as its action listener. The default is recomputed from
		// the new list's flags, which discards any earlier selection.
		this.cardList = cardsList;
		cardsListAdapter = new CreditCardsListAdapter(this, cardsList, this);
		setDefaultCard(cardsList);
		lvCardsList.setAdapter(cardsListAdapter);
	}

	@Override
	protected void onDestroy() {
		// Each unbind has its own try because unbindService throws for a connection that was never
		// bound. The payment connection, for example, is bound only after Add New is pressed, and
		// a failure there must not skip the other unbind.
		try {
			unbindService(cardListConnection);
		} catch (Exception ex) {
			Log.d(TAG, "Exception Occurred:" + ex.getMessage());
		}
		try {
			unbindService(initPaymentServiceConnection);
		} catch (Exception ex) {
			Log.d(TAG, "Exception Occurred:" + ex.getMessage());
		}
		super.onDestroy();
	}

	private void getCardsRequestProcess() {
		// When offline, no bind or request happens. Only the NO_INTERNET dialog is shown.
		if (CommonUtils.isConnectionAvailable(CreditCardPaymentActivity.this)) {
			if (cardListService != null) {
				cardListService.setCardListListener(cardListListener);
				try {
					cardListService.getCardList();
					// The dialog is shown only if getCardList returns without throwing. The
					// listener's callbacks dismiss it.
					showProgressDialog();
				} catch (IncentivioException e) {
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(), null,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				Intent paymentServiceIntent = new Intent(CreditCardPaymentActivity.this, CardListService.class);
				bindService(paymentServiceIntent, cardListConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	public void editCreditCard(CreditCard card, boolean shouldNavigateToEditScreen) {
		// When the flag is true, the card is sent as a parcelable to the edit form, and the result
		// returns under REQUEST_CODE_ADD_CARD. When it is false, the card becomes the default
		// locally.
		if (shouldNavigateToEditScreen) {
			Intent newIntent = new Intent(CreditCardPaymentActivity.this, AddCreditCardActivity.class);
			newIntent.putExtra("key_card_to_edit", card);
			newIntent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
			startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
		} else {
			defaultCreditCard = card;
			card.setIsDefault(true);
			// Ids are compared case-insensitively, so only cards matching the chosen id stay
			// flagged. For cards A, B and C with B chosen, the flags become false, true, false. No
			// server call is made; only local flags and the adapter change.
			for (int i = 0; i < cardList.size(); i++) {
				if (card.getPaymentInstrumentId().equalsIgnoreCase(cardList.get(i).getPaymentInstrumentId())) {
					cardList.get(i).setIsDefault(true);
				} else {
					cardList.get(i).setIsDefault(false);
				}
			}
			cardsListAdapter.updateList(cardList);
		}
	}

	/**
	 * The first card flagged as default wins. If none is flagged, defaultCreditCard is cleared.
	 */
	private void setDefaultCard(List<CreditCard> cardList) {
		defaultCreditCard = null;
		for (int i = 0; i < cardList.size(); i++) {
			if (cardList.get(i).getIsDefault()) {
				defaultCreditCard = cardList.get(i);
				break;
			}
		}
		// Runs even when no card was flagged, so the card views get hidden.
		updateDefaultCardView();
	}

	private void updateDefaultCardView() {
		LinearLayout defaultCardLayout = (LinearLayout) findViewById(R.id.ll_default_card);
		// A card's label reads nickname, dash, last four, for example "Work - 4242". The image
		// loads asynchronously through ImageLoader.
		if (null != defaultCreditCard) {
			ImageView defaultCardImage = (ImageView) findViewById(R.id.img_card_image);
			TextView defaultCardName = (TextView) findViewById(R.id.tv_card_nickname);
			CommonUtils.setTextViewStyle(getApplicationContext(), defaultCardName, TextViewUtils.TextViewTypes.EDIT_TEXT);
			ImageLoader.getInstance().displayImage(defaultCreditCard.getImage(), defaultCardImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The listener only delegates to its parent and adds no behaviour.
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});

			tvChange.setText(R.string.change);
			tvChange.setVisibility(View.VISIBLE);
			tvOrderPayWith.setVisibility(View.VISIBLE);
			defaultCardName.setText(defaultCreditCard.getNickname() + " - " + defaultCreditCard.getLastFour());
			defaultCardLayout.setVisibility(View.VISIBLE);
			btnPayNow.setText(R.string.pay_now);
		} else {
			// Without a card, the Pay Now button is relabelled add-new, and its click handler then
			// opens the chooser.
			btnPayNow.setText(R.string.add_new);
			tvChange.setVisibility(View.GONE);
			tvOrderPayWith.setVisibility(View.GONE);
			defaultCardLayout.setVisibility(View.GONE);
		}
	}

	private void loadCreditCardListActivity() {
		// Forwards the four payment extras so the chooser can add cards the same way this screen
		// does.
		Intent newIntent = new Intent(CreditCardPaymentActivity.this, CreditCardListActivity.class);
		newIntent.putExtra(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
		newIntent.putExtra(EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL));
		newIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
		newIntent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
		startActivityForResult(newIntent, REQUEST_CODE__CARD_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen card replaces the default directly. The list is not reloaded.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE__CARD_LIST) {
			defaultCreditCard = data.getParcelableExtra("get_add_card_default_object");
			updateDefaultCardView();
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD) {
			if (null != data) {
				// A deletion reloads the list and shows a success message through the CUSTOM_ERROR
				// dialog type. Any other OK result with data is passed straight up to this
				// screen's caller, and the screen finishes.
				boolean isCardDeleted = data.getBooleanExtra("credit_card_deleted_key", false);
				if (isCardDeleted) {
					getCardsRequestProcess();
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.card_delete_success_message));
				} else {
					setResult(RESULT_OK, data);
					finish();
				}
			} else {
				// An OK result without data reloads the list. Results other than RESULT_OK are
				// ignored.
				getCardsRequestProcess();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showProgressDialog() {
		// The dialog is built lazily. stopProgressDialog nulls the field, so the next show builds
		// a fresh dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		// Dismissal is skipped while finishing, and the field is then left as it was.
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(CreditCardPaymentActivity.this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(CreditCardPaymentActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish so it gets the same back transition as the back button.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(CreditCardPaymentActivity.this);
	}


	/*start of vantiv initialize payment */


	private InitPaymentListener initPaymentListener = new InitPaymentListener() {
		@Override
		public void onInitPaymentServiceSuccess(InitPaymentResponse paymentResponse) {
			// Looks up the hosted page address in the response attributes and opens it for card
			// entry.
			Log.d(TAG, "Received Payment response:" + paymentResponse);
			stopProgressDialog();
			// The attribute must exist and be a non-empty string. The value is cast to String.
			if (paymentResponse != null && paymentResponse.getAttributes() != null && paymentResponse.getAttributes().size() > 0
					&& paymentResponse.getAttributes().containsKey(KEY_VANTIV_TRANSACTION_URL)) {
				String transactionUrl = (String) paymentResponse.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
				if (transactionUrl != null && !transactionUrl.equals("")) {
					Intent intent = new Intent(CreditCardPaymentActivity.this, PaymentWebViewActivity.class);
					// The hosted page address travels under the payment-key extra, not the URL
					// extra. Its result arrives under REQUEST_CODE_ADD_CARD like the other add
					// screens.
					intent.putExtra(EXTRA_PAYMENT_KEY, transactionUrl);
					intent.putExtra(EXTRA_PAYMENT_METHOD, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD));
					intent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
					startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
				} else {
					Log.d(TAG, "Vantiv Transaction url:" + transactionUrl);
					CommonUtils.displayAlertDialog(getFragmentManager(), null,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}

		@Override
		public void onInitPaymentServiceError(IncentivioException exception) {
			// Every init-payment error shows the generic dialog, whatever the exception holds.
			Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + exception);
			stopProgressDialog();
			CommonUtils.displayAlertDialog(CreditCardPaymentActivity.this.getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};


	/**
	 * Same bind-then-retry flow as the card list: after connecting, initializePaymentProcess runs
	 * again with a live service.
	 */
	private ServiceConnection initPaymentServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			paymentService = (PaymentService) ((LocalBinder) binder).getService();
			if (paymentService != null) {
				paymentService.setInitPaymentListener(initPaymentListener);
			}
			initializePaymentProcess();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			paymentService = null;
		}
	};
	/**
	 * Stays null until the connection callback sets it, and is nulled again on disconnect.
	 */
	private PaymentService paymentService;

	private void initializePaymentProcess() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (paymentService != null) {
				paymentService.setInitPaymentListener(initPaymentListener);
				OrderManager orderManagerInstance = OrderManager.getOrderManagerInstance();

				try {
					HashMap<String, String> additionalAttributes = new HashMap<String, String>();
					// The request carries the brand's client id and the customer id as attributes,
					// plus the merchant id and the selected store id from the OrderManager
					// singleton.
					additionalAttributes.put("CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());
					additionalAttributes.put("USER_ID", orderManagerInstance.getCustomer().getCustomerId());

					InitPaymentRequest paymentRequest = new InitPaymentRequest(additionalAttributes,
							orderManagerInstance.getMerchantId(), orderManagerInstance.getSelectedStore().getStoreId());
					paymentService.initPaymentOrder(paymentRequest);
					// The dialog is shown only after the request call returns. The listener's
					// callbacks dismiss it.
					showProgressDialog();
				} catch (IncentivioException e) {
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(), null,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				Intent paymentServiceIntent = new Intent(this, PaymentService.class);
				bindService(paymentServiceIntent, initPaymentServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// When offline, neither a bind nor a request happens.
			CommonUtils.displayAlertDialog(getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}
}
