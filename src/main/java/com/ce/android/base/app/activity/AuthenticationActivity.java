/*
 * Runs the sign-in, sign-up and password-reset fragments in one container, opening the first one
 * from the "AUTHENTICATION_KEY" extra when the application has no authentication session. Each
 * fragment is looked up by a fixed tag before a new one is made, so the same screen is not added
 * twice. All fragments report back through one shared status listener. That listener swaps
 * fragments on link requests and returns to sign-in after a successful sign-up. On a successful
 * sign-in it broadcasts locally, sets RESULT_OK and finishes, and back or any menu item also
 * finishes.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;

public class AuthenticationActivity extends CustomActionBarActivity {
	/**
	 * Application singleton; onCreate sets up a fragment only while its authentication session is
	 * null.
	 */
	private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
	/**
	 * Read from the "AUTHENTICATION_KEY" extra and compared ignoring case, so "sign_up" also opens
	 * sign-up; null or any other value falls back to sign-in.
	 */
	protected String authenticationType = null;
	/**
	 * Turned false only after onCreate has opened the first fragment; the open methods read it to
	 * choose their transaction branch.
	 */
	private boolean isFirstTime = true;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_authentication);

		// Keeps the activity's own title in mTitle before the fragment setters replace it through
		// setTitle.
		mTitle = getTitle();
		setActionbar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// setHomeAsUpIndicator exists only from API 18, so older devices keep the default up
		// arrow.
		if (Build.VERSION.SDK_INT >= 18) {
			getActionBar().setHomeAsUpIndicator(R.drawable.selector_back_button);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("AUTHENTICATION_KEY")) {
				authenticationType = bundle.getString("AUTHENTICATION_KEY");
			}
		}

		// With a session already present, nothing is placed in the container. Without one,
		// "SIGN_UP" opens sign-up, and "SIGN_IN", null or anything else opens sign-in with
		// isComingFromSignUp false.
		if (incentivioAplication.getAuthenticationSession()==null ) {
			if ((authenticationType != null) && (authenticationType.equalsIgnoreCase("SIGN_IN"))) {
				openSignInFragment(false);
			} else if ((authenticationType != null) && (authenticationType.equalsIgnoreCase("SIGN_UP"))) {
				openSignUpFragment();
			} else {
				openSignInFragment(false);
			}

			isFirstTime = false;
		}
	}

	@Override
	public void setActionbar() {
		// getActionBar can return null, for example with a theme that has no action bar, so that
		// case is only logged.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.color.transparent);

			// Centered the Action bar title.
			CommonUtils.centerActionBarTitle(this, 55);
			
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		} else {
			Log.v(getClass().getSimpleName(), "Unable to load the actionbar.");
		}
	}
	
	/**
	 * Used to open the sign in fragment.
	 * @param isComingFromSignUp
	 */
	public void openSignInFragment(boolean isComingFromSignUp) {
		// The flag reaches the fragment as the "isSignUp" argument. After a successful sign-up the
		// listener passes its emailVerified value here.
		FragmentManager fragmentManager = getFragmentManager();
		SignInFragment existingSignInFragment = (SignInFragment) fragmentManager.findFragmentByTag("SignInFragment");
		if (existingSignInFragment != null) {
			// A fragment the fragment manager already holds gets the current listener, so its
			// callbacks still reach this activity.
			existingSignInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
		}
		// If a fragment with this tag is already present, only its listener is reattached and
		// nothing else happens, title included, so repeated requests never stack copies.
		if (fragmentManager.findFragmentByTag("SignInFragment") == null) {
			SignInFragment signInFragment = new SignInFragment();
			signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
			Bundle signInArgs = new Bundle();
			signInArgs.putBoolean("isSignUp", isComingFromSignUp);
			signInFragment.setArguments(signInArgs);
			
			// commitAllowingStateLoss lets the replace run even after the activity state is saved,
			// at the cost of losing the change if the activity is restored.
			if (isFirstTime) {
				fragmentManager.beginTransaction()
				.replace(R.id.sign_in_container, signInFragment,
						"SignInFragment").commitAllowingStateLoss();
			} else {
				fragmentManager.beginTransaction()
						.replace(R.id.sign_in_container, signInFragment,
								"SignInFragment").commitAllowingStateLoss();
			}
			// The title changes only when a new fragment was actually added.
			setTitle(getResources().getString(R.string.fragment_sign_in_title_text));						
		}
	}

	private void openSignUpFragment() {
		// Same tag check as sign-in, but plain commit() is used, which the framework rejects once
		// state has been saved.
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager.findFragmentByTag("SignUpFragment") == null) {
			SignUpFragment signUpFragment = new SignUpFragment();
			signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
			if (isFirstTime) {
				fragmentManager.beginTransaction()
				.replace(R.id.sign_in_container, signUpFragment,
						"SignUpFragment").commit();
			} else {
				fragmentManager.beginTransaction()
						.replace(R.id.sign_in_container, signUpFragment,
								"SignUpFragment").commit();
			}
			setTitle(getResources().getString(R.string.fragment_sign_up_title_text));

		}

	}

	private void openResetPasswordFragment(boolean isComingFromSignUp) {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager
				.findFragmentByTag("RequestPasswordResetFragment") == null) {
			RequestPasswordResetFragment requestPasswordResetFragment = new RequestPasswordResetFragment();
			requestPasswordResetFragment
					.setBaseFragmentStatusListener(baseFragmentStatusListener);
			Bundle frgArgumentsBundle = new Bundle();
			// The argument records which screen the forgot-password link came from: the sign-up
			// value for true and the sign-in value for false.
			if(isComingFromSignUp){
				frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg",
						"req_pwd_reset_frg_return_frg_sign_up");
			} else {
				frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg",
						"req_pwd_reset_frg_return_frg_sign_in");
			}
			requestPasswordResetFragment.setArguments(frgArgumentsBundle);
			fragmentManager
					.beginTransaction()
					.replace(R.id.sign_in_container,
							requestPasswordResetFragment,
							"RequestPasswordResetFragment")
					.commit();
			setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only home, is treated as back and finishes the activity; super's
		// result is still returned.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	
	private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {

		@Override
		public void isProcessSuccessful(BaseFragment.ProcessType processType,
				boolean isSuccess, boolean emailVerified) {
			switch (processType) {
				case SIGN_IN:
					// A failed sign-in changes nothing here.
					if (isSuccess) {
						// The local broadcast reaches receivers in this process before the result
						// is set. The caller then sees RESULT_OK with "Authentication" true.
						Intent intent = new Intent().setAction("open_sign_in_success");
						LocalBroadcastManager.getInstance(AuthenticationActivity.this).sendBroadcast(intent);
						
						Intent resultIntent = new Intent();
						resultIntent.putExtra("Authentication", true);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
					break;
				case SIGN_UP:
					if (isSuccess) {
						// Replace removed the sign-in fragment when sign-up was shown, so the tag
						// lookup fails and a new sign-in fragment is created with emailVerified as
						// its flag.
						openSignInFragment(emailVerified);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void requestLoadFragment(BaseFragment.LinkType linkType) {
			switch (linkType) {
				case SIGN_IN:
					openSignInFragment(false);
					break;
				case SIGN_UP:
					// if Sign up link clicked.
					openSignUpFragment();
					break;

				// Sign up screen -> Forgot password link clicked.
				case SIGN_UP_SCR_LINK_FORGOT_PWD:
					openResetPasswordFragment(true);
					break;

				// Sign In screen -> Forgot password link clicked.
				case SIGN_IN_SCR_LINK_FORGOT_PWD:
					openResetPasswordFragment(false);
					break;
				default:
					break;
			}

		}

	};
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// There is no fragment back stack, so back always closes the whole activity rather than
		// returning to a previous fragment.
		finish();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
