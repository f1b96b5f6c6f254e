/*
 * Builds and runs the row views for one node in a tree of order customization options, on top of
 * the tree library's node view holder. createNodeView picks a layout from the node type and dialog
 * mode, fills in the title, image, price suffix and mandatory marker, and decides whether the node
 * shows a checkbox or a dropdown spinner. Choosing a spinner option swaps in child nodes built by
 * getItemChildNodes, which wraps each sub-option in a new holder with the same settings. Checkbox
 * changes and expand or collapse calls keep itemSelected on the shared CustomizeOrderItem models
 * in step, check the parent's maximum selection count with a toast, and notify the
 * OptionItemSelectedListener. The view fields and the bound model are set in createNodeView and
 * read by the later callbacks, so that method has to run first.
 */
package com.ce.android.base.app.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@link CustomizeOrderItemHolder}
 * Class to be used as TreeNode Adapter for Customize Order Items
 * having tree like structure.
 */
public class CustomizeOrderItemHolder extends TreeNode.BaseNodeViewHolder<CustomizeOrderItemHolder.CustomizeOrderItem>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created once in the constructor and reused for every layout this holder inflates.
     */
    private LayoutInflater inflater;
    /**
     * Root nodes never look this view up, so it stays null for them; toggle and
     * toggleSelectionMode check for that before using it.
     */
    private CheckBox itemSelectCheckBox;
    /**
     * Only the root branch of createNodeView sets this, so only header rows get the plus and minus
     * indicator.
     */
    private ImageView indicatorImageView;
    private LinearLayout loadingLayout;
    private LinearLayout itemSpinnerLayout;
    private Spinner itemOptionSpinner;
    /**
     * The model bound in createNodeView; the spinner code, toggles and checkbox listener all read
     * and change this object rather than a copy.
     */
    private CustomizeOrderItem customizeOrderItem;

    /**
     * Not used for checks in this holder, which reads the bound item's own maxItemSelections;
     * getItemChildNodes only hands it on to the holders it creates.
     */
    private int maxItemSelections = 0;
    private OptionItemSelectedListener optionItemSelectedListener;
    private boolean isDialogMode;
    /**
     * Child nodes attached under this node by the most recent spinner choice, kept so the next
     * choice can remove exactly those nodes.
     */
    private List<TreeNode> alreadyAddedChildNodes = null;
    private boolean hasDropdownOptions = false;

    // UI state identifying fields for the spinner.
    //
    private boolean isSpinnerInitialized = false;

    /**
     * Constructor for the {@link CustomizeOrderItemHolder}.
     * Passes the context on to {@link TreeNode.BaseNodeViewHolder}.
     *
     * @param context
     */
    public CustomizeOrderItemHolder(Context context,
                                    int maxItemSelections,
                                    OptionItemSelectedListener optionItemSelectedListener,
                                    boolean isDialogMode) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.maxItemSelections = maxItemSelections;
        this.optionItemSelectedListener = optionItemSelectedListener;
        this.isDialogMode = isDialogMode;
    }

    @Override
    public View createNodeView(TreeNode node, final CustomizeOrderItem customizeOrderItem) {
        // Stored before anything else because initializeSpinner and the listeners read the field,
        // not the parameter.
        this.customizeOrderItem = customizeOrderItem;
        View convertView = null;
        // The root node is shown as the module title or page header,
        // so it uses a different layout than the other nodes.
        if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT) {
            if (isDialogMode) {
                convertView = inflater.inflate(R.layout.customize_order_group_holder_layout, null, false);
            } else {
                convertView = inflater.inflate(R.layout.customize_order_group_item_detail_layout, null, false);
            }
            // Keep the reference of the ImageView so that the toggle
            // method can update the indicator state later.
            //
            indicatorImageView = (ImageView) convertView.findViewById(R.id.customize_order_header_indicator);
            final TextView orderItemTextView = (TextView) convertView.findViewById(R.id.customize_order_header_text);
            CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.TITLE);

            // The header text is only replaced when the first DisplayInfo has a title; otherwise
            // the layout's own text stays.
            if (customizeOrderItem.displayInfo != null
                    && customizeOrderItem.displayInfo.size() > 0
                    && customizeOrderItem.displayInfo.get(0).getTitle() != null) {
                String headerTitle = customizeOrderItem.displayInfo.get(0).getTitle();
                String mandatoryText = "";
                // Any minimum above zero marks the group as required, so a group titled Size with
                // minItemSelections 1 shows "Size *".
                if (customizeOrderItem.minItemSelections > 0) {
                    mandatoryText = " *";
                }
                // The brand setting upper-cases the whole label, asterisk included.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsUpperCase()) {
                    orderItemTextView.setText((headerTitle + mandatoryText).toUpperCase());
                } else {
                    orderItemTextView.setText(headerTitle + mandatoryText);
                }
            }
        } else {
            if (isDialogMode) {
                convertView = inflater.inflate(R.layout.customize_order_item_holder_layout, null, false);
            } else {
                convertView = inflater.inflate(R.layout.customize_order_item_detail_layout, null, false);
            }
            TextView orderItemTextView = (TextView) convertView.findViewById(R.id.regular_sub_item_name_and_price);
            itemSelectCheckBox = (CheckBox) convertView.findViewById(R.id.select_regular_item_check_box);
            // Registered before the setChecked calls further down, so those calls run
            // onCheckedChanged whenever they change the checked state.
            itemSelectCheckBox.setOnCheckedChangeListener(this);
            loadingLayout = (LinearLayout) convertView.findViewById(R.id.customize_order_loading_layout);
            ImageView itemImageView = (ImageView) convertView.findViewById(R.id.regular_sub_item_image);
            FrameLayout imageFrameLayout = (FrameLayout) convertView.findViewById(R.id.sub_item_image_frame);

            // Initialize the spinner to hold the already selected or the new
            // item to select from.
            //
            itemSpinnerLayout = (LinearLayout) convertView.findViewById(R.id.customize_order_item_spinner_layout);
            itemOptionSpinner = (Spinner) convertView.findViewById(R.id.customize_order_item_spinner);

            String itemTitle = "";
            if (customizeOrderItem.displayInfo != null && customizeOrderItem.displayInfo.size() > 0 && customizeOrderItem.displayInfo.get(0) != null) {
                DisplayInfo displayInfo = customizeOrderItem.displayInfo.get(0);
                if (displayInfo.getTitle() != null) {
                    itemTitle = displayInfo.getTitle();
                }
                // The image frame is shown only when a first small image exists; if there is no
                // DisplayInfo at all, the frame keeps its layout visibility.
                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    imageFrameLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), itemImageView, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The loading overlay is hidden only when loading completes.
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    imageFrameLayout.setVisibility(View.GONE);
                }
            }

            // Leaf options show their extra cost after the name; a zero price leaves the bare
            // title.
            if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ITEM) {
                CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                if (customizeOrderItem.price == 0) {
                    if (!context.getString(R.string.order_customize_text_no).equalsIgnoreCase(itemTitle)) {
                    }
                } else {
                    // Prices are stored in thousandths, so divide
                    // by 1000 to get the actual currency amount.
                    //
                    double price = (double) customizeOrderItem.price / 1000.0;
                    // Pattern "#0.00" gives two decimals and at least one integer digit, so a
                    // price of 1250 becomes 1.25 and "Cheese (+1.25)", and 500 becomes "0.50".
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    String formattedPrice = formatter.format(price);
                    itemTitle = itemTitle + " (+" + formattedPrice + ")";
                }
            } else {
                if (!isDialogMode) {
                    CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.TITLE);
                } else {
                    CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                }
                // A group shows a price only when it is non-zero and the node's children list is
                // not null.
                if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP
                        && customizeOrderItem.price != 0
                        && !(mNode.getChildren() == null)) {
                    // Prices are stored in thousandths, so divide
                    // by 1000 to get the actual currency amount.
                    //
                    double price = (double) customizeOrderItem.price / 1000.0;
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    String formattedPrice = formatter.format(price);
                    itemTitle = itemTitle + " (+" + formattedPrice + ")";
                }
            }

            String mandatoryText = "";
            // Dialog rows never get the asterisk; only the detail layout marks required items.
            if (!isDialogMode) {
                if (customizeOrderItem.minItemSelections > 0) {
                    mandatoryText = " *";
                }
            }
            orderItemTextView.setText(itemTitle + mandatoryText);

            // Check if the spinner dropdown needs to be rendered here or not.
            // The dropdown has to be rendered if all the following conditions are met.
            //
            if ((customizeOrderItem.minItemSelections == 0 || customizeOrderItem.minItemSelections == 1) &&
                    customizeOrderItem.maxItemSelections == 1 &&
                    customizeOrderItem.customizeOrderSubItems != null &&
                    customizeOrderItem.customizeOrderSubItems.size() > 0) {

                // The spinner has to be rendered if this customizeOrderItem has
                // multiple item selectors.
                //
                if (itemSelectCheckBox != null && !(mNode.getParent().getChildren().size() < 1)) {
                    itemSpinnerLayout.setVisibility(View.VISIBLE);
                    initializeSpinner();
                    itemSelectCheckBox.setVisibility(View.GONE);

                    // A nested dropdown group deeper than level 2 keeps its title visible; as the
                    // only child it is checked at once, otherwise it starts collapsed behind a
                    // checkbox until the user ticks it.
                    if (node.getParent().getChildren() != null &&
                            node.getParent().getChildren().size() >= 1 &&
                            node.getLevel() > 2 &&
                            customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP &&
                            customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        orderItemTextView.setVisibility(View.VISIBLE);

                        // this can be the only sub-item.
                        if (node.getParent().getChildren().size() == 1) {
                            // Checking here runs onCheckedChanged, which marks the item selected
                            // and expands the node.
                            itemSelectCheckBox.setChecked(true);
                        } else {
                            itemSelectCheckBox.setChecked(false);
                            // Hide the sub-tree with this node in collapsed state
                            //
                            node.setExpanded(false);
                            itemSelectCheckBox.setVisibility(View.VISIBLE);
                            // The spinner row stays hidden until onCheckedChanged shows it for a
                            // checked node that has sub-options but no child nodes.
                            itemSpinnerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // At shallower levels the spinner takes the place of the title text.
                        orderItemTextView.setVisibility(View.GONE);
                    }
                } else {
                    // Fallback when the spinner cannot be used: the row stays a plain unchecked
                    // checkbox with the dropdown hidden.
                    itemSelectCheckBox.setChecked(false);
                    itemSpinnerLayout.setVisibility(View.GONE);
                    hasDropdownOptions = true;
                }
            } else {
                itemSpinnerLayout.setVisibility(View.GONE);
                hasDropdownOptions = false;

                // A group that is its parent's only child is forced on: the checkbox is hidden,
                // the node made unselectable and checked, which also runs onCheckedChanged.
                if (node.getParent().getChildren() != null &&
                        node.getParent().getChildren().size() == 1 &&
                        customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP) {
                    itemSelectCheckBox.setVisibility(View.GONE);
                    orderItemTextView.setVisibility(View.VISIBLE);
                    node.setSelectable(false);
                    itemSelectCheckBox.setChecked(true);
                }
            }
        }
        return convertView;
    }

    /**
     * Builds spinner labels in the same "title (+price)" form used for rows, because
     * onItemSelected finds the chosen option by comparing these strings.
     */
    private void initializeSpinner() {

        // Initializing with the data.
        //
        if (!isSpinnerInitialized) {

            isSpinnerInitialized = true;

            List<String> spinnerList = new ArrayList<>();
            // Each sub-option is expected to carry at least one DisplayInfo, since its first entry
            // supplies the label.
            List<CustomizeOrderItem> selectorItems = customizeOrderItem.customizeOrderSubItems;
            // Starts at the first option; if several options are flagged selected, the last one
            // wins.
            int selectedPosition = 0;
            for (int i = 0; i < selectorItems.size(); i++) {
                CustomizeOrderItem selectorItem = selectorItems.get(i);
                String itemTitle = selectorItem.displayInfo.get(0).getTitle();
                if (selectorItem.price == 0) {
                    if (!context.getString(R.string.order_customize_text_no).equalsIgnoreCase(itemTitle)) {
                    }
                } else {
                    // Prices are stored in thousandths, so divide
                    // by 1000 to get the actual currency amount.
                    //
                    double price = (double) selectorItem.price / 1000.0;
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    String formattedPrice = formatter.format(price);
                    itemTitle = itemTitle + " (+" + formattedPrice + ")";
                }

                spinnerList.add(i, itemTitle);

                if (selectorItem.itemSelected) {
                    selectedPosition = i;
                }
            }

            // creating adapter for spinner
            BaseAdapter itemSelectorAdapter;
            if (isDialogMode) {
                itemSelectorAdapter = new SpinnerItemArrayAdaptor(context, R.layout.customize_order_spinner_item, spinnerList);
            } else {
                itemSelectorAdapter = new SpinnerItemArrayAdaptor(context, R.layout.customize_order_spinner_item_detail, spinnerList);
            }

            // attaching data adapter to spinner
            itemOptionSpinner.setAdapter(itemSelectorAdapter);
            // The selection is set before the listener is attached; Android spinners normally
            // report the current selection to the listener once laid out, so the preselected
            // option's sub-nodes are attached through onItemSelected as well.
            itemOptionSpinner.setSelection(selectedPosition);
            // The tag carries the model so the listener gets the item from the spinner it was
            // called for.
            itemOptionSpinner.setTag(customizeOrderItem);
            itemOptionSpinner.setOnItemSelectedListener(onItemSelectedListener);
            itemSelectorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes initializeSpinner: drops the adapter and listener and clears the flag so the spinner
     * can be built again.
     */
    private void clearSpinner() {
        if (isSpinnerInitialized) {
            isSpinnerInitialized = false;
            itemOptionSpinner.setAdapter(null);
            itemOptionSpinner.setOnItemSelectedListener(null);
        }
    }

    /**
     * Finds the chosen option by rebuilding each option's label and comparing it with the selected
     * string, then rebuilds this node's subtree for that option.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long itemId) {
            String selectedItemName = (String) adapterView.getItemAtPosition(position);
            Log.d(CustomizeOrderItemHolder.class.getSimpleName(), "Selected Position:"
                    + position + "::Selected Name:" + selectedItemName);
            CustomizeOrderItem customizeSpinnerOrderItem = (CustomizeOrderItem) adapterView.getTag();
            // Cleared first and set again only when a label matches, so the group stays unselected
            // if none matches.
            customizeSpinnerOrderItem.itemSelected = false;
            for (CustomizeOrderItem spinnerOptionItem : customizeSpinnerOrderItem.customizeOrderSubItems) {
                String itemTitle = spinnerOptionItem.displayInfo.get(0).getTitle();
                if (spinnerOptionItem.price == 0) {
                    if (!context.getString(R.string.order_customize_text_no).equalsIgnoreCase(itemTitle)) {
                    }
                } else {
                    // Prices are stored in thousandths, so divide
                    // by 1000 to get the actual currency amount.
                    //
                    double price = (double) spinnerOptionItem.price / 1000.0;
                    DecimalFormat formatter = new DecimalFormat("#0.00");
                    String formattedPrice = formatter.format(price);
                    itemTitle = itemTitle + " (+" + formattedPrice + ")";
                }
                if (itemTitle.equals(selectedItemName)) {

                    // The previous choice's child nodes are removed and the node collapsed before
                    // new ones are added, so only the current option's subtree hangs under this
                    // node.
                    if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                        mNode.deleteChildren(alreadyAddedChildNodes);
                        getTreeView().collapseNode(mNode);
                        alreadyAddedChildNodes = null;
                    }

                    if (spinnerOptionItem.customizeOrderSubItems != null && spinnerOptionItem.customizeOrderSubItems.size() > 0) {
                        // Built recursively with getItemChildNodes, then expanded so the new
                        // sub-options are visible at once.
                        List<TreeNode> childNodes = getItemChildNodes(spinnerOptionItem.customizeOrderSubItems);
                        mNode.addChildren(childNodes);
                        getTreeView().expandNode(mNode);
                        alreadyAddedChildNodes = childNodes;
                    }

                    // Updating the state for the selected item.
                    //
                    spinnerOptionItem.itemSelected = true;
                    customizeSpinnerOrderItem.itemSelected = true;
                } else {
                    spinnerOptionItem.itemSelected = false;
                }
            }
            // Fires after every spinner selection, including the one Android reports when the
            // spinner is first shown.
            if (optionItemSelectedListener != null) {
                optionItemSelectedListener.onOptionItemSelected();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

            Log.d(CustomizeOrderItemHolder.class.getSimpleName(), "Nothing selected.");
        }
    };

    /**
     * Called by the tree view when this node is expanded or collapsed.
     * Updates the indicator image and keeps the checkbox state in sync.
     *
     * @param active
     */
    @Override
    public void toggle(boolean active) {
        // Shows minus while expanded and plus while collapsed.
        if (indicatorImageView != null) {
            indicatorImageView.setImageResource(active ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);
        }
        // Only items that have sub-options are synced; expanding marks the item selected, while
        // collapsing just unchecks the checkbox, and onCheckedChanged then clears itemSelected
        // when the node has siblings.
        if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
            if (active) {
                customizeOrderItem.itemSelected = true;
            }
            if (itemSelectCheckBox != null) {
                // setChecked is called only when the state actually differs, which keeps this and
                // onCheckedChanged, which itself expands or collapses the node, from calling each
                // other over and over.
                if (active && !itemSelectCheckBox.isChecked()) {
                    itemSelectCheckBox.setChecked(true);
                } else if (!active && itemSelectCheckBox.isChecked()) {
                    itemSelectCheckBox.setChecked(false);
                }
            }
        }

    }

    /**
     * Called by the tree view when selection mode is turned on or off.
     *
     * @param editModeEnabled
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);
        if (itemSelectCheckBox != null) {
            // After the base class switches mode, the checkbox is set from the model's
            // itemSelected flag.
            itemSelectCheckBox.setChecked(customizeOrderItem.itemSelected);
        }
    }

    @Override
    public void toggleChildElement(TreeNode child, boolean active) {
        // For a group that needs at least one choice, each newly activated child is counted
        // against the maximum; with maxItemSelections 2, a third selected child gives count 3 and
        // shows the error toast.
        super.toggleChildElement(child, active);
        // this is case when child is selected in case of selection mandatory
        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP
                && (customizeOrderItem.minItemSelections >= 1
                && customizeOrderItem.maxItemSelections >= 1 && active)) {
            int count;

            // The count reads the children's itemSelected flags, so it depends on the child's
            // holder having already updated its model.
            count = getSelectedChildCount(mNode);
            if (count > customizeOrderItem.maxItemSelections) {
                // The format string gets the maximum as text and the group's first title.
                String errorMessage = String.format(context.getResources().getString(R.string.error_message_max_item_selection_exceeded),
                        "" + customizeOrderItem.maxItemSelections, customizeOrderItem.displayInfo.get(0).getTitle());
                Log.d(CustomizeOrderItemHolder.class.getSimpleName(), errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                // The child that went over the limit is collapsed, but its selection flag is left
                // as it is.
                if (child != null && child.isExpanded()) {
                    getTreeView().collapseNode(child);
                }
            }
        }
    }

    // get the selected child node count of current node
    private int getSelectedChildCount(TreeNode mNode) {
        int count = 0;
        for (TreeNode child : mNode.getChildren()) {
            CustomizeOrderItem customizeOrderItem = (CustomizeOrderItem) child.getValue();
            if (customizeOrderItem.itemSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns option models into tree nodes, each with a new holder that shares this holder's
     * listener, dialog mode and maxItemSelections, and sets each model's treeViewType on the way.
     */
    private List<TreeNode> getItemChildNodes(List<CustomizeOrderItem> customizeOrderItems) {
        List<TreeNode> itemNodes = new ArrayList<>();
        TreeNode itemNode;
        for (CustomizeOrderItem regularOrderItem : customizeOrderItems) {
            if (regularOrderItem.customizeOrderSubItems != null
                    && regularOrderItem.customizeOrderSubItems.size() > 0) {
                // Options with sub-options become groups; those without become leaf items below.
                regularOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                // One more node to subtree..
                itemNode = new TreeNode(regularOrderItem).setViewHolder(new CustomizeOrderItemHolder(context,
                        maxItemSelections, optionItemSelectedListener, isDialogMode));
                // A group allowing at most one choice with a minimum of 0 or 1 gets no child nodes
                // here; its options appear in its own spinner and are attached on selection.
                if ((regularOrderItem.minItemSelections == 0 || regularOrderItem.minItemSelections == 1) &&
                        regularOrderItem.maxItemSelections == 1) {
                    // this is dropdown option
                    // Do not add child
                } else {
                    // Other groups recurse to any depth and enable child selection so several
                    // sub-options can be ticked.
                    List<TreeNode> subItemNodes = getItemChildNodes(regularOrderItem.customizeOrderSubItems);
                    itemNode.setEnableChildSelection(true);
                    itemNode.addChildren(subItemNodes);
                }
            } else {
                regularOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                // Leaf node here...
                itemNode = new TreeNode(regularOrderItem).setViewHolder(new CustomizeOrderItemHolder(context,
                        maxItemSelections, optionItemSelectedListener, isDialogMode));
            }
            itemNodes.add(itemNode);
        }

        return itemNodes;
    }

    /**
     * Drives selection from the checkbox: checking marks the item, shows the dropdown where
     * needed, expands the node and checks the parent's limit; unchecking hides the dropdown,
     * clears the flag and collapses.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Here the checkbox is basically used for
        // selection of the element instead of
        // spinner in case it can have only one selection.
        Log.d("onCheckedChanged", ((CustomizeOrderItem) mNode.getValue()).displayInfo.get(0).getTitle() + " : " + isChecked);
        if (isChecked) {
            customizeOrderItem.itemSelected = true;
            // The spinner row is shown only for a node with sub-options but no child nodes yet,
            // meaning a dropdown group whose options are still in its spinner.
            if ((
                    mNode.getViewHolder() != null
                            && mNode.getValue() != null
                            && mNode.getChildren() != null
                            && mNode.getChildren().size() == 0)
                    && (mNode.getValue() instanceof CustomizeOrderItem) &&
                    (((CustomizeOrderItem) mNode.getValue()).customizeOrderSubItems != null
                            && ((CustomizeOrderItem) mNode.getValue()).customizeOrderSubItems.size() > 0)) {
                itemSpinnerLayout.setVisibility(View.VISIBLE);
            }
            if (!mNode.isExpanded()) {
                getTreeView().expandNode(mNode);
            }
            // check for parent max limit reached in case of drop down.
            if (mNode.getParent().getValue() != null) {
                Log.d("Selected child count : ", getSelectedChildCount(mNode.getParent()) + " max limit : " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections);
                // Example: a parent with maxItemSelections 1 and two checked children gives 2 > 1,
                // so the toast appears; a maximum of 0 means no limit here.
                if (getSelectedChildCount(mNode.getParent()) > ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections
                        && ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections > 0) {
                    Toast.makeText(context, "You can only select " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections + " item(s) in " + ((CustomizeOrderItem) mNode.getParent().getValue()).displayInfo.get(0).getTitle() + ". Please update your selection.", Toast.LENGTH_SHORT).show();
                    // With siblings, the box is unchecked again, which re-enters this method in
                    // the unchecked branch to clear the flag and collapse; a sole child keeps its
                    // check.
                    if (mNode.getParent().getChildren().size() > 1) {
                        customizeOrderItem.itemSelected = false;
                        compoundButton.setChecked(false);
                    }
                    // Returning here skips the listener call below, so a rejected selection is
                    // never reported.
                    return;
                }
            }
        } else {
            itemSpinnerLayout.setVisibility(View.GONE);
            // A node with no siblings keeps itemSelected set even when unchecked, as it is the
            // only choice.
            if (mNode.getParent().getChildren().size() > 1) {
                customizeOrderItem.itemSelected = false;
            }
            if (mNode.isExpanded()) {
                getTreeView().collapseNode(mNode);
            }
        }
        // Only leaf options report from here; options with sub-options report through the spinner
        // listener instead.
        if (customizeOrderItem.customizeOrderSubItems == null || customizeOrderItem.customizeOrderSubItems.size() == 0) {
            optionItemSelectedListener.onOptionItemSelected();
        }

    }

    /**
     * Picks the row layout: ROOT is the section header, GROUP an option with sub-options, ITEM a
     * leaf; getItemChildNodes assigns GROUP or ITEM by whether sub-options exist.
     */
    public enum CustomizeTreeViewType {
        VIEW_TYPE_ROOT,
        VIEW_TYPE_GROUP,
        VIEW_TYPE_ITEM
    }

    /**
     * Separate from the view type; toggleChildElement and the nested-dropdown check in
     * createNodeView use it to find groups.
     */
    public enum CustomizeOrderItemType {
        ORDER_ITEM_TYPE_GROUP,
        ORDER_ITEM_TYPE_ITEM
    }

    public interface OptionItemSelectedListener {
        void onOptionItemSelected();
    }

    /**
     * Mutable option model shared by the tree nodes, spinner tags and holders; itemSelected is the
     * state that the selection counts and listeners read and write.
     */
    public static class CustomizeOrderItem {

        public CustomizeOrderItemType itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;     // Default is this
        public CustomizeTreeViewType treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;     // Default is this
        public String itemId;
        public String groupId;
        public List<DisplayInfo> displayInfo;                                                   //Item title and Image
        public int price;                                                                       // Price of that item
        /**
         * A value of 1 together with a minimum of 0 or 1 makes this item a dropdown rather than a
         * list of checkboxes.
         */
        public int maxItemSelections = 0;
        public int minItemSelections = 0;
        public boolean itemSelected = false;
        public boolean selectionMandatory = false;                                              // Can be optional or mandatory
        public List<CustomizeOrderItem> customizeOrderSubItems;                  // This can be array of other options
        public Map<String, String> extendedAttributes;                                          // Extended Attributes can be seen here

        public CustomizeOrderItem() {
        }

    }

    /**
     * Spinner adapter over the label strings; getItem returns the label that onItemSelected
     * compares, and BaseAdapter's default dropdown view reuses getView.
     */
    private class SpinnerItemArrayAdaptor extends BaseAdapter {
        private Context context;
        private int resource;
        private List<String> spinnerList;

        SpinnerItemArrayAdaptor(Context context, int resource, List<String> list) {
            this.context = context;
            this.resource = resource;
            this.spinnerList = list;
        }

        @Override
        public int getCount() {
            return spinnerList.size();
        }

        @Nullable
        @Override
        public Object getItem(int i) {
            return spinnerList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the listener relies on the position and label, never the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, but text and style are set again on every call, so a
            // reused row never keeps another row's label.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(resource, null);
            }

            TextView spinnerItemTextView = (TextView) convertView.findViewById(R.id.spinner_item);
            spinnerItemTextView.setText(spinnerList.get(position));
            CommonUtils.setTextViewStyle(context, spinnerItemTextView, TextViewUtils.TextViewTypes.LABELS);

            return convertView;
        }
    }
}
