/* Stand-in for the com.android.treeview fork of AndroidTreeView (atv)'s TreeNode: a node of the tree with its value,
 * children and view holder, plus the fork's child selection (setEnableChildSelection, deleteChildren and the holder's
 * toggleChildElement). */
package com.android.treeview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TreeNode {

    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private final Object value;
    private BaseNodeViewHolder viewHolder;
    private boolean selected;
    private boolean selectable = true;
    private boolean expanded;
    private boolean enableChildSelection;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.setSelectable(false);
        return root;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        return addChildren(Arrays.asList(nodes));
    }

    /**
     * Each added node gets this node as its parent but no id, whereas atv's addChild also gives
     * every added child a new id.
     */
    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            node.parent = this;
            children.add(node);
        }
        return this;
    }

    public void deleteChildren(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (children.remove(node)) node.parent = null;
        }
    }

    public List<TreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public TreeNode getParent() {
        return parent;
    }

    /** The root is level 0, its children level 1. */
    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) level++;
        return level;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** When enabled, expanding or collapsing a child is reported to this node's holder (toggleChildElement). */
    public void setEnableChildSelection(boolean enableChildSelection) {
        this.enableChildSelection = enableChildSelection;
    }

    public boolean isEnableChildSelection() {
        return enableChildSelection;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) viewHolder.mNode = this;
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public static abstract class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        protected int containerStyle;
        protected Context context;
        private View view;
        private LinearLayout nodeItems;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /** The node's own view above the container of its children's views. */
        public View getView() {
            if (view == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(createNodeView(mNode, (E) mNode.getValue()));
                nodeItems = new LinearLayout(context, null, 0, containerStyle);
                nodeItems.setOrientation(LinearLayout.VERTICAL);
                nodeItems.setVisibility(View.GONE);
                wrapper.addView(nodeItems);
                view = wrapper;
            }
            return view;
        }

        public ViewGroup getNodeItemsView() {
            getView();
            return nodeItems;
        }

        public boolean isInitialized() {
            return view != null;
        }

        public void setTreeView(AndroidTreeView treeView) {
            tView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public void toggle(boolean active) {
        }

        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        /** Called when a child of a child-selection node is expanded (active) or collapsed: marks it selected or not. */
        public void toggleChildElement(TreeNode child, boolean active) {
            child.setSelected(active);
        }
    }
}
