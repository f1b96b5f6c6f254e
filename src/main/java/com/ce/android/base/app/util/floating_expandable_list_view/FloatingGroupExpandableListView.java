package com.ce.android.base.app.util.floating_expandable_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list used by the time picker, with its adapter given as a
 * {@link WrapperExpandableListAdapter}.
 */
public class FloatingGroupExpandableListView extends ExpandableListView
{
    public FloatingGroupExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
