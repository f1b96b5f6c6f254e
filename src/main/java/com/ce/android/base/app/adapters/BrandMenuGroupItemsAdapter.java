/*
 * Shows a flat list of GroupItem rows as section headers, menu items or sub-groups in a
 * RecyclerView. getItemViewType turns each row's ItemType into an int view type.
 * onCreateViewHolder inflates the layout for that type, using the card variant when the brand's
 * app theme name is "CARD". onBindViewHolder then casts the holder back by the row's ItemType and
 * fills it. Every holder keeps the GroupItem it last bound, so a tap on the row passes that item
 * to the listener. Item and sub-group images load asynchronously, and their loading layout is
 * hidden when the load finishes or fails.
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
import com.ce.sdk.domain.mobilelist.OrderingChannel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class BrandMenuGroupItemsAdapter extends RecyclerView.Adapter<BrandMenuGroupItemsAdapter.GroupViewHolder> {

    private static final String TAG = BrandMenuGroupItemsAdapter.class.getSimpleName();

    /**
     * Int view types returned by getItemViewType and switched on in onCreateViewHolder, so the
     * values must stay distinct.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    public static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;


    private Context context;
    /**
     * Rows in display order, where an index in this list is the adapter position; the constructor
     * stores the caller's list as given.
     */
    private List<BrandMenuGroupItemsAdapter.GroupItem> groupItems;
    /**
     * May be null; the click handler checks for null before calling it.
     */
    private BrandMenuGroupItemsAdapter.GroupItemAdaptorListener groupItemAdaptorListener;

    public BrandMenuGroupItemsAdapter(Context context, List<GroupItem> groupItems, GroupItemAdaptorListener groupItemAdaptorListener) {
        this.context = context;
        this.groupItems = groupItems;
        this.groupItemAdaptorListener = groupItemAdaptorListener;
    }

    /**
     * Base holder for all three row kinds. groupItem is reassigned on every bind, so a recycled
     * holder always reports the row it currently shows.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        GroupItem groupItem;

        GroupViewHolder(View itemView) {
            super(itemView);

            // groupItem is read when the tap happens, not when the holder is created, so the
            // listener gets the latest bound row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(groupItemAdaptorListener != null){
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                    }
                }
            });
        }
    }

    @Override
    public BrandMenuGroupItemsAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        GroupViewHolder groupViewHolder = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:

                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_header_block, parent, false);
                groupViewHolder = new GroupHeaderViewHolder(itemView);
                break;
            case ITEM_VIEW_TYPE_ITEM:
                // The theme is read on every holder creation, and the name is matched ignoring
                // case, so "card" or "Card" also selects the card layout.
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_card, parent, false);
                }
                else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block, parent, false);
                }
                groupViewHolder = new GroupItemViewHolder(itemView);
                break;
            case ITEM_VIEW_TYPE_SUB_GROUP:
                // The same theme test as for items picks the card or plain sub-group layout.
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block_card, parent, false);
                }
                else {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block, parent, false);
                }
                groupViewHolder = new SubGroupViewHolder(itemView);
                break;
        }

        return groupViewHolder;
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, int position) {

        // Assigned before the switch so the holder's click listener sees this row's item even if a
        // branch below returns early.
        holder.groupItem = groupItems.get(position);
        // The casts below depend on getItemViewType having mapped the same ItemType to the
        // matching holder class; a mismatch would throw ClassCastException.
        switch (holder.groupItem.itemType) {

            case TYPE_HEADER:
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                groupHeaderViewHolder.headerTitleTextView.setText(holder.groupItem.headerTitle);
                break;
            case TYPE_ITEM:
                GroupItemViewHolder itemHolder = (GroupItemViewHolder) holder;
                Item item = holder.groupItem.item;
                // Only the first DisplayInfo is shown, and the item is expected to have at least
                // one.
                DisplayInfo itemdisplayInfo = item.getDisplayInfo().get(0);

                itemHolder.itemTitleTextView.setText(itemdisplayInfo.getTitle());
                itemHolder.itemDescriptionTextView.setText(itemdisplayInfo.getShortDescription());

                // The price is shown only when the item lists a MOBILE ordering channel; otherwise
                // the price view is hidden.
                if (isMobileChannelAvailable(item)) {
                    String itemPriceStringVal = "$0.00";
                    if (item.getPrice() > 0) {
                        // The stored price is divided by 1000 and formatted with two decimals,
                        // e.g. 12500 becomes 12.5 and shows as "$12.50"; prices of zero or below
                        // keep "$0.00".
                        double itemPrice = (double) item.getPrice() / 1000;
                        DecimalFormat df = new DecimalFormat("#0.00");
                        itemPriceStringVal = "$" + df.format(itemPrice);
                    }
                    itemHolder.itemPriceTextView.setText(itemPriceStringVal);
                    itemHolder.itemPriceTextView.setVisibility(View.VISIBLE);
                }
                else {
                    itemHolder.itemPriceTextView.setVisibility(View.GONE);
                }

                // Reset to visible on each bind because a recycled holder may have hidden the
                // frame for an earlier imageless item.
                itemHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                // Loads only when the first small image exists and is not an empty string;
                // otherwise the whole image frame is hidden.
                if (itemdisplayInfo.getSmallImage() != null && itemdisplayInfo.getSmallImage().size() > 0 && itemdisplayInfo.getSmallImage().get(0) != null && !itemdisplayInfo.getSmallImage().get(0).equals("")) {
                    // The tag lets the load listener find the holder from the loaded view. The
                    // loading layout is hidden when a load completes or fails.
                    itemHolder.itemImageView.setTag(itemHolder);
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(itemdisplayInfo.getSmallImage().get(0)), itemHolder.itemImageView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Recovers the holder from the tag set on the image view before
                            // displayImage was called.
                            GroupItemViewHolder itemHolder = (GroupItemViewHolder)view.getTag();
                            itemHolder.loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            GroupItemViewHolder itemHolder = (GroupItemViewHolder)view.getTag();
                            itemHolder.loadingLayout.setVisibility(View.GONE);
                        }
                    });

                }
                else {
                    itemHolder.imageFrameLayout.setVisibility(View.GONE);
                }

                break;
            case TYPE_SUB_GROUP:

                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) holder;
                GroupResponse subGroup = holder.groupItem.subGroup;

                // Binding happens only when the sub-group and its first DisplayInfo are present;
                // otherwise none of the holder's views are set.
                if(subGroup != null && subGroup.getDisplayInfo() != null && subGroup.getDisplayInfo().size() > 0 && subGroup.getDisplayInfo().get(0) != null) {
                    DisplayInfo subGroupDisplayInfo = subGroup.getDisplayInfo().get(0);
                    subGroupViewHolder.groupTitleTextView.setText(subGroupDisplayInfo.getTitle());
                    // An empty short description hides the view, and a non-empty one sets the text
                    // and makes it visible again for recycled holders.
                    if (CommonUtils.isStringEmpty(subGroupDisplayInfo.getShortDescription())) {
                        subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                    } else {
                        subGroupViewHolder.groupShortDescriptionTextView.setText(subGroupDisplayInfo.getShortDescription());
                        subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    if (subGroupDisplayInfo.getSmallImage() != null && subGroupDisplayInfo.getSmallImage().size() > 0 && subGroupDisplayInfo.getSmallImage().get(0) != null && !subGroupDisplayInfo.getSmallImage().get(0).equals("")) {
                        // As for items, the tag lets the listener find this holder from the loaded
                        // view.
                        subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(subGroupDisplayInfo.getSmallImage().get(0)), subGroupViewHolder.groupImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) view.getTag();
                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // With no image URL no load runs, so no callback would hide the loading
                        // layout; the default drawable is set and the layout is hidden here.
                        subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                        subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    /**
     * Scans the item's ordering channels and stops at the first whose enum name equals "MOBILE"
     * ignoring case; an empty list gives false.
     */
    private boolean isMobileChannelAvailable(Item selectedItem) {
        boolean isMobileChannelAvailable = false;
        if (selectedItem.getOrderingChannels().size() > 0) {

            Iterator<OrderingChannel> iterator = selectedItem.getOrderingChannels().iterator();
            while (iterator.hasNext()) {
                OrderingChannel orderingChannel = iterator.next();
                if (orderingChannel.name().equalsIgnoreCase("MOBILE")) {
                    isMobileChannelAvailable = true;
                    break;
                }
            }
        }

        return isMobileChannelAvailable;
    }

    /**
     * Header row; the title view is found and styled once at creation, so binding only sets its
     * text.
     */
    public class GroupHeaderViewHolder extends GroupViewHolder {

        TextView headerTitleTextView;

        GroupHeaderViewHolder(View itemView) {
            super(itemView);
            headerTitleTextView = (TextView) itemView.findViewById(R.id.group_header_block_title_text_view);

            CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        }
    }

    /**
     * Item row; views are looked up and styled once here, so onBindViewHolder only sets text,
     * visibility and images.
     */
    private class GroupItemViewHolder extends GroupViewHolder {

        TextView itemTitleTextView;
        TextView itemDescriptionTextView;
        TextView itemPriceTextView;
        FrameLayout imageFrameLayout;
        ImageView itemImageView;
        LinearLayout loadingLayout;

        GroupItemViewHolder(View itemView) {
            super(itemView);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.single_item_block_loading_layout);
            itemTitleTextView = (TextView) itemView.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            // The upper-case setting is read when the holder is created, not on each bind.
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
     * Sub-group row with a square image, a title and an optional short description.
     */
    public class SubGroupViewHolder extends GroupViewHolder {

        SquareImageView groupImageView;
        TextView groupTitleTextView;
        TextView groupShortDescriptionTextView;
        LinearLayout loadingLayout;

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
     * Any ItemType other than header and sub-group, including TYPE_ITEM, falls to
     * ITEM_VIEW_TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {

        int viewType;

        GroupItem groupItem = groupItems.get(position);
        switch (groupItem.itemType) {
            case TYPE_HEADER:
                viewType = ITEM_VIEW_TYPE_HEADER;
                break;
            case TYPE_SUB_GROUP:
                viewType = ITEM_VIEW_TYPE_SUB_GROUP;
                break;
            default:
                viewType = ITEM_VIEW_TYPE_ITEM;
                break;
        }

        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot rather than the row when the
        // list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return groupItems.size();
    }

    /**
     * Returns false instead of throwing for a null or empty list or a position at or past the end.
     */
    public boolean isSubGroup(int position){

        return groupItems != null && groupItems.size() > 0 && groupItems.size() > position && groupItems.get(position).itemType == ItemType.TYPE_SUB_GROUP;
    }

    public enum ItemType {
        TYPE_HEADER,
        TYPE_ITEM,
        TYPE_SUB_GROUP
    }

    /**
     * One row. itemType decides which field is read: headerTitle for a header, item for a menu
     * item, subGroup for a sub-group.
     */
    public static class GroupItem {
        public ItemType itemType;
        public String headerTitle;
        public Item item;
        public GroupResponse subGroup;

        public GroupItem(ItemType type) {this.itemType = type;}
    }

    /**
     * Receives the tapped row's GroupItem, whatever its type.
     */
    public interface GroupItemAdaptorListener{

        public void onGroupItemClicked(GroupItem groupItem);
    }
}
