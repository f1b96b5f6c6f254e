/*
 * Backs a two-level expandable list in which each header item owns a list of child items. Groups
 * and children are served straight from those lists by position, and row views are recycled
 * through holders stored in each view's tag. One selected item, set from outside, decides which
 * child row shows the tick image. The setter only stores that item and does not refresh any rows
 * itself.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Calendar;
import java.util.List;

public class TimePickerAdaptor extends BaseExpandableListAdapter {

    private static final String TAG = TimePickerAdaptor.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private List<TimePickerHeaderItem> timePickerHeaderItems;
    private Context context;
    /**
     * Null means no child row shows a tick.
     */
    private TimePickerItem selectedTimePickerItem;

    public TimePickerAdaptor(Context context, List<TimePickerHeaderItem> timePickerHeaderItems) {
        this.context = context;
        this.timePickerHeaderItems = timePickerHeaderItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedTimePickerItem(final TimePickerItem selectedTimePickerItem) {
        this.selectedTimePickerItem = selectedTimePickerItem;
    }

    @Override
    public int getGroupCount() {
        return this.timePickerHeaderItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header must carry a non-null timePickerItems list, since it is read directly here
        // and in getChild.
        return this.timePickerHeaderItems.get(groupPosition).timePickerItems.size();
    }

    @Override
    public TimePickerHeaderItem getGroup(int groupPosition) {
        return this.timePickerHeaderItems.get(groupPosition);
    }

    @Override
    public TimePickerItem getChild(int groupPosition, int childPosition) {
        return this.timePickerHeaderItems.get(groupPosition).timePickerItems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;

        // The holder is built and the text style applied only when a view is first inflated;
        // recycled views reuse the holder from their tag.
        if (convertView == null) {

            convertView = this.layoutInflater.inflate(R.layout.time_picker_header, null);
            headerViewHolder = new HeaderViewHolder();
            headerViewHolder.textView = (TextView) convertView.findViewById(R.id.time_picker_adaptor_header_text_view);
            CommonUtils.setTextViewStyle(this.context, headerViewHolder.textView, TextViewUtils.TextViewTypes.BUTTON);
            headerViewHolder.imageView = (ImageView) convertView.findViewById(R.id.time_picker_adaptor_header_indicator);
            headerViewHolder.wrapperFrameLayout = (FrameLayout) convertView.findViewById(R.id.time_picker_adaptor_header_linear_layout);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        headerViewHolder.textView.setText(this.getGroup(groupPosition).itemTitle);
        // The indicator shows minus while the group is expanded and plus while it is collapsed.
        headerViewHolder.imageView.setImageResource(isExpanded ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first header gets only a 5dp bottom margin, so it sits flush at the top, while the
        // others also get 5dp above.
        if (groupPosition == 0) {
            layoutParams.setMargins(0, 0, 0, CommonUtils.dpToPx(5, this.context));
        } else {
            layoutParams.setMargins(0, CommonUtils.dpToPx(5, this.context), 0, CommonUtils.dpToPx(5, this.context));
        }
        headerViewHolder.wrapperFrameLayout.setLayoutParams(layoutParams);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.time_picker_section_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.time_picker_adaptor_item_text_view);
            CommonUtils.setTextViewStyle(this.context, viewHolder.textView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.time_picker_adaptor_item_time_tick_image_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TimePickerItem timePickerItem = this.getChild(groupPosition, childPosition);

        viewHolder.textView.setText(timePickerItem.itemTitle);

        // When the selection has a date, a child is ticked only if its date equals it and its
        // title matches ignoring case. When the selection has no date, a title match alone is
        // enough. For example, a dated selection with a null title ticks nothing. INVISIBLE keeps
        // the image's space, so text stays aligned across rows.
        if (this.selectedTimePickerItem != null) {
            if (this.selectedTimePickerItem.itemDate != null && timePickerItem.itemDate != null && this.selectedTimePickerItem.itemTitle != null &&
                    timePickerItem.itemDate.equals(this.selectedTimePickerItem.itemDate) && timePickerItem.itemTitle.equalsIgnoreCase(this.selectedTimePickerItem.itemTitle)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else if (this.selectedTimePickerItem.itemDate == null && this.selectedTimePickerItem.itemTitle != null && timePickerItem.itemTitle.equalsIgnoreCase(this.selectedTimePickerItem.itemTitle)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the fields shared by headers and items; each subclass constructor sets the type.
     */
    public static class TimePickerBaseItem {
        public TimePickerItemType timePickerItemType;
        public Calendar itemDate;
        public String itemTitle;
    }

    public static class TimePickerHeaderItem extends TimePickerBaseItem {

        public List<TimePickerItem> timePickerItems;

        public TimePickerHeaderItem() {
            this.timePickerItemType = TimePickerItemType.TYPE_HEADER;
        }
    }

    public static class TimePickerItem extends TimePickerBaseItem {

        public String displayTitle;

        public TimePickerItem() {
            this.timePickerItemType = TimePickerItemType.TYPE_ITEM;
        }

        /**
         * Equality depends only on itemDate and ignores titles. An item with a null date is
         * unequal to everything.
         */
        @Override
        public boolean equals(Object o) {
            return this.itemDate != null && o != null && o instanceof TimePickerItem &&
                    this.itemDate.equals(((TimePickerItem) o).itemDate);
        }
    }

    public enum TimePickerItemType {
        TYPE_HEADER, TYPE_ITEM
    }

    /**
     * Holds the views looked up once per inflated row. HeaderViewHolder adds the wrapper whose
     * margins getGroupView sets.
     */
    public class ViewHolder {
        public ImageView imageView;
        TextView textView;
    }

    public class HeaderViewHolder extends ViewHolder {
        public FrameLayout wrapperFrameLayout;
    }
}
