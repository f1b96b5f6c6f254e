/*
 * Feeds a RecyclerView with a flat list of GroupItem rows, each a header title, a menu Item or a
 * nested GroupResponse, and adds one footer row after the last entry. getItemCount and
 * getItemViewType treat position groupItems.size() as the footer. onCreateViewHolder inflates a
 * layout for each view type, picking card layouts when the brand theme is CARD, and
 * onBindViewHolder fills the holder from the GroupItem at that position. Binding stores the
 * GroupItem on the holder, and the click listener set in GroupViewHolder passes that stored item
 * to GroupItemAdaptorListener. Images load through the shared ImageLoader, and each image view
 * carries its holder as a tag so the loading callbacks can reach that holder's loading layout.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class GroupItemRecyclerViewAdaptor extends RecyclerView.Adapter<GroupItemRecyclerViewAdaptor.GroupViewHolder> {

    /**
     * View-type codes returned by getItemViewType; the three public ones map one-to-one to
     * ItemType values, and the private footer code is used only for the extra last row.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    public static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;
    private static final int FOOTER_VIEW = 4;
    private static final String TAG = GroupItemRecyclerViewAdaptor.class.getSimpleName();

    private Context context;
    /**
     * Held by reference rather than copied, so the caller's later changes to the list show up once
     * the RecyclerView is told to refresh.
     */
    private List<GroupItem> groupItems;
    /**
     * May be null, in which case GroupViewHolder ignores row clicks.
     */
    private GroupItemAdaptorListener groupItemAdaptorListener;

    public GroupItemRecyclerViewAdaptor(Context context, List<GroupItem> groupItems, GroupItemAdaptorListener groupItemAdaptorListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.groupItemAdaptorListener = groupItemAdaptorListener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        GroupViewHolder groupViewHolder = null;

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                View headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.single_header_block, viewGroup, false);
                groupViewHolder = new GroupHeaderViewHolder(headerView);
                break;

            case ITEM_VIEW_TYPE_ITEM:
                View itemView;

                // The CARD brand theme swaps in card-styled layouts for item and sub-group rows;
                // headers and the footer use a single layout in every theme.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_item_block_card, viewGroup, false);
                } else {
                    itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_item_block, viewGroup, false);
                }

                groupViewHolder = new GroupItemViewHolder(itemView);
                break;

            case ITEM_VIEW_TYPE_SUB_GROUP:
                View groupView;
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                    groupView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_group_block_card, viewGroup, false);
                } else {
                    groupView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.single_group_block, viewGroup, false);
                }
                groupViewHolder = new SubGroupViewHolder(groupView);
                break;
            case FOOTER_VIEW:
                View footerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.menu_items_list_footer_view, viewGroup, false);
                groupViewHolder = new FooterViewHolder(footerView);
                break;
        }
        return groupViewHolder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {
        // The footer has no GroupItem and nothing to bind; its position equals groupItems.size(),
        // so reading the list for it would go past the end.
        if(groupViewHolder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder = (FooterViewHolder) groupViewHolder;
        }else {
            // Stored before the type switch so that the click listener in GroupViewHolder reports
            // the item currently bound to this recycled holder.
            groupViewHolder.groupItem = groupItems.get(position);

            // Each cast below relies on getItemViewType having produced the matching holder type
            // for the same position.
            switch (groupViewHolder.groupItem.itemType) {
                case TYPE_HEADER:
                    GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) groupViewHolder;
                    groupHeaderViewHolder.headerTitleTextView.setText(groupViewHolder.groupItem.headerTitle);
                    break;

                case TYPE_SUB_GROUP:
                    SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) groupViewHolder;
                    GroupResponse groupResponse = groupViewHolder.groupItem.subGroup;

                    // Only the first DisplayInfo is used; when the sub-group or its display info
                    // is missing, the holder's views keep whatever a previous bind left in them.
                    if (groupResponse != null) {
                        if (groupResponse.getDisplayInfo() != null
                                && groupResponse.getDisplayInfo().size() > 0
                                && groupResponse.getDisplayInfo().get(0) != null) {

                            DisplayInfo groupDisplayInfo = groupResponse.getDisplayInfo().get(0);

                            subGroupViewHolder.groupTitleTextView.setText(groupDisplayInfo.getTitle());

                            // Description fallback: the short description if present, else the
                            // long description, else the text view is set to GONE so it takes no
                            // space.
                            if (CommonUtils.isStringEmpty(groupDisplayInfo.getShortDescription())) {
                                if (CommonUtils.isStringEmpty(groupDisplayInfo.getLongDescription())) {
                                    subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                                } else {
                                    subGroupViewHolder.groupShortDescriptionTextView.setText(groupDisplayInfo.getLongDescription());
                                    subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                subGroupViewHolder.groupShortDescriptionTextView.setText(groupDisplayInfo.getShortDescription());
                                subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                            }

                            if (groupDisplayInfo.getSmallImage() != null
                                    && groupDisplayInfo.getSmallImage().size() > 0
                                    && groupDisplayInfo.getSmallImage().get(0) != null
                                    && !groupDisplayInfo.getSmallImage().get(0).equals("")) {

                                // The holder is stored as the view's tag because the anonymous
                                // listener only receives the view and needs the holder to reach
                                // loadingLayout.
                                subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
                                // INVISIBLE rather than GONE keeps the image slot's space while
                                // loading; both callbacks below show the image and hide the
                                // loading layout, whether the load succeeds or fails.
                                subGroupViewHolder.groupImageView.setVisibility(View.INVISIBLE);

                                ImageLoader.getInstance().displayImage(
                                        CommonUtils.generateImageUri(groupDisplayInfo.getSmallImage().get(0)),
                                        subGroupViewHolder.groupImageView,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);

                                                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                                subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                super.onLoadingFailed(imageUri, view, failReason);

                                                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                                subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                // With no usable image path, no load callback will run, so the
                                // bundled default image is shown at once and the loading layout is
                                // hidden here.
                                subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                                subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;

                case TYPE_ITEM:
                    GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) groupViewHolder;
                    Item item = groupViewHolder.groupItem.item;
                    // Unlike the sub-group case, the first DisplayInfo is read without checks, so
                    // every item row needs a non-null display info list with at least one entry.
                    DisplayInfo itemDisplayInfo = item.getDisplayInfo().get(0);
                    groupItemViewHolder.itemTitleTextView.setText(itemDisplayInfo.getTitle());

                    if (CommonUtils.isStringEmpty(itemDisplayInfo.getShortDescription())) {
                        if (CommonUtils.isStringEmpty(itemDisplayInfo.getLongDescription())) {
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                        } else {
                            groupItemViewHolder.itemDescriptionTextView.setText(itemDisplayInfo.getLongDescription());
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        groupItemViewHolder.itemDescriptionTextView.setText(itemDisplayInfo.getShortDescription());
                        groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    String displayPrice = "";

                    // Zero or negative prices show as an empty string. Otherwise the value is cast
                    // to double before dividing by 1000 so fractions survive: 12500 becomes 12.5
                    // and formats with #0.00 to $12.50, and 999 becomes 0.999 and rounds to $1.00.
                    if (item.getPrice() > 0) {
                        double price = (double) item.getPrice() / 1000;
                        NumberFormat formatter = new DecimalFormat("#0.00");
                        displayPrice = "$" + formatter.format(price);
                    }
                    groupItemViewHolder.itemPriceTextView.setText(displayPrice);

                    // Reset to VISIBLE on every bind because a recycled holder may have had its
                    // frame hidden by an earlier item without an image.
                    groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);

                    if (itemDisplayInfo.getSmallImage() != null
                            && itemDisplayInfo.getSmallImage().size() > 0
                            && itemDisplayInfo.getSmallImage().get(0) != null
                            && !itemDisplayInfo.getSmallImage().get(0).equals("")) {

                        // The tag lets the listener find this holder from the view; the loading
                        // layout stays shown until either callback hides it.
                        groupItemViewHolder.itemImageView.setTag(groupItemViewHolder);
                        groupItemViewHolder.loadingLayout.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().displayImage(
                                CommonUtils.generateImageUri(itemDisplayInfo.getSmallImage().get(0)),
                                groupItemViewHolder.itemImageView,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);

                                        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) view.getTag();
                                        groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        super.onLoadingFailed(imageUri, view, failReason);

                                        GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) view.getTag();
                                        groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        // Without an image the whole image frame is removed from the layout, not
                        // just left empty.
                        groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;

        if(position == groupItems.size()){
            viewType = FOOTER_VIEW;
        }else {
            switch (groupItems.get(position).itemType) {
                case TYPE_HEADER:
                    viewType = ITEM_VIEW_TYPE_HEADER;
                    break;

                case TYPE_ITEM:
                    viewType = ITEM_VIEW_TYPE_ITEM;
                    break;

                case TYPE_SUB_GROUP:
                    viewType = ITEM_VIEW_TYPE_SUB_GROUP;
                    break;
            }
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return groupItems.size() + 1;
    }

    /**
     * True only for a position inside the list whose entry is a sub-group; the footer position and
     * anything after it return false without touching the list.
     */
    public boolean isSubGroup(int position) {
        boolean isSubGroup = false;
        if (position < getItemCount() - 1) {
            if (groupItems != null && groupItems.size() > 0 && groupItems.size() >= position) {
                if (groupItems.get(position).itemType == ItemType.TYPE_SUB_GROUP) {
                    isSubGroup = true;
                }
            }
        }
        return isSubGroup;
    }

    /**
     * Holder for menu item rows; text styles and the upper-case title setting are applied once at
     * creation rather than on each bind.
     */
    private class GroupItemViewHolder extends GroupViewHolder {

        LinearLayout loadingLayout;
        ImageView itemImageView;
        FrameLayout imageFrameLayout;
        TextView itemTitleTextView;
        TextView itemDescriptionTextView;
        TextView itemPriceTextView;

        GroupItemViewHolder(View itemView) {
            super(itemView);

            loadingLayout = (LinearLayout) itemView.findViewById(R.id.single_item_block_loading_layout);
            itemTitleTextView = (TextView) itemView.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            itemDescriptionTextView = (TextView) itemView.findViewById(R.id.group_item_description_text_view);
            CommonUtils.setTextViewStyle(context, itemDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

            itemPriceTextView = (TextView) itemView.findViewById(R.id.group_item_price_text_view);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);

            imageFrameLayout = (FrameLayout) itemView.findViewById(R.id.single_item_block_frame_layout);
            itemImageView = (ImageView) itemView.findViewById(R.id.group_item_image_view);
        }
    }

    /**
     * Holder for nested sub-group rows, styled once at creation in the same way as the item
     * holder.
     */
    public class SubGroupViewHolder extends GroupViewHolder {

        LinearLayout loadingLayout;
        SquareImageView groupImageView;
        TextView groupTitleTextView;
        TextView groupShortDescriptionTextView;

        SubGroupViewHolder(View itemView) {
            super(itemView);

            loadingLayout = (LinearLayout) itemView.findViewById(R.id.single_group_block_loading_layout);
            groupImageView = (SquareImageView) itemView.findViewById(R.id.group_square_image);
            groupTitleTextView = (TextView) itemView.findViewById(R.id.group_title);
            CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            groupShortDescriptionTextView = (TextView) itemView.findViewById(R.id.group_short_description);
            CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
    }

    /**
     * Holder for header rows; only the title text is bound, and it follows the same upper-case
     * setting as item and sub-group titles.
     */
    public class GroupHeaderViewHolder extends GroupViewHolder {

        TextView headerTitleTextView;

        GroupHeaderViewHolder(View itemView) {
            super(itemView);

            headerTitleTextView = (TextView) itemView.findViewById(R.id.group_header_block_title_text_view);
            CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            headerTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }
    }

    /**
     * Base holder for every row type; the click listener reads groupItem when the click happens,
     * so it always reports whatever onBindViewHolder stored last.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        GroupItem groupItem;

        GroupViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (groupItemAdaptorListener != null) {
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                    }
                }
            });
        }
    }

    /**
     * Kinds of rows in groupItems; getItemViewType maps each one to an ITEM_VIEW_TYPE code, and
     * onBindViewHolder switches on it to choose what to fill.
     */
    public enum ItemType {
        TYPE_HEADER,
        TYPE_ITEM,
        TYPE_SUB_GROUP
    }

    public interface GroupItemAdaptorListener {
        void onGroupItemClicked(GroupItem groupItem);
    }

    /**
     * One list entry; which field is read depends on itemType: headerTitle for headers, item for
     * items and subGroup for sub-groups, and the other fields are not read.
     */
    public static class GroupItem {

        public ItemType itemType;
        public String headerTitle;
        public Item item;
        public GroupResponse subGroup;

        public GroupItem(ItemType itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * Holder for the trailing footer row; super installs the base click listener first, and the
     * constructor then replaces it.
     */
    public class FooterViewHolder extends GroupViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            // Swallows clicks so the footer does not trigger the group item listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
