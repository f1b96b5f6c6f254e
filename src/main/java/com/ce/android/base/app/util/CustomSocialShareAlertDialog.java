/*
 * Shows a full-screen, title-less dialog with close, Facebook, Twitter and Google Plus buttons,
 * and reports the tapped button to a registered listener as a SocialShareType. A single click
 * listener maps each button's view id to an enum value, calls the listener if one is set, then
 * dismisses. A static flag, raised in show and cleared in dismiss and onCancel, lets callers check
 * whether a share dialog is already up.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomSocialShareAlertDialog extends DialogFragment {
	private static final String TAG = SignOutConfirmDialog.class.getSimpleName();
	
	public static final String CUSTOM_SOCIAL_SHARE_ALERT_DIALOG_TAG = "custom_social_share_alert_dialog_tag";
	/**
	 * Values passed to the listener; CANCEL is what the close button reports.
	 */
	public static enum SocialShareType {
		FACEBOOK,
		TWITTER,
		GOOGLE_PLUS,
		CANCEL,
	}
	
	/**
	 * Stays null until the setter is called; clicks then only dismiss the dialog.
	 */
	private CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener = null;
	
	public static interface CustomSocialShareAlertDialogListener {
		public void onSocialShareItemClicked(CustomSocialShareAlertDialog.SocialShareType id);
	}
	
	/**
	 * Static, so one flag is shared by every instance rather than tracked per dialog.
	 */
	private static boolean isShowing = false;
	
	public void setCustomSocialShareAlertDialogListener (CustomSocialShareAlertDialogListener customSocialShareAlertDialogListener) {
		this.customSocialShareAlertDialogListener = customSocialShareAlertDialogListener;
	}

	public static boolean isShowing() {
		return isShowing;
	}

	@Override
	public void dismiss() {
		isShowing = false;
		super.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		isShowing = false;
		super.onCancel(dialog);
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// Raised only after super.show returns, so isShowing() reports true from the moment show
		// is requested.
		isShowing = true;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The transparent window background lets the inflated layout supply its own look, and the
		// missing title bar leaves the layout as the whole dialog.
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_social_share_dialog_layout);
		dialog.show();

		TextView shareTitle = (TextView) dialog.findViewById(R.id.custom_social_share_dialog_title_text_view);
		// The title text gets the same style as action bar text.
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), shareTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		
		ImageButton dialogButtonClose = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_close_button);
		dialogButtonClose.setOnClickListener(listener);
		
		ImageButton dialogButtonFacebook = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_share_via_facebook);
		dialogButtonFacebook.setOnClickListener(listener);
		
		ImageButton dialogButtonTwitter = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog__share_via_twitter);
		dialogButtonTwitter.setOnClickListener(listener);
		
		ImageButton dialogButtonGooglePlus = (ImageButton) dialog.findViewById(R.id.custom_social_share_dialog_share_via_google_plus);
		dialogButtonGooglePlus.setOnClickListener(listener);
		
		return dialog;
	}
	
	/**
	 * Shared by all four buttons; the view id decides which SocialShareType is sent.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.custom_social_share_dialog_close_button) {
				if (customSocialShareAlertDialogListener != null) {
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.CANCEL);
				}
			} else if (v.getId() == R.id.custom_social_share_dialog_share_via_facebook) {
				if (customSocialShareAlertDialogListener != null) {
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.FACEBOOK);
				}
			} else if (v.getId() == R.id.custom_social_share_dialog__share_via_twitter) {
				if (customSocialShareAlertDialogListener != null) {
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.TWITTER);
				}
			} else if (v.getId() == R.id.custom_social_share_dialog_share_via_google_plus) {
				if (customSocialShareAlertDialogListener != null) {
					customSocialShareAlertDialogListener.onSocialShareItemClicked(SocialShareType.GOOGLE_PLUS);
				}
			}
			// Runs for every click, listener or not, after the callback has been delivered.
			dismiss();
		}
	};

	@Override
	public void onResume() {
		// A dialog window's attributes are WindowManager.LayoutParams, so the cast back is valid;
		// width and height are both set to fill the screen before super.onResume.
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
	}
	
}
