/*
 * A horizontal row that inflates a label/value layout into itself and styles the two TextViews as
 * a label and a price. addRow fills both, prefixing the value with "$" unless hidePriceMark was
 * called first.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

public class CustomTwoColTableRow extends LinearLayout {
	
	TextView label;
	TextView value;
	Context context;
	/**
	 * Set true in the constructor; only hidePriceMark clears it.
	 */
	boolean shouldShowPriceMark;
	
	public CustomTwoColTableRow(Context context) {
		super(context);
		this.context = context;
		shouldShowPriceMark = true;
		// Inflating with this as the root attaches the layout's views directly to the row.
		LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row, this);
		initView();
	}

	private void initView() {
		label = (TextView) this.findViewById(R.id.label);
		CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
		value = (TextView) this.findViewById(R.id.value);
		CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);
	}
	
	public void addRow(String label, String value) {
		this.label.setText(label);
		if (shouldShowPriceMark) {
			// A value of "4.50" is shown as "$4.50".
			this.value.setText("$" + value);
		} else {
			this.value.setText(value);
		}
	}
	
	/**
	 * Only affects later addRow calls; text already set keeps its "$".
	 */
	public void hidePriceMark() {
		shouldShowPriceMark = false;
	}

}
