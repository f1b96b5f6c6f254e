/*
 * Builds its minus button, value text and plus button in code. Every change, from the buttons or
 * from callers, goes through setValue, which clamps the value to the current bounds and refreshes
 * the text.
 */
package com.ce.android.base.app.util.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "- n +" quantity stepper laid out in a row. The value stays within [min, max].
 */
public class HorizontalNumberPicker extends LinearLayout
{
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;
    private TextView valueTextView;

    public HorizontalNumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setValue(value - 1);
            }
        });

        valueTextView = new TextView(context);
        valueTextView.setGravity(Gravity.CENTER);
        // A minimum width of two ems keeps the row steady when the value gains a digit.
        valueTextView.setMinEms(2);

        Button plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setValue(value + 1);
            }
        });

        addView(minusButton);
        addView(valueTextView);
        addView(plusButton);
        // Must run after valueTextView is created, because setValue writes to it.
        setValue(value);
    }

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
        // Re-clamping keeps the value inside the new bounds; for example, value 5 becomes 10 when
        // the minimum is raised to 10.
        setValue(value);
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
        // A lowered maximum likewise pulls the current value down to it.
        setValue(value);
    }

    public void setValue(int value)
    {
        // The lower bound is applied last, so with minValue 5 and maxValue 3 the result is always
        // 5.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueTextView.setText(String.valueOf(this.value));
    }

    public int getValue()
    {
        return value;
    }
}
