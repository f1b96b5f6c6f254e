/*
 * Lets a user request a password reset by email. The view validates the typed address, records the
 * request in shared preferences and sends it through a bound reset service, showing a progress
 * dialog until the service answers through this fragment's listener methods. Success and error
 * results are shown through a custom alert dialog whose button events return to the same listener,
 * which can retry, force a sign-out or go to the sign-in screen. The service binding is made in
 * onCreate and released in onDestroy, so a request sent before the service connects only dismisses
 * the progress dialog.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.RequestPasswordResetRequestListener;
import com.ce.sdk.services.user.RequestPasswordResetRequestService;
import com.ce.sdk.util.LocalBinder;

/**
 * Fragment that acts as the listener for the reset service's success and error results.
 */
public class RequestPasswordResetFragment extends BaseFragment implements RequestPasswordResetRequestListener {

    private static final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Argument keys and values that select which screen the flow returns to; sign-in is the
     * default.
     */
    public static final String REQ_PWD_RESET_FRG_TAG = "RequestPasswordResetFragment";
    public static final String REQ_PWD_RESET_FRG_ARG_KEY_RETURN_FRG = "req_pwd_reset_frg_key_return_frg";
    public static final String REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_IN = "req_pwd_reset_frg_return_frg_sign_in";
    public static final String REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_UP = "req_pwd_reset_frg_return_frg_sign_up";

    private EditText emailEditText;
    private ProgressDialog progressDialog = null;
    private String returnFrg = null;
    private RequestPasswordResetRequestService requestPasswordResetRequestService = null;
    /**
     * Set only after a successful reset, so the OK button moves to sign-in only after success and
     * not after an error alert.
     */
    private boolean isSuccess = false;

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // Handles every alert this fragment shows: DISMISS forces a sign-out, RETRY validates
            // the field again and resends the request, and OK navigates to sign-in only when
            // isSuccess is set.
            switch (buttonEvent) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    CommonUtils.forceSignOut(getActivity());
                    break;
                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    if (isValidEmail()) {
                        sendResetPasswordRequest(emailEditText.getText().toString().trim());
                    }
                    break;
                case OK:
                    if (baseFragmentStatusListener != null && isSuccess) {
                        baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ServiceConnection requestPasswordResetServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
            requestPasswordResetRequestService = (RequestPasswordResetRequestService) ((LocalBinder) serviceBinder)
                    .getService();
            // Registers this fragment for results only when the binder yielded a service.
            if (requestPasswordResetRequestService != null) {
                requestPasswordResetRequestService.setRequestPasswordResetRequestListener(RequestPasswordResetFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            requestPasswordResetRequestService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds through the application context; onDestroy unbinds the same connection.
        Intent requestPasswordReset = new Intent(getActivity().getApplicationContext(),
                RequestPasswordResetRequestService.class);
        getActivity().bindService(requestPasswordReset, requestPasswordResetServiceConnection, 1);
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinding failures are logged and ignored so that super.onDestroy still runs.
            getActivity().unbindService(requestPasswordResetServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Error Occurred: " + ex.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resetPasswordRootView;
        // Picks the card layout when the brand's theme name is CARD in any letter case, otherwise
        // the standard layout; both must contain the views looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
             resetPasswordRootView = inflater.inflate(R.layout.fragment_request_password_reset_card, container,
                    false);
        } else {
             resetPasswordRootView = inflater.inflate(R.layout.fragment_request_password_reset, container,
                    false);
        }

        Log.d(TAG, "Creating Sign-Up View.");

        LinearLayout parentLayout = (LinearLayout) resetPasswordRootView
                .findViewById(R.id.fragment_request_password_rest_root_view);
        CommonUtils.setupSurface(parentLayout, getActivity());
        TextView emailResetTextView = (TextView) resetPasswordRootView
                .findViewById(R.id.fragment_request_password_reset_info_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailResetTextView,
                TextViewUtils.TextViewTypes.LABELS);
        emailEditText = (EditText) resetPasswordRootView
                .findViewById(R.id.fragment_request_password_reset_email_value);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailEditText,
                TextViewUtils.TextViewTypes.EDIT_TEXT);
        Button resetPasswordButton = (Button) resetPasswordRootView
                .findViewById(R.id.fragment_request_password_reset_submit_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), resetPasswordButton,
                TextViewUtils.TextViewTypes.BUTTON);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isValidEmail()) {
                    // Each value is written in its own edit and committed right away. The stored
                    // email is the raw field text, while the request uses the trimmed text.
                    SharedPreferences pref = getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
                    pref.edit().putBoolean("is_coming_from_request_pwd", true).commit();
                    pref.edit().putString("reset_email", emailEditText.getText().toString()).commit();
                    sendResetPasswordRequest(emailEditText.getText().toString().trim());
                }
            }
        });

        Bundle argBundle = getArguments();
        // Without arguments returnFrg stays null; with arguments but no key it becomes the sign-in
        // value.
        if (argBundle != null) {
            returnFrg = argBundle.getString(REQ_PWD_RESET_FRG_ARG_KEY_RETURN_FRG,
                    REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_IN);
        }

        return resetPasswordRootView;
    }

    /**
     * An empty field sets the empty-email error; non-empty text that fails Validator sets the
     * invalid-email error; valid text clears the error. Text of only spaces is not empty here, so
     * it goes to Validator.
     */
    private boolean isValidEmail() {
        boolean isValidEmail = false;
        if (emailEditText.getText() != null && !emailEditText.getText().toString().equals("")) {
            if (!Validator.isValidEmail(emailEditText.getText().toString())) {
                emailEditText.setError(getString(R.string.email_invalid_error));
            } else {
                emailEditText.setError(null);
                isValidEmail = true;
            }
        } else {
            emailEditText.setError(getString(R.string.email_empty_error));
        }
        return isValidEmail;
    }

    private void sendResetPasswordRequest(String userEmail) {
        // Without a connection nothing is sent and a no-internet alert is shown instead.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog();
            try {
                // If the service has not connected yet, the progress dialog is closed again
                // without showing an alert.
                if (requestPasswordResetRequestService != null) {
                    RequestPasswordResetRequest requestPasswordResetRequest = new RequestPasswordResetRequest(
                            userEmail);
                    requestPasswordResetRequestService.requestResetPassword(requestPasswordResetRequest);
                } else {
                    stopProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
                // A synchronous failure to send shows the generic error alert.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void showProgressDialog() {
        // The dialog is created lazily and reused while it exists; stopProgressDialog clears it so
        // the next show builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();

    }

    private void stopProgressDialog() {
        // Only a dialog that is showing is dismissed and released; a created but hidden one is
        // kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPasswordResetRequestSuccess(UpdateUserDetailsResponse requestPasswordResetResponse) {
        stopProgressDialog();
        Log.d(TAG, "Success:" + requestPasswordResetResponse);

        // Marked before the alert is shown, so pressing OK on that alert goes to sign-in.
        isSuccess = true;
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,getResources().getString(R.string.custom_dialog_alert_request_reset_password_successful_message_text));

    }

    @Override
    public void onRequestPasswordResetRequestError(IncentivioException error) {
        stopProgressDialog();
        Log.d(TAG, "Exception Occurred:" + error.getErrorMessage());

        // Token or authorization failures (invalid_token or unauthorized in any case) go straight
        // to the sign-in screen with no alert.
        if (error.getErrorDescription() != null
                && (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error
                .getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        } else if (error.getErrorMessage() != null && error.getErrorDescription() != null
                && !error.getErrorMessage().equalsIgnoreCase("Error")
                && !error.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                && !error.getErrorDescription().equalsIgnoreCase("")) {
            // A specific server description is shown only when the message is not one of the
            // generic values Error or Exception Occurred. and the description is non-empty; every
            // other case uses the generic error alert.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getActivity()
                    .getApplicationContext()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }
}
