/*
 * Shows one order item's special instructions in a dialog, editable only when a done listener was
 * supplied. Callers pass the item and listener through setData before showing the dialog.
 * onCreateView fills the text field from the item, and the done button writes the edited text back
 * into that same item and hands it to the listener. The item is also put into the saved state so a
 * recreated dialog can restore it, but the listener is not saved, so a restored dialog opens
 * read-only.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderItem;

/**
 * Custom Special Instruction Fragment class
 */
public class SpecialInstrctionsFragment extends DialogFragment {

	public static final String TAG = SpecialInstrctionsFragment.class.getName();
	/**
	 * Bundle key under which onSaveInstanceState parcels orderItem and onCreateView reads it back.
	 */
	private static final String ORDER_ITEM_KEY = "order_item";
	private OrderItem orderItem = null;
	/**
	 * Null means view-only mode: the field is not focusable, the pencil icon is hidden, and done
	 * only dismisses.
	 */
	private SpecialInstrctionsDoneListener listener = null;
	private View rootView = null;

	public interface SpecialInstrctionsDoneListener {
		void onDoneSpecialInstrctions(OrderItem orderItem);
	}

	/**
	 * Runs after onCreateView, when the dialog window already exists, so the animation style can
	 * be set on its attributes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set the dialog animation
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference makes the next onCreateView inflate a new layout instead of
		// reusing this one.
		rootView = null;
	}

	// Inflate the View, set the width for the Dialog
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is released in onDestroyView, so the window setup below runs on each
		// inflation.
		if (null == rootView) {
			// Inflate the Layout
			rootView = inflater.inflate(
					R.layout.instructions_edit_dialog_layout, container);
			Rect displayRectangle = new Rect();
			Window window = getDialog().getWindow();
			// Set specifications
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.getDecorView()
					.getWindowVisibleDisplayFrame(displayRectangle);
			// Set the width
			rootView.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
		}
		// Set the styles
		TextView title = (TextView) rootView.findViewById(R.id.title_view);
		final EditText instructions = (EditText) rootView
		        .findViewById(R.id.special_instructions_edittext);
		int maxLength = IncentivioAplication.getIncentivioAplicationInstance()
		        .getBrand().getItemDetailSpecialInstructionCharacterLimit();
		// A brand limit of zero or less adds no filter, so length is unbounded; a limit of 140
		// stops input at 140 characters.
		if (maxLength > 0) {
			instructions.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        maxLength) });
		}
		TextView specialInstructionUnderneatText = (TextView) rootView
		        .findViewById(R.id.special_instructions_underneath_text);
		CommonUtils
		        .setTextViewStyle(getActivity().getApplicationContext(),
		                specialInstructionUnderneatText,
		                TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
		        .isSpecialInstructionNoteShow()) {
			specialInstructionUnderneatText.setVisibility(View.VISIBLE);
		} else {
			specialInstructionUnderneatText.setVisibility(View.GONE);
		}

		// Set the text; a dialog rebuilt by the system gets its item back from the saved state.
		if (orderItem == null) {
			// Taken only when setData was not called on this instance, which is the case for a
			// dialog recreated by the system.
			orderItem = savedInstanceState.getParcelable(ORDER_ITEM_KEY);
		}
		// The field starts from the item's text; edits reach the item only through the done button
		// with a listener.
		instructions.setText(orderItem.getItemInstructions());

		View closeButton = rootView.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button doneButton = (Button) rootView.findViewById(R.id.done_button);
		if (listener == null) {
			instructions.setFocusable(false);
			rootView.findViewById(R.id.pencil_image)
			        .setVisibility(View.GONE);
		} else {
			instructions.setFocusable(true);
			// Puts the cursor after the existing text so typing appends.
			instructions.setSelection(instructions.getText().length());
			rootView.findViewById(R.id.pencil_image)
			        .setVisibility(View.VISIBLE);
		}

		// With a listener, the text is stored in the item before the listener is called, then the
		// keyboard is hidden; with no listener, done acts like close and nothing is written back.
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v_) {
				if (listener != null) {
					orderItem.setItemInstructions(instructions.getText()
					        .toString());
					listener.onDoneSpecialInstrctions(orderItem);
					CommonUtils.hideSoftKeyboard(getActivity());
				}
				dismiss();
			}
		});

		// update fonts
		Context context = getActivity().getApplicationContext();
		CommonUtils.setTextViewStyle(context, title,
				TextViewUtils.TextViewTypes.TITLE);
		CommonUtils.setTextViewStyle(context, instructions,
				TextViewUtils.TextViewTypes.EDIT_TEXT);
		CommonUtils.setTextViewStyle(context, doneButton,
				TextViewUtils.TextViewTypes.BUTTON);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current item, with any instructions already stored by done, for the restore in
		// onCreateView.
		outState.putParcelable(ORDER_ITEM_KEY, orderItem);
	}

	/**
	 * Must be called before the dialog is shown; the item is changed in place, so the caller's
	 * object receives the edited instructions.
	 */
	public void setData(OrderItem orderItem,
			SpecialInstrctionsDoneListener listener) {
		this.orderItem = orderItem;
		this.listener = listener;
	}
}
