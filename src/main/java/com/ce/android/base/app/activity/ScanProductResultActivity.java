/*
 * Shows a check-in result screen with a back icon and centred title. onCreate rejects an intent
 * without a "checkInCode" extra with an alert whose OK button closes the screen. Location updates
 * on the shared LocationUtil run only between onResume and onPause. Back and up both leave through
 * finish, which adds the back transition animation.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;

/**
 * The class which is responsible for showing the result of check in specific
 * methods.
 */
public class ScanProductResultActivity extends Activity {
	private TextView noResultNotificationTextView;
	private ProgressBar progressBar;
	private TextView resultTextView;
	private ImageView imageView;
	private ProgressBar imageLoadingProgressBar;
	private static final String TAG = ScanProductResultActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.scan_product_result);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.transparent_back_button);
		
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));

		setTitle(R.string.scan_product_result_page_header);
		noResultNotificationTextView = (TextView) findViewById(R.id.noResultNotification);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		resultTextView = (TextView) findViewById(R.id.scanProductResultNotification);

		imageView = (ImageView) findViewById(R.id.resultImage);
		imageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		CommonUtils.centerActionBarTitle(this);
		// On API levels above 18 the home icon and logo are hidden, leaving the back arrow and
		// title.
		if (Build.VERSION.SDK_INT > 18) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

		Bundle extras = getIntent().getExtras();

		// Only the key's presence is checked; its value is not read here. The alert's OK button
		// finishes the activity.
		if (extras == null || !extras.containsKey("checkInCode")) {
			AlertDialog alert = new AlertDialog.Builder(this)
					.create();
			alert.setMessage("Invalid Check In Code");
			alert.setButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopLocationUpdates in onPause, so updates run only while the screen is in
		// the foreground.
		LocationUtil.getInstance().startLocationUpdates();

	}

	@Override
	protected void onPause() {
		LocationUtil.getInstance().stopLocationUpdates();
		super.onPause();
	}



	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity declared for this screen rather than just finishing.
			NavUtils.navigateUpFromSameTask(this);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and calls finish directly, so the back transition is
		// applied.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The animation call comes after super.finish so it applies to this closing transition.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
