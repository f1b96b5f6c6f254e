/*
 * Hosts the sign-in and password-reset fragments in one content frame. They switch when a fragment
 * reports a link through the activity's status listener. onCreate adds SignInFragment only when
 * the frame is empty; otherwise the restored fragment gets the listener again. Back and up both
 * return to StarterActivity with a flag that turns off its automatic sign-in. Activity starts and
 * finishes are wrapped with transition animations from CommonUtils.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.util.CommonUtils;

public class SignInActivity extends Activity {
	private static final String TAG = SignInActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.transparent_back_button);
			CommonUtils.centerActionBarTitle(this);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		}
		
		FragmentManager fragmentManager = getFragmentManager();
		// The content frame check keeps a fragment restored after recreation instead of adding a
		// second fragment, and hands it this activity's listener.
		Fragment current = fragmentManager.findFragmentById(R.id.activity_sign_in_content_frame);
		if (current == null) {
			openFragment(new SignInFragment(), "SignInFragment", R.string.fragment_sign_in_title_text);
		} else if (current instanceof BaseFragment) {
			((BaseFragment) current).setBaseFragmentStatusListener(baseFragmentStatusListener);
		}
	}

	/**
	 * Shows the fragment in the content frame; its links come back through baseFragmentStatusListener.
	 */
	private void openFragment(BaseFragment fragment, String tag, int titleId) {
		fragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
		getFragmentManager().beginTransaction()
				.replace(R.id.activity_sign_in_content_frame, fragment, tag).commit();
		setTitle(titleId);
	}

	/**
	 * The forgot-password link opens the reset screen, which returns to sign-in with the e-mail
	 * it stored.
	 */
	private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {

		@Override
		public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccessFul, boolean isNewUser) {
		}

		@Override
		public void requestLoadFragment(BaseFragment.LinkType linkType) {
			if (linkType == BaseFragment.LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD) {
				openFragment(new RequestPasswordResetFragment(), "RequestPasswordResetFragment",
						R.string.fragment_request_password_reset_title_text);
			} else if (linkType == BaseFragment.LinkType.SIGN_IN) {
				openFragment(new SignInFragment(), "SignInFragment", R.string.fragment_sign_in_title_text);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The is_auto_sign_in_skip extra makes StarterActivity skip tryAutomaticSignIn. Without
		// it, a saved automatic_sign_in preference would send the user straight back here.
		Intent i = new Intent(this, StarterActivity.class);
		i.putExtra("is_auto_sign_in_skip", true);
		startActivity(i);
		finish();
		// Called after finish(), so this slide pair follows the transition requested inside
		// finish().
		overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves exactly like back, going to StarterActivity rather than a parent
			// activity.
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
		// Every start from this activity gets the up transition, including the StarterActivity
		// launch on back.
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
