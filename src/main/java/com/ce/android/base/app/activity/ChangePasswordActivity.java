/*
 * Lets a signed-in user change their password: the three fields are validated locally, and then an
 * UpdatePasswordRequest with the current and new password is sent through a bound
 * UpdatePasswordService. The service reports back through this activity's two listener callbacks.
 * The service is bound in onCreate and unbound in onDestroy, and requests go out only after
 * onServiceConnected has stored it. Every outcome is shown in a CustomAlertDialog whose shared
 * listener retries, closes after success, or forces sign-out; the isPwdChangeSuccess flag carries
 * the success state from the callback to that listener.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.util.LocalBinder;

public class ChangePasswordActivity extends Activity implements View.OnClickListener, UpdatePasswordListener {

    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    //Ui references.
    private EditText currentPwdEditText;
    private EditText newPwdEditText;
    private EditText confirmNewPwdEditText;
    private Button changePwdButton;
    /**
     * Created in onCreate and shown while a request is in flight; it is not cancelable, so the
     * catch block or one of the service callbacks has to dismiss it.
     */
    private ProgressDialog progressDialog = null;

    //Service objects.
    private UpdatePasswordService updatePasswordService = null;
    private ServiceConnection updatePasswordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE CONNECTED");
            // The binder is a LocalBinder, so the service object is reached directly; registering
            // this activity as its listener is what routes the success and error callbacks here.
            updatePasswordService = (UpdatePasswordService) ((LocalBinder) iBinder).getService();
            updatePasswordService.setUpdatePasswordListener(ChangePasswordActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE DISCONNECTED");
            // With the reference cleared, SendChangePwdRequest sends nothing until a new
            // connection arrives.
            updatePasswordService = null;
        }
    };
    //Class fields
    private boolean isPwdChangeSuccess = false;
    /**
     * One listener serves every dialog this screen shows; the dialog type argument is ignored, so
     * each button event acts the same whichever dialog raised it.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
            switch (buttonEvent) {
                case RETRY:

                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    // Retry resends whatever the three fields hold now, without validating them
                    // again.
                    SendChangePwdRequest();
                    break;

                case OK:

                    if (isPwdChangeSuccess) {
                        ChangePasswordActivity.this.finish();
                    }
                    break;

                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    // Dismissing any of these dialogs signs the user out.
                    CommonUtils.forceSignOut(ChangePasswordActivity.this);
                    break;

                default:
                    break;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same CARD theme check as elsewhere picks the card layout; both layouts must provide
        // the view ids looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            setContentView(R.layout.activity_change_password_card);
        } else {
            setContentView(R.layout.activity_change_password);
        }
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.changePwdRootView);
        CommonUtils.setupSurface(parentLayout, ChangePasswordActivity.this);

        currentPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_current_pwd);
        CommonUtils.setTextViewStyle(this, currentPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        newPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_new_pwd);
        CommonUtils.setTextViewStyle(this, newPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        confirmNewPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_confirm_new_pwd);
        CommonUtils.setTextViewStyle(this, confirmNewPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        changePwdButton = (Button) findViewById(R.id.activity_change_pwd_save_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), changePwdButton, TextViewUtils.TextViewTypes.BUTTON);
        changePwdButton.setOnClickListener(this);
        setTitle(getString(R.string.title_activity_change_password));

        // Looks up the platform's own up ImageView by name; getIdentifier returns 0 when no such
        // id exists, and findViewById can still return null, so both are checked before the
        // back-button drawable is swapped in.
        int upId = Resources.getSystem().getIdentifier("up", "id", "android");
        if (upId > 0) {
            ImageView up = (ImageView) findViewById(upId);
            if (up != null) {
                up.setImageResource(R.drawable.selector_back_button);
            }
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.color.transparent);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        Drawable icon = getResources().getDrawable(R.drawable.transparent_back_button);
        getActionBar().setIcon(icon);
        CommonUtils.centerActionBarTitle(this);
        // From API level 19 upward, the home icon and logo are turned off in the action bar.
        if (android.os.Build.VERSION.SDK_INT > 18) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        Intent serviceIntent = new Intent(this, UpdatePasswordService.class);
        // BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so
        // updatePasswordService stays null until onServiceConnected runs.
        bindService(serviceIntent, updatePasswordServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService call in onCreate; the connection is released before the activity
        // is torn down.
        unbindService(updatePasswordServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;
        // The action bar's up button is handled by backToHome; every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            backToHome();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_change_pwd_save_button) {
            Log.v(TAG, "Change Password Button clicked.");
            // A request is sent only when every field passes validation; otherwise the failing
            // field already shows its error.
            if (isChangePwdDataValid()) {
                SendChangePwdRequest();
            }
        }
    }

    /**
     * This method checks for internet availability, displays no internet popup if no
     * internet is available.
     * If internet connection is available, requests to send change password request to the server.
     */
    private void SendChangePwdRequest() {
        // With no connection, a NO_INTERNET dialog is shown instead, and a RETRY event from it
        // runs this method again.
        if (CommonUtils.isConnectionAvailable(ChangePasswordActivity.this)) {
            Log.v(TAG, "Sending change password request to the server.");
            // If the service has not connected yet, nothing is sent and no dialog is shown.
            if (updatePasswordService != null) {
                UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(currentPwdEditText.getText().toString(), newPwdEditText.getText().toString());
                try {
                    // The progress dialog is shown before the call; it is dismissed either in the
                    // catch block or in the success or error callback.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    updatePasswordService.updatePassword(updatePasswordRequest);
                } catch (IncentivioException e) {

                    // A synchronous failure from updatePassword is reported as a generic error
                    // after the progress dialog is removed.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Log.v(TAG, "Exception Occured: " + e.getMessage());
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * This method will finish this activity and bring the previous activity to front.
     */
    private void backToHome() {
        // With the bottom tab menu, going back just finishes this screen; otherwise MainActivity
        // is brought forward with SINGLE_TOP and CLEAR_TOP, which reuses an existing instance and
        // removes the activities above it, and this screen then finishes.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            onBackPressed();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * This method return whether the user input for change password is valid or not.
     *
     * @return true / false
     */
    private boolean isChangePwdDataValid() {
        // Checks run in field order and stop at the first failure, so only one field shows an
        // error at a time; for example, an empty current password flags only that field even if
        // the other two are also wrong.
        boolean result = true;

        if (currentPwdEditText.getText().toString() == null || currentPwdEditText.getText().toString().length() == 0) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            result = false;
        } else if (!Validator.isValidPassword(currentPwdEditText.getText().toString())) {
            currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
            result = false;
        } else if (newPwdEditText.getText().toString() == null || newPwdEditText.getText().toString().length() == 0) {
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            result = false;
        } else if (!Validator.isValidPassword(newPwdEditText.getText().toString())) {
            newPwdEditText.setError(getString(R.string.new_password_invalid_error));
            result = false;
        } else if (confirmNewPwdEditText.getText().toString() == null || confirmNewPwdEditText.getText().toString().length() == 0) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            result = false;
        } else if (!Validator.isValidPassword(confirmNewPwdEditText.getText().toString())) {
            confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
            result = false;
        } else if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() != 0) {
            if (!newPwdEditText.getText().toString().equals(confirmNewPwdEditText.getText().toString())) {
                confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
                result = false;
            }
        }
        else if (newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() == 0 && confirmNewPwdEditText.getText().toString().length() > 0) {
            confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
            result = false;
        }

        return result;
    }


    /**
     * This method update saved user password (stored in shared preference) with the new password reset.
     */
    private void updateSavedUserCredentials() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // The saved password is replaced only when both remember_me and automatic_sign_in are
        // true; commit writes synchronously before returning.
        if (sharedPreferences.getBoolean("remember_me", false) && sharedPreferences.getBoolean("automatic_sign_in", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("password", newPwdEditText.getText()
                    .toString());
            editor.commit();
        }
    }

    //Update password service callbacks.

    @Override
    public void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.v(TAG, "Response: " + updateUserDetailsResponse);
        // Only status 200 counts as success; the flag is set before the dialog appears so that its
        // OK closes the screen, and then the saved credentials are updated.
        if (updateUserDetailsResponse.getStatusCode() == 200) {
            isPwdChangeSuccess = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.message_user_password_update_success));
            updateSavedUserCredentials();
        }
    }

    @Override
    public void onUpdatePasswordServiceError(IncentivioException error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.v(TAG, "Error Occured: " + error.getMessage());
        // An invalid_token or unauthorized description means the session is no longer accepted, so
        // the user is sent to sign in instead of seeing a dialog.
        if (error.getErrorDescription() != null && (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            goToSignInActivity();
        } else if (error.getErrorMessage() != null && error.getErrorDescription() != null && !error.getErrorMessage().equalsIgnoreCase("Error") && !error.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && error.getErrorDescription() != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(getApplicationContext()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * This method will finish this activity and send the local broadcast for opening sign in activity.
     */
    private void goToSignInActivity() {
        // The sign-in screen is opened by whichever receiver listens for this local broadcast
        // action; this activity then finishes.
        Intent broadcastSignIn = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastSignIn);
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, through either startActivity or startActivityForResult,
        // gets the upward transition animation.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }


    /**
     * Back goes straight to finish so the back transition animation is applied.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }


}
