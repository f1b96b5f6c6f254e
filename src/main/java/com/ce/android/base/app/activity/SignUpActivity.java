/*
 * Hosts SignUpFragment and, after the forgot-password link, RequestPasswordResetFragment in one
 * content frame. Each fragment reports through a shared listener. onCreate looks up existing
 * fragments by tag and only attaches the listener when one is found; otherwise it adds a new
 * SignUpFragment. The SIGN_IN link hands over to SignInActivity and closes this screen. Back
 * returns to StarterActivity with CLEAR_TOP.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;

public class SignUpActivity extends Activity {
	private static final String TAG = SignUpActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.transparent_back_button);
			CommonUtils.centerActionBarTitle(this);
			
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		}
		
		FragmentManager fragmentManager = getFragmentManager();
		// Fragments are found by the tags given in the transactions below. The reset fragment is
		// checked first because it replaces the sign-up fragment in the same frame. A found
		// fragment gets this instance's listener, which is a new object for each activity.
		SignUpFragment restoredSignUpFragment = (SignUpFragment) fragmentManager.findFragmentByTag("SignUpFragment");
		RequestPasswordResetFragment restoredResetFragment = (RequestPasswordResetFragment) fragmentManager
				.findFragmentByTag("RequestPasswordResetFragment");
		if (restoredResetFragment != null) {
			restoredResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
		} else if (restoredSignUpFragment != null) {
			restoredSignUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
		} else {
			SignUpFragment signUpFragment = new SignUpFragment();
			signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
			fragmentManager
					.beginTransaction()
					.replace(R.id.activity_sign_up_content_frame,
							signUpFragment,
							"SignUpFragment").commit();
		}
	}

	/**
	 * The forgot-password link opens the reset screen here; once the reset is requested,
	 * SignInActivity opens with the e-mail the reset screen stored.
	 */
	private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {

		@Override
		public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccessFul, boolean isNewUser) {
		}

		@Override
		public void requestLoadFragment(BaseFragment.LinkType linkType) {
			if (linkType == BaseFragment.LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD) {
				RequestPasswordResetFragment requestPasswordResetFragment = new RequestPasswordResetFragment();
				// Inside the anonymous class, this is the same object as
				// baseFragmentStatusListener.
				requestPasswordResetFragment.setBaseFragmentStatusListener(this);
				getFragmentManager().beginTransaction()
						.replace(R.id.activity_sign_up_content_frame, requestPasswordResetFragment,
								"RequestPasswordResetFragment").commit();
				setTitle(R.string.fragment_request_password_reset_title_text);
			} else if (linkType == BaseFragment.LinkType.SIGN_IN) {
				// A SIGN_IN link from either fragment leaves for SignInActivity. The finish that
				// follows applies the back animation after startActivity's up animation.
				startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {

		Intent i = new Intent(SignUpActivity.this, StarterActivity.class);
		// CLEAR_TOP removes activities above an existing StarterActivity in the task. No
		// is_auto_sign_in_skip extra is sent, so StarterActivity may sign in automatically if the
		// preference is set.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
