/*
 * Lets the user add a new payment card, or edit or delete a card passed in through the launching
 * intent. For a new card, the valid form goes to one of two background token tasks, picked by the
 * intent's payment method. The token that comes back is either saved through a bound
 * AddCardService, when the save box is checked, or returned to the caller in the result intent
 * without saving. Editing sends the changed card through the same AddCardService, and deleting
 * goes through a bound DeleteCardService after a confirm dialog. When AddCardService is not yet
 * connected, the add or edit call only binds it, and the connection callback repeats that call.
 * Listener callbacks close the progress dialog and finish with RESULT_OK on success.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.TextWatcherDate;
import com.ce.android.base.app.util.TextWatcherDefault;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.payment.heartland.HpsCreditCard;
import com.ce.android.base.app.util.payment.heartland.HpsToken;
import com.ce.android.base.app.util.payment.heartland.HpsTokenService;
import com.ce.android.base.app.util.payment.moneris.MonerisCard;
import com.ce.android.base.app.util.payment.moneris.MonerisToken;
import com.ce.android.base.app.util.payment.moneris.MonerisTokenService;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.DeleteCardListener;
import com.ce.sdk.services.payment.DeleteCardService;
import com.ce.sdk.util.LocalBinder;

import java.io.IOException;

/**
 * Class used as subclass for android.app.Activity and implementing a screen on
 * which the user can add a credit card.
 */
public class AddCreditCardActivity extends CustomActionBarActivity {

  /**
   * Intent extra key holding a parcelable CreditCard. When it is present the screen runs in edit
   * mode rather than add mode.
   */
  public static final String KEY_CARD_TO_EDIT = "key_card_to_edit";

  private static final String TAG = AddCreditCardActivity.class.getSimpleName();

  private EditText nickNameEditText;
  private CreditCardEditText cardNumberEditText;
  private EditText mExpiryDate;
  private EditText cvvEditText;
  private EditText zipCodeEditText;
  private CheckBox saveCheckBox;
  private CheckBox makeDefaultCheckBox;
  /**
   * Drawable id of the card type last reported by the number field, starting at the default icon.
   * The amex id makes the zip code shown, required and sent.
   */
  private int mCurrentDrawableResId;
  private ProgressDialog progressDialog;
  private AddCardService addCardService;
  private DeleteCardService deleteCardService;
  /**
   * Non-null only in edit mode. editCard changes its nickname and default flag in place before
   * sending it.
   */
  private CreditCard cardToEdit;
  /**
   * Passed to the first token service as its key, and sent as the hpt id by the second task.
   */
  private String paymentKey;
  /**
   * Endpoint given to the second token service.
   */
  private String paymentUrl;
  private String paymentMethod;
  /**
   * Holds a token while AddCardService is binding, so that addCardConnection can call addCard with
   * it once connected.
   */
  private String paymentToken;
  private String paymentLocationId;

  public AddCreditCardActivity() {
    mCurrentDrawableResId = R.drawable.ic_card_default;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is picked by the brand theme name. Both layouts must hold every view id looked up
    // below, because the results are cast and used directly.
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
        .getAppTheme().name().equalsIgnoreCase("CARD")) {
      setContentView(R.layout.activity_add_credit_card_card);
    } else {
      setContentView(R.layout.activity_add_credit_card);
    }

    // Gives null when the extra is absent, which means add mode. It must be read before
    // initActionBar, which sets the title from it.
    cardToEdit = getIntent().getParcelableExtra(KEY_CARD_TO_EDIT);
    initActionBar();
    hideKeypadOnFocusChange();

    paymentKey = getIntent().getStringExtra("extra_payment_key");
    paymentMethod = getIntent().getStringExtra("extra_payment_method");
    paymentUrl = getIntent().getStringExtra("extra_payment_url");
    paymentLocationId = getIntent().getStringExtra("extra_location_id");
    nickNameEditText = (EditText) findViewById(R.id.et_add_card_nickname);
    cardNumberEditText = (CreditCardEditText) findViewById(R.id.et_add_card_number);
    mExpiryDate = (EditText) findViewById(R.id.et_add_card_exp_date);
    cvvEditText = (EditText) findViewById(R.id.et_add_card_cvv);
    zipCodeEditText = (EditText) findViewById(R.id.et_add_card_zip);
    saveCheckBox = (CheckBox) findViewById(R.id.cb_save_this_card);
    makeDefaultCheckBox = (CheckBox) findViewById(R.id.cb_make_default_card);
    // The make-default box is shown only while the save box is checked, because the default flag
    // only applies to a saved card.
    saveCheckBox
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
            if (isChecked) {
              makeDefaultCheckBox.setVisibility(View.VISIBLE);
            } else {
              makeDefaultCheckBox.setVisibility(View.GONE);
            }
          }
        });
    TextView warningLabel = (TextView) findViewById(R.id.warning_label);
    Button doneBtn = (Button) findViewById(R.id.btn_done);
    Button deleteBtn = (Button) findViewById(R.id.btn_delete);
    // Change font of Text View to Brand Font
    CommonUtils.setTextViewStyle(getApplicationContext(), nickNameEditText,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), cardNumberEditText,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), mExpiryDate,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), cvvEditText,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), saveCheckBox,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), makeDefaultCheckBox,
        TextViewUtils.TextViewTypes.EDIT_TEXT);
    CommonUtils.setTextViewStyle(getApplicationContext(), doneBtn,
        TextViewUtils.TextViewTypes.BUTTON);
    CommonUtils.setTextViewStyle(getApplicationContext(), deleteBtn,
        TextViewUtils.TextViewTypes.BUTTON);
    CommonUtils.setTextViewStyle(getApplicationContext(), warningLabel,
        TextViewUtils.TextViewTypes.LABELS_ITALIC);

    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand().isShowSupportCardTypeWarning()) {
      warningLabel.setVisibility(View.VISIBLE);
    } else {
      warningLabel.setVisibility(View.GONE);
    }

    mExpiryDate.addTextChangedListener(new TextWatcherDate(mExpiryDate));
    cvvEditText.addTextChangedListener(new TextWatcherDefault(cvvEditText));
    zipCodeEditText
        .addTextChangedListener(new TextWatcherDefault(zipCodeEditText));

    // Each time the number field reports a card type, the drawable id is stored. The zip field is
    // shown only for amex, matching isValidForm and getCreditCard, which use the zip only for that
    // type.
    cardNumberEditText.setCardTypeListener(new CreditCardEditText.CreditCardTypeListener() {

      @Override
      public void onCard(int drawableResId) {
        mCurrentDrawableResId = drawableResId;
        if (drawableResId == R.drawable.ic_card_amex) {
          zipCodeEditText.setVisibility(View.VISIBLE);
        } else {
          zipCodeEditText.setVisibility(View.GONE);
        }
      }
    });

    // Edit mode skips form validation, because the number, expiry and CVV fields are hidden. Add
    // mode validates first, then starts a token task. Any payment method other than HEARTLAND
    // falls through to the second task.
    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cardToEdit != null) {
          editCard();
        } else if (isValidForm()) {
          if (paymentMethod
              .equalsIgnoreCase(IBrandProperties.PaymentMethod.HEARTLAND.name())) {
            // Calling Async Task For Token
            new RetrieveHeartLandToken().execute();
          } else {
            new RetrieveMonerisToken().execute();
          }
        }
      }
    });

    // Saving a card is offered only when the application has an authentication session.
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getAuthenticationSession() != null) {
      saveCheckBox.setVisibility(View.VISIBLE);
    } else {
      saveCheckBox.setVisibility(View.GONE);
    }

    // Edit Credit Card Scenario
    if (cardToEdit != null) {
      // The delete service is bound ahead of time so that it can be connected before the user
      // confirms. deleteCard also binds it when it is still missing.
      if (deleteCardService == null) {
        Intent deleteServiceIntent = new Intent(AddCreditCardActivity.this,
            DeleteCardService.class);
        bindService(deleteServiceIntent, deleteCardConnection,
            Context.BIND_AUTO_CREATE);
      }
      deleteBtn.setVisibility(View.VISIBLE);
      // In edit mode the save option is hidden, and the default box is shown with the card's
      // current flag.
      saveCheckBox.setVisibility(View.GONE);
      makeDefaultCheckBox.setChecked(cardToEdit.getIsDefault());
      makeDefaultCheckBox.setVisibility(View.VISIBLE);
      nickNameEditText.setText(cardToEdit.getNickname());
      // A separate disabled field shows the masked number built from the last four digits, and the
      // editable number field is hidden.
      EditText editNumberEditText = (EditText) findViewById(R.id.et_edit_card_number);
      editNumberEditText.setText("xxxx xxxx xxxx " + cardToEdit.getLastFour());
      editNumberEditText.setEnabled(false);
      CommonUtils.setTextViewStyle(getApplicationContext(), editNumberEditText,
          TextViewUtils.TextViewTypes.EDIT_TEXT);
      editNumberEditText.setTextColor(getResources().getColor(
          R.color.edit_credit_card_text_color));
      editNumberEditText.setVisibility(View.VISIBLE);
      cardNumberEditText.setVisibility(View.GONE);
      deleteBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          CommonUtils
              .displayAlertDialog(
                  getFragmentManager(),
                  customAlertDialogListener,
                  CustomAlertDialogType.DELETE_CREDIT_CARD,
                  getResources().getString(
                      R.string.credit_card_delete_message));
        }
      });
      // Expiry and CVV are hidden, since only the nickname and default flag can be edited.
      mExpiryDate.setVisibility(View.GONE);
      cvvEditText.setVisibility(View.GONE);
    }
  }

  /**
   * Used only by the delete confirmation. OK deletes the card being edited, and CANCEL just closes
   * any progress dialog.
   */
  private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
    @Override
    public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
        CustomAlertDialogType customAlertDialogType) {
      switch (buttonEvent) {
      case OK:
        deleteCard(cardToEdit.getPaymentInstrumentId());
        break;
      case CANCEL:
        Log.v(TAG, "Custom Alert Dialog dismissed.");
        stopProgressDialog();
        break;
      }
    }
  };

  /**
   * The progress dialog is shown only after the delete request is issued. When the service is not
   * connected, this only starts the bind, and deleteCardConnection just attaches the listener, so
   * this path sends no request.
   */
  private void deleteCard(String cardIdForActions) {
    if (CommonUtils.isConnectionAvailable(this)) {
      if (deleteCardService != null) {
        try {
          deleteCardService.deleteCard(cardIdForActions);
          showProgressDialog();
        } catch (IncentivioException e) {
          e.printStackTrace();
          CommonUtils.displayAlertDialog(getFragmentManager(), null,
              CustomAlertDialogType.GENERIC_ERROR, null);
        }
      } else {
        Intent deleteServiceIntent = new Intent(AddCreditCardActivity.this,
            DeleteCardService.class);
        bindService(deleteServiceIntent, deleteCardConnection,
            Context.BIND_AUTO_CREATE);
      }
    } else {
      CommonUtils.displayAlertDialog(getFragmentManager(), null,
          CustomAlertDialogType.NO_INTERNET, null);
    }
  }

  /**
   * On success, the result intent carries credit_card_deleted_key set to true, so the caller can
   * tell a delete apart from an add, whose success sets RESULT_OK without data.
   */
  private DeleteCardListener deleteCardListener = new DeleteCardListener() {

    @Override
    public void onCardDeleteSuccess(Boolean isSuccess) {
      stopProgressDialog();
      if (isSuccess) {
        Intent cardListIntent = new Intent();
        cardListIntent.putExtra("credit_card_deleted_key", true);
        setResult(Activity.RESULT_OK, cardListIntent);
        finish();
      } else {
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.CUSTOM_ERROR,
            getString(R.string.credit_card_delete_error));
      }
    }

    @Override
    public void onCardDeleteError(IncentivioException incentivioException) {

      stopProgressDialog();
      // The service's description is shown only when both the error message and the description
      // are non-empty. Otherwise, including for a null exception, the generic error is shown.
      if (incentivioException != null
          && incentivioException.getErrorMessage() != null
          && !incentivioException.getErrorMessage().equals("")
          && incentivioException.getErrorDescription() != null
          && !incentivioException.getErrorDescription().equals("")) {
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.CUSTOM_ERROR,
            incentivioException.getErrorDescription());
      } else {
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.GENERIC_ERROR, null);
      }
    }
  };

  /**
   * Stores the bound service and attaches the delete listener. On disconnect the field is cleared,
   * so the next deleteCard call binds again.
   */
  private ServiceConnection deleteCardConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentname,
        IBinder binder) {
      deleteCardService = (DeleteCardService) ((LocalBinder) binder)
          .getService();
      if (deleteCardService != null) {
        deleteCardService.setDeleteCardListener(deleteCardListener);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
      deleteCardService = null;
    }
  };

  /**
   * Hide keypad when user clicks somewhere on screen on any other
   * EditText/Button/PickerField
   */
  private void hideKeypadOnFocusChange() {
    // Any touch on the root layout hides the soft keyboard. Returning false leaves the event
    // unconsumed, so child views still get it.
    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.activity_add_payment_method);
    mainLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
          imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        return false;
      }
    });
  }

  /**
   * Method to check validations of this form is valid or not.
   *
   * @return value tells that form is valid or not.
   */
  private boolean isValidForm() {
    // Checks run in order, and the first failing field gets its error and stops the check. Length
    // is measured on the trimmed text with spaces kept, so "4111 1111" counts 9 characters and is
    // rejected as invalid.
    if (CommonUtils.isStringEmpty(cardNumberEditText.getText().toString()
        .trim())) {
      cardNumberEditText
          .setError(getString(R.string.payment_card_no_empty));
      return false;
    } else if (cardNumberEditText.getText().toString().trim().length() < 10) {
      cardNumberEditText.setError(getString(R.string.card_no_invalid));
      return false;
    } else if (paymentMethod
        .equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name())
        && cardNumberEditText.getCardType() == R.drawable.ic_card_amex) {
      cardNumberEditText
          .setError(getString(R.string.card_date_invalid_amex));
      return false;
    } else if (CommonUtils.isStringEmpty(mExpiryDate.getText().toString())) {
      mExpiryDate.setError(getString(R.string.payment_exp_date_empty));
      return false;
    } else if (mExpiryDate.getText().toString().length() != 7) {
      mExpiryDate.setError(getString(R.string.card_date_invalid));
      return false;
    } else if (CommonUtils.isStringEmpty(cvvEditText.getText().toString())) {
      cvvEditText.setError(getString(R.string.payment_cvv_empty));
      return false;
    } else if (mCurrentDrawableResId == R.drawable.ic_card_amex
        && CommonUtils.isStringEmpty(zipCodeEditText.getText().toString())) {
      zipCodeEditText.setError(getString(R.string.payment_zip_empty));
      return false;
    }
    return true;
  }

  /**
   * The platform action bar is hidden in favor of the title and back button in the layout. In edit
   * mode the title changes to the edit text.
   */
  private void initActionBar() {
    if (getActionBar() != null) {
      getActionBar().hide();
    }
    TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
    CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle,
        TextViewUtils.TextViewTypes.ACTION_BAR);
    if (cardToEdit != null) {
      actionBarTitle.setText(R.string.title_edit_payment_method);
    }
    ImageButton actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
    actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Each unbind has its own try, because unbindService throws for a connection that was never
   * bound. For example, AddCardService stays unbound if the user leaves before tapping done, and
   * one failure must not skip the other unbind.
   */
  @Override
  protected void onDestroy() {
    try {
      unbindService(addCardConnection);
    } catch (Exception ex) {
      Log.d(TAG, "Exception Occurred:" + ex.getMessage());
    }

    try {
      unbindService(deleteCardConnection);
    } catch (Exception ex) {
      Log.d(TAG, "Exception Occurred:" + ex.getMessage());
    }
    super.onDestroy();
  }

  /**
   * Routes back through the overridden finish, so the back transition plays.
   */
  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Start progress dialog.
   */
  private void showProgressDialog() {
    // The dialog is built lazily and reused until stopProgressDialog clears it. It is not
    // cancelable, so the user waits for a listener callback.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog
          .setMessage(getString(R.string.progress_dialog_default_message));
      progressDialog.setCancelable(false);
    }
    progressDialog.show();
  }

  /**
   * Stop progress dialog.
   */
  private void stopProgressDialog() {
    // Dismisses only while the activity is not finishing and the dialog is showing. Setting the
    // field to null makes the next show build a fresh dialog.
    if (!isFinishing() && progressDialog != null
        && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Edit Credit Card Details.
   */
  private void editCard() {
    // The edit request goes through AddCardService.addCard with the changed card, and its result
    // arrives in addCardListener. When the service is not connected, this binds it, and
    // addCardConnection calls editCard again because cardToEdit is non-null.
    if (CommonUtils.isConnectionAvailable(this)) {
      if (addCardService != null) {
        try {
          cardToEdit.setNickname(nickNameEditText.getText().toString());
          if (makeDefaultCheckBox.isChecked()) {
            cardToEdit.setIsDefault(true);
          } else {
            cardToEdit.setIsDefault(false);
          }
          showProgressDialog();
          addCardService.addCard(cardToEdit);
        } catch (IncentivioException e) {
          stopProgressDialog();
          e.printStackTrace();
          CommonUtils.displayAlertDialog(getFragmentManager(), null,
              CustomAlertDialogType.GENERIC_ERROR, null);
        }
      } else {
        Intent addCardServiceIntent = new Intent(AddCreditCardActivity.this,
            AddCardService.class);
        bindService(addCardServiceIntent, addCardConnection,
            Context.BIND_AUTO_CREATE);
      }
    } else {
      stopProgressDialog();
      CommonUtils.displayAlertDialog(getFragmentManager(), null,
          CustomAlertDialogType.NO_INTERNET, null);
    }
  }

  /**
   * Add a new credit card.
   *
   * @param token
   */
  private void addCard(String token) {
    // A null token shows the generic error. The progress dialog was already opened by the token
    // task, so every failure branch here closes it.
    if (token != null) {
      if (CommonUtils.isConnectionAvailable(this)) {
        if (addCardService != null) {
          try {
            addCardService.addCard(getCreditCard(token));
          } catch (IncentivioException e) {
            stopProgressDialog();
            e.printStackTrace();
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                CustomAlertDialogType.GENERIC_ERROR, null);
          }
        } else {
          // Keeps the token for addCardConnection, which calls addCard with it once the service
          // connects.
          paymentToken = token;
          Intent addCardServiceIntent = new Intent(AddCreditCardActivity.this,
              AddCardService.class);
          bindService(addCardServiceIntent, addCardConnection,
              Context.BIND_AUTO_CREATE);
        }
      } else {
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.NO_INTERNET, null);
      }
    } else {
      stopProgressDialog();
      CommonUtils.displayAlertDialog(getFragmentManager(), null,
          CustomAlertDialogType.GENERIC_ERROR, null);
    }
  }

  /**
   * After connecting, the listener is attached and the pending action resumes: editCard when
   * editing, otherwise addCard with the stored token.
   */
  private ServiceConnection addCardConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentname,
        IBinder binder) {
      addCardService = (AddCardService) ((LocalBinder) binder).getService();
      if (addCardService != null) {
        addCardService.setAddCardListener(addCardListener);
      }

      if (cardToEdit != null) {
        editCard();
      } else {
        addCard(paymentToken);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname) {
      addCardService = null;
    }
  };

  /**
   * Add and edit share this listener. Success finishes with RESULT_OK and no data, while false or
   * an error keeps the screen open with the add error message.
   */
  private AddCardListener addCardListener = new AddCardListener() {

    @Override
    public void onAddCardSuccess(Boolean isSuccess) {
      stopProgressDialog();
      if (isSuccess) {
        setResult(Activity.RESULT_OK);
        finish();
      } else {
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.CUSTOM_ERROR,
            getString(R.string.credit_card_add_error));
      }
    }

    @Override
    public void onAddCardError(IncentivioException exception) {
      stopProgressDialog();
      CommonUtils.displayAlertDialog(getFragmentManager(), null,
          CustomAlertDialogType.CUSTOM_ERROR,
          getString(R.string.credit_card_add_error));
    }
  };

  /**
   * Get Card Object from UI.
   *
   * @return CreditCard
   */
  private CreditCard getCreditCard(String heartLandToken) {
    // Builds the card from the form plus the processor token. Spaces are removed before taking the
    // last four, so "4111 1111 1111 1234" becomes "4111111111111234", which gives "1234".
    CreditCard creditCard = new CreditCard();
    creditCard.setPaymentType("Card");
    creditCard.setPaymentToken(heartLandToken);
    creditCard.setLastFour(getLastFour(cardNumberEditText.getText().toString()
        .trim().replaceAll(" ", "")));
    creditCard.setNickname(nickNameEditText.getText().toString());
    // The zip code is sent only for amex, and the location id only when the intent supplied one.
    if (mCurrentDrawableResId == R.drawable.ic_card_amex) {
      creditCard.setZipCode(zipCodeEditText.getText().toString().trim());
    }
    if (makeDefaultCheckBox.isChecked()) {
      creditCard.setIsDefault(true);
    } else {
      creditCard.setIsDefault(false);
    }

    if (paymentLocationId != null) {
      creditCard.setLocationId(paymentLocationId);
    }
    return creditCard;
  }

  /**
   * Method to make payment.
   *
   * @param paymentToken
   */
  private void makePayment(String paymentToken) {
    // Reuses the launching intent as the result, adding the built card and the raw token. This
    // lets the caller use an unsaved card, for example to place an order.
    Intent intent = getIntent();
    intent.putExtra(
        "get_add_card_default_object",
        getCreditCard(paymentToken));
    intent.putExtra("extra_order_card_token",
        paymentToken);
    setResult(Activity.RESULT_OK, intent);
    stopProgressDialog();
    finish();
  }

  /**
   * Keeps the last four characters. For 16 characters, begin is 12. The input needs at least four
   * characters.
   */
  private String getLastFour(String cardToken) {
    int begin = cardToken.length() - 4;
    return cardToken.substring(begin);
  }

  /**
   * Every exit, including the back button and success callbacks, goes through this override, so
   * the back transition always follows super.finish.
   */
  @Override
  public void finish() {
    super.finish();
    // Back transition animation for Activity
    CommonUtils.makeScreenBackTransitionAnimation(this);
  }

  /**
   * Async Class To Retrieve Token From Card Information
   */
  private class RetrieveHeartLandToken extends AsyncTask<Void, Void, HpsToken> {
    /**
     * Built on the UI thread in onPreExecute from the form fields, then read by doInBackground on
     * the worker thread.
     */
    private HpsCreditCard hpsCreditCard;

    @Override
    protected void onPreExecute() {
      showProgressDialog();
      if (hpsCreditCard == null) {
        hpsCreditCard = new HpsCreditCard();
      }
      hpsCreditCard.setCvv(cvvEditText.getText().toString());
      hpsCreditCard.setNumber(cardNumberEditText.getText().toString()
          .replaceAll(" ", ""));
      // MM/YYYY is split on "/", with index 0 parsed as the month and index 1 as the full year.
      hpsCreditCard.setExpMonth(Integer.parseInt(mExpiryDate.getText()
          .toString().split("/")[0]));
      hpsCreditCard.setExpYear(Integer.parseInt(mExpiryDate.getText()
          .toString().split("/")[1]));
    }

    @Override
    protected HpsToken doInBackground(Void... params) {
      // Runs off the main thread. An IOException is logged and turns into a null token, which
      // onPostExecute reports as the add error.
      HpsTokenService hpsTokenService = new HpsTokenService(paymentKey);
      HpsToken token = null;
      try {
        token = hpsTokenService.getToken(hpsCreditCard);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return token;
    }

    @Override
    protected void onPostExecute(HpsToken result) {
      // A token without an error is either saved or returned to the caller, depending on the save
      // box. A token that carries an error shows the processor's message, and a null result shows
      // the add error.
      if (result != null) {
        if (result.getError() == null) {
          if (saveCheckBox.isChecked()) {
            addCard(result.getTokenValue());
          } else {
            makePayment(result.getTokenValue());
          }
        } else {
          stopProgressDialog();
          CommonUtils.displayAlertDialog(getFragmentManager(), null,
              CustomAlertDialogType.CUSTOM_ERROR, result.getError()
                  .getMessage());
        }
      } else {
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.CUSTOM_ERROR,
            getString(R.string.credit_card_add_error));
      }
    }
  }

  private class RetrieveMonerisToken extends
      AsyncTask<Void, Void, MonerisToken> {
    private MonerisCard monerisCard;

    @Override
    protected void onPreExecute() {
      showProgressDialog();
      if (monerisCard == null) {
        monerisCard = new MonerisCard();
      }
      // Expiry becomes MMYY: the month part, joined with substring(2) of the four-digit year,
      // which keeps its last two digits.
      monerisCard.setInput_cvd(cvvEditText.getText().toString());
      monerisCard.setInput_data(cardNumberEditText.getText().toString()
          .replaceAll(" ", ""));
      monerisCard
          .setInput_exp(mExpiryDate.getText().toString().split("/")[0]
              + mExpiryDate.getText().toString().split("/")[1].substring(2));
      monerisCard.setHpt_id(paymentKey);
    }

    @Override
    protected MonerisToken doInBackground(Void... params) {
      // Any exception from the service is logged and gives a null token.
      MonerisTokenService monerisTokenService = new MonerisTokenService(
          paymentUrl);
      MonerisToken token = null;
      try {
        token = monerisTokenService.getToken(monerisCard);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return token;
    }

    @Override
    protected void onPostExecute(MonerisToken monerisToken) {
      if (monerisToken != null) {
        // Success needs a non-null, non-empty data key. Otherwise the add error is shown and the
        // progress dialog is closed.
        if ((monerisToken.getDataKey() != null)
            && !monerisToken.getDataKey().isEmpty()) {
          if (saveCheckBox.isChecked()) {
            addCard(monerisToken.getDataKey());
          } else {
            // Card is not saved; return it to the caller for placing the order
            makePayment(monerisToken.getDataKey());
          }
        } else {
          stopProgressDialog();
          CommonUtils.displayAlertDialog(getFragmentManager(), null,
              CustomAlertDialogType.CUSTOM_ERROR,
              getString(R.string.credit_card_add_error));
        }
      } else {
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(), null,
            CustomAlertDialogType.CUSTOM_ERROR,
            getString(R.string.credit_card_add_error));
      }
    }
  }
}
