/*
 * Lets the user type a code by hand. The proceed button rejects an empty entry with an inline
 * error. Otherwise it starts ScanProductResultActivity with the code under "checkInCode" and
 * closes this screen. The overrides pair each forward start with an up transition and each finish
 * with a back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Validator;

/**
 * Launches Manual Point Scan page.
 *
 **/
public class ManualPointScanActivity extends Activity{

	private static final String TAG = ManualPointScanActivity.class.getSimpleName();
	private TextView codeTextView;
	private Button proceedButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_point_scan);
		
		final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.manualPointScanRootView);
		CommonUtils.setupSurface(parentLayout, this);
		
		codeTextView = (TextView) findViewById(R.id.code);
		proceedButton = (Button) findViewById(R.id.operationButton);
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String code = String.valueOf(codeTextView.getText());
				// An empty entry only marks the field with an error; nothing is launched and the
				// screen stays open.
				if (Validator.isEmpty(code)) {
					codeTextView.setError("Please enter code");
				} else {
					Log.d(TAG, "Manually enter code : [" + code + "]");

					Intent intent = new Intent(ManualPointScanActivity.this, ScanProductResultActivity.class);
					intent.putExtra("checkInCode", code);
					startActivity(intent);
					
					// Calling super.finish directly bypasses this class's finish override, so no
					// back transition follows the up transition from startActivity.
					ManualPointScanActivity.super.finish();
				}
			}
		});
		
		// Home-as-up with a transparent icon turns the home area into a back control, handled as
		// android.R.id.home in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.transparent_back_button);

		//set Background color on Action Bar 
		getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.color.action_bar_background_color));

		//set Action bar Title 
		setTitle(R.string.scan_points_page_header);
		
		//centering the title
		CommonUtils.centerActionBarTitle(this, 40);
		
		// The home icon and logo are hidden only above API 18; older versions keep them.
		if (Build.VERSION.SDK_INT > 18) {
			//hide the home icon and logo
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up control closes the screen through finish, so it also plays the back
			// transition.
			finish();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this screen, including the proceed button, is followed by the up
		// transition.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key through finish so it plays the same back transition.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
