/*
 * A horizontal row with a label and a price value, both inflated from one layout and styled on
 * creation; addRow fills them in as a discount line.
 */
package com.ce.android.base.app.util.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class CustomTwoColTableRowOffer extends LinearLayout {

    TextView label;
    TextView value;

    Context context;

    public CustomTwoColTableRowOffer(Context context) {
        super(context);
        this.context = context;
        // The layout must be inflated into this view first so that initView can find the two text
        // views by id.
        LayoutInflater.from(context).inflate(R.layout.custom_two_col_table_row_offer, this);
        initView();
    }

    private void initView() {
        label = (TextView) findViewById(R.id.label);
        CommonUtils.setTextViewStyle(context, label, TextViewUtils.TextViewTypes.LABELS);
        value = (TextView) findViewById(R.id.value);
        CommonUtils.setTextViewStyle(context, value, TextViewUtils.TextViewTypes.PRICE);

    }

    public void addRow(String label, String value) {
        this.label.setText(label);
        // The value is shown as a negative dollar amount, so passing "5.00" displays "-$5.00";
        // callers pass the amount without a sign or currency symbol.
        this.value.setText("-$" + value);
    }

}
