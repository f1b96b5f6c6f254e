/*
 * Shows the user's point total with a count-up animation. onCreate registers the activity as the
 * PointService summary listener. Each onResume requests a new summary after a connectivity check.
 * pointSummarySuccess turns the server total from hundredths into points and starts a
 * CountDownTimer whose ticks raise the displayed value. Failures show a generic alert, and no
 * connection shows a no-internet alert. onDestroy cancels the timer and unregisters the listener.
 * The details button opens RainForestDetailViewActivity.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.util.Locale;

public class RainForestTrustActivity extends CustomActionBarActivity implements PointSummaryListener{
	private PointService pointService;
	private TextView tvPoints;
	/**
	 * Total in points, i.e. the server value divided by 100; set to 0 after an error or a null
	 * response.
	 */
	private double totalOriginalPoints;
	private CountDownTimer countUpTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rain_forest_trust);
		setTitle(getResources().getString(R.string.activity_rainforest_trust_title_text));
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null) {
			pointService.setPointSummaryListener(this);
		}
		tvPoints = (TextView) findViewById(R.id.tv_points);
		TextView tvTitleOne = (TextView) findViewById(R.id.tv_title1);
		TextView tvTitleTwo = (TextView) findViewById(R.id.tv_title2);
		TextView tvTitleThree = (TextView) findViewById(R.id.tv_title3);
		Button btnDetails = (Button) findViewById(R.id.btn_details);
		CommonUtils.setTextViewStyle(getApplicationContext(), btnDetails, TextViewUtils.TextViewTypes.BUTTON);
		Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/Cochin-Bold.ttf");
		Typeface faceNormal = Typeface.createFromAsset(this.getAssets(), "fonts/SourceSansPro-Regular.ttf");
		tvPoints.setTypeface(face);
		tvTitleOne.setTypeface(faceNormal);
		tvTitleTwo.setTypeface(faceNormal);
		tvTitleThree.setTypeface(faceNormal, Typeface.ITALIC);
		
		btnDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the detail screen's static flag so it opens on the thumbnail, not on the
				// player.
				RainForestDetailViewActivity.isFullScreen = false;
				Intent intent = new Intent(RainForestTrustActivity.this, RainForestDetailViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The timer runs for total × divisor milliseconds, so elapsed ms ÷ divisor is the number to
	 * show. For example, 4.2 points uses divisor 1000, giving a 4200 ms run with 30 ms ticks;
	 * after 2100 ms the view reads 2.10.
	 */
	private void loadConfirmValues() {
		
		final double beforeEdit = totalOriginalPoints;
		double dividedValue;
		// The divisor sets milliseconds per point. It is 2000 below 3 points and 1000 from 3 to
		// under 5. From 5 up it is 10, so 100 points counts up in 1000 ms and 12 points in 120 ms.
		if(beforeEdit < 3) {
			dividedValue = 2000;
		} else if (beforeEdit < 5) {
			dividedValue = 1000;
		} else {
			dividedValue = 10;
		}
		final double finalDividedValue = dividedValue;
		// The cast truncates. A total of 0 gives a 0 ms timer, which CountDownTimer finishes at
		// once, so only onFinish writes the text.
		final long value = (long) (beforeEdit * finalDividedValue);
		long interval;
		// Tick intervals grow shorter as the total rises: 50, 40 and 30 ms for the lower tiers,
		// and 1 ms from 5 points up.
		if(beforeEdit < 1) {
			interval = 50;
		} else if (beforeEdit < 3) {
			interval = 40;
		} else if (beforeEdit < 5) {
			interval = 30;
		} else {
			interval = 1;
		}
		// Counts the displayed points up from zero to the final value
		if (countUpTimer != null) {
			countUpTimer.cancel();
		}
		countUpTimer = new CountDownTimer( value, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
				String convertedValue = String.format(Locale.ENGLISH, "%.2f", ((value - millisUntilFinished)/finalDividedValue));
				tvPoints.setText(convertedValue);
			}		
			@Override
			public void onFinish() {
				// Ticks stop short of the end, so onFinish writes the exact total.
				tvPoints.setText(String.format(Locale.ENGLISH, "%.2f", beforeEdit));
			}
		}.start();

	}
	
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
	
	private void loadPointSummary() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (pointService != null) {
				try {
					// The reply comes back through pointSummarySuccess or pointSummaryError; an
					// exception thrown here shows the generic error dialog.
					pointService.getPointSummary();
				} catch (IncentivioException e) {
					CommonUtils.displayAlertDialog(getFragmentManager(), null,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
							null);
					
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	public void pointSummarySuccess(PointSummaryResponse response) {
		if (response != null) {
			// The server total is in hundredths, e.g. 1250 becomes 12.5 points.
			totalOriginalPoints = response.getTotalOriginalpoints()/100D;
			loadConfirmValues();
		} else {
			// With a null response the total is zeroed, but the text and any running timer are
			// left as they are.
			totalOriginalPoints = 0;
		}
	}

	@Override
	public void pointSummaryError(IncentivioException error) {
		totalOriginalPoints = 0;
		CommonUtils.displayAlertDialog(getFragmentManager(), null,
				CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
				null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A fresh request on each resume restarts the count-up, for example after returning from
		// the detail screen.
		loadPointSummary();
	}

	@Override
	protected void onDestroy() {
		if (countUpTimer != null) {
			countUpTimer.cancel();
		}
		if (pointService != null) {
			// Unregisters so the service no longer calls back into a destroyed activity.
			pointService.setPointSummaryListener(null);
		}
		super.onDestroy();
	}
}
