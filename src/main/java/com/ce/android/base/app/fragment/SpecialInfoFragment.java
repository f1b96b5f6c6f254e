package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * This Dialog fragment shows a special info pop-up.
 */
public class SpecialInfoFragment extends DialogFragment implements View.OnClickListener {

	// Fields
	public static final String SPECIAL_INFO_FRAGMENT_TAG = "special_info_tag";
	private String selectedLocation;
	private String selectedImageUrl;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Using custom animation
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.special_info_dialog, container);

		Rect displayRectangle = new Rect();
		Window window = getDialog().getWindow();

		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		view.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
		view.setMinimumHeight((int) (displayRectangle.height() * 0.8f));

		// Dismiss the Dialog
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		// Dismiss the Dialog
		Button doneButton = (Button) view.findViewById(R.id.done_button);
		CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

		// Dismiss the Dialog
		doneButton.setOnClickListener(this);

		// Special Info Promotion layout Logic when the special info image URL is present
		if(selectedImageUrl != null){
			ImageView infoImageView = (ImageView)view.findViewById(R.id.main_image);
			ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(selectedImageUrl), infoImageView);
		}

		return view;
	}

	/**
	 * Handling the button click operation based on the ID. 
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_button || id == R.id.done_button) {
			dismiss();
		}
	}

	/**
	 * This will set the special informational main Image URL.    
	 *
	 * @param specialInfoImageUrl - Image URL 
	 */
	public void setSelectedInfoImageUrl(String specialInfoImageUrl) {
		this.selectedImageUrl = specialInfoImageUrl;
	}

}
