/*
 * Runs the sign-in screen: it binds to AuthenticationService while building the view, checks the
 * email and password fields when the button is clicked, and sends an AuthenticationRequest to the
 * bound service. Results come back through the listener methods. On success the credentials are
 * saved or cleared in the "myPreference" preferences according to Remember Me, and the response is
 * handed to the application. Then either user details are fetched through a second bound
 * UserManagementService and cached, or the home page loads at once. The brand's login flow decides
 * whether going home means starting MainActivity or reporting success to the base-fragment
 * listener.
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
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;

/**
 * Android fragment to load Sign-In screen.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener, AuthenticationServiceListener, UserManagementListener {
	public final static String SIGN_IN_FRG_TAG = "SignInFragment";
	/**
	 * Key read as an activity Intent extra in the DEFAULT login flow and as a fragment argument in
	 * other flows; when true, the email-verification notice is shown.
	 */
	public static final String SIGN_IN_FRG_ARG_IS_SIGN_UP = "isSignUp";

	private static final String TAG = SignInFragment.class.getSimpleName();

	private EditText usernameEditText, passwordEditText;
	private CheckBox rememberMeCheckBox;
	private TextView emailVerificationText;

	/**
	 * Loaded from the "remember_me" preference in onCreateView and read again when the
	 * authentication service connects, to decide whether to refill the fields and sign in
	 * automatically.
	 */
	private boolean isRememberMe;
	private Button signInButton;
	/**
	 * Null until the connection reports connected and again after a disconnect; while it is null,
	 * signIn only closes its dialog.
	 */
	private AuthenticationService authenticationService;
	private UserManagementService userManagementService;
	/**
	 * Non-null only while a dialog is showing; showProgressDialog creates at most one at a time,
	 * and stopProgressDialog clears the reference so the next request can create a new one.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Kept so the service-connected callback and handleAuthFailed read the same "myPreference"
	 * file that onCreateView opened.
	 */
	private SharedPreferences sharedPreferences;

	public SignInFragment() {
		Log.d(TAG, "Loading Sign-In fragment.");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View signInRootView = null;

		// The brand theme name is compared case-insensitively with "CARD"; every other theme gets
		// the standard sign-in layout.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			signInRootView = inflater.inflate(R.layout.sign_in_card, container, false);
		} else {
			signInRootView = inflater.inflate(R.layout.sign_in, container, false);
		}

		Log.d(TAG, "Creating Sign-In View.");

		LinearLayout parentLayout = (LinearLayout) signInRootView.findViewById(R.id.signInRootView);
		CommonUtils.setupSurface(parentLayout, getActivity());

		// Initiating the Authentication Service
		Intent authenticationServiceIntent = new Intent(getActivity().getApplicationContext(), AuthenticationService.class);

		// The connected callback arrives later on the main thread, after this method has set the
		// edit texts and sharedPreferences that the callback reads.
		getActivity().bindService(authenticationServiceIntent, authenticationServiceServiceConnection, Context.BIND_AUTO_CREATE);

		signInButton = (Button) signInRootView.findViewById(R.id.sign_in_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton, TextViewUtils.TextViewTypes.BUTTON);

		signInButton.setOnClickListener(this);

		usernameEditText = (EditText) signInRootView.findViewById(R.id.email);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), usernameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		passwordEditText = (EditText) signInRootView.findViewById(R.id.password);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), passwordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		rememberMeCheckBox = (CheckBox) signInRootView.findViewById(R.id.rememberMe);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), rememberMeCheckBox, TextViewUtils.TextViewTypes.LABELS);

		emailVerificationText = (TextView) signInRootView.findViewById(R.id.emailVerification);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailVerificationText, TextViewUtils.TextViewTypes.LABELS);

		final TextView linkToSignUpScreen = (TextView) signInRootView.findViewById(R.id.sign_in_link_to_sign_up);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignUpScreen, TextViewUtils.TextViewTypes.LINKS);

		// The link may be missing from a layout, so it is wired only when found.
		if (linkToSignUpScreen != null) {
			linkToSignUpScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On click the link is redrawn with a solid background over its whole text and
					// made unclickable, so a second tap cannot request the sign-up screen again.
					Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text)));
					spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					linkToSignUpScreen.setText(spanText);
					linkToSignUpScreen.setClickable(false);

					// Navigation goes through the listener held by BaseFragment; with no listener,
					// the click only changes how the link looks.
					if (baseFragmentStatusListener != null) {
						baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
					}
				}
			});
		}
		final TextView linkToResetPasswordScreen = (TextView) signInRootView.findViewById(R.id.sign_in_link_to_reset_password_link);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToResetPasswordScreen, TextViewUtils.TextViewTypes.LINKS);

		if (linkToResetPasswordScreen != null) {
			linkToResetPasswordScreen.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
			linkToResetPasswordScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same highlight-and-disable step as the sign-up link, then the
					// forgot-password screen is requested.
					Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
					spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					linkToResetPasswordScreen.setText(spanText);
					linkToResetPasswordScreen.setClickable(false);

					if (baseFragmentStatusListener != null) {
						baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
					}
				}
			});
		}


		sharedPreferences = getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		// Defaults to false when never saved; when true, the saved username and password go back
		// into the fields, each defaulting to an empty string.
		isRememberMe = sharedPreferences.getBoolean("remember_me", false);
		rememberMeCheckBox.setChecked(isRememberMe);
		if (isRememberMe) {
			String username = sharedPreferences.getString("username", "");
			usernameEditText.setText(username);
			String password = sharedPreferences.getString("password", "");
			passwordEditText.setText(password);
		}

		// Runs after the Remember Me refill, so a reset email replaces a remembered username; the
		// flag is written back to false at once, so it applies to one visit only.
		boolean isComingFromRequestPwd = sharedPreferences.getBoolean("is_coming_from_request_pwd", false);
		if (isComingFromRequestPwd) {
			String username = sharedPreferences.getString("reset_email", "");
			usernameEditText.setText(username);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_coming_from_request_pwd", false);
			editor.commit();
		}
		// In the DEFAULT flow the sign-up link is hidden and the verification notice depends on
		// the host activity's intent; in any other flow the link shows its HTML text and the
		// notice depends on this fragment's arguments.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow()== IBrandProperties.LoginFlow.DEFAULT){
			if (linkToSignUpScreen != null) {
				linkToSignUpScreen.setVisibility(View.GONE);
			}
			// If the sign in fragment is loaded from SignUp Activity.
			Intent intent = getActivity().getIntent();
			if (intent.hasExtra(SIGN_IN_FRG_ARG_IS_SIGN_UP) && intent.getBooleanExtra(SIGN_IN_FRG_ARG_IS_SIGN_UP, false)) {
				emailVerificationText.setVisibility(View.VISIBLE);
			}
		}else{
			if (linkToSignUpScreen != null) {
				linkToSignUpScreen.setText(Html.fromHtml(getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text))); 
			}
			// If the sign in fragment is loaded from SignUp Fragment.
			Bundle bundle = getArguments();
			if (bundle != null && bundle.containsKey(SIGN_IN_FRG_ARG_IS_SIGN_UP) && bundle.getBoolean(SIGN_IN_FRG_ARG_IS_SIGN_UP, false)) {
				emailVerificationText.setVisibility(View.VISIBLE);
			}
		}
		
		return signInRootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissed here so the dialog does not stay up once the fragment is no longer visible.
		stopProgressDialog();
		try {
			// unbindService throws IllegalArgumentException for a connection that was never bound,
			// and this one is bound only when user details were fetched, so the exception is
			// caught and logged.
			getActivity().unbindService(userManagementServiceConnection);
		} catch (Exception ex) {
			Log.v(TAG, "Error Occurred: " + ex.getMessage());
		}
	}

	/**
	 * defines the action to be performed when the sign in button is clicked
	 **/
	@Override
	public void onClick(View v) {
		// Only the sign-in button is registered with this listener in this class; other views are
		// ignored.
		if (v == signInButton) {
			if (isSignInDataValid()) {
				signIn();
			}
		}
	}

	/* Initiate Sign In process. */
	private void signIn() {
		// With no connection, a toast appears and no dialog is shown.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			showProgressDialog();
			try {
				if (authenticationService != null) {
					// The username is trimmed but the password is sent as typed, matching how
					// isSignInDataValid and saveUserCredentails treat the two fields.
					AuthenticationRequest authenticationRequest = new AuthenticationRequest(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());
					// The outcome comes back through onAuthenticationServiceSuccess or
					// onAuthenticationServiceError, and both dismiss the dialog.
					authenticationService.requestAuthenticationToken(authenticationRequest);
				} else {
					// Without a bound service, the click just closes the dialog and shows no
					// message.
					stopProgressDialog();
				}
			} catch (IncentivioException e) {
				e.printStackTrace();
				stopProgressDialog();
				Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(IncentivioAplication.getContext(), getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
		}
	}

	/* Establishing Authentication Service Connection. */
	private ServiceConnection authenticationServiceServiceConnection = new ServiceConnection() {
		/* Method that invokes when service got connected */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the SDK's LocalBinder to reach the service instance, and the
			// fragment registers to receive authentication results.
			authenticationService = ((LocalBinder<AuthenticationService>) service).getService();
			if (authenticationService != null) {
				authenticationService.setAuthenticationServiceListener(SignInFragment.this);
			}
			stopProgressDialog();

			// Check if the Remember Me is selected and retrieve preferences data from the preferences.
			if (isRememberMe) {
				String username = sharedPreferences.getString("username", "");
				usernameEditText.setText(username);
				String password = sharedPreferences.getString("password", "");
				passwordEditText.setText(password);
				boolean isAutoSignIn = sharedPreferences.getBoolean("automatic_sign_in", false);
				if (isAutoSignIn) {
					signIn();
				}
			}
		}

		/* Method that invokes when service got disconnected. */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After this, a signIn call closes its dialog without sending a request.
			authenticationService = null;
		}
	};

	/* Method to invoke when the fragment is destroyed. */
	@Override
	public void onDestroy() {
		// Pairs with the bind in onCreateView and runs before super.onDestroy, while getActivity
		// still returns the host.
		getActivity().unbindService(authenticationServiceServiceConnection);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ce.sdk.services.oauth.AuthenticationServiceListener#onAuthenticationServiceSuccess(com.ce.sdk.domain.oauth.AuthenticationResponse)
	 */
	@Override
	public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
		stopProgressDialog();
		// A null response only dismisses the dialog: no credentials are saved and no navigation
		// happens.
		if (authenticationResponse != null) {
			// The preferences are written before the application processes the response and before
			// any navigation.
			saveUserCredentails();
			// Storing the authentication related info
			IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
			// With the drawer profile enabled, user details are fetched before going home, and
			// only while the fragment is still attached; otherwise nothing further happens.
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
				if (getActivity() != null && isAdded()) {
					loadUserDetailsFromService();
				}
			} else {
				loadHomePage();
			}

		}
	}

	private void loadHomePage() {
		// The DEFAULT flow starts MainActivity, reusing an instance already in the task and
		// clearing activities above it, slides it in and finishes the current activity. Other
		// flows report SIGN_IN success to the listener with flags true and false.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT){
			Intent homeIntent = new Intent(getActivity(), MainActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(homeIntent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			getActivity().finish();
		}else{
			if (baseFragmentStatusListener != null) {
				baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_IN, true, false);
			}
		}
	}

	private void loadUserDetailsFromService() {
		Intent userManagementService = new Intent(getActivity().getApplicationContext(), UserManagementService.class);
		// The details request goes out only when this second connection reports connected.
		getActivity().bindService(userManagementService, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection userManagementServiceConnection = new ServiceConnection() {

		/* Method that invokes when service got connected. */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// If getService returns null, no request is made and no navigation happens.
			userManagementService = ((LocalBinder<UserManagementService>) service).getService();
			if (userManagementService != null) {
				userManagementService.setUserManagementListener(SignInFragment.this);
				try {
					userManagementService.getUserAccountDetails();
				} catch (IncentivioException e) {
					e.printStackTrace();
					// A request that fails to start still leads home, so a details failure does
					// not keep the user on this screen.
					loadHomePage();
				}
			}
		}

		/* Method that invokes when service got disconnected */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			userManagementService = null;
		}
	};

	@Override
	public void onGetUserDetailsSuccess(UserDetailsResponse data) {
		stopProgressDialog();
		// A null response skips caching but still loads home; the details are cached under
		// "user_details_cache".
		if (data != null) {
			IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", data);
		}
		loadHomePage();
	}

	@Override
	public void onAuthenticationServiceError(IncentivioException authServiceException) {
		stopProgressDialog();
		if (authServiceException != null) {
			// Only the description "user not verified", in any case, gets the not-verified toast
			// and skips handleAuthFailed. Any other error, and a null exception, shows the
			// login-failed toast and clears auto sign-in.
			if (authServiceException.getErrorDescription() != null && authServiceException.getErrorDescription().equalsIgnoreCase("user not verified")) {
				Toast.makeText(IncentivioAplication.getContext(), R.string.message_account_not_verified, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed, Toast.LENGTH_LONG).show();
				handleAuthFailed();
			}
		} else {
			Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed, Toast.LENGTH_LONG).show();
			handleAuthFailed();
		}
	}

	private void handleAuthFailed() {
		// Removing the key stops the connected callback from signing in automatically on the next
		// visit; Remember Me and the stored username and password are kept.
		boolean isAutoSignIn = sharedPreferences.getBoolean("automatic_sign_in", false);
		// If the auto sign in is true
		if (isAutoSignIn) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove("automatic_sign_in");
			editor.commit();
		}
	}

	@Override
	public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse responseDetails) {

	}

	@Override
	public void onUpdateUserDetailsError(IncentivioException authServiceException) {

	}

	@Override
	public void onGetUserDetailsError(IncentivioException authServiceException) {
		// An error is handled like a success without data: the user still goes home, with nothing
		// cached.
		stopProgressDialog();
		loadHomePage();
	}

	private void showProgressDialog() {
		// The null check keeps repeated calls from stacking dialogs; the dialog is not cancelable,
		// so only stopProgressDialog removes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		// Does nothing when there is no dialog, so every result path can call it without checking
		// first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/* Check whether the user form data is valid or not. */
	private boolean isSignInDataValid() {
		// Both fields are checked even when the first fails, so each empty field gets its own
		// error.
		boolean result = true;

		// Check if the user Email Id field is empty.
		if (usernameEditText.getText() == null || Validator.isEmpty(usernameEditText.getText().toString().trim())) {
			usernameEditText.setError(getString(R.string.sign_up_email_label_error));
			result = false;
		}

		// Check if the user Password field is empty.
		if (passwordEditText.getText() == null || Validator.isEmpty(passwordEditText.getText().toString())) {
			passwordEditText.setError(getString(R.string.sign_up_password_label_error));
			result = false;
		}
		return result;
	}

	/* Saving User credentials. */
	private void saveUserCredentails() {
		// Same "myPreference" file as the sharedPreferences field, opened through the application
		// context.
		SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// "remember_me" is always written. When checked, auto sign-in, the trimmed username and
		// the password are stored; when unchecked, all three keys are removed, so the next visit
		// neither refills the fields nor signs in.
		editor.putBoolean("remember_me", rememberMeCheckBox.isChecked());
		// If the Remember Me selected, set the user credentials to the preferences.
		if (rememberMeCheckBox.isChecked()) {
			editor.putBoolean("automatic_sign_in", true);
			editor.putString("username", usernameEditText.getText().toString().trim());
			editor.putString("password", passwordEditText.getText().toString());
		}
		// If the Remember Me unchecked, remove the user credentials from the preferences.
		else {
			editor.remove("automatic_sign_in");
			editor.remove("username");
			editor.remove("password");
		}
		// commit writes synchronously, so the values are stored before
		// processAuthenticationSuccess and navigation run.
		editor.commit();
	}

}
