/*
 * Lets the user edit tweet text, with an optional preview image, before handing it to a listener.
 * onCreateDialog reads text, URL and image from the fragment arguments, prefills the edit box and
 * sets a remaining-characters counter. A TextWatcher updates that counter on each edit, turning it
 * red and disabling Post once the text passes 115 characters. Post passes the text, with the URL
 * appended when one was given, to the listener; Cancel reports a cancel, and both dismiss.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomTwitterComposerDialog extends DialogFragment {
	private static final String TAG = CustomTwitterComposerDialog.class.getSimpleName();
	
	public static final String CUSTOM_TWITTER_COMPOSER_DIALOG_TAG = "custom_twitter_composer_dialog_tag";
	/**
	 * Remaining count is this minus the edit text length, e.g. 100 typed characters leave 15.
	 */
	private static final int TEXT_LENGTH = 115;
	/**
	 * Keys for the Bundle given through setArguments; all four are read in onCreateDialog and each
	 * may be absent.
	 */
	public static final String CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST = "custom_twitter_composer_arg_str_to_post";
	public static final String CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL = "custom_twitter_composer_arg_str_to_post_without_url";
	public static final String CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL = "custom_twitter_composer_arg_str_to_post_url";
	public static final String CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI = "custom_twitter_composer_arg_img_uri";
	
	private CustomTwitterComposerDialogListener listener = null;
	private EditText textToPostEditText;
	private Button dialogButtonPost;
	private TextView editTextCounter; // This TextView is used to display remaining characters of the EditText
	
	public static interface CustomTwitterComposerDialogListener {
		public void onPostButtonClicked(String textToPost);
		public void onCancelButtonClicked();
	}

	/**
	 * Callback for the length error alert; it ignores the alert's button clicks.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
		}
	};
	
	public void setCustomTwitterComposerDialogListener (CustomTwitterComposerDialogListener listener) {
		this.listener = listener;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.custom_twitter_composer_dialog_button_post) {
				Log.v(TAG, "[CustomTwitterComposerDialog]Post to twitter button clicked.");
				// With no listener set, Post does nothing and the dialog stays open.
				if (listener != null) {
					// If a URL is attached, check the text length before allowing the user to post
					if (textToPostURL != null) {
						// The counter holds the number the watcher last wrote, TEXT_LENGTH minus
						// the edit text length, parsed back to an int here.
						int inputLength = Integer.parseInt(editTextCounter.getText().toString());
						if (inputLength > TEXT_LENGTH) {
							Resources res = getResources();
							String message = res.getString(R.string.custom_dialog_alert_twitter_length_validation_text, String.valueOf(TEXT_LENGTH));
							getResources().getString(R.string.custom_dialog_alert_twitter_length_validation_text);
							// An error alert is shown through CommonUtils and the composer stays
							// open.
							CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);
						} else {
							// The URL goes after a single space and is not part of the edited
							// text, so it never counts toward the length shown in the counter.
							listener.onPostButtonClicked(textToPostEditText.getText().toString() + " " + textToPostURL);
							dismiss();
						}
					} else {
						listener.onPostButtonClicked(textToPostEditText.getText().toString());
						dismiss();
					}
					
				}
			} else if (v.getId() == R.id.custom_twitter_composer_dialog_button_cancel) {
				Log.v(TAG, "[CustomTwitterComposerDialog]Cancel button clicked.");
				// Cancel also dismisses only when a listener is set.
				if (listener != null) {
					listener.onCancelButtonClicked();
					dismiss();
				}
			}
		}
	};
	
	/**
	 * Filled from the arguments in onCreateDialog; a non-null textToPostURL selects the URL branch
	 * in the Post handler.
	 */
	private String textToPost = null;
	private String textToPostWithoutURL = null;
	private String textToPostURL = null;
	private String imageUri = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.v(TAG, "[CustomTwitterComposerDialog]onCreateDialog.");
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_twitter_composer_dialog_layout);
		dialog.show();
		
		// When no arguments were set, all four fields keep null and the edit box starts empty.
		Bundle frgArguments  = getArguments();
		
		if (frgArguments != null) {
			textToPost = frgArguments.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST, null);
			textToPostWithoutURL = frgArguments.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_WITHOUT_URL, null);
			textToPostURL = frgArguments.getString(CUSTOM_TWITTER_COMPOSER_ARG_STR_TO_POST_URL, null);
			imageUri = frgArguments.getString(CUSTOM_TWITTER_COMPOSER_ARG_IMG_URI, null);
		}
		
		dialogButtonPost = (Button) dialog.findViewById(R.id.custom_twitter_composer_dialog_button_post);
		dialogButtonPost.setOnClickListener(onClickListener);
		
		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.custom_twitter_composer_dialog_button_cancel);
		dialogButtonCancel.setOnClickListener(onClickListener);
		
		textToPostEditText = (EditText) dialog.findViewById(R.id.custom_twitter_composer_dialog_edit_text);
		if (textToPostWithoutURL != null) {
			textToPostEditText.setText(textToPostWithoutURL);
		}
		// The watcher is attached after the prefill, so setText does not fire it; the block below
		// computes the starting state the same way. A 120-character prefill gives -5, a red
		// counter and a disabled Post button.
		textToPostEditText.addTextChangedListener(textEditorWatcher);
		
		editTextCounter = (TextView) dialog.findViewById(R.id.twitter_edit_text_count);
		
		int remainingLength = TEXT_LENGTH - textToPostEditText.getText().length();
		if (remainingLength < 0) {
			// Change counter text color to red
			editTextCounter.setTextColor(Color.RED);
			// Disable post button
			dialogButtonPost.setEnabled(false);
			dialogButtonPost.setTextColor(Color.GRAY);
		} else {
			// Change counter text color back to default color
			editTextCounter.setTextColor(Color.GRAY);
			// Enable post button
			dialogButtonPost.setEnabled(true);
			dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
		}
		
		editTextCounter.setText(""+remainingLength);
		ImageView postingImage = (ImageView) dialog.findViewById(R.id.custom_twitter_composer_dialog_image);

		// No image URI means the image view is left as the layout defines it.
		if (imageUri != null) {
			postingImage.setImageURI(Uri.parse(imageUri));
		}
		
		return dialog;
	}

	/**
	 * Keeps the counter and the Post button in step with every edit.
	 */
	private final TextWatcher textEditorWatcher = new TextWatcher() {
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// ignore 
		}
		  
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// s is the whole current text, not only the changed span.
			int remainingLength = TEXT_LENGTH - s.length();
			
			if(remainingLength < 0) {
				// Change counter text color to red
				editTextCounter.setTextColor(Color.RED);
				// Disable post button
				dialogButtonPost.setEnabled(false);
				dialogButtonPost.setTextColor(Color.GRAY);
			} else {
				// Change counter text color back to default color
				editTextCounter.setTextColor(Color.GRAY);
				// Enable post button
				dialogButtonPost.setEnabled(true);
				dialogButtonPost.setTextColor(Color.parseColor("#000acc"));
			}
			
			editTextCounter.setText(""+remainingLength);
		}
		  
		public void afterTextChanged(Editable s) {
			// ignore 
		}
	};
	
	
}
