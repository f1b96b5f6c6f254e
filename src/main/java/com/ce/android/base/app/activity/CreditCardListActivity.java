/*
 * Shows the user's saved payment cards and hands the chosen default card back to the calling
 * screen. onCreate picks a layout by brand theme, wires the buttons and calls
 * getCardsRequestProcess. That first call normally binds CardListService; onServiceConnected then
 * registers cardListListener and calls getCardsRequestProcess again, which now sends the request.
 * The listener fills the list, or opens AddCreditCardActivity when no cards come back (unless a
 * card was just deleted). cardToMakeAsDefault is the shared state: it is taken from the list or
 * set by the adapter, and the back, Done and action-bar back paths put it into the result intent.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsListAdapter;
import com.ce.android.base.app.adapters.CreditCardsListAdapter.CreditCardActionsListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

import static com.ce.android.base.app.util.CommonUtils.isConnectionAvailable;
import static com.ce.android.base.app.util.CommonUtils.makeScreenBackTransitionAnimation;
import static com.ce.android.base.app.util.CommonUtils.makeScreenUpTransitionAnimation;
import static com.ce.android.base.app.util.CommonUtils.setTextViewStyle;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR;
import static com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType.NO_INTERNET;
import static com.ce.android.base.app.util.TextViewUtils.TextViewTypes.ACTION_BAR;
import static com.ce.android.base.app.util.TextViewUtils.TextViewTypes.BUTTON;

/**
 * This class extends the CustomActionBarActivity and is responsible for getting the List of Credit cards using
 * the Card List service provided by the incentivio android sdk and
 * handles all the display of the list of Credit cards from the Card List service response, this class
 * receives the response in the CardListListener callback methods.
 *
 */
public class CreditCardListActivity extends
        CustomActionBarActivity implements CreditCardActionsListener {

    /**
     * Extra key for the CreditCard returned in the result intent. The value is null when no card
     * is flagged as default.
     */
    public static final String EXTRA_GET_DEFAULT_CARD = "get_add_card_default_object";
    /**
     * The add and edit launches share this request code, so onActivityResult handles both results
     * the same way.
     */
    protected static final int REQUEST_CODE_ADD_CARD = 1231;
    private static final String TAG = CreditCardListActivity.class.getSimpleName();
    private Button btnAddNew;
    private Button btnDone;
    private ListView lvCardsList;
    private CreditCardsListAdapter cardsListAdapter;
    private List<CreditCard> cardList;
    private CreditCard cardToMakeAsDefault;
    private ProgressDialog progressDialog;
    private CardListService cardListService;
    /**
     * Set to true after AddCreditCardActivity reports a deletion, and nothing in this class sets
     * it back to false. From then on an empty list no longer opens the add screen automatically.
     */
    private boolean isComingFromDelete = false;
    // Listener for card list request
    private CardListListener cardListListener = new CardListListener() {
        @Override
        public void onGetOCardListSuccess(CardListResponse response) {
            Log.d(TAG, "[onGetOCardListSuccess] Received response:" + response);
            stopProgressDialog();
            // The response counts as empty when it is null, has no instrument list, or has an
            // empty one.
            if (response != null && response.getPaymentInstruments() != null && !response.getPaymentInstruments().isEmpty()) {
                setUpCardList(response.getPaymentInstruments());
            } else {
                if (!isComingFromDelete) {
                    // If there are no records, open the add card screen
                    Intent newIntent = new Intent(CreditCardListActivity.this, AddCreditCardActivity.class);
                    // Passes the four payment extras from this activity's own intent on to the add
                    // screen, as the Add New button does.
                    newIntent.putExtra("extra_payment_key", getIntent().getStringExtra("extra_payment_key"));
                    newIntent.putExtra("extra_payment_url", getIntent().getStringExtra("extra_payment_url"));
                    newIntent.putExtra("extra_location_id", getIntent().getStringExtra("extra_location_id"));
                    newIntent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));
                    startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
                }

                // An empty adapter is installed even when the add screen opens. Stale cards are
                // cleared and setDefaultCard resets cardToMakeAsDefault to null.
                setUpCardList(new ArrayList<CreditCard>(0));
            }
        }

        @Override
        public void onGetCardListError(IncentivioException error) {
            Log.d(TAG, "[onGetCardListError]Exception Occurred:" + error);
            stopProgressDialog();
            // The server's description is shown only when both message and description are
            // non-null and non-empty. A null error or any missing field falls back to the generic
            // alert.
            if (error != null && error.getErrorMessage() != null && !error.getErrorMessage().equals("") && error.getErrorDescription() != null && !error
                    .getErrorDescription()
                    .equals("")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CUSTOM_ERROR, error.getErrorDescription());
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, GENERIC_ERROR, null);
            }
        }
    };

    /* Service connection For Card List Service */
    private ServiceConnection cardListConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName classname, IBinder service) {
            // Assumes the service returns a LocalBinder. The listener must be registered before
            // the request below, or the response would have no receiver.
            cardListService = (CardListService) ((LocalBinder) service).getService();
            if (null != cardListService) {
                cardListService.setCardListListener(cardListListener);
            }
            // cardListService is now set, so this second call sends the request instead of binding
            // again.
            getCardsRequestProcess();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, the next getCardsRequestProcess call binds again instead
            // of calling a stale service.
            cardListService = null;
        }
    };

    @Override
    public void onBackPressed() {
        // Reuses the launching intent as the result, so the caller gets its own extras back along
        // with the default card.
        Intent data = getIntent();
        data.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Takes the first card whose default flag is set, or null for an empty list or no flagged
     * card. Example: flags false, true, true select the second card.
     */
    private void setDefaultCard(List<CreditCard> cardList) {
        cardToMakeAsDefault = null;
        for (int i = 0; i < cardList.size(); i++) {
            if (cardList.get(i).getIsDefault()) {
                cardToMakeAsDefault = cardList.get(i);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme name equal to "CARD", ignoring case, selects the card-style layout. Both layouts
        // must provide the same view ids.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {

            setContentView(R.layout.activity_credit_card_list_card);
        } else {
            setContentView(R.layout.activity_credit_card_list);
        }
        initActionBar();

        // Getting the references for views from layout file
        lvCardsList = (ListView) findViewById(R.id.lv_cards_list);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnAddNew = (Button) findViewById(R.id.btn_add_new);
        // Setting Font Family for Button
        setTextViewStyle(this, btnDone, BUTTON);
        setTextViewStyle(this, btnAddNew, BUTTON);
        btnAddNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching the Add new credit card view
                Intent newIntent = new Intent(CreditCardListActivity.this, AddCreditCardActivity.class);
                newIntent.putExtra("extra_payment_key", getIntent().getStringExtra("extra_payment_key"));
                newIntent.putExtra("extra_payment_url", getIntent().getStringExtra("extra_payment_url"));
                newIntent.putExtra("extra_location_id", getIntent().getStringExtra("extra_location_id"));
                newIntent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));

                startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from setting the result again before
                // finish takes effect.
                btnDone.setEnabled(false);
                Intent data = getIntent();
                data.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // The service is not bound yet at this point, so this call only binds. The request itself
        // goes out from onServiceConnected.
        getCardsRequestProcess();
    }

    /**
     * This method is used to initialize the Action bar for this Activity,
     * and the listeners associated with it
     */
    private void initActionBar() {

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        setTextViewStyle(getApplicationContext(), actionBarTitle, ACTION_BAR);
        ImageButton actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        actionBarBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = getIntent();
                data.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

    }

    /**
     * This code is used to make an asynchronous call for getting the CardList from
     * the incentivio sdk, this method first checks whether the internet connection is available or not.
     */
    private void getCardsRequestProcess() {
        // Without a connection it only shows the no-internet alert. Nothing is bound or requested,
        // so the list stays empty until a later call.
        if (isConnectionAvailable(this)) {
            if (cardListService != null) {
                try {
                    cardListService.getCardList();
                    // The dialog opens only after getCardList returns normally. If that call
                    // throws, no dialog is shown and the generic alert appears instead.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, GENERIC_ERROR, null);
                }
            } else {
                Intent paymentServiceIntent = new Intent(CreditCardListActivity.this, CardListService.class);
                // BIND_AUTO_CREATE starts the service if it is not running. The result arrives in
                // cardListConnection.
                bindService(paymentServiceIntent, cardListConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, NO_INTERNET, null);
        }
    }

    /**
     * This is a private helper method, whose purpose is to setup the Adapter for the List view
     *
     * @param cardList the list for the credit cards
     */
    private void setUpCardList(List<CreditCard> cardList) {
        this.cardList = cardList;
        // Each response builds a new adapter rather than updating the old one. The same list
        // instance becomes this.cardList, which editCreditCard later changes in place.
        this.cardsListAdapter = new CreditCardsListAdapter(this, cardList, this);
        setDefaultCard(cardList);
        lvCardsList.setAdapter(this.cardsListAdapter);

    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when the connection was never bound,
            // for example when the screen opened without internet. That case is logged and
            // ignored.
            unbindService(cardListConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are ignored, so the current list and default card stay
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_CARD) {
                // OK with no data means the add or edit screen closed without a payload. The list
                // is fetched again to pick up any change.
                if (data != null) {
                    // A deletion refreshes the list and shows the success text through the custom
                    // dialog type.
                    if (data.getBooleanExtra("credit_card_deleted_key", false)) {
                        isComingFromDelete = data.getBooleanExtra("credit_card_deleted_key", false);
                        getCardsRequestProcess();
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CUSTOM_ERROR, getString(R.string.card_delete_success_message));
                    } else {
                        // Any other OK result, such as a newly added card, goes straight to this
                        // screen's caller and closes the list without refreshing.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    // Try to get new card list
                    getCardsRequestProcess();
                }
            }
        }
    }

    @Override
    public void editCreditCard(final CreditCard card, boolean shouldNavigateToEditScreen) {
        // With true the adapter asks to open the edit screen. With false it asks to mark the card
        // as default.
        if (shouldNavigateToEditScreen) {
            Intent newIntent = new Intent(this, AddCreditCardActivity.class);
            newIntent.putExtra("key_card_to_edit", card);
            newIntent.putExtra("extra_payment_method", getIntent().getStringExtra("extra_payment_method"));
            startActivityForResult(newIntent, REQUEST_CODE_ADD_CARD);
        } else {
            // The new default is only set on the local objects; this class makes no service call
            // for it. The caller learns of it through EXTRA_GET_DEFAULT_CARD when the screen
            // closes.
            cardToMakeAsDefault = card;
            cardToMakeAsDefault.setIsDefault(true);
            for (int i = 0; i < cardList.size(); i++) {
                // Cards are matched by payment instrument id, ignoring case. Example: ids A, B, C
                // with B chosen gives flags false, true, false. This holds even when card is a
                // separate object from the list entry.
                if (cardToMakeAsDefault.getPaymentInstrumentId().equalsIgnoreCase(cardList.get(i).getPaymentInstrumentId())) {
                    cardList.get(i).setIsDefault(true);
                } else {
                    cardList.get(i).setIsDefault(false);
                }
            }
            // Redraws the rows from the changed flags; cardList must already be set by a prior
            // response.
            cardsListAdapter.updateList(cardList);
        }
    }

    /**
     * This Method is used to show the Progress Dialog while the request is being handled by
     * the CardListService, it creates the dialog only if none exists yet and then shows it.
     */
    private void showProgressDialog() {
        // One dialog is reused while it exists. stopProgressDialog nulls the field, so the next
        // request builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    /**
     * This Utility method is used to stop the Progress dialog if it
     * is being shown on the screen. The dialog is closed only while the activity is not finishing.
     */
    private void stopProgressDialog() {
        // While the activity is finishing, the dialog is not dismissed and the field is not
        // cleared.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this screen, including both add paths and the edit path, plays the
        // slide-up transition.
        makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Each close path, whether back, Done, action-bar back or passing on a result, plays the
        // back transition after finishing.
        makeScreenBackTransitionAnimation(this);
    }

}
