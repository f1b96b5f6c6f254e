/*
 * Builds the scan-result screen: it inflates the layout, keeps its widgets, reads a check-in code
 * and a home-return flag from the fragment arguments, and sets the action bar title. Location
 * updates run only while the fragment is resumed, started in onResume and stopped in onPause.
 * showErrorNotification writes a message into the no-result text view and makes it visible.
 */
package com.ce.android.base.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * This fragment will display the results of the clicked product
 */
public class ScanProductResultFragment extends Fragment {

	private static final String TAG = ScanProductResultFragment.class.getSimpleName();

	private ImageView imageView;
	private ProgressBar imageLoadingProgressBar;
	private TextView resultTextView;
	private ProgressBar progressBar;
	private TextView noResultNotificationTextView;

	/**
	 * Stays null unless the arguments carry a "checkInCode" entry.
	 */
	private String checkinCode = null;
	/**
	 * Taken from the "request_to_load_home_fragment" argument and false when that key is absent.
	 */
	private boolean isRequestedToLoadHomeFragment = false;

	MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflate fragment for result of the search
		View v = inflater.inflate(R.layout.scan_product_result, container, false);
		noResultNotificationTextView = (TextView) v.findViewById(R.id.noResultNotification);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		resultTextView = (TextView) v.findViewById(R.id.scanProductResultNotification);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), resultTextView, TextViewUtils.TextViewTypes.TITLE);
		imageView = (ImageView) v.findViewById(R.id.resultImage);
		imageLoadingProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		// The cast assumes the host activity is a MainActivity; any other host throws
		// ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		Bundle extra = getArguments();
		// With no arguments at all, neither field is set and no dialog appears; the alert is shown
		// only when arguments exist but lack the check-in code.
		if (extra != null) {
			if (extra.containsKey("request_to_load_home_fragment")) {
				isRequestedToLoadHomeFragment = extra.getBoolean("request_to_load_home_fragment", false);
			}
			if (extra.containsKey("checkInCode")) {
				checkinCode = extra.getString("checkInCode");
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
				alert.setMessage("Invalid Check In Code");
				// The OK handler is empty, so the button only closes the dialog, which an
				// AlertDialog button does by default.
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alert.show();
			}
		}
		getActivity().getActionBar().setTitle(R.string.scan_product_result_page_header);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationUtil.getInstance().startLocationUpdates();
	}


	@Override
	public void onPause() {
		// Stopped before super.onPause so updates end while the fragment is still resumed,
		// mirroring the start in onResume.
		LocationUtil.getInstance().stopLocationUpdates();
		super.onPause();
	}

	/**
	 * This will display an error message to user
	 * 
	 */
	private void showErrorNotification(String message) {
		// If something went wrong, just show the error view.
		noResultNotificationTextView.setText(message);
		noResultNotificationTextView.setVisibility(View.VISIBLE);

	}



}
