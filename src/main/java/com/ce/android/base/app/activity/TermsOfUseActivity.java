/*
 * Shows the terms of use in one of two ways, chosen by whether termsofuse.html sits in the root of
 * the assets folder. If it does, a WebView shows the HTML page with a terms checkbox and an
 * optional email checkbox, both set from the launching Intent's extras. If it does not, a string
 * resource is shown as formatted text with tappable links. Leaving by back or Up always finishes
 * with RESULT_OK. The result carries the live checkbox states in the WebView case, and otherwise
 * the incoming extras unchanged.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Implements activity for terms of use related information.
 */
public class TermsOfUseActivity extends Activity {

	/*
	 * Keys for passing the required data from one activity to another.
	 */
	public static final String TOU_KEY_IS_CHECKED = "tou_key_is_checked";
	public static final String ES_KEY_IS_CHECKED = "es_key_is_checked";

	public static final int TOU_REQUEST_CODE = 8448;

	/*
	 * Checkboxes for Terms of Use and Email Subscription.
	 */
	private CheckBox touCheckBox;
	private CheckBox esCheckBox;

	/**
	 * Set only when the HTML asset path is taken. When it stays false, the returned Intent carries
	 * the checkbox extras as they came in.
	 */
	private boolean isWebViewLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			// this will remove the padding from main layout
			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.terms_of_use_main_layout);
			mainLayout.setPadding(0, 0, 0, 0);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.transparent_back_button);
		
		getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.color.action_bar_background_color));

		setTitle(R.string.terms_of_use_title);
		
		// Looks up the platform's own "up" view by name at runtime; getIdentifier returns 0 when
		// there is none, and the id and null checks then skip the icon swap.
		int id = Resources.getSystem().getIdentifier("up", "id", "android");
		ImageView up = null;
		if (id > 0) {
			up = (ImageView) findViewById(id);
			if (up != null) {
				up.setImageResource(R.drawable.selector_back_button);
			}
		}
		
		CommonUtils.centerActionBarTitle(this);
		
		// Runs only above API 18; older versions keep the home icon and logo settings made by the
		// earlier calls.
		if (Build.VERSION.SDK_INT > 18) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
		}
		
		LinearLayout linearLayoutWithText = ((LinearLayout) findViewById(R.id.terms_of_use_linear_layout));
		LinearLayout linearLayoutWithWebView = ((LinearLayout) findViewById(R.id.terms_of_use_linear_layout_with_web_view));

		TextView termsOfUseTextView = (TextView) findViewById(R.id.terms_of_use_text_view);
		WebView termsOfUseWebView = (WebView) findViewById(R.id.terms_of_use_web_view);

		touCheckBox = (CheckBox) findViewById(R.id.check_box_terms_of_use);
		esCheckBox = (CheckBox) findViewById(R.id.check_box_email_subscribe);
		// Hidden by default; it becomes visible only in the asset path, when the Intent has extras
		// and the brand requires email subscription.
		esCheckBox.setVisibility(View.GONE);

		try {
			// An IOException while listing the assets leaves both layouts at their XML visibility
			// and isWebViewLoaded false.
			List<String> fileNames = Arrays.asList(getResources().getAssets().list(""));
			if (fileNames.contains("termsofuse.html")) {
				termsOfUseWebView.getSettings().setLoadsImagesAutomatically(true);
				termsOfUseWebView.getSettings().setJavaScriptEnabled(true);
				termsOfUseWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				termsOfUseWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				// Software layer rendering
				termsOfUseWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				termsOfUseWebView.setBackgroundColor(Color.TRANSPARENT);

				// English loads the base file; any other language code is lowercased into a file
				// suffix, so "FR" loads termsofuse_fr.html.
				if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
					termsOfUseWebView.loadUrl("file:///android_asset/termsofuse.html");
				}
				else {
					String lancode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().toLowerCase();
					termsOfUseWebView.loadUrl("file:///android_asset/termsofuse_"+lancode+".html");
				}

				// The single-argument Html.fromHtml is deprecated from API 24, so the flag form is
				// used there and the older call below it.
				if (Build.VERSION.SDK_INT >= 24) {
					touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only), Html.FROM_HTML_MODE_LEGACY));
					esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
				} else {
					touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only)));
					esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name))));
				}

				CommonUtils.setTextViewStyle(this, touCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

				CommonUtils.setTextViewStyle(this, esCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

				Bundle extras = getIntent().getExtras();
				if (extras != null) {

					// Setting value to Check Box controls.
					boolean isChecked = extras.getBoolean(TOU_KEY_IS_CHECKED);
					touCheckBox.setChecked(isChecked);

					// The stored email choice is applied only when the brand requires email
					// subscription; otherwise the box stays hidden at its layout state.
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
						esCheckBox.setVisibility(View.VISIBLE);
						boolean isCheckedEs = extras.getBoolean(ES_KEY_IS_CHECKED);
						esCheckBox.setChecked(isCheckedEs);
					}
				}

				linearLayoutWithWebView.setVisibility(View.VISIBLE);
				linearLayoutWithText.setVisibility(View.GONE);
				// Makes onBackPressed return the checkboxes' current states instead of the
				// incoming extras.
				isWebViewLoaded = true;
			}
			else {
				if (Build.VERSION.SDK_INT >= 24) {
					termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text), Html.FROM_HTML_MODE_LEGACY));
				} else {
					termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text)));
				}
				// Without LinkMovementMethod, links in the HTML string would render but not
				// respond to taps.
				termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
				termsOfUseTextView.setClickable(true);

				linearLayoutWithText.setVisibility(View.VISIBLE);
				linearLayoutWithWebView.setVisibility(View.GONE);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// In the WebView case both states are sent, including the email box while it is hidden.
		// Otherwise every extra of the launching Intent is copied, so the caller gets back what it
		// sent.
		Intent returnIntent = new Intent();
		if (isWebViewLoaded) {
			returnIntent.putExtra(TOU_KEY_IS_CHECKED, touCheckBox.isChecked());
			returnIntent.putExtra(ES_KEY_IS_CHECKED, esCheckBox.isChecked());
		} else {
			returnIntent.putExtras(getIntent());
		}
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Up goes through onBackPressed so it yields the same result Intent as the back key; other
		// items get the framework's handling and return value.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void startActivity(Intent intent) {
		// The transition is applied right after the start call so it animates this switch of
		// screens.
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
		// Every exit, including the one from onBackPressed, gets the back transition here.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
