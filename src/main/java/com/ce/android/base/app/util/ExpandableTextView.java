package com.ce.android.base.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView for a long description: it shows the first lines of the text and opens to the whole
 * text when tapped, closing again on the next tap.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private static final int COLLAPSED_MAX_LINES = 3;
    private boolean isExpanded = false;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_MAX_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setExpandableText(String text) {
        isExpanded = false;
        setMaxLines(COLLAPSED_MAX_LINES);
        setText(text);
    }

    @Override
    public void onClick(View view) {
        isExpanded = !isExpanded;
        setMaxLines(isExpanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
    }
}
