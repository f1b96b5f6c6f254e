/*
 * Builds a selectable tree of order customization options from a list of CustomizeOrderItem groups
 * and shows it either as a popup dialog or inline in the host layout. setDialogMode,
 * setIsEditMode, setCustomizeOrderGroups and setMenuItemName must be called before the fragment is
 * created, because onCreate, onCreateView and the tree builders read them. getTreeRoot and
 * getItemNodes turn the shared item list into TreeNodes and may add placeholder entries to it. On
 * Done, isValidSelections walks that same list against each minItemSelections. If it passes, the
 * selections are converted into AddOrderItem or UpdateOrderItem lists, chosen by isEditMode, and
 * handed to the listener.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.android.treeview.view.AndroidTreeView;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OptionItemSelectedListener for every CustomizeOrderItemHolder it creates, so option
 * taps in any tree node come back to onOptionItemSelected.
 */
public class CustomizeOrderFragment extends DialogFragment implements View.OnClickListener, CustomizeOrderItemHolder.OptionItemSelectedListener {
    public static final String CUSTOMIZE_ORDER_FRAGMENT_TAG = "customize_order_fragment_tag";
    /**
     * Defaults to false, which means inline mode. It is read in onCreate, onActivityCreated,
     * onCreateView and by every holder, so it must be set before the fragment is added.
     */
    private boolean isDialogMode;
    /**
     * The caller's list is used directly, not copied. Tree building overwrites treeViewType on
     * these objects and can replace nested sub-item lists, and validation and conversion later
     * walk the same objects.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = null;
    private CustomizeOrderFragmentListener customizeOrderFragmentListener = null;
    /**
     * Static, so it is shared by all instances. It is reset to an empty string at the start of
     * every isValidSelections call, including the recursive ones.
     */
    private static String errorMessage = null;
    /**
     * Decides which converter produces output; the other one returns an empty list.
     */
    private boolean isEditMode;
    /**
     * Created lazily by showProgressDialog and set back to null by stopProgressDialog, so the next
     * show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;
    private String menuItemName = null;

    /**
     * Returns the text left by the most recent validation: a single message in toast mode, or
     * comma-joined statements otherwise.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because isDialogMode defaults to false, the fragment stays inline unless
        // setDialogMode(true) was called before this point.
        if (!isDialogMode) {
            // Embedded in the parent layout instead of shown as a dialog
            this.setShowsDialog(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() only has a window in dialog mode, so the animation style is applied only
        // then.
        if (isDialogMode) {
            this.getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    /**
     * Returns true for a null or empty list. Roots with a minimum go through validateGroupItem;
     * selected non-leaf entries with sub-items are checked and recursed into. Because every check
     * is written as isValid && ..., the first failure short-circuits all later checks. For
     * example, if group A needs 2 picks but has 1, and group B needs 1 but has 0, only A is
     * reported and B is never examined.
     */
    public static boolean isValidSelections(Activity activity, List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems, boolean isMessageToast) {
        boolean isValid = true;
        errorMessage = "";
        if (customizeOrderItems != null && customizeOrderItems.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
                // A root with a positive minimum is checked whether or not it is itself selected.
                if (customizeOrderItem.treeViewType == CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT && customizeOrderItem.minItemSelections > 0) {
                    isValid = isValid && validateGroupItem(activity, customizeOrderItem, isMessageToast);
                } else if (customizeOrderItem.itemSelected && customizeOrderItem.treeViewType != CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ITEM && customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                    // A lone child is validated as a group in its own right, against its own
                    // minimum and its own selected flag.
                    if (customizeOrderItem.customizeOrderSubItems.size() == 1) {
                        isValid = isValid && validateGroupItem(activity, customizeOrderItem.customizeOrderSubItems.get(0), isMessageToast);
                    } else {
                        if (customizeOrderItem.minItemSelections > 0) {
                            int subItemCount = 0;
                            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderSubItem : customizeOrderItem.customizeOrderSubItems) {
                                if (customizeOrderSubItem.itemSelected) {
                                    subItemCount++;
                                }
                            }

                            // Counts only direct children. For example, min 2 with children
                            // [selected, unselected, unselected] gives 1 < 2, so validation fails.
                            if (subItemCount < customizeOrderItem.minItemSelections) {
                                // Toast mode replaces the message and shows it right away;
                                // statement mode appends to errorMessage with a comma for the
                                // caller to read later.
                                if (isMessageToast) {
                                    // Reads displayInfo.get(0), so every checked entry needs at
                                    // least one DisplayInfo to supply the title.
                                    errorMessage = String.format(activity.getResources().getString(R.string.error_message_min_item_selection_not_reached), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0).getTitle());
                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                } else {

                                    errorMessage = errorMessage + (errorMessage.length() == 0 ? "" : ",") + (String.format(activity.getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0).getTitle()));
                                }
                                Log.v(CustomizeOrderFragment.class.getSimpleName(), errorMessage);
                                isValid = false;
                            } else {
                                // The minimum is met here, so nested groups below this entry are
                                // validated next.
                                isValid = isValid && isValidSelections(activity, customizeOrderItem.customizeOrderSubItems, isMessageToast);
                            }
                        } else {
                            isValid = isValid && isValidSelections(activity, customizeOrderItem.customizeOrderSubItems, isMessageToast);
                        }
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Counts selected direct children and fails when the minimum is positive and either the count
     * is short or the group itself is unselected. With a minimum of 0 it returns true without
     * looking at descendants. It expects a non-null sub-item list, since the count loop runs
     * before any other check.
     */
    private static boolean validateGroupItem(Activity activity, CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem, boolean isMessageToast) {
        boolean isValid;
        int subItemCount = 0;
        for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderSubItem : customizeOrderItem.customizeOrderSubItems) {
            if (customizeOrderSubItem.itemSelected) {
                subItemCount++;
            }
        }
        if (customizeOrderItem.minItemSelections > 0) {
            // For example, min 1 with one selected child still fails when the group's own
            // itemSelected flag is false.
            if (subItemCount < customizeOrderItem.minItemSelections || !customizeOrderItem.itemSelected) {
                if (isMessageToast) {
                    errorMessage = String.format(activity.getResources().getString(R.string.error_message_min_item_selection_not_reached), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0).getTitle());
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    errorMessage = errorMessage + (errorMessage.length() == 0 ? "" : ",") + (String.format(activity.getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0).getTitle()));
                }
                Log.v(CustomizeOrderFragment.class.getSimpleName(), errorMessage);
                isValid = false;
            } else {
                // The group passes, so each of its children is validated recursively.
                isValid = true && isValidSelections(activity, customizeOrderItem.customizeOrderSubItems, isMessageToast);
            }
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Must be set before onCreateView builds the tree; the Done button validates and converts this
     * same list.
     */
    public void setCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups) {
        this.customizeOrderGroups = customizeOrderGroups;
    }

    public void setCustomizeOrderFragmentListener(CustomizeOrderFragmentListener customizeOrderFragmentListener) {
        this.customizeOrderFragmentListener = customizeOrderFragmentListener;
    }

    /**
     * Close notifies the listener and then always dismisses. Done validates with toasts and
     * dismisses only on success, so an invalid selection keeps the dialog open.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.customize_order_dialog_close_button) {
            if (customizeOrderFragmentListener != null) {
                customizeOrderFragmentListener.onCloseButtonClicked();
            }
            this.dismiss();
        } else if (viewId == R.id.customize_order_dialog_done_button) {
            if (isValidSelections(getActivity(), customizeOrderGroups, true)) {
                // The listener is skipped when there are no groups, but the fragment is still
                // dismissed.
                if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
                    if (customizeOrderFragmentListener != null) {
                        // Both converters run, but isEditMode makes one of them return an empty
                        // list, so the listener receives exactly one populated list or none.
                        customizeOrderFragmentListener.onDoneButtonClicked(isEditMode, getAddOrderSubItems(customizeOrderGroups), getUpdateOrderSubItems(customizeOrderGroups));
                    }
                }
                this.dismiss();
            }
        }
    }

    /**
     * Returns an empty list unless in edit mode or when given null. Each selected entry that has
     * both itemId and groupId becomes one UpdateOrderItem with quantity 1, and its selected
     * descendants become its options. A selected entry missing either id is flattened: its
     * descendants are lifted to the current level. The no-customization placeholder has an itemId
     * but no groupId and no sub-items, so it contributes nothing.
     */
    public List<UpdateOrderItem> getUpdateOrderSubItems(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems) {
        List<UpdateOrderItem> updateOrderItems = new ArrayList<>();
        if (isEditMode && customizeOrderItems != null && customizeOrderItems.size() > 0) {
            UpdateOrderItem updateOrderItem;
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
                if (customizeOrderItem.itemSelected) {
                    if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
                        updateOrderItem = new UpdateOrderItem();
                        updateOrderItem.setItemId(customizeOrderItem.itemId);
                        updateOrderItem.setGroupId(customizeOrderItem.groupId);
                        updateOrderItem.setQuantity(1);
                        List<UpdateOrderItem> updateOrderOptions = getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems);
                        updateOrderItem.setOptions(updateOrderOptions);
                        updateOrderItems.add(updateOrderItem);
                    } else {
                        updateOrderItems.addAll(getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems));
                    }
                }
            }
        }

        return updateOrderItems;
    }

    /**
     * Mirror of getUpdateOrderSubItems that runs only outside edit mode. For example, a selected
     * group with no groupId whose children X and Y are selected and carry both ids yields [X, Y]
     * at this level, each with quantity 1.
     */
    public List<AddOrderItem> getAddOrderSubItems(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems) {
        List<AddOrderItem> addOrderItems = new ArrayList<>();
        if (!isEditMode && customizeOrderItems != null && customizeOrderItems.size() > 0) {
            AddOrderItem addOrderItem;
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
                if (customizeOrderItem.itemSelected) {
                    if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
                        addOrderItem = new AddOrderItem();
                        addOrderItem.setItemId(customizeOrderItem.itemId);
                        addOrderItem.setGroupId(customizeOrderItem.groupId);
                        addOrderItem.setQuantity(1);
                        List<AddOrderItem> addOrderOptions = getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems);
                        addOrderItem.setOptions(addOrderOptions);
                        addOrderItems.add(addOrderItem);
                    } else {
                        addOrderItems.addAll(getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems));
                    }
                }
            }
        }

        return addOrderItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (isDialogMode) {
            view = inflater.inflate(R.layout.customize_order_dialog, container);
            TextView title = (TextView) view.findViewById(R.id.customize_order_dialog_text_view);
            CommonUtils.setTextViewStyle(getActivity(), title, TextViewUtils.TextViewTypes.TITLE);
            // When the brand flag is on, the title becomes the customize text plus the menu item
            // name in upper case. A null name leaves only the trailing space.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMenuItemNameShowInCustomizeDialog()) {
                String title_text = getActivity().getString(R.string.order_customize_text) + " " + (menuItemName != null ? menuItemName : "");
                title.setText(title_text.toUpperCase());
            }

            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();

            // Requested here, before the inflated view becomes the dialog's content, because a
            // window feature cannot be requested after content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            // The minimum size is 80% of the visible frame; for example, a 1080×1920 frame gives
            // at least 864×1536.
            view.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
            view.setMinimumHeight((int) (displayRectangle.height() * 0.8f));
            ScrollView containerScrollView = (ScrollView) view.findViewById(R.id.customize_order_container);

            // The tree is the single child of the ScrollView, so long option lists scroll inside
            // the dialog.
            containerScrollView.addView(getAndroidTreeView());

            Button doneButton = (Button) view.findViewById(R.id.customize_order_dialog_done_button);
            CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
            ImageButton closeButton = (ImageButton) view.findViewById(R.id.customize_order_dialog_close_button);
            doneButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        } else {
            // Inline mode returns the tree view itself, with only a left margin applied.
            view = getAndroidTreeView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) getResources().getDimension(R.dimen.order_item_select_size_margin), 0, 0, 0);
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Builds a new tree from customizeOrderGroups on every call, with selection mode on so the
     * holders can track checked nodes.
     */
    private View getAndroidTreeView() {
        TreeNode rootTreeNode = getTreeRoot();
        AndroidTreeView androidTreeView = new AndroidTreeView(getActivity(), rootTreeNode);
        androidTreeView.setDefaultContainerStyle(R.style.CustomTreeNodeStyle);
        androidTreeView.setSelectionModeEnabled(true);
        if (!isDialogMode) {
        }
        return androidTreeView.getView();
    }

    /**
     * Each top-level group becomes a ROOT node. Single-choice groups (min 0 or 1, max 1) get one
     * synthetic GROUP child that copies the group's fields and carries its options, so the whole
     * choice is shown in one node. All other groups allow child selection and get one node per
     * option from getItemNodes.
     */
    private TreeNode getTreeRoot() {
        TreeNode root = TreeNode.root();
        List<TreeNode> treeNodes = new ArrayList<>();
        if (customizeOrderGroups != null && !customizeOrderGroups.isEmpty()) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup : customizeOrderGroups) {
                customizeOrderGroup.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
                // Each holder receives the group's maxItemSelections, this fragment as the
                // callback, and the display mode.
                TreeNode groupNode = new TreeNode(customizeOrderGroup).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode));
                if ((customizeOrderGroup.minItemSelections == 0 || customizeOrderGroup.minItemSelections == 1) && customizeOrderGroup.maxItemSelections == 1) {
                    CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    customizeOrderItem.itemType = customizeOrderGroup.itemType;
                    customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_GROUP;
                    customizeOrderItem.displayInfo = customizeOrderGroup.displayInfo;
                    customizeOrderItem.groupId = customizeOrderGroup.groupId;
                    customizeOrderItem.itemId = customizeOrderGroup.itemId;
                    customizeOrderItem.price = customizeOrderGroup.price;
                    customizeOrderItem.maxItemSelections = customizeOrderGroup.maxItemSelections;
                    customizeOrderItem.minItemSelections = customizeOrderGroup.minItemSelections;
                    customizeOrderItem.itemSelected = customizeOrderGroup.itemSelected;
                    // An optional single choice gets a "no customization" entry placed first. For
                    // example, options [A, B] become [no, A, B]. Its itemId is the same localized
                    // string as its title, and getItemNodes uses that to recognise it.
                    if (customizeOrderGroup.minItemSelections == 0) {
                        CustomizeOrderItemHolder.CustomizeOrderItem noCustomizationItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                        List<DisplayInfo> displayInfoList = new ArrayList<>();
                        DisplayInfo displayInfo = new DisplayInfo();
                        displayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                        displayInfoList.add(displayInfo);
                        noCustomizationItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                        noCustomizationItem.displayInfo = displayInfoList;
                        List<CustomizeOrderItemHolder.CustomizeOrderItem> updatedSubItemList = new ArrayList<>();
                        // The options are copied into a new list, so the group's own sub-item
                        // list, which validation and conversion walk, never contains this
                        // placeholder.
                        for (int i = 0; i < customizeOrderGroup.customizeOrderSubItems.size(); i++) {
                            updatedSubItemList.add(customizeOrderGroup.customizeOrderSubItems.get(i));
                        }
                        updatedSubItemList.add(0, noCustomizationItem);
                        customizeOrderItem.customizeOrderSubItems = updatedSubItemList;
                    } else {
                        customizeOrderItem.customizeOrderSubItems = customizeOrderGroup.customizeOrderSubItems;
                    }
                    customizeOrderItem.extendedAttributes = customizeOrderGroup.extendedAttributes;
                    customizeOrderItem.extendedAttributes = customizeOrderGroup.extendedAttributes;
                    TreeNode treeNode = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode));
                    groupNode.addChildren(treeNode);
                } else {
                    // Groups that allow several picks, or require more than one, enable child
                    // selection so each option node can be toggled.
                    groupNode.setEnableChildSelection(true);
                    List<TreeNode> itemNodes = getItemNodes(customizeOrderGroup);
                    groupNode.addChildren(itemNodes);
                }
                treeNodes.add(groupNode);
            }
        }
        root.addChildren(treeNodes);
        return root;
    }

    /**
     * Creates one node per option. Options that have sub-options become GROUP nodes; the rest
     * become ITEM leaves. Every holder here is limited by the enclosing group's maxItemSelections,
     * not the option's own.
     */
    private List<TreeNode> getItemNodes(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup) {
        List<TreeNode> itemNodes = new ArrayList<>();
        TreeNode itemNode;
        for (CustomizeOrderItemHolder.CustomizeOrderItem regularOrderItem : customizeOrderGroup.customizeOrderSubItems) {
            if (regularOrderItem.customizeOrderSubItems != null && regularOrderItem.customizeOrderSubItems.size() > 0) {
                regularOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_GROUP;
                itemNode = new TreeNode(regularOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode));
                // Single-choice groups only get child nodes when they wrap exactly one nested group.
                if ((regularOrderItem.minItemSelections == 0 || regularOrderItem.minItemSelections == 1) && regularOrderItem.maxItemSelections == 1) {
                    // The nested group is expanded recursively, and the wrapper node starts
                    // selected so its single child group is active.
                    if(regularOrderItem.customizeOrderSubItems.size() == 1 && regularOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        List<TreeNode> subItemNodes = getItemNodes(regularOrderItem);
                        itemNode.setEnableChildSelection(true);
                        itemNode.setSelected(true);
                        itemNode.addChildren(subItemNodes);
                    } else {
                        // For optional single choices, the placeholder is added to the item's own
                        // list, unlike in getTreeRoot, so it becomes part of the shared data. The
                        // first-entry check stops a rebuilt tree from adding it twice.
                        if (regularOrderItem.minItemSelections == 0 && regularOrderItem.customizeOrderSubItems != null && regularOrderItem.customizeOrderSubItems.size() > 0 && regularOrderItem.customizeOrderSubItems.get(0).itemId != null && !regularOrderItem.customizeOrderSubItems.get(0).itemId.equals(getActivity().getString(R.string.order_customize_text_no))) {
                            CustomizeOrderItemHolder.CustomizeOrderItem noCustomizationItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                            List<DisplayInfo> displayInfoList = new ArrayList<>();
                            DisplayInfo displayInfo = new DisplayInfo();
                            displayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                            displayInfoList.add(displayInfo);
                            noCustomizationItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                            noCustomizationItem.displayInfo = displayInfoList;
                            List<CustomizeOrderItemHolder.CustomizeOrderItem> updatedSubItemList = new ArrayList<>();
                            updatedSubItemList.addAll(regularOrderItem.customizeOrderSubItems);
                            updatedSubItemList.add(0, noCustomizationItem);
                            regularOrderItem.customizeOrderSubItems = updatedSubItemList;
                        }
                    }

                } else {
                    // Nested groups that allow several picks, or require more, get a child node
                    // per option, built recursively.
                    List<TreeNode> subItemNodes = getItemNodes(regularOrderItem);
                    itemNode.setEnableChildSelection(true);
                    itemNode.addChildren(subItemNodes);
                }
            } else {
                // Options without sub-options are leaves, and validation skips them.
                regularOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ITEM;
                itemNode = new TreeNode(regularOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode));
            }
            itemNodes.add(itemNode);
        }
        return itemNodes;
    }

    /**
     * Must be set before Done is pressed; it picks add versus update output.
     */
    public void setIsEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * Must be set before the fragment is created, since onCreate and onCreateView branch on it.
     */
    public void setDialogMode(boolean dialogMode) {
        this.isDialogMode = dialogMode;
    }

    /**
     * Schedules stopProgressDialog 500 ms later on the calling thread's looper. In inline mode it
     * also calls the host activity, which must be an OrderItemDetailActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onOptionItemSelected() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
            }
        }, 500);

        if (!isDialogMode) {
            ((OrderItemDetailActivity) getActivity()).optionItemSelected();
        }
    }

    /**
     * Reuses the existing dialog if there is one, and calls show only when it is not already
     * showing, so repeated calls display a single dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void stopProgressDialog() {
        // Nothing happens once the activity is gone or finishing, so dismiss is never called on a
        // dead window. Clearing the field forces the next show to build a new dialog.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Read only in dialog mode, and only when the brand flag shows item names in the title.
     */
    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }

    /**
     * Implemented by the host to receive the outcome: onDoneButtonClicked only after validation
     * passes, and onCloseButtonClicked just before the fragment is dismissed.
     */
    public interface CustomizeOrderFragmentListener {
        void onDoneButtonClicked(boolean isEditMode, List<AddOrderItem> addOrderItems, List<UpdateOrderItem> updateOrderItems);

        void onCloseButtonClicked();
    }
}
