/*
 * Shows the product catalog as a full-screen dialog that lists the groups of one catalog. Creating
 * the dialog binds a catalog service and a group service; once the catalog service connects it
 * fetches catalogs, the catalog listener picks the catalog with the lowest display rank, and the
 * listener then asks the group service for each of that catalog's groups. The group listener
 * collects the groups into a map and builds the adapter once every group of the chosen catalog is
 * present. Pull-to-refresh clears the catalog and map and runs the same path again.
 */
package com.ce.android.base.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ProductCatalogAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog fragment that owns the two service bindings and reacts to swipe-to-refresh gestures.
 */
public class ProductCatalogFragment extends DialogFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ProductCatalogFragment.class
            .getSimpleName();
    private ViewHolder mViews;
    private GroupRetrievalService groupRetrievalService = null;
    private CatalogRetrievalService catalogRetrievalService = null;
    private ProductCatalogAdaptor mAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The catalog chosen by the last catalog response; null until one is chosen and again after a
     * refresh starts.
     */
    private CatalogResponse catalog = null;
    /**
     * Groups received so far, keyed by group id; the group listener compares these keys with the
     * chosen catalog's groups to decide when loading is done.
     */
    private Map<String, GroupResponse> groups = new HashMap<String, GroupResponse>(
            0);

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Sets the enter and exit animation style once the dialog's window exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.background_color)));
        // The content view must be set before the findViewById lookups below, which search this
        // layout.
        dialog.setContentView(R.layout.fragment_product_catalog);
        dialog.show();
        TextView catalogTitle = (TextView) dialog
                .findViewById(R.id.product_catalog_dialog_title_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                catalogTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        ImageButton dialogButtonClose = (ImageButton) dialog
                .findViewById(R.id.product_catalog_dialog_close_button);
        dialogButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        swipeLayout = (SwipeRefreshLayout) dialog
                .findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Passes the RecyclerView itself; the holder's own lookup still finds it because
        // View.findViewById also matches the view's own id.
        mViews = new ViewHolder(dialog.findViewById(R.id.recycler_view));
        mViews.initViews(new LayoutManager(getActivity()));
        // Both bindings are started here; the actual catalog load begins in the catalog
        // connection's onServiceConnected, not in this method.
        getActivity().bindService(new Intent(getActivity(), CatalogRetrievalService.class),
                catalogRetrievalServiceConnection, 1);
        getActivity().bindService(new Intent(getActivity(), GroupRetrievalService.class),
                groupRetrievalServiceConnection, 1);
        return dialog;
    }

    @Override
    public void onResume() {
        // Widens the dialog window to fill the screen in both directions each time the fragment
        // resumes.
        ViewGroup.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        getDialog().getWindow().setAttributes(
                (WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // If the catalog service has not connected yet, the spinner is stopped and nothing else is
        // reset.
        try {
            if (catalogRetrievalService == null) {
                swipeLayout.setRefreshing(false);
                return;
            }
            // Clearing the catalog and group map makes the group listener wait for the new set of
            // groups instead of counting groups left over from the previous load.
            catalog = null;
            groups = new HashMap<String, GroupResponse>();
            mViews.mRecyclerView.setVisibility(View.INVISIBLE);
            catalogRetrievalService.getCatalog();
            swipeLayout.setRefreshing(true);

        } catch (IncentivioException e) {
            // On a failed request the list is shown again, so the previous adapter stays visible.
            e.printStackTrace();
            mViews.mRecyclerView.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
        }
    }

    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to LocalBinder to reach the service instance in the same process.
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) iBinder).getService();
            catalogRetrievalService
                    .setCatalogRetrievalListener(catalogRetrievalListener);
            // Starts the spinner and the first catalog load as soon as the service is available,
            // so the user does not have to pull to refresh.
            swipeLayout.setRefreshing(true);
            try {
                catalogRetrievalService.getCatalog();
                Log.d(TAG, "getCatalog call triggered");
            } catch (IncentivioException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            catalogRetrievalService = null;
        }
    };
    /**
     * Only stores the group service and attaches the listener; group requests are sent later from
     * the catalog listener.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) iBinder).getService();
            groupRetrievalService
                    .setGroupRetrievalListener(groupRetrievalListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            groupRetrievalService = null;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilds the view holder from the fragment's view and gives its RecyclerView a new
        // LayoutManager.
        mViews = new ViewHolder(view);
        mViews.initViews(new LayoutManager(getActivity()));
    }

    @Override
    public void onDestroy() {
        // Each unbind is wrapped on its own, so a failure to unbind one service does not prevent
        // unbinding the other.
        try {
            getActivity().unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            getActivity().unbindService(groupRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {
        @Override
        public void onSuccess(CatalogResponse[] catalogResponse) {
            int minimumRank = Integer.MAX_VALUE;
            List<CatalogResponse> filteredCatalogs = new ArrayList<CatalogResponse>(0);
            for(CatalogResponse aCatalogResponse:catalogResponse) {
                if(aCatalogResponse.getDisplayRank()<minimumRank) {
                    minimumRank = aCatalogResponse.getDisplayRank();
                    filteredCatalogs = new ArrayList<CatalogResponse>();
                    filteredCatalogs.add(aCatalogResponse);
                } else if(aCatalogResponse.getDisplayRank() == minimumRank) {
                    filteredCatalogs.add(aCatalogResponse);
                }
            }
            // Exactly one lowest-ranked catalog is required; zero or a tie falls to the
            // not-available alert below.
            if(filteredCatalogs.size() == 1) {
                catalog = filteredCatalogs.get(0);
                if (catalog != null && catalog.getGroups() != null && catalog.getGroups().size() > 0) {
                    // Sends one details request per group; the group listener completes the load
                    // when all of them have answered.
                    for (GroupResponse group : catalog.getGroups()) {
                        try {
                            groupRetrievalService.getGroupDetails(group.getGroupId());
                            Log.d(TAG, "getGroupDetails call triggered for [" + group.getGroupId() + "]");
                        } catch (IncentivioException e) {
                            e.printStackTrace();
                            // A failed request for one group stops the spinner, but the loop still
                            // requests the remaining groups.
                            swipeLayout.setRefreshing(false);
                        }
                    }
                } else {
                    // A catalog with no groups cannot be shown, so the user is told it is
                    // unavailable.
                    swipeLayout.setRefreshing(false);
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.product_catalog_not_available_message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Pressing Ok closes both the alert and the catalog dialog.
                            dismiss();
                        }
                    }).create().show();
                }
            } else {
                swipeLayout.setRefreshing(false);
                new AlertDialog.Builder(getActivity()).setMessage(R.string.product_catalog_not_available_message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dismiss();
                    }
                }).create().show();
            }
        }

        @Override
        public void onError(IncentivioException e) {
            Log.d(TAG, "Error occurred while retrieving Catalog. "+e.getErrorMessage());
            swipeLayout.setRefreshing(false);
        }
    };

    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        @Override
        public void onSuccess(GroupResponse group) {
            // Called once for each group request; each call checks whether the load is complete.
            Log.d(TAG, "Group [" + (group != null ? group.getGroupId() : null) + "] retrieved successfully");
            // Keeps the first response stored for a given group id and ignores later duplicates.
            if (group != null && !groups.containsKey(group.getGroupId())) {
                groups.put(group.getGroupId(), group);
            }
            if (catalog != null) {
                // Wait until every group of the catalog has been retrieved
                for (GroupResponse groupItem : catalog.getGroups()) {
                    // Returns early while any group id of the chosen catalog is still missing from
                    // the map.
                    if (!groups.containsKey(groupItem.getGroupId())) {
                        return;
                    }
                }
                // The adapter is built only once all groups are present, from the chosen catalog
                // and the full map.
                mAdapter = new ProductCatalogAdaptor(getActivity(), catalog, groups);
                mAdapter.setMarginsFixed(true);
                mViews.mRecyclerView.setVisibility(View.VISIBLE);
                mViews.setAdapter(mAdapter);
                swipeLayout.setRefreshing(false);

            } else {
                // A group arriving with no catalog chosen only stops the spinner.
                swipeLayout.setRefreshing(false);
            }
        }

        @Override
        public void onError(IncentivioException e) {
            Log.d(TAG, "Error occurred while retrieving group. " + e.getErrorMessage());
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * Wraps the RecyclerView that the catalog list is drawn in.
     */
    private static class ViewHolder {
        private RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            // Works whether the given view is the RecyclerView or one of its ancestors.
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

    }
}
