/*
 * Shows an app-upgrade prompt as a title-less dialog with a transparent background, built from the
 * shared custom dialog layout. onCreateDialog sets the title, message and two buttons, then
 * applies the optional arguments bundle. An app compatibility value of UPGRADE_REQUIRED, in any
 * letter case, hides the later button and its divider, and a supplied message replaces the default
 * text. One click listener handles both buttons: either button dismisses the dialog, and the
 * upgrade button also starts a sign-out task when an authentication session exists, then opens the
 * update URL.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

public class CompatibilityConfirmationDialog extends DialogFragment {

	
	
	public static final String KEY_DIALOG_ARGS_APP_COMPATIBILITY = "compatibility_dialog_app_compatibility";
	public static final String KEY_DIALOG_ARGS_MESSAGE = "compatibility_dialog_message";
	
	private static final String TAG = SignOutConfirmDialog.class
			.getSimpleName();
	
	public static final String COMPATIBILITY_DIALOG_TAG ="compatibility_dialog_tag";
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView adds content, because Android
		// throws if requestFeature comes after that, so the order of the next steps matters.
		Dialog dialog = new Dialog(getActivity());
		// Request for the windows without Title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Make the window background transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// set the view of dialog with the custom one.
		dialog.setContentView(R.layout.custom_dialog_layout);
		// Show Dialog
		dialog.show();
		
		Button upgradeNow =(Button) dialog.findViewById(R.id.custom_dialog_button_ok);
		upgradeNow.setText(R.string.app_compatibility_alert_upgrade_button_text);
		// Both buttons share this listener, which branches on the clicked view's id.
		upgradeNow.setOnClickListener(listener);
		
		Button upgradeLater =(Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
		upgradeLater.setText(R.string.app_compatibility_alert_later_button_text);
		upgradeLater.setOnClickListener(listener);
		
		
		
		View divider = dialog.findViewById(R.id.ViewColorPickerHelper);
		
		TextView compatibilityTitle =(TextView) dialog.findViewById(R.id.custom_dialog_title);
		compatibilityTitle.setText(R.string.app_compatibility_alert_title_text);
		
		TextView CompatibilityMessage =(TextView) dialog.findViewById(R.id.custom_dialog_text);
		CompatibilityMessage.setText(R.string.app_compatibility_alert_message_text);
		
		// The arguments are null when the fragment was created without setArguments, and then the
		// default texts and both buttons stay as set above.
		Bundle dialogArgs = getArguments();
		if(dialogArgs !=null){
			String sdkCompatibility = dialogArgs.getString(KEY_DIALOG_ARGS_APP_COMPATIBILITY);
			String dialogMessage =  dialogArgs.getString(KEY_DIALOG_ARGS_MESSAGE);
			// For example, "UPGRADE_REQUIRED" and "upgrade_required" both leave only the upgrade
			// button, while a missing value or any other value keeps both buttons.
			if(sdkCompatibility !=null && sdkCompatibility.equalsIgnoreCase("UPGRADE_REQUIRED")){
				upgradeLater.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
			
			if(dialogMessage !=null){
				CompatibilityMessage.setText(dialogMessage);
			}
		}
		
		return dialog;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.custom_dialog_button_ok) {

				dismiss();
				// The sign-out task is started only when a session exists, and the update URL is
				// opened in both cases.
				if (IncentivioAplication.getIncentivioAplicationInstance()
						.getAuthenticationSession() != null) {

					SignOutAsyncTask signOutAsyncTask = new SignOutAsyncTask(
							getActivity());
					signOutAsyncTask.execute(new String[0]);

				} 
				CommonUtils.openUpdateURL(getActivity());

			} else if (v.getId() == R.id.custom_dialog_button_cancel) {

				dismiss();
			}

		}

	};

}
