/*
 * Forwards the count, item, id, view, selectability and observer calls unchanged to the adapter
 * given at construction. The list therefore shows that adapter's groups, children and ids, and it
 * follows that adapter's data changes.
 */
package com.ce.android.base.app.util.floating_expandable_list_view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands every call on to the wrapped adapter, so a {@link FloatingGroupExpandableListView} shows
 * the wrapped adapter's groups and children.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * The only source of data, set once and never replaced, so the wrapper keeps no list state of
     * its own.
     */
    private final BaseExpandableListAdapter wrappedAdapter;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter wrappedAdapter)
    {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        // Observers join the wrapped adapter's observable, so a notifyDataSetChanged on the
        // wrapped adapter reaches the list directly, while the wrapper's own observable stays
        // empty.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        // Must mirror registerDataSetObserver so the list detaches from the same observable it
        // joined.
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount()
    {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return wrappedAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds()
    {
        // Reports the wrapped adapter's own answer, keeping it consistent with the ids returned by
        // getGroupId and getChildId.
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // convertView is passed straight through, so the wrapped adapter alone decides how views
        // are recycled.
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return wrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return wrappedAdapter.isChildSelectable(groupPosition, childPosition);
    }
}
