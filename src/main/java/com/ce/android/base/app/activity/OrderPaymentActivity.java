/*
 * Drives one order through payment in a fixed chain of steps. It launches an authentication
 * screen, sends the order update through a bound CreateOrderService, and asks a bound
 * PaymentService to init payment. It then opens a provider screen picked from the brand's payment
 * method and the init response, and finally submits make payment with the token or nonce that
 * screen returns. Each step starts from a callback of the one before (a service listener, a
 * ServiceConnection or onActivityResult), and request codes tell the launched screens apart. Three
 * error flags record which network step failed, so the shared alert dialog listener can retry that
 * step.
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
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.braintreepayments.api.AndroidPay;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.AndroidPayCardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.OrderStatus;
import com.ce.sdk.domain.payment.PaymentConfig;
import com.ce.sdk.domain.payment.PaymentMode;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Runs payment for the current order in this sequence: user authentication, order update (the
 * customer and delivery details), init payment, a provider screen chosen by the brand's payment
 * method, then make payment. The caller gets RESULT_OK only after a successful payment; every
 * other exit goes through onBackPressed.
 */
public class OrderPaymentActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Boolean extra telling the caller whether payment succeeded; it is attached to both the OK
     * result and the cancelled result.
     */
    public static final String EXTRA_ORDER_PAYMENT_STATUS = "extra_order_payment_status";
    /**
     * Key read from the card screen's result data, in the REQUEST_CODE_OTHER branch of
     * onActivityResult, to get the payment token.
     */
    public static final String EXTRA_PAYMENT_CARD_TOKEN = "extra_order_card_token";
    /**
     * Attribute key in the init payment response that, when it maps to a non-null value, replaces
     * CURRENCY_CODE.
     */
    private static final String CURRENCY_CODE_KEY = "currencycode";
    private static final String TAG = OrderPaymentActivity.class.getSimpleName();
    /**
     * The request codes must stay distinct from each other, because onActivityResult routes purely
     * on the code; an unknown code ends the screen through onBackPressed.
     */
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    private static final int REQUEST_CODE_BRAIN_TREE = 27246;
    private static final int REQUEST_CODE_OTHER = 27247;
    /**
     * Attribute keys read from the init payment response; each provider branch shows the generic
     * error when its required key is absent.
     */
    private static final String KEY_BRAIN_TREE_CLIENT_TOKEN = "CLIENT_TOKEN";
    private static final String KEY_ANDROID_PAY = "androidpayenabled";
    private static final String KEY_HEARTLAND_PUBLIC_KEY = "publickey";
    private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";
    private static final String KEY_MORERIS_PUBLIC_KEY = "profileid";
    private static final String KEY_MORERIS_URL = "url";
    /**
     * The NATIVE codes tag the wallet requests sent on mGoogleApiClient for Moneris; the masked
     * and full wallet codes without it tag the requests sent on the Braintree googleApiClient.
     */
    private static final int MASKED_WALLET_REQUEST_CODE_NATIVE = 1001;
    private static final int FULL_WALLET_REQUEST_CODE_NATIVE = 1002;
    private static final int MASKED_WALLET_REQUEST_CODE = 1003;
    private static final int CHANGE_WALLET_REQUEST_CODE = 1004;
    private static final int FULL_WALLET_REQUEST_CODE = 1005;
    /**
     * Client built by createGoogleApiClient for the native wallet path only; it stays null until
     * Moneris reports Android Pay enabled.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Moneris profile id and url from the init response, kept in fields because
     * openMonerisActivity is also reached later from the choose-payment dialog.
     */
    private String monerisPublicKey;
    private String monerisUrl;

    /**
     * Starts as the brand default and may be replaced by the init response; carts built after that
     * use the new value, but an already cached cart keeps the currency it was built with.
     */
    private String CURRENCY_CODE = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultCurrencyCode();

    /**
     * Both flags go back to the caller in every result intent; isPaymentSuccessful turns true only
     * on an ORDER_SUCCESS or PAYMENT_SUCCESS response.
     */
    private boolean isAuthenticated = false;
    private boolean isPaymentSuccessful = false;
    /**
     * Set in the ServiceConnection callbacks and cleared on disconnect; while it is null, the next
     * call binds the service instead of sending a request.
     */
    private PaymentService paymentService = null;
    private ProgressDialog progressDialog = null;
    private CreateOrderService updateOrderService = null;
    /**
     * Each flag is set when its network step fails and cleared when its listener reports success;
     * the retry branch of the dialog listener checks init, then update, then make payment.
     */
    private boolean isUpdateOrderError = false;
    private boolean isInitPaymentError = false;
    private boolean isMakePaymentError = false;
    /**
     * Nonce from Braintree Drop-In or from Braintree Android Pay tokenization;
     * initializeMakePaymentOrderRequest copies it into every request as the payment token.
     */
    private String paymentNonce = null;
    private String brainTreeClientToken = null;
    private String vantivTransactionId = null;
    private boolean isAndroidPayEnable = false;

    /**
     * Client handed back by the Braintree fragment, used for the masked and full wallet requests
     * of the Braintree Android Pay path.
     */
    private GoogleApiClient googleApiClient = null;
    private BraintreeFragment braintreeFragment = null;
    /**
     * Built once, on first use, by getAndroidCart and then reused, so the masked and full wallet
     * requests carry the same cart.
     */
    private Cart cart = null;

    /**
     * Record which provider path was last started. remakeOrderPayment uses them to redo that path
     * on retry, and the Android Pay flag together with a Moneris brand selects the ANDROID_PAY
     * payment type.
     */
    private boolean isAndroidPaySelected = false;
    private boolean isBrainTreePaySelected = false;
    /**
     * Config whose order type matches the current order, picked in the init payment listener; its
     * first payment mode decides whether provider screens are skipped, and it goes into the make
     * payment request.
     */
    private PaymentConfig paymentConfig = null;

    /**
     * Listener for Make Payment service.
     */
    private MakePaymentListener makePaymentListener = new MakePaymentListener() {
        @Override
        public void onMakePaymentServiceSuccess(MakePaymentResponse paymentResponse) {
            // A response arriving here clears the make-payment error even when its status reports
            // a failure; that failure is shown as a CUSTOM_ERROR, whose only action is OK and
            // leaving, not a retry.
            Log.d(TAG, "Received Make Payment response:" + paymentResponse);
            isMakePaymentError = false;
            stopProgressDialog();
            if (paymentResponse != null) {
                // Only these two statuses count as paid. The fulfil time, order number and
                // location from the response are stored in OrderManager before sendSuccessResponse
                // finishes the screen with RESULT_OK.
                if ((paymentResponse.getOrderStatus() == OrderStatus.ORDER_SUCCESS) ||
                        (paymentResponse.getOrderStatus() == OrderStatus.PAYMENT_SUCCESS)) {
                    isPaymentSuccessful = true;
                    OrderManager.getOrderManagerInstance().setOrderFulfillTime(paymentResponse.getOrderFulfillTime());
                    OrderManager.getOrderManagerInstance().setOrderNumber(paymentResponse.getOrderNumber());
                    OrderManager.getOrderManagerInstance().setOrderLocation(paymentResponse.getLocationName());
                    sendSuccessResponse();
                } else {
                    // With multi-language support, localized text is looked up in ErrorMessages by
                    // the status enum name as errorScenario and the lower-cased SDK language code;
                    // the status value is the fallback.
                    if (SDKContext.getContextInstance().isMultiLanguageSupport()) {
                        ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(OrderPaymentActivity.this);
                        try {
                            Dao<ErrorMessages, Long> messagesDao = errorMessageDb.getErrorMessagesDao();
                            QueryBuilder<ErrorMessages, Long> queryBuilder = messagesDao.queryBuilder();
                            queryBuilder.where().eq("errorScenario", paymentResponse.getOrderStatus().name()).and().eq("languageCode", SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                            if(queryBuilder.query()!=null){
                                List<ErrorMessages> messagesList = queryBuilder.query();
                                // Only the first matching row is used, and a null or empty message
                                // falls back to the status value text.
                                if (messagesList.size() > 0 && messagesList.get(0).getMessage() != null && !messagesList.get(0).getMessage().equals("")) {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, messagesList.get(0).getMessage());

                                } else {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, paymentResponse.getOrderStatus().getValue());
                                }
                            }
                        } catch (SQLException e) {
                            // A database failure falls back to the status value text, so the user
                            // still gets a message.
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, paymentResponse.getOrderStatus().getValue());
                        }
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, paymentResponse.getOrderStatus().getValue());
                    }
                }
            } else {
                // A null response has no status to show, so the generic error dialog with retry is
                // used.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onMakePaymentServiceError(IncentivioException exception) {
            Log.d(TAG, "[onMakePaymentServiceError]Exception Occurred:" + exception);
            // Setting this flag makes a retry from the generic error dialog redo the payment step,
            // as long as no init or update error flag is still set.
            isMakePaymentError = true;
            stopProgressDialog();
            // The server's description is shown only when the message and the description are both
            // non-empty and the description is not the literal "ERROR"; that CUSTOM_ERROR offers
            // no retry, while every other case gets the generic dialog with retry.
            if (exception != null && exception.getErrorMessage() != null && !exception.getErrorMessage().equals("") &&
                    exception.getErrorDescription(OrderPaymentActivity.this) != null && !exception.getErrorDescription(OrderPaymentActivity.this).equals("") &&
                    !exception.getErrorDescription(OrderPaymentActivity.this).equals("ERROR")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(OrderPaymentActivity.this));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    /**
     * Braintree callback to know card token after a successful card submission.
     */
    private PaymentMethodNonceCreatedListener paymentMethodNonceCreatedListener = new PaymentMethodNonceCreatedListener() {

        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            // Only Android Pay nonces go on; this listener is added only by
            // startAndroidPayBraintree, and the Drop-In nonce arrives through onActivityResult
            // instead.
            if (paymentMethodNonce instanceof AndroidPayCardNonce) {
                AndroidPayCardNonce androidPayCardNonce = (AndroidPayCardNonce) paymentMethodNonce;
                // The nonce goes into the field because the no-argument makeOrderPayment reads it
                // through initializeMakePaymentOrderRequest.
                paymentNonce = androidPayCardNonce.getNonce();
                makeOrderPayment();
            }

        }
    };

    /**
     * Restarts whichever provider path was last selected. With neither flag set, as after the
     * Moneris, Heartland or Vantiv card screens, it shows the choose-payment dialog again, here
     * without a readiness argument.
     */
    private void remakeOrderPayment() {
        if (isAndroidPaySelected) {
            // Comparing ordinals of the same enum picks the same branch as comparing the
            // constants; a brand other than Braintree or Moneris does nothing here.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                startAndroidPayBraintree();
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                startAndroidPayNative();
            }
        } else if (isBrainTreePaySelected) {
            openBrainTreeActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null, false);
        }
    }

    /**
     * Starts the Braintree Android Pay chain. The fragment supplies a GoogleApiClient,
     * openAndroidPayMaskedWallet loads the masked wallet, and onActivityResult asks for the full
     * wallet. AndroidPay.tokenize then turns the full wallet into a nonce, and the nonce listener
     * submits the payment.
     */
    private void startAndroidPayBraintree() {

        showProgressDialog();
        try {
            // The flags are set before anything can fail, so a later retry of make payment takes
            // this path again.
            isAndroidPaySelected = true;
            isBrainTreePaySelected = false;
            // A new fragment is created on every call, with the nonce listener attached each time;
            // the fragment is kept in a field because the full wallet result is later tokenized
            // through it.
            braintreeFragment = BraintreeFragment.newInstance(OrderPaymentActivity.this, brainTreeClientToken);
            braintreeFragment.addListener(paymentMethodNonceCreatedListener);
            braintreeFragment.getGoogleApiClient(new BraintreeResponseListener<GoogleApiClient>() {
                @Override
                public void onResponse(GoogleApiClient googleClient) {
                    googleApiClient = googleClient;
                    Log.d(TAG, "[startAndroidPay:BraintreeResponseListener:onResponse]Google Api client:" + googleApiClient);
                    openAndroidPayMaskedWallet();
                }
            });
        } catch (InvalidArgumentException e) {
            // Any failure to set up the fragment ends the screen with a cancelled result instead
            // of offering a retry.
            stopProgressDialog();
            Log.d(TAG, "[startAndroidPay:InvalidArgumentException] Exception Occurred:" + e.getMessage());
            e.printStackTrace();
            onBackPressed();
        } catch (Exception e) {
            stopProgressDialog();
            Log.d(TAG, "[startAndroidPay:Exception] Exception Occurred:" + e.getMessage());
            e.printStackTrace();
            onBackPressed();
        }
    }


    /**
     * Intializes Android Pay to make payment for the provided cart.
     */

    private void startAndroidPayNative() {

        // Runs on mGoogleApiClient, which processMonerisAuthentication created before offering
        // Android Pay; the tokenization parameters use a network token and the public key from
        // resources, not Braintree.
        showProgressDialog();
        try {
            isAndroidPaySelected = true;
            isBrainTreePaySelected = false;
            PaymentMethodTokenizationParameters parameters = PaymentMethodTokenizationParameters.newBuilder()
                    .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.NETWORK_TOKEN)
                    .addParameter("publicKey", getString(R.string.android_pay_public_key))
                    .build();

            // The merchant name is the selected store's title; this path also asks for phone
            // number and shipping address, which the Braintree masked wallet request does not.
            String merchantName = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
            // The wallet takes the amount in currency units with two decimals, e.g. "15.00".
            String totalPrice = String.format(Locale.US, "%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount());
            MaskedWalletRequest request = MaskedWalletRequest.newBuilder()
                    .setMerchantName(merchantName)
                    .setPhoneNumberRequired(true)
                    .setShippingAddressRequired(true)
                    .setCurrencyCode(CURRENCY_CODE)
                    .setEstimatedTotalPrice(totalPrice)
                    .setCart(getAndroidCart())
                    .setPaymentMethodTokenizationParameters(parameters)
                    .build();

            // The masked wallet result returns through onActivityResult under the NATIVE request
            // code, which leads to the native full wallet request.
            Wallet.Payments.loadMaskedWallet(mGoogleApiClient, request, MASKED_WALLET_REQUEST_CODE_NATIVE);
        } catch (Exception e) {
            stopProgressDialog();
            Log.d(TAG, "[startAndroidPay:Exception] Exception Occurred:" + e.getMessage());
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * Builds the cart lazily; once it is cached, later changes to the order total or to
     * CURRENCY_CODE do not reach it.
     */
    private Cart getAndroidCart() {
        if (cart == null) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            String totalPrice = String.format(Locale.US, "%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount());
            String quantity = OrderManager.getOrderManagerInstance().getTotalItemCount() + "";
            // One line item carries the whole order. Its quantity is the total item count, and
            // both unit and line price are the order total. With 3 items and a total of 15, the
            // quantity is "3" and the unit, line and cart totals are all "15.00".
            cart = Cart.newBuilder()
                    .setCurrencyCode(CURRENCY_CODE)
                    .setTotalPrice(totalPrice)
                    .addLineItem(LineItem.newBuilder()
                            .setCurrencyCode(CURRENCY_CODE)
                            .setDescription("Order Total")
                            .setQuantity(quantity)
                            .setUnitPrice(totalPrice)
                            .setTotalPrice(totalPrice)
                            .build())
                    .build();
        }
        return cart;


    }

    /**
     * Starts a new Android Pay masked wallet request, retrieving the PaymentMethodTokenizationParameters
     * from the Braintree SDK.
     */
    private void openAndroidPayMaskedWallet() {
        // Closes the progress dialog started by startAndroidPayBraintree before the tokenization
        // parameters are requested from the fragment.
        stopProgressDialog();
        AndroidPay.getTokenizationParameters(braintreeFragment, new TokenizationParametersListener() {
            @Override
            public void onResult(PaymentMethodTokenizationParameters parameters,
                                 Collection<Integer> allowedCardNetworks) {

                String merchantName = OrderManager.getOrderManagerInstance().getSelectedStore().getTitle();
                String totalPrice = String.format(Locale.US, "%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount());
                // Card networks are limited to those Braintree reports as allowed, and the cart is
                // the shared cached one.
                MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest.newBuilder()
                        .setPaymentMethodTokenizationParameters(parameters)
                        .addAllowedCardNetworks(allowedCardNetworks)
                        .setMerchantName(merchantName)
                        .setCurrencyCode(CURRENCY_CODE)
                        .setEstimatedTotalPrice(totalPrice)
                        .setCart(getAndroidCart())
                        .build();

                // Sent on the Braintree-supplied googleApiClient; the result comes back under
                // MASKED_WALLET_REQUEST_CODE.
                Wallet.Payments.loadMaskedWallet(googleApiClient, maskedWalletRequest, MASKED_WALLET_REQUEST_CODE);

            }
        });
    }

    /**
     * Starts a new full wallet request.
     *
     * @param googleTransactionId the Google transaction id received in a masked wallet response.
     * @param merchantTransactionId the merchant transaction id received in a masked wallet response.
     */
    public void startAndroidPayFullWalletRequest(String googleTransactionId, String merchantTransactionId) {
        // Both ids come from the masked wallet just returned; reusing getAndroidCart keeps the
        // full wallet cart identical to the cart in the masked request.
        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setMerchantTransactionId(merchantTransactionId)
                .setCart(getAndroidCart())
                .build();

        // The full wallet returns under FULL_WALLET_REQUEST_CODE and is tokenized through
        // braintreeFragment, which must still be the fragment created in startAndroidPayBraintree.
        Wallet.Payments.loadFullWallet(googleApiClient, fullWalletRequest, FULL_WALLET_REQUEST_CODE);
    }

    /**
     * Starts a new full wallet request.
     *
     * @param googleTransactionId   the Google transaction id received in a masked wallet response.
     * @param merchantTransactionId the merchant transaction id received in a masked wallet response.
     */
    public void startAndroidPayFullWalletRequestNative(String googleTransactionId, String merchantTransactionId) {
        // Same request as the Braintree variant but sent on mGoogleApiClient; its result, under
        // FULL_WALLET_REQUEST_CODE_NATIVE, carries a payment method token that is submitted
        // directly.
        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setMerchantTransactionId(merchantTransactionId)
                .setCart(getAndroidCart())
                .build();

        Wallet.Payments.loadFullWallet(mGoogleApiClient, fullWalletRequest, FULL_WALLET_REQUEST_CODE_NATIVE);
    }

    /**
     * Launch BrainTree Drop In UI
     */
    private void openBrainTreeActivity() {
        // Marks Drop-In as the active path, so a failed make payment reopens Drop-In on retry.
        isBrainTreePaySelected = true;
        isAndroidPaySelected = false;
        // The amount string follows the device locale and has a dollar prefix; for example, a
        // total of 15 gives "$15.00" under a US locale.
        PaymentRequest paymentRequest = new PaymentRequest().clientToken(brainTreeClientToken)
                .primaryDescription(getResources().getString(R.string.brain_tree_primary_description))
                .amount(String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()))
                .actionBarTitle(getResources().getString(R.string.brain_tree_action_bar_title))
                .actionBarLogo(0)
                .submitButtonText(getResources().getString(R.string.brain_tree_submit_button_text));
        // The nonce comes back in onActivityResult under REQUEST_CODE_BRAIN_TREE.
        startActivityForResult(paymentRequest.getIntent(this), REQUEST_CODE_BRAIN_TREE);
    }

    /**
     * Launch Moneris UI
     */
    private void openMonerisActivity() {
        // Reads the key stored by processMonerisAuthentication; an empty key shows the generic
        // error, whose retry re-runs init payment when no error flag is set.
        if (monerisPublicKey != null && !monerisPublicKey.equals("")) {
            openPaymentActivity(monerisPublicKey, monerisUrl, IBrandProperties.PaymentMethod.MONERIS);
        } else {
            Log.d(TAG, "Moneris public key:" + monerisPublicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Launch Heart Land UI
     */
    private void openHeatLandActivity(String heartLandPublicKey) {
        // The key is passed on as the payment key, with no url.
        if (heartLandPublicKey != null && !heartLandPublicKey.equals("")) {
            openPaymentActivity(heartLandPublicKey, null, IBrandProperties.PaymentMethod.HEARTLAND);
        } else {
            Log.d(TAG, "Heartland public key:" + heartLandPublicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Launch Vantiv UI
     */
    private void openVantivActivity(String vantivTransactionId) {
        // The value was read under the HostedpaymentUrl attribute and is passed on as the payment
        // key, with no url.
        if (vantivTransactionId != null && !vantivTransactionId.equals("")) {
            openPaymentActivity(vantivTransactionId, null, IBrandProperties.PaymentMethod.VANTIV);
        } else {
            Log.d(TAG, "Vantiv Transaction Id:" + vantivTransactionId);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Launch card payment UI for Heart Land/Moneris/Vantiv
     */
    private void openPaymentActivity(String paymentKey, String url, IBrandProperties.PaymentMethod paymentMethod) {
        // Picks the card screen. A signed-in session always gets CreditCardPaymentActivity;
        // without a session, a Vantiv brand gets PaymentWebViewActivity and any other brand gets
        // AddCreditCardActivity.
        Intent newIntent;
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            newIntent = new Intent(OrderPaymentActivity.this, CreditCardPaymentActivity.class);
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.VANTIV.ordinal()) {
                newIntent = new Intent(OrderPaymentActivity.this, PaymentWebViewActivity.class);
            } else {
                newIntent = new Intent(OrderPaymentActivity.this, AddCreditCardActivity.class);
            }
        }
        // The extras carry the display total (formatted like the Drop-In amount), the store id,
        // the key or url from the init response and the provider name; an OK result is expected to
        // hold a token under EXTRA_PAYMENT_CARD_TOKEN.
        newIntent.putExtra("extra_amount", String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        newIntent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        newIntent.putExtra("extra_payment_key", paymentKey);
        newIntent.putExtra("extra_payment_url", url);
        newIntent.putExtra("extra_payment_method", paymentMethod.name());
        startActivityForResult(newIntent, REQUEST_CODE_OTHER);
    }

    /**
     * Activity life cycle methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Authentication always comes first. The extra tells OrderAuthenticationActivity whether a
        // user session already exists, and every later step starts from its result in
        // onActivityResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            Intent orderAuthenticationIntent = new Intent(this, OrderAuthenticationActivity.class);
            orderAuthenticationIntent.putExtra("extra_order_authentication_status", true);
            startActivityForResult(orderAuthenticationIntent, ORDER_AUTH_REQ_CODE);
        } else {
            Intent orderAuthenticationIntent = new Intent(this, OrderAuthenticationActivity.class);
            orderAuthenticationIntent.putExtra("extra_order_authentication_status", false);
            startActivityForResult(orderAuthenticationIntent, ORDER_AUTH_REQ_CODE);
        }
    }

    /**
     * Either connection may never have been bound, and unbindService throws
     * IllegalArgumentException for an unbound connection; each call is wrapped on its own so the
     * second still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(paymentServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        try {
            unbindService(updateOrderServiceConnection);
        } catch (Exception ex) {
            Log.d(TAG, "Exception Occurred:" + ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every exit other than a successful payment ends here with RESULT_CANCELED, carrying the
        // same two status extras as the success result.
        Intent intent = new Intent();
        intent.putExtra("extra_order_authentication_status", isAuthenticated);
        intent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Handles result from other activities being launched by this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
        // Routes each launched screen's result by request code. Every non-OK result leaves through
        // onBackPressed, after a toast in each branch except the last, so a cancelled provider
        // screen is not offered again.
        if (requestCode == ORDER_AUTH_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.v(TAG, "Authentication Success.");
                isAuthenticated = true;
                // The order is updated with the customer and delivery details only after
                // authentication succeeds.
                updateOrder();
            } else {
                Log.v(TAG, "User canceled the authentication status.");
                Toast.makeText(this, getResources().getText(R.string.order_authentication_process_canceled), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_BRAIN_TREE) {
            if (resultCode == Activity.RESULT_OK) {
                // The Drop-In result carries the nonce under this extra; it goes into paymentNonce
                // so the request built by makeOrderPayment picks it up.
                PaymentMethodNonce paymentMethodNonce = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                Log.d(TAG, "Received Payment Nonce.");
                paymentNonce = paymentMethodNonce.getNonce();
                makeOrderPayment();
            } else {
                Log.v(TAG, "Received Error");
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_OTHER) {
            if (resultCode == Activity.RESULT_OK) {
                String paymentToken = data.getStringExtra(EXTRA_PAYMENT_CARD_TOKEN);
                makeOrderPayment(paymentToken);
            } else {
                Log.v(TAG, "Received Error");
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == MASKED_WALLET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The masked wallet ids are used only to ask for the full wallet; no payment is
                // made until the full wallet is tokenized.
                MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                String googleTransactionId = maskedWallet.getGoogleTransactionId();
                String merchantTransactionId = maskedWallet.getMerchantTransactionId();
                startAndroidPayFullWalletRequest(googleTransactionId, merchantTransactionId);
            } else {
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == MASKED_WALLET_REQUEST_CODE_NATIVE) {
            if (resultCode == Activity.RESULT_OK) {
                MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                String googleTransactionId = maskedWallet.getGoogleTransactionId();
                String merchantTransactionId = maskedWallet.getMerchantTransactionId();
                startAndroidPayFullWalletRequestNative(googleTransactionId, merchantTransactionId);
            } else {
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == CHANGE_WALLET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                MaskedWallet maskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                String googleTransactionId = maskedWallet.getGoogleTransactionId();
                String merchantTransactionId = maskedWallet.getMerchantTransactionId();
                startAndroidPayFullWalletRequest(googleTransactionId, merchantTransactionId);
            } else {
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == FULL_WALLET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                // Tokenizing through the fragment later fires paymentMethodNonceCreatedListener,
                // which submits the payment.
                AndroidPay.tokenize(braintreeFragment, fullWallet);
            } else {
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else if (requestCode == FULL_WALLET_REQUEST_CODE_NATIVE) {
            if (resultCode == Activity.RESULT_OK) {
                FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                // On the native path the wallet's token is sent as it is, replacing paymentNonce
                // in the request.
                makeOrderPayment(fullWallet.getPaymentMethodToken().getToken());
            } else {
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        } else {
            Log.d(TAG, "Received RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
            onBackPressed();
        }
    }

    /**
     * Binds CreateOrderService on first use, and its connection callback calls updateOrder again,
     * which then sends the request. A thrown IncentivioException sets the error flag and shows
     * the retryable generic error.
     */
    private void updateOrder() {
        // Without a connection, the update flag is set and the NO_INTERNET dialog is shown; its
        // retry reaches this method again only if isInitPaymentError is not set.
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (updateOrderService != null) {
                try {
                    updateOrderService.setOrderCreationListener(orderCreationListener);
                    // The listener is attached again before each request, and the progress dialog
                    // shown afterwards is closed by orderCreationListener.
                    updateOrderService.createOrder(initializeUpdateOrderRequest());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    isUpdateOrderError = true;
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent CreateOrderServiceIntent = new Intent(this, CreateOrderService.class);
                // BIND_AUTO_CREATE creates the service if needed; no request is sent on this call.
                bindService(CreateOrderServiceIntent, updateOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isUpdateOrderError = true;

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the update request from OrderManager: the order, client and store ids, the order type
     * string and the requested fulfil time, with status OPEN and the customer attached.
     */
    private Order initializeUpdateOrderRequest() {
        OrderManager orderManager = OrderManager.getOrderManagerInstance();
        Order order = new Order();
        order.setOrderId(orderManager.getOrderID());
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(orderManager.getSelectedStore().getStoreId());
        order.setOrderType(orderManager.getOrderType()
                .toString());

        order.setRequestedFulfillTime(orderManager.getRequestedFulFillTime());
        order.setStatus(com.ce.sdk.domain.order.OrderStatus.OPEN);

        // Delivery info is added only for delivery orders; null instructions become an empty
        // string, so the field is always set.
        if (orderManager.getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) // Delivery Order
        {
            String deliveryInstructions = "";
            if (OrderManager.getOrderManagerInstance().getDeliveryInstructions() != null) {
                deliveryInstructions = OrderManager.getOrderManagerInstance().getDeliveryInstructions();
            }
            DeliveryInfo deliveryInfo = new DeliveryInfo();
            deliveryInfo.setDeliveryInstructions(deliveryInstructions);
            deliveryInfo.setDeliveryAddress(orderManager.getAddress());
            order.setDelivery(deliveryInfo);
        }
        order.setCustomer(orderManager.getCustomer());
        return order;
    }

    /**
     * Variant for screens and wallets that return a token directly.
     */
    private void makeOrderPayment(String paymentToken) {
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                try {
                    paymentService.setMakePaymentListener(makePaymentListener);
                    MakePaymentRequest makePaymentRequest = initializeMakePaymentOrderRequest();
                    // The token must be set after initializeMakePaymentOrderRequest, because that
                    // method ends by writing paymentNonce into the same field and would otherwise
                    // replace it.
                    makePaymentRequest.setPaymentToken(paymentToken);
                    paymentService.makePayment(makePaymentRequest, OrderManager.getOrderManagerInstance().getOrderID());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    // A thrown exception sets the flag and is logged; no dialog is shown from this
                    // branch.
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    isMakePaymentError = true;
                    e.printStackTrace();
                }
            } else {
                Intent paymentServiceIntent = new Intent(this, PaymentService.class);
                // When the service is not bound yet, its connection callback runs
                // initializePaymentProcess, not this method.
                bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isMakePaymentError = true;

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    // Make Order Payment
    private void makeOrderPayment() {
        // Variant used when paymentNonce already holds the token, or when the first payment mode
        // is NO_PAYMENT and no token is needed.
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                try {
                    paymentService.setMakePaymentListener(makePaymentListener);
                    paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    isMakePaymentError = true;
                    e.printStackTrace();
                }
            } else {
                Intent paymentServiceIntent = new Intent(this, PaymentService.class);
                bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isMakePaymentError = true;

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Assembles the make payment request from OrderManager and the brand flags; the amount uses
     * getTotalAmount, while the wallet and card screens are shown the display total.
     */
    private MakePaymentRequest initializeMakePaymentOrderRequest() {
        MakePaymentRequest makePaymentRequest = new MakePaymentRequest();
        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();
        makePaymentRequest.setFirstName(customer.getFirstName());
        makePaymentRequest.setLastName(customer.getLastName());
        makePaymentRequest.setEmail(customer.getEmail());
        makePaymentRequest.setPhone(customer.getPhone());
        makePaymentRequest.setAmount(OrderManager.getOrderManagerInstance().getTotalAmount());
        makePaymentRequest.setGratuity(OrderManager.getOrderManagerInstance().getTipAmount());
        if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY){
            makePaymentRequest.setDeliveryInstructions(OrderManager.getOrderManagerInstance().getDeliveryInstructions());
        }
        // Only the first payment mode of the matched config is sent; with no config or an empty
        // list, no mode is set.
        if(paymentConfig!=null && paymentConfig.getPaymentModes()!=null && paymentConfig.getPaymentModes().size()>0){
            makePaymentRequest.setPaymentMode(paymentConfig.getPaymentModes().get(0));
        }
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderNoteAvailable()){
            makePaymentRequest.setOrderNote(OrderManager.getOrderManagerInstance().getOrderNote());
        }
        // Payment type: NO_PAYMENT brands send NO_PAYMENT, Android Pay on a Moneris brand sends
        // ANDROID_PAY, and everything else, Braintree Android Pay included, sends
        // CARD_NOT_PRESENT.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.NO_PAYMENT) {
            makePaymentRequest.setPaymentType(PaymentType.NO_PAYMENT);
        } else if(isAndroidPaySelected && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS) {
            makePaymentRequest.setPaymentType(PaymentType.ANDROID_PAY);
        }else {
            makePaymentRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT);
        }
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
            makePaymentRequest.setTableNumber(OrderManager.getOrderManagerInstance().getTableNumber());
        }
        // Always written last, so callers that have their own token overwrite it afterwards.
        makePaymentRequest.setPaymentToken(paymentNonce);
        return makePaymentRequest;
    }

    /**
     * The only place RESULT_OK is set; it also finishes the screen.
     */
    private void sendSuccessResponse() {
        Intent intent = new Intent();
        intent.putExtra("extra_order_authentication_status", isAuthenticated);
        intent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the init payment request once PaymentService is bound, or binds it, and the connection
     * callback then calls back here. The request carries the brand client id, the customer id when
     * a session exists, the merchant id and the store id.
     */
    private void initializePaymentProcess() {
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
                OrderManager orderManager = OrderManager.getOrderManagerInstance();
                try {
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getBrand().getClientID());

                    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                        attributes.put("USER_ID", orderManager.getCustomer().getCustomerId());
                    }
                    InitPaymentRequest initPaymentRequest = new InitPaymentRequest(attributes, orderManager.getMerchantId(), orderManager.getSelectedStore().getStoreId());
                    paymentService.initPaymentOrder(initPaymentRequest);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isInitPaymentError = true;

                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent paymentServiceIntent = new Intent(this, PaymentService.class);
                bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isInitPaymentError = true;

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Listener for OrderUpdate Service ConnectionListener to be called after
     * the OrderUpdate Service is connected
     */
    private ServiceConnection updateOrderServiceConnection = new ServiceConnection() {
        // The binder is cast to LocalBinder to reach the service instance; if the instance is
        // null, no request is sent and the flow waits.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateOrderService = ((LocalBinder<CreateOrderService>) service).getService();
            if (updateOrderService != null) {
                updateOrderService.setOrderCreationListener(orderCreationListener);
                // Calling updateOrder again now finds the service set and sends the request.
                updateOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next updateOrder bind again.
            updateOrderService = null;
        }
    };

    /**
     * Listener for Create Order service.
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse response) {
            // A reply without an order id shows the generic error but leaves isUpdateOrderError
            // false, so a retry from that dialog runs init payment rather than the update.
            isUpdateOrderError = false;
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);
            if (response != null && response.getOrderId() != null) {
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + response.getOrderId());
                initializePaymentProcess();
            } else {
                Log.d(TAG, "No Response received.");

                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException exception) {
            // Setting the flag makes retry call updateOrder; the exception is used for logging
            // without a null check, so it must not be null.
            isUpdateOrderError = true;
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: "
                    + exception.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Connection to the payment service; starts the payment process once connected.
     */
    private ServiceConnection paymentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the bound service and attaches the init listener; initializePaymentProcess
            // runs after every connection, including one started from makeOrderPayment.
            paymentService = ((LocalBinder<PaymentService>) service).getService();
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
     * Listener for Init Payment service.
     */
    private InitPaymentListener initPaymentListener = new InitPaymentListener() {
        @Override
        public void onInitPaymentServiceSuccess(InitPaymentResponse initPaymentResponse) {
            Log.d(TAG, "Received Payment response:" + initPaymentResponse);
            isInitPaymentError = false;
            stopProgressDialog();
            if (initPaymentResponse != null) {
                // The response currency replaces the brand default only when the key maps to a
                // non-null value; for example, a currencycode of "CAD" makes every cart built from
                // then on use "CAD".
                if (initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().containsKey(CURRENCY_CODE_KEY) && initPaymentResponse.getAttributes().get(CURRENCY_CODE_KEY) != null) {
                    CURRENCY_CODE = (String) initPaymentResponse.getAttributes().get(CURRENCY_CODE_KEY);
                }
                if (initPaymentResponse.getPaymentConfigs() != null) {
                    // The loop variable hides the field of the same name, so the match is stored
                    // through OrderPaymentActivity.this. The config's order type name is compared
                    // with the current OrderType string, and with no match the field keeps its
                    // earlier value.
                    for (PaymentConfig paymentConfig : initPaymentResponse.getPaymentConfigs()) {
                        if (paymentConfig.getOrderType().name().equals(OrderManager.getOrderManagerInstance().getOrderType().toString())) {
                            OrderPaymentActivity.this.paymentConfig = paymentConfig;
                            break;
                        }
                    }
                }
                // A first payment mode of NO_PAYMENT skips every provider screen and submits
                // payment with no token.
                if(paymentConfig!=null && paymentConfig.getPaymentModes()!=null && paymentConfig.getPaymentModes().size() > 0 && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT){
                    makeOrderPayment();
                }
                else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                    processHeartLandAuthentication(initPaymentResponse);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                    processMonerisAuthentication(initPaymentResponse);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.VANTIV.ordinal()) {
                    processVantivAuthentication(initPaymentResponse);
                } else {
                    // Any brand method other than Heartland, Moneris or Vantiv, including
                    // Braintree and NO_PAYMENT, lands here.
                    processBrainTreeAuthentication(initPaymentResponse);
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onInitPaymentServiceError(IncentivioException exception) {
            Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + exception);
            // Setting the flag makes retry from the generic dialog resend init payment first,
            // ahead of any other pending step.
            isInitPaymentError = true;
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Needs the publickey attribute; a null or empty map or a missing key shows the generic error,
     * and a key that is present but empty is caught later in openHeatLandActivity.
     */
    private void processHeartLandAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null
                && initPaymentResponse.getAttributes().size() > 0
                && initPaymentResponse.getAttributes().containsKey(KEY_HEARTLAND_PUBLIC_KEY)) {
            String heartLandPublicKey = (String) initPaymentResponse.getAttributes().get(KEY_HEARTLAND_PUBLIC_KEY);
            // This brand has no Android Pay path, so card entry is used whatever the store offers.
            openHeatLandActivity(heartLandPublicKey);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Moneris needs the profileid attribute; the url may be absent, and is then passed on as null.
     */
    private void processMonerisAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null
                && initPaymentResponse.getAttributes().size() > 0
                && initPaymentResponse.getAttributes().containsKey(KEY_MORERIS_PUBLIC_KEY)) {
            monerisPublicKey = (String) initPaymentResponse.getAttributes().get(KEY_MORERIS_PUBLIC_KEY);
            monerisUrl = (String) initPaymentResponse.getAttributes().get(KEY_MORERIS_URL);
            try {
                // Boolean.parseBoolean returns false for null and for any text other than a
                // case-insensitive "true"; a non-string value fails the cast and is ignored,
                // leaving the flag as it was.
                isAndroidPayEnable = Boolean.parseBoolean((String) initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
            }
            if (isAndroidPayEnable) {
                // The client is created once and reused; it is the client the native wallet
                // requests use later.
                if (mGoogleApiClient == null) {
                    createGoogleApiClient();
                }
                // The readiness answer only changes what the choose-payment dialog offers; the
                // dialog appears whether or not the device is ready, and only a failed status
                // gives the generic error.
                Wallet.Payments.isReadyToPay(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<BooleanResult>() {
                                               @Override
                                               public void onResult(@NonNull BooleanResult booleanResult) {

                                                   if (booleanResult.getStatus().isSuccess()) {
                                                       Log.d(TAG, "isReadyToPay: " + booleanResult.getValue());

                                                       CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                                               CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null, false, booleanResult.getValue());
                                                   } else {
                                                       Log.e(TAG, "isReadyToPay:" + booleanResult.getStatus());
                                                       CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                                               CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                                                   }
                                               }
                                           }
                        );
            } else {
                openMonerisActivity();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Braintree needs a non-empty CLIENT_TOKEN, which is stored for Drop-In and for the Android
     * Pay fragment.
     */
    private void processBrainTreeAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null
                && initPaymentResponse.getAttributes().size() > 0
                && initPaymentResponse.getAttributes().containsKey(KEY_BRAIN_TREE_CLIENT_TOKEN)) {
            brainTreeClientToken = (String) initPaymentResponse.getAttributes().get(KEY_BRAIN_TREE_CLIENT_TOKEN);
            if (brainTreeClientToken != null && !brainTreeClientToken.equals("")) {
                try {
                    isAndroidPayEnable = Boolean.parseBoolean((String) initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
                } catch (Exception e) {
                }
                if (isAndroidPayEnable) {
                    try {
                        // A separate fragment is created just for the readiness check;
                        // startAndroidPayBraintree makes its own fragment if Android Pay is
                        // chosen.
                        AndroidPay.isReadyToPay(BraintreeFragment.newInstance(OrderPaymentActivity.this, brainTreeClientToken), new BraintreeResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean aBoolean) {
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                        CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null, false, aBoolean);
                            }
                        });
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }

                } else {
                    // With Android Pay off, Drop-In opens directly, without the choice dialog.
                    openBrainTreeActivity();
                }
            } else {
                Log.d(TAG, "Client Token:" + brainTreeClientToken);
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Vantiv needs a non-empty HostedpaymentUrl attribute.
     */
    private void processVantivAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null
                && initPaymentResponse.getAttributes().size() > 0
                && initPaymentResponse.getAttributes().containsKey(KEY_VANTIV_TRANSACTION_URL)) {
            String vantivTransactionId = (String) initPaymentResponse.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
            if (vantivTransactionId != null && !vantivTransactionId.equals("")) {
                // This brand has no Android Pay path, so the hosted payment page opens whatever the
                // store offers.
                openVantivActivity(vantivTransactionId);
            } else {
                Log.d(TAG, "Vantiv Transaction Id:" + vantivTransactionId);
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Reuses one dialog instance while it exists; the user cannot cancel it, so every path that
     * shows it has to reach stopProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(OrderPaymentActivity.this);
            progressDialog
                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog
                    .setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Skips dismissal while the activity is finishing; the field is nulled only after a dismissal,
     * so the next show builds a fresh dialog.
     */
    private void stopProgressDialog() {
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Every launch and every finish adds the CommonUtils transition right after the framework
     * call.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(OrderPaymentActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(OrderPaymentActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(OrderPaymentActivity.this);
    }

    /**
     * Builds the Wallet client with the brand's Android Pay environment; enableAutoManage ties
     * connect and disconnect to this FragmentActivity's lifecycle and reports failures to
     * onConnectionFailed.
     */
    private void createGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAndroidPayEnvironment())
                        .build())
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .build();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged here.
        Log.d(TAG, "onConnectionFailed:true" + connectionResult.getErrorMessage());
    }

    /**
     * CustomAlertDialog click listener.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Maps dialog buttons back into the flow. NO_INTERNET and GENERIC_ERROR share one
            // handler: retry goes to the first failed step in the order init, update, make
            // payment, and re-runs init payment when no flag is set, while dismiss leaves with a
            // cancelled result.
            switch (customAlertDialogType) {
                case NO_INTERNET:
                case GENERIC_ERROR: {
                    switch (buttonEvent) {
                        case RETRY:
                            Log.d(TAG, "Custom Alert Dialog retry clicked.");
                            if (isInitPaymentError) {
                                initializePaymentProcess();
                            } else if (isUpdateOrderError) {
                                updateOrder();
                            } else if (isMakePaymentError) {
                                // When payment needs no provider, retry submits it again directly;
                                // otherwise the last chosen provider path is restarted.
                                if(paymentConfig!=null && paymentConfig.getPaymentModes()!=null && paymentConfig.getPaymentModes().size() > 0 && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT){
                                    makeOrderPayment();
                                }else {
                                    remakeOrderPayment();
                                }
                            } else {
                                initializePaymentProcess();
                            }
                            break;

                        case DISMISS:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            onBackPressed();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case CHOOSE_PAYMENT_METHOD: {
                    switch (buttonEvent) {
                        // The button pressed and the brand pick the flow; for brands other than
                        // Braintree or Moneris, neither button does anything.
                        case ANDROID_PAY:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                startAndroidPayBraintree();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                startAndroidPayNative();
                            }
                            break;
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            }
                            break;
                        case CANCEL:
                            onBackPressed();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // A CUSTOM_ERROR carries a server or localized message and offers only OK, which
                // leaves with a cancelled result.
                case CUSTOM_ERROR: {
                    switch (buttonEvent) {
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            onBackPressed();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
