/* Stand-in for the com.android.treeview fork of AndroidTreeView (atv)'s AndroidTreeView: shows a TreeNode tree in a
 * scroll view, each node's view made by its holder; a tap on a node expands or collapses it. */
package com.android.treeview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.treeview.model.TreeNode;

public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    private int containerStyle;
    private boolean selectionModeEnabled;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public View getView() {
        ScrollView view = new ScrollView(context);
        final LinearLayout items = new LinearLayout(context, null, 0, containerStyle);
        items.setOrientation(LinearLayout.VERTICAL);
        view.addView(items);
        root.setViewHolder(new TreeNode.BaseNodeViewHolder(context) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            public ViewGroup getNodeItemsView() {
                return items;
            }
        });
        expandNode(root);
        return view;
    }

    public void setSelectionModeEnabled(boolean enabled) {
        selectionModeEnabled = enabled;
        for (TreeNode node : root.getChildren()) toggleSelectionMode(node, enabled);
    }

    private void toggleSelectionMode(TreeNode node, boolean enabled) {
        if (holder(node).isInitialized()) holder(node).toggleSelectionMode(enabled);
        if (node.isExpanded()) {
            for (TreeNode child : node.getChildren()) toggleSelectionMode(child, enabled);
        }
    }

    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        TreeNode.BaseNodeViewHolder holder = holder(node);
        ViewGroup items = holder.getNodeItemsView();
        items.removeAllViews();
        holder.toggle(true);
        for (TreeNode child : node.getChildren()) {
            addNode(items, child);
            if (child.isExpanded()) expandNode(child);
        }
        items.setVisibility(View.VISIBLE);
        reportToParent(node, true);
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder holder = holder(node);
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
        reportToParent(node, false);
    }

    private void reportToParent(TreeNode node, boolean active) {
        TreeNode parent = node.getParent();
        if (parent != null && parent.isEnableChildSelection()) holder(parent).toggleChildElement(node, active);
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = holder(node);
        View nodeView = holder.getView();
        container.addView(nodeView);
        if (selectionModeEnabled) holder.toggleSelectionMode(true);
        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isExpanded()) collapseNode(node); else expandNode(node);
            }
        });
    }

    private TreeNode.BaseNodeViewHolder holder(TreeNode node) {
        // A node without a holder fails here, while atv's tree view makes one from its default
        // holder class.
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder.getContainerStyle() <= 0) holder.setContainerStyle(containerStyle);
        if (holder.getTreeView() == null) holder.setTreeView(this);
        return holder;
    }
}
