/*
 * Shows a list of Store objects in a RecyclerView, followed by one extra footer row that holds a
 * loading indicator. The constructor fixes a reference location once: the device's current
 * location, or the application's default location when that is null. Binding then uses it to show
 * each store's distance. getItemViewType marks the last position as the footer, and
 * onCreateViewHolder inflates either a store row or the loading layout. onBindViewHolder passes
 * store rows to initializeStoreItem, which fills in the text, distance and image. It also wires
 * the buttons so that each tap reports the row's Store and a StoreButtonType to the listener.
 * setStoreFragmentMode and setShowLoader only change fields, so their effect appears when rows are
 * next created or bound.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class StoresRecyclerViewAdaptor extends RecyclerView.Adapter<StoresRecyclerViewAdaptor.ViewHolder> {

    private static final String TAG = StoresRecyclerViewAdaptor.class.getSimpleName();
    /**
     * Held by reference, not copied. getItemCount reports one more than its size for the footer,
     * and getItem indexes straight into it.
     */
    private List<Store> stores;
    private Context context;
    /**
     * Resolved only in the constructor, so the distances shown do not follow the device if it
     * moves after the adapter is built.
     */
    private Location location;
    /**
     * Read both when the footer holder is created and each time it is bound, so the footer
     * reflects the latest value whenever it is rebound.
     */
    private boolean showLoader = false;
    /**
     * When true, the store block is made visible even if the list holds a single store.
     */
    private boolean isComingFromMenuDrawer = false;
    private StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener = null;

    /**
     * Defaults to LOCATION. It decides whether the menu button can appear and is read on every
     * store-row bind.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode = StoresTabFragment.StoresFragmentMode.LOCATION;

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; the footer takes
     * the last position.
     */
    private class ViewTypes {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOTER = 2;
    }

    /**
     * Holder for the footer row; binding toggles the visibility of its root view rather than of
     * the looked-up inner layout.
     */
    private class LoadingViewHolder extends ViewHolder {

        private final LinearLayout mainLinearLayout;

        private LoadingViewHolder(View view) {
            super(view);

            mainLinearLayout = (LinearLayout) view.findViewById(R.id.loading_frame);
        }
    }

    /**
     * Looks up its child views and applies brand text styles once, at creation, so binding only
     * has to set content and listeners.
     */
    class StoreViewHolder extends ViewHolder {

        Button directionButton;
        Button callStore;
        Button menuBtn;
        TextView storeDistanceTextView;
        TextView storeTitleTextView;
        TextView storeAddressTextView;
        ImageView iconSmall;
        LinearLayout loadingLayout;

        private StoreViewHolder(View itemView) {
            super(itemView);

            directionButton = (Button) itemView.findViewById(R.id.getDirectionButton);
            callStore = (Button) itemView.findViewById(R.id.geCallButton);
            menuBtn = (Button) itemView.findViewById(R.id.store_menu_btn);
            storeDistanceTextView = (TextView) itemView.findViewById(R.id.distance);
            storeTitleTextView = (TextView) itemView.findViewById(R.id.store_title);
            storeAddressTextView = (TextView) itemView.findViewById(R.id.store_address);
            // With a brand text limit, the view's own ellipsizing is turned off and
            // limitTextViewMaxLength shortens the text instead, appending "...".
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                storeAddressTextView.setEllipsize(null);
            }
            iconSmall = (ImageView) itemView.findViewById(R.id.store_image);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.loading_layout);

            CommonUtils.setTextViewStyle(context, menuBtn, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(context, storeTitleTextView, TextViewUtils.TextViewTypes.TITLE);
            // The title is shown in capitals if either the brand setting or the global
            // upper-case-titles setting asks for it.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled())
                storeTitleTextView.setAllCaps(true);
            CommonUtils.setTextViewStyle(context, storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            CommonUtils.setTextViewStyle(context, storeDistanceTextView, TextViewUtils.TextViewTypes.LABELS);
            TextView callTextView = (TextView) itemView.findViewById(R.id.call_text);
            // The call label is optional in the inflated layout, so it is styled only when found.
            if (callTextView != null) {
                CommonUtils.setTextViewStyle(context, callTextView, TextViewUtils.TextViewTypes.LABELS);
            }
            // Hides the whole call button container, not just the button, when the brand turns
            // calling off.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
                LinearLayout callButtonLayout = (LinearLayout) itemView.findViewById(R.id.call_button_layout);
                callButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Base holder that keeps the root view, so subclasses and binding can change its visibility
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Tells the listener which control on a store row was tapped.
     */
    public enum StoreButtonType {
        BUTTON_DETAIL,
        BUTTON_DIRECTION,
        BUTTON_CALL_PHONE,
        BUTTON_MENU
    }

    /**
     * Each button's click reports its type together with the Store taken from the view's tag.
     */
    public interface StoresRecyclerViewAdaptorListener {
        void onItemClicked(StoreButtonType storeButtonType, Store store);
    }

    /**
     * The listener may be null; every click handler checks for null before calling it.
     */
    public StoresRecyclerViewAdaptor(Context context, List<Store> stores, final StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener,
                                     boolean isComingFromMenuDrawer) {
        this.context = context;
        this.stores = stores;
        this.storesRecyclerViewAdaptorListener = storesRecyclerViewAdaptorListener;
        this.isComingFromMenuDrawer = isComingFromMenuDrawer;
        // get current Location
        location = LocationUtil.getInstance().getCurrentLocation();

        // Fallback so that location is set before any row computes a distance with it.
        if (location == null) {
            location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
        }
        Log.d(TAG, "[StoresArrayAdaptor]Location " + location);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder viewHolder = null;
        switch (viewType) {
            case ViewTypes.TYPE_NORMAL: {
                // The theme name is compared case-insensitively; only a theme named CARD uses the
                // card layout, and every other theme uses the plain block.
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.single_store_block_card, parent, false);
                }else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.single_store_block, parent, false);
                }
                // The store block is switched to VISIBLE only for lists of more than one store or
                // when opened from the menu drawer. For example, a single store reached another
                // way keeps the block's visibility as inflated.
                if(stores.size() > 1 || isComingFromMenuDrawer){
                    RelativeLayout storeBlock = (RelativeLayout) view.findViewById(R.id.store_block_layout);
                    storeBlock.setVisibility(View.VISIBLE);
                }
                viewHolder = new StoreViewHolder(view);
                break;
            }
            case ViewTypes.TYPE_FOOTER: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading, parent, false);
                // Visibility is set here for a newly created footer; binding repeats it because a
                // recycled footer may carry an older state.
                if (showLoader) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                viewHolder = new LoadingViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Store rows and the footer are told apart by holder class, not by position.
        if (holder instanceof StoreViewHolder) {
            final StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            initializeStoreItem(storeViewHolder, position);
        }

        // Toggling visibility on each bind lets a later setShowLoader call take effect once the
        // footer is rebound.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            if (showLoader) {
                loadingViewHolder.view.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only store rows reach this method, and the footer is always the last position, so position
     * is a valid index into stores.
     */
    private void initializeStoreItem(final StoreViewHolder holder, final int position) {
        // set store name
        if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
            // The first display-info entry's title wins when display info is present and
            // non-empty; otherwise the store's own title is used.
            holder.storeTitleTextView.setText(getItem(position).getDisplayInfo().get(0).getTitle());
        } else {
            holder.storeTitleTextView.setText(getItem(position).getTitle());
        }
        // Checked before joining the address lines because concatenating a null in Java produces
        // the text "null".
        String temp = getItem(position).getAddress().getStreetAddress2();
        // The brand chooses between a short description and the street address for this text view.
        // Either one may also be cut by limitTextViewMaxLength.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getDisplayInfo().get(0).getShortDescription()));
                } else {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getShortDescription()));
                }
            } else {
                if (getItem(position).getDisplayInfo() != null && !getItem(position).getDisplayInfo().isEmpty()) {
                    holder.storeAddressTextView.setText(getItem(position).getDisplayInfo().get(0).getShortDescription());
                } else {
                    holder.storeAddressTextView.setText(getItem(position).getShortDescription());
                }
            }
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
                if (temp != null) {
                    // For example, "12 Main St" and "Suite 4" become "12 Main St Suite 4" before
                    // any length limit is applied.
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2()));
                } else {
                    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()));
                }
            } else {
                if (temp != null) {
                    holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2());
                } else {
                    holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1());
                }
            }
        }

        // get store coordinates
        Location storeLocation = new Location("");
        // A Location with an empty provider name is used only to carry the store's coordinates for
        // distanceTo.
        storeLocation.setLatitude(getItem(position).getLatitude());
        storeLocation.setLongitude(getItem(position).getLongitude());

        // distance between user device and store
        float distanceInMeters = location.distanceTo(storeLocation);

        String orderingDistance;
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros. For example,
        // 1500 m shows "1.5", and 3218.68 m in miles (divided by 1609.34) shows "2". The unit
        // label goes on a second line.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isShowKilometers()) {
            orderingDistance = new DecimalFormat("#.##").format(
                    distanceInMeters / 1000) + "\n" + context
                    .getString(R.string.location_list_kilometers);
        } else {
            orderingDistance = new DecimalFormat("#.##").format(
                    distanceInMeters / 1609.34) + "\n" + context
                    .getString(R.string.location_list_miles);
        }
        holder.storeDistanceTextView.setText(orderingDistance);

        // An image is loaded only when the first display-info entry exists and has a non-empty
        // small-image value. Every other case falls back to the default drawable.
        if (getItem(position).getDisplayInfo() != null
                && getItem(position).getDisplayInfo().size() > 0
                && getItem(position).getDisplayInfo().get(0) != null
                && getItem(position).getDisplayInfo().get(0).getSmallImage() != null
                && !getItem(position).getDisplayInfo().get(0).getSmallImage().equals("")) {
            // loading image into image view
            holder.loadingLayout.setVisibility(View.VISIBLE);
            // Loading is asynchronous: the overlay stays visible until the loader reports
            // completion or failure, and either callback hides it.
            ImageLoader.getInstance()
                    .displayImage(CommonUtils.generateImageUri(getItem(position).getDisplayInfo().get(0).getSmallImage()), holder.iconSmall,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The loading overlay is hidden when the image finishes
                                    // loading or fails to load.
                                    holder.loadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    holder.loadingLayout.setVisibility(View.GONE);
                                }
                            });
        } else {
            // Setting the default drawable here keeps a recycled row from showing the image of the
            // store it displayed before.
            holder.loadingLayout.setVisibility(View.GONE);
            holder.iconSmall.setImageResource(R.drawable.default_image);
        }

        // The bound Store is kept in the view tag and read back on click, so the listener gets the
        // store of the row's latest bind rather than a captured position.
        holder.directionButton.setTag(getItem(position));
        holder.directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store storeTemp = (Store) v.getTag();
                if (storesRecyclerViewAdaptorListener != null)
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DIRECTION, storeTemp);
            }
        });

        holder.callStore.setTag(getItem(position));
        holder.callStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Store storeTemp = (Store) v.getTag();
                if (storesRecyclerViewAdaptorListener != null)
                    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_CALL_PHONE, storeTemp);
            }
        });

        // The menu button may be absent from the inflated layout, so every use of it is
        // null-checked.
        if (holder.menuBtn != null) {
            holder.menuBtn.setTag(getItem(position));
        }
        holder.iconSmall.setTag(getItem(position));
        // In LOCATION mode the menu button is always hidden and only the image opens details. In
        // MENU mode the rules below decide whether the menu button shows.
        switch (storesFragmentMode) {
            case LOCATION:
                if (holder.menuBtn != null) {
                    holder.menuBtn.setVisibility(View.GONE);
                }
                holder.iconSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Store storeTemp = (Store) v.getTag();
                        if (storesRecyclerViewAdaptorListener != null)
                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, storeTemp);
                    }
                });
                break;
            // Menu button rules: if login is required and there is no session, it is hidden. If
            // logged in and ordering is for employees only, it is shown only when the cached user
            // details have EMPLOYEE set to "TRUE", in any case. If logged in otherwise, it is
            // shown. If login is not required, it is shown only when the store accepts delivery or
            // pickup orders.
            case MENU:
                if (holder.menuBtn != null) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
                            holder.menuBtn.setVisibility(View.GONE);
                            // Whenever the menu button is hidden, the title is allowed three lines
                            // and is ellipsized at the end.
                            holder.storeTitleTextView.setMaxLines(3);
                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {
                                holder.menuBtn.setVisibility(View.GONE);
                                holder.storeTitleTextView.setMaxLines(3);
                                holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                // The button was hidden just above, so it stays hidden if the
                                // cache has no user details or holds null.
                                if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
                                    UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                                    if (userDetailsResponse != null) {
                                        if (userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE") && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
                                            holder.menuBtn.setVisibility(View.VISIBLE);
                                            // A store that accepts delivery or pickup gets the
                                            // "menu and orders" label, and its title is limited to
                                            // two lines to leave room for the button.
                                            if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                                                holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                                holder.storeTitleTextView.setMaxLines(2);
                                                holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                            } else {
                                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                                            }
                                            holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Store storeTemp = (Store) v.getTag();
                                                    if (storesRecyclerViewAdaptorListener != null)
                                                        storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, storeTemp);
                                                }
                                            });
                                        } else {
                                            holder.menuBtn.setVisibility(View.GONE);
                                            holder.storeTitleTextView.setMaxLines(3);
                                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                        }
                                    }
                                }
                            } else {
                                // Logged-in users without the employee restriction always see the
                                // button; only its label depends on the store's order options.
                                holder.menuBtn.setVisibility(View.VISIBLE);
                                if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                                    holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                    holder.storeTitleTextView.setMaxLines(2);
                                    holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                                } else {
                                    holder.menuBtn.setText(R.string.store_menu_btn_text);
                                }
                                holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Store storeTemp = (Store) v.getTag();
                                        if (storesRecyclerViewAdaptorListener != null)
                                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, storeTemp);
                                    }
                                });
                            }
                        }
                    } else {
                        // Without a login requirement, the button appears only for stores that
                        // accept delivery or pickup orders.
                        if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                            holder.menuBtn.setVisibility(View.VISIBLE);
                            if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
                                holder.menuBtn.setText(R.string.store_menu_and_orders_btn_text);
                                holder.storeTitleTextView.setMaxLines(2);
                                holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                holder.menuBtn.setText(R.string.store_menu_btn_text);
                            }
                            holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Store storeTemp = (Store) v.getTag();
                                    if (storesRecyclerViewAdaptorListener != null)
                                        storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, storeTemp);
                                }
                            });
                        } else {
                            holder.menuBtn.setVisibility(View.GONE);
                            holder.storeTitleTextView.setMaxLines(3);
                            holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                }
                // In MENU mode, tapping the image still opens store details, the same as in
                // LOCATION mode.
                holder.iconSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Store storeTemp = (Store) v.getTag();
                        if (storesRecyclerViewAdaptorListener != null)
                            storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, storeTemp);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so an empty store list still yields one row: the footer
        // alone.
        return stores.size() + 1;
    }

    /**
     * Indexes the list directly, so the footer position (equal to stores.size()) must not be
     * passed here.
     */
    public Store getItem(int position) {
        return stores.get(position);
    }

    /**
     * Only stores the mode; rows already bound keep their buttons until they are bound again.
     */
    public void setStoreFragmentMode(StoresTabFragment.StoresFragmentMode storeFragmentMode) {
        this.storesFragmentMode = storeFragmentMode;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. For example, 3 stores give a count of 4, position 3 is
        // the footer, and positions 0 to 2 are stores.
        return position + 1 == getItemCount() ? ViewTypes.TYPE_FOOTER : ViewTypes.TYPE_NORMAL;
    }

    /**
     * Only updates the flag; the footer shows or hides when it is next created or bound.
     */
    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    /**
     * A null input is returned as null. Text longer than the integer resource is cut to that many
     * characters and "..." is appended, so the result can be up to three characters longer than
     * the limit. For example, with a limit of 10, a 14-character text becomes its first 10
     * characters plus "...", 13 in all. Text at or under the limit is returned unchanged.
     */
    public String limitTextViewMaxLength(String string) {
        if (string != null && string.length() > context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) {
            return string.substring(0, context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) + "...";
        } else {
            return string;
        }
    }

}
