/*
 * Shows the help_dialog layout as a dialog without a title bar, with a close button that dismisses
 * it. Every dismissal, by that button or otherwise, ends in onDismiss, which notifies the close
 * listener if one was set.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ce.android.base.app.R;

/**
 * Help overlay shown over the home screen. Closing it tells the HelpViewCloseListener, so the
 * home screen can show its help icon again.
 */
public class HelpDialogFragment extends DialogFragment {

	/**
	 * Optional; with no listener set, dismissing just closes the dialog.
	 */
	private HelpViewCloseListener helpViewCloseListener = null;

	public interface HelpViewCloseListener {
		void onHelpViewCloseListener();
	}

	public void setHelpViewCloseListener(HelpViewCloseListener helpViewCloseListener) {
		this.helpViewCloseListener = helpViewCloseListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature must be requested before the dialog's content is set, which is why
		// it comes first here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.help_dialog, container);
		view.findViewById(R.id.help_close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The base class closes the dialog first, so the listener runs after the help view is
		// gone.
		super.onDismiss(dialog);
		if (helpViewCloseListener != null) {
			helpViewCloseListener.onHelpViewCloseListener();
		}
	}
}
