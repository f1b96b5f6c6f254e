/*
 * Shows a fragment-hosted dialog where the user can edit text before sharing it, along with an
 * optional image, title and description, and reports the result to a registered listener. Callers
 * put the values in the fragment arguments under the public key constants and register a listener
 * before the dialog is built. onCreateDialog reads those arguments, fills the views and wires both
 * buttons to one click handler, which passes on the edited text for Post or signals Cancel, then
 * dismisses the dialog.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CustomFacebookComposerDialog extends DialogFragment {

    private static final String TAG = CustomFacebookComposerDialog.class.getSimpleName();
    /**
     * Tag a caller can use when showing the fragment; the other constants are the argument keys
     * read in onCreateDialog, each holding a String.
     */
    public static final String CUSTOM_FACEBOOK_COMPOSER_DIALOG_TAG = "custom_facebook_composer_dialog_tag";
    public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST = "custom_facebook_composer_arg_str_to_post";
    public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI = "custom_facebook_composer_arg_img_uri";
    public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE = "custom_facebook_composer_arg_share_title";
    public static final String CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES = "custom_facebook_composer_arg_share_des";

    /**
     * Receives the post or cancel result; while it is null the buttons only log their click and
     * the dialog stays open.
     */
    private CustomFacebookComposerDialogListener listener = null;
    private EditText textToPostEditText;
    private String shareTitleText;
    private String shareDesText;
    
    /**
     * Shared by both buttons and told apart by view id, so a new button has to be bound to it in
     * onCreateDialog and given its own branch here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.custom_facebook_composer_dialog_button_post) {
                Log.v(TAG, "Post to facebook button clicked.");
                
                if(listener != null) {
                    // Reads the edit text at click time, so the listener gets whatever the user
                    // typed, not the text passed in the arguments.
                    listener.onFacebookShareDone(textToPostEditText.getText().toString());
                    CustomFacebookComposerDialog.this.dismiss();
                }
            }
            else if(v.getId() == R.id.custom_facebook_composer_dialog_button_cancel) {
                Log.v(TAG, "Cancel button clicked.");
                
                if(listener != null) {
                    listener.onFacebookShareCancel();
                    CustomFacebookComposerDialog.this.dismiss();
                }
            }
        }
    };
    
    /**
     * Filled from the arguments in onCreateDialog; each stays null when its key is missing because
     * getString is given null as the default.
     */
    private String textToPost = null;
    private String imageUri = null; 
        
    /**
     * The Post result carries the edited text; Cancel carries nothing.
     */
    public  interface CustomFacebookComposerDialogListener {
        public void onFacebookShareDone(String textToPostOnFacebook); 
        public void onFacebookShareCancel();
    }
    
    public void setCustomFacebookComposerDialogListener(CustomFacebookComposerDialogListener listener){
        this.listener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v(TAG, "[CustomFacebookComposerDialog]onCreateDialog.");
        final Dialog dialog = new Dialog(getActivity());
        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_facebook_composer_dialog_layout);
        dialog.show();
        
        // Retrieve args, the content and the image uri to share on facebook.
        Bundle frgArguments = getArguments();
        if(frgArguments != null){
            this.textToPost = frgArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_STR_TO_POST, null);
            this.imageUri = frgArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_IMG_URI, null);
            this.shareTitleText = frgArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_TITLE, null);
            this.shareDesText = frgArguments.getString(CUSTOM_FACEBOOK_COMPOSER_ARG_SHARE_DES, null);
        }
        
        Button dialogButtonPost = (Button) dialog.findViewById(R.id.custom_facebook_composer_dialog_button_post);
        dialogButtonPost.setOnClickListener(onClickListener);
        
        Button dialogButtonCancel = (Button)dialog.findViewById(R.id.custom_facebook_composer_dialog_button_cancel);
        dialogButtonCancel.setOnClickListener(onClickListener);
        
        // Kept in a field because the click handler reads it when Post is pressed.
        textToPostEditText = (EditText)dialog.findViewById(R.id.custom_facebook_composer_dialog_edit_text);
        if(this.textToPost != null){
            textToPostEditText.setText(this.textToPost);
        }
        
        ImageView postingImage = (ImageView)dialog.findViewById(R.id.custom_facebook_composer_dialog_image);
        // With no image URI the image view is left as the layout defines it; otherwise the shared
        // ImageLoader loads it with a listener that adds no handling of its own.
        if(this.imageUri != null){
            ImageLoader.getInstance().displayImage(this.imageUri, postingImage, new SimpleImageLoadingListener());
        }
        TextView shareTitle = (TextView)dialog.findViewById(R.id.facebook_composer_dialog_share_title);
        TextView shareDes = (TextView)dialog.findViewById(R.id.facebook_composer_dialog_share_des);
        // Unlike the text and image, the title and description are set even when their arguments
        // are missing.
        shareTitle.setText(this.shareTitleText);
        shareDes.setText(this.shareDesText);

        return dialog;
    }
}
