package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.CheckInResultFragment;

/**
 * Shows the messages and offers a social share has just unlocked. The caller puts them into the
 * application's message and offer lists; CheckInResultFragment, started without a check-in code,
 * lists exactly those. The extras (cameFrom, postId, socialMediaName) only tell where the share
 * came from.
 */
public class CheckInResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.content);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
		}

		if (savedInstanceState == null) {
			CheckInResultFragment checkInResultFragment = new CheckInResultFragment();
			checkInResultFragment.setBaseFragmentStatusListener(new BaseFragment.BaseFragmentStatusListener() {

				@Override
				public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccessFul, boolean isNewUser) {
				}

				@Override
				public void requestLoadFragment(BaseFragment.LinkType linkType) {
					// A token error asks the app to open sign-in, the same way FragmentHostActivity does.
					if (linkType == BaseFragment.LinkType.SIGN_IN) {
						LocalBroadcastManager.getInstance(CheckInResultActivity.this).sendBroadcast(new Intent().setAction("open_sign_in"));
						finish();
					}
				}
			});
			getFragmentManager().beginTransaction().replace(android.R.id.content, checkInResultFragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
