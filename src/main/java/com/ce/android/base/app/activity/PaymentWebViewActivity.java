/*
 * Shows a hosted payment page in a WebView and watches its requests for a URL containing
 * HostedPaymentStatus=Complete. When one appears, getResponseMap pulls the query values into
 * fields. Then, on the main thread, a signed-in user has the card saved through the bound
 * AddCardService, while a guest gets PaymentAccountID handed back in the result. addCard binds the
 * service on first use, and the ServiceConnection calls addCard again once binding completes;
 * addCardListener then closes the screen with RESULT_OK or shows an error alert. A progress dialog
 * covers the time between the add request and the listener callback.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This activity displays web page for cash less payment.
 */
public class PaymentWebViewActivity extends CustomActionBarActivity {

    /**
     * Names the payment method; only the Vantiv method makes onCreate load a page.
     */
    public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";

    /**
     * Filled from the completion URL: transactionSetupId and lastFour feed getCreditCard, and
     * paymentAccountID is returned to guests.
     */
    private String transactionSetupId;
    private String lastFour;
    private String paymentAccountID;
    /**
     * Created lazily by showProgressDialog and set back to null after each dismissal.
     */
    private ProgressDialog progressDialog;

    private AddCardService addCardService;

    private AddCardListener addCardListener = new AddCardListener() {
        @Override
        public void onAddCardSuccess(Boolean success) {
            stopProgressDialog();
            // On success the caller gets RESULT_OK with no data and the screen closes; a false
            // result leaves the screen open with an alert.
            if (success) {
                setResult(RESULT_OK);
                finish();
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException error) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.credit_card_add_error));
        }
    };

    private ServiceConnection addCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the SDK's LocalBinder to reach the service instance itself.
            addCardService = (AddCardService) ((LocalBinder) iBinder).getService();
            if (addCardService != null) {
                addCardService.setAddCardListener(addCardListener);
            }

            // The service is bound now, so add the card.
            addCard();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the next addCard call bind again.
            addCardService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.activity_payment_web_card);
        } else {
            setContentView(R.layout.activity_payment_web);
        }

        initActionBar();

        String paymentMethod = getIntent().getStringExtra(EXTRA_PAYMENT_METHOD);
        final WebView mWebView = (WebView) findViewById(R.id.payment_web_view);
        // JavaScript, wide viewport and zoom are enabled so the hosted page can run its scripts,
        // render at its own width and be zoomed.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On API 21 and later the WebView calls this overload, and its super call forwards
                // to the String overload below; the version checks make each completion URL
                // handled once, not twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.getUrl() != null
                            && request.getUrl().toString().contains("HostedPaymentStatus=Complete")) {
                        try {
                            // Values are read by exact key name; a key missing from the query
                            // gives null.
                            Map<String, String> responseMap = getResponseMap(new URL(request.getUrl().toString()));
                            transactionSetupId = responseMap.get("TransactionSetupID");
                            lastFour = responseMap.get("LastFour");
                            paymentAccountID = responseMap.get("PaymentAccountID");
                            // A signed-in user gets the card saved through AddCardService. A guest
                            // instead gets PaymentAccountID returned to the caller as
                            // extra_order_card_token. WebView calls this method off the main
                            // thread, so the outcome is handled on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-null authentication session marks a signed-in user.
                                    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                        addCard();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_order_card_token", paymentAccountID);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The request is never replaced, so the page keeps loading normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
                // Only versions before API 21 act here; on newer versions this method is also
                // reached through the super call above and must not repeat the handling.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.contains("HostedPaymentStatus=Complete")) {
                        try {
                            Map<String, String> responseMap = getResponseMap(new URL(request));
                            transactionSetupId = responseMap.get("TransactionSetupID");
                            lastFour = responseMap.get("LastFour");
                            paymentAccountID = responseMap.get("PaymentAccountID");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                        addCard();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_order_card_token", paymentAccountID);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.VANTIV.name())) {
            // The page URL comes in the extra_payment_key extra.
            String vantivTransactionUrl = getIntent().getStringExtra("extra_payment_key");
            mWebView.loadUrl(vantivTransactionUrl);
        }
    }

    /**
     * Each pair is split at its first "=", so later "=" characters stay in the value. For example,
     * "LastFour=1234&Note=a%3Db" gives LastFour=1234 and Note=a=b. Query order is kept, and a
     * repeated key keeps its last value. A pair without "=", such as the empty pair of "&&", is skipped.
     */
    public static Map<String, String> getResponseMap(URL url) throws UnsupportedEncodingException {
        Map<String, String> responseMap = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                continue;
            }
            // Key and value are both decoded as UTF-8, so "+" becomes a space and percent escapes
            // are expanded.
            responseMap.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return responseMap;
    }

    /**
     * Helper method to initialize action bar with back button and title for PaymentWebViewActivity.
     */
    private void initActionBar() {
        // hide default action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // initialize title
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        // initialize back image button
        ImageButton actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by this button sets no result, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Helper method to add card.
     */
    private void addCard() {
        // Without a connection, no request or binding happens; the dialog is stopped and a
        // no-internet alert shown.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addCardService != null) {
                try {
                    // Shown before the request, then stopped by addCardListener when the service
                    // reports back.
                    showProgressDialog();
                    addCardService.addCard(getCreditCard());
                } catch (IncentivioException e) {
                    // Covers only a failure thrown at once by addCard, before any listener
                    // callback.
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {// start add card bound service first
                // Nothing is sent on this call; the request goes out from onServiceConnected once
                // binding completes.
                Intent addCardServiceIntent = new Intent(this, AddCardService.class);
                bindService(addCardServiceIntent, addCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Helper method to create credit card object to add card service.
     *
     * @return creditCard instance containing the payment token and last four digits.
     */
    private CreditCard getCreditCard() {
        CreditCard creditCard = new CreditCard();
        // The token sent is TransactionSetupID, not PaymentAccountID; the nickname is fixed text
        // and the card is not made the default.
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(transactionSetupId);
        creditCard.setLastFour(lastFour);
        creditCard.setNickname("xxxx");
        creditCard.setIsDefault(false);
        // Taken from the extra_location_id extra, or null when the caller did not pass it.
        creditCard.setLocationId(getIntent().getStringExtra("extra_location_id"));
        return creditCard;
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog() {
        // An existing dialog is reused; a new one is built only after stopProgressDialog has
        // cleared the reference.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // Not cancelable, so the user cannot dismiss it while the add request is running.
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog if it is showing.
     */
    private void stopProgressDialog() {
        // Skipped while the activity is finishing; otherwise the dismissal also clears the
        // reference, so the next show builds a new dialog.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The back transition plays after super.finish, whether the screen closes by result or by
        // the back button.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
