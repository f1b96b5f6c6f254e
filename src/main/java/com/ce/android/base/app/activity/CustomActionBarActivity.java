/*
 * Configures the platform action bar in one of two modes. setActionbar shows the standard title
 * bar. setCustomActionBar inflates a layout with left and right image buttons, a centered logo and
 * a title. A private flag records the mode chosen last, and setTitle checks it so titles go to the
 * standard bar only when the custom view is not in use. Button taps go to a
 * CustomActionBarListener supplied by the caller. Images come from the application's
 * CustomActionBarResource when one is set, and from fixed drawables otherwise.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CustomActionBarActivity extends BaseActivity {

	/**
	 * Set by setActionbar and setCustomActionBar; while it is true, setTitle does nothing, since
	 * the custom mode hides the standard bar's title.
	 */
	private boolean isUsingCustomActionBar = false;
	/**
	 * Holds the last title set other than the menu title; a title equal to R.string.title_menu,
	 * ignoring case, is shown but not stored here.
	 */
	protected CharSequence mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setTitle(CharSequence title) {
		// With the standard bar in use, title.toString() below throws on a null title.
		if (!isUsingCustomActionBar && getActionBar() != null) {
			if (getString(R.string.title_menu).equalsIgnoreCase(
					title.toString())) {
				getActionBar().setTitle(title);
			} else {
				mTitle = title;
				getActionBar().setTitle(mTitle);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-centers the title on every resume, with the same 55 argument the two setup methods
		// pass.
		CommonUtils.centerActionBarTitle(this, 55);
	}

	public void setActionbar() {
		isUsingCustomActionBar = false;
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			// A transparent color resource used as the icon hides the home icon while home-as-up
			// and the title stay enabled.
			actionBar.setIcon(R.color.transparent);
			CommonUtils.centerActionBarTitle(this, 55);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.color.action_bar_background_color));
		} else {
			Log.v(getClass().getSimpleName(), "Unable to load the actionbar.");
		}
	}

	public void setCustomActionBar(final CustomActionBarListener listener) {
		isUsingCustomActionBar = true;
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			CommonUtils.centerActionBarTitle(this, 55);
			// Inflated with a null parent; the MATCH_PARENT params passed to setCustomView supply
			// the sizing.
			View customActionbar = getLayoutInflater().inflate(
					R.layout.action_bar_custom_layout, null);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customActionbar, layoutParams);
			ImageView actionLeft = (ImageView) customActionbar
					.findViewById(R.id.action_bar_action_left);
			ImageView actionRight = (ImageView) customActionbar
					.findViewById(R.id.action_bar_action_right);
			ImageView actionCenterLogo = (ImageView) customActionbar
					.findViewById(R.id.action_bar_center_logo);
			TextView actionCenterTitle = (TextView) customActionbar
					.findViewById(R.id.action_bar_center_title);
			CommonUtils.setTextViewStyle(getApplicationContext(),
					actionCenterTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
			actionLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null listener is allowed; taps then do nothing.
					if (listener != null) {
						listener.onCustomActionBarLeftButtonClicked();
					}
				}
			});
			actionRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCustomActionBarRightButtonClicked();
					}
				}
			});
			CustomActionBarResource customActionBarResource = IncentivioAplication
					.getIncentivioAplicationInstance()
					.getCustomActionBarResource();
			// In the fallback branch only the left button and the logo get images, so the right
			// button keeps whatever the layout defines.
			if (customActionBarResource != null) {
				actionLeft
						.setImageResource(customActionBarResource
								.getActionLeftImageResource());
				actionRight
						.setImageResource(customActionBarResource
								.getActionRightImageResource());
				actionCenterLogo.setImageResource(customActionBarResource
						.getActionCenterImageResource());
				actionBar.setBackgroundDrawable(getResources().getDrawable(
						R.color.action_bar_background_color));
			} else {
				actionLeft.setImageResource(R.drawable.menu_icon);
				actionCenterLogo.setImageResource(R.drawable.ic_launcher);
				actionBar.setBackgroundDrawable(getResources().getDrawable(
						R.color.action_bar_background_color));
			}
		} else {
			Log.v(getClass().getSimpleName(),
					"Unable to load the custom actionbar.");
		}
	}

	/**
	 * Callbacks for the two custom buttons; each tap calls exactly one of these methods.
	 */
	public interface CustomActionBarListener {
		public void onCustomActionBarLeftButtonClicked();

		public void onCustomActionBarRightButtonClicked();

	}

}
