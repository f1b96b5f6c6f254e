/*
 * Shows a title-less confirmation dialog on a transparent background that asks whether to sign
 * out, built from custom_dialog_layout. Both buttons share one click listener, which forwards the
 * choice to an optional SignOutConfirmationListener and then dismisses the fragment. A listener
 * has to be set before the click to receive it; with none set, a click only dismisses.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class SignOutConfirmDialog extends DialogFragment {

    private static final String TAG = SignOutConfirmDialog.class.getSimpleName();
    private Button signOut, cancel;
    private TextView msg;
    /**
     * Stays null until setSignOutConfirmationListener is called, and each callback is guarded
     * against that.
     */
    private SignOutConfirmationListener signOutConfirmationListener = null;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by view id; a click from any other view does nothing and
            // leaves the dialog open.
            if (v.getId() == R.id.custom_dialog_button_ok) {
                Log.v(TAG, "Sign out button clicked");
                if (signOutConfirmationListener != null) {
                    signOutConfirmationListener.onSignOutButtonClick();
                }
                dismiss();
            } else if (v.getId() == R.id.custom_dialog_button_cancel) {
                Log.v(TAG, "Dismiss button clicked");
                if (signOutConfirmationListener != null) {
                    signOutConfirmationListener.onDismissButtonClick();
                }
                dismiss();
            }
        }
    };

    public void setSignOutConfirmationListener(SignOutConfirmationListener signOutConfirmationListener) {
        this.signOutConfirmationListener = signOutConfirmationListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature has to run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.show();

        // The views are looked up after setContentView so that the layout's ids resolve in this
        // dialog.
        signOut = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        cancel = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
        msg = (TextView) dialog.findViewById(R.id.custom_dialog_text);

        msg.setText(R.string.are_you_sure_you_want_to_sign_out_message);

        signOut.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        return dialog;
    }

    /**
     * Receives the user's choice, and the dialog dismisses itself after either callback.
     */
    public interface SignOutConfirmationListener {
        void onSignOutButtonClick();

        void onDismissButtonClick();
    }

}
