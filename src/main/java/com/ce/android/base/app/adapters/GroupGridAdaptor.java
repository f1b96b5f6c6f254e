/*
 * Feeds a grid of menu tiles from either a list of groups or an array of catalogs; the constructor
 * used fixes the mode, and getCount, getItem and getView switch on it to read the matching source.
 * Each tile takes its title, short description and first small image from the item's first
 * DisplayInfo. At construction the adapter checks whether any item has a short description, and
 * getView uses that to hide empty descriptions without collapsing them so tiles keep the same
 * height. Title views are collected as tiles are bound, and once any title wraps, every collected
 * title gets a minimum of two lines.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is the adapter for the items displayed in the grid. It can be used in multiple ways( for groups or catalogs)
 * depending on the MenuGridMode.
 */
public class GroupGridAdaptor extends BaseAdapter {

    private Context context;
    private List<GroupResponse> groups;
    private CatalogResponse catalogResponses[];
    /**
     * Set once by the constructor; it decides whether groups or catalogResponses is read, and the
     * source not chosen stays null.
     */
    private MenuGridMode menuGridMode;
    /**
     * True when at least one item has a non-empty short description; computed once at construction
     * and not recomputed afterwards.
     */
    private boolean shouldShowDescriptionField;
    private LayoutInflater inflater;
    //used for minLines attr on the textViews so they can be the same size on multiple lines of text.
    private ArrayList<TextView> titleTextViewList;

    public GroupGridAdaptor(Context context, List<GroupResponse> gs) {
        this.context = context;
        this.groups = gs;
        this.menuGridMode = MenuGridMode.MODE_GROUPS;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleTextViewList = new ArrayList<TextView>();
        // Called last because it switches on menuGridMode and iterates groups, both of which must
        // already be assigned.
        shouldShowDescriptionField();
    }

    /**
     * In catalog mode groups stays null, so every method reads only the array.
     */
    public GroupGridAdaptor(Context context, CatalogResponse catalogResponses[]) {

        this.context = context;
        this.catalogResponses = catalogResponses;
        this.menuGridMode = MenuGridMode.MODE_CATALOGS;
        this.titleTextViewList = new ArrayList<TextView>();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shouldShowDescriptionField();
    }

    /**
     * Refresh the content of the grid.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View gridRow = convertView;

        // A tile is inflated only when no view is recycled; the card-style layout is chosen when
        // the brand's app theme name matches CARD ignoring case. A recycled view keeps whichever
        // layout it was first inflated with.
        if (gridRow == null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                gridRow = inflater.inflate(R.layout.single_group_block_card, parent, false);
            } else {
                gridRow = inflater.inflate(R.layout.single_group_block, parent, false);
            }
        }

        final LinearLayout loadingLayout = (LinearLayout) gridRow.findViewById(R.id.single_group_block_loading_layout);
        final SquareImageView groupImageView = (SquareImageView) gridRow.findViewById(R.id.group_square_image);
        final TextView groupTitleTextView = (TextView) gridRow.findViewById(R.id.group_title);

        // Each call appends the title view, whether new or recycled, so a reused view can appear
        // in the list more than once; invalidateTextViewsMinLines walks every entry.
        titleTextViewList.add(groupTitleTextView);

        TextView groupShortDescriptionTextView = (TextView) gridRow.findViewById(R.id.group_short_description);

        CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        switch (menuGridMode) {
            case MODE_GROUPS:

                // getItem returns a GroupResponse in this mode; if the group is null or lacks a
                // first DisplayInfo, nothing on the tile is set and a recycled view keeps its
                // previous content.
                GroupResponse groupResponse = (GroupResponse) getItem(position);
                if (groupResponse != null
                        && groupResponse.getDisplayInfo() != null
                        && groupResponse.getDisplayInfo().size() > 0
                        && groupResponse.getDisplayInfo().get(0) != null) {

                    DisplayInfo groupDisplayInfo = groupResponse.getDisplayInfo().get(0);

                    groupTitleTextView.setText(groupDisplayInfo.getTitle());

                    // An empty description becomes INVISIBLE when some other item has one, keeping
                    // its space so tiles line up, and GONE when no item has one. For example,
                    // three groups with only one description leave the other two tiles with
                    // INVISIBLE description views.
                    if (CommonUtils.isStringEmpty(groupDisplayInfo.getShortDescription())) {
                        if (shouldShowDescriptionField) {
                            groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
                        } else {
                            groupShortDescriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        groupShortDescriptionTextView.setText(groupDisplayInfo.getShortDescription());
                        groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    // The image is requested only for a non-null, non-empty first small image,
                    // which CommonUtils.generateImageUri turns into a URI before loading.
                    if (groupDisplayInfo.getSmallImage() != null
                            && groupDisplayInfo.getSmallImage().size() > 0
                            && groupDisplayInfo.getSmallImage().get(0) != null
                            && !groupDisplayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(groupDisplayInfo.getSmallImage().get(0)),
                                groupImageView, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // The loading overlay is hidden once the image has loaded or failed.
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loadingLayout.setVisibility(View.GONE);
                            }

                        });

                    } else {
                        // Without an image the default drawable is shown and the loading overlay
                        // is hidden at once, since no loader callback will fire.
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
                // Rechecked after every tile so that titles bound earlier also get two lines once
                // a wrapping title appears.
                invalidateTextViewsMinLines();
                break;
            case MODE_CATALOGS:
                // Same binding as the group branch, reading the first DisplayInfo of the catalog
                // at this position.
                CatalogResponse catalogResponse = (CatalogResponse) getItem(position);
                if (catalogResponse != null
                        && catalogResponse.getDisplayInfo() != null
                        && catalogResponse.getDisplayInfo().size() > 0
                        && catalogResponse.getDisplayInfo().get(0) != null) {

                    DisplayInfo catalogDisplayInfo = catalogResponse.getDisplayInfo().get(0);

                    groupTitleTextView.setText(catalogDisplayInfo.getTitle());
                    if (CommonUtils.isStringEmpty(catalogDisplayInfo.getShortDescription())) {
                        if (shouldShowDescriptionField) {
                            groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
                        } else {
                            groupShortDescriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        groupShortDescriptionTextView.setText(catalogDisplayInfo.getShortDescription());
                        groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    if (catalogDisplayInfo.getSmallImage() != null
                            && catalogDisplayInfo.getSmallImage().size() > 0
                            && catalogDisplayInfo.getSmallImage().get(0) != null
                            && !catalogDisplayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(catalogDisplayInfo.getSmallImage().get(0)),
                                groupImageView, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                loadingLayout.setVisibility(View.GONE);
                            }

                        });

                    } else {
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
                invalidateTextViewsMinLines();
                break;
        }

        return gridRow;
    }

    /**
     * Sets all textViews minLines to 2, when a textView with 2 lines is seen in the list.
     */
    private void invalidateTextViewsMinLines() {
        // Stops at the first title with more than one line and gives every collected title a
        // minimum of two lines; for titles of 1, 2 and 1 lines, all three get two. Nothing here
        // lowers minLines again, so once set it stays on those views.
        for (int i = 0; i < titleTextViewList.size(); i++) {
            if (titleTextViewList.get(i).getLineCount() > 1) {
                for (int j = 0; j < titleTextViewList.size(); j++) {
                    titleTextViewList.get(j).setMinLines(2);
                }
                break;
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;

        // The count is read from whichever source the mode selects: the list size for groups or
        // the array length for catalogs.
        switch (menuGridMode) {
            case MODE_GROUPS:

                count = groups.size();
                break;
            case MODE_CATALOGS:
                count = catalogResponses.length;
                break;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        //can be a group or catalog response depending on the menuGridMode.

        Object element = null;

        switch (menuGridMode) {
            case MODE_GROUPS:

                // In group mode an empty list yields null instead of calling get; catalog mode
                // indexes the array directly.
                if (groups.size() > 0) {
                    element = groups.get(position);
                }
                break;
            case MODE_CATALOGS:
                element = catalogResponses[position];
                break;
        }

        return element;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Should the shortDescription textView be shown from all or some of the items in the grid. Catalogs or groups.
     */
    private void shouldShowDescriptionField() {

        // Scans items in order and stops at the first whose first DisplayInfo has a non-empty
        // short description; null items and items without a DisplayInfo are skipped. If none
        // qualifies, the flag keeps its default of false.
        switch (menuGridMode) {
            case MODE_GROUPS:
                for (GroupResponse gr : groups) {
                    if (gr != null
                            && gr.getDisplayInfo() != null
                            && gr.getDisplayInfo().size() > 0
                            && gr.getDisplayInfo().get(0) != null) {
                        DisplayInfo displayInfo = gr.getDisplayInfo().get(0);
                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            shouldShowDescriptionField = true;
                            break;
                        }
                    }
                }
                break;
            case MODE_CATALOGS:
                for (CatalogResponse cr : catalogResponses) {
                    if (cr != null
                            && cr.getDisplayInfo() != null
                            && cr.getDisplayInfo().size() > 0
                            && cr.getDisplayInfo().get(0) != null) {

                        DisplayInfo displayInfo = cr.getDisplayInfo().get(0);

                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            shouldShowDescriptionField = true;
                            break;
                        }
                    }
                }
                break;
        }
    }


    /**
     * Lets callers tell whether getItem returns a GroupResponse or a CatalogResponse.
     */
    public MenuGridMode getMenuGridMode() {
        return menuGridMode;
    }

    /**
     * Returns the array given to the catalog constructor, or null in group mode.
     */
    public CatalogResponse[] getCatalogResponses() {
        return catalogResponses;
    }

    /**
     * Enum used for distinguishing the type of grid.
     */
    public enum MenuGridMode {
        MODE_CATALOGS, MODE_GROUPS
    }
}
