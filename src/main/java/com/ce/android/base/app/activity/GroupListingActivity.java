/*
 * Shows a store's menu as a grid, first as catalogs and then as the groups of a chosen catalog,
 * and opens the items screen for a group. When no catalog comes in the intent, the screen binds
 * CatalogRetrievalService, asks it for the store's catalogs, and builds the grid in
 * catalogGroupUICreator when the listener reports success. The fields showGroups,
 * isOnlyOneCatalog, menuGridMode and groupGridAdaptor are shared by the click listeners, the back
 * handling and onResume. Together they decide whether the grid is shown, whether the screen jumps
 * straight to the only group, and whether the screen closes on return.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupGridAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class GroupListingActivity extends Activity {

    /**
     * Log tag shared by all the Log.v calls in this class.
     */
    private static final String TAG = GroupListingActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView groupGridView;
    private GroupGridAdaptor groupGridAdaptor;
    /**
     * Read from the intent in onCreate and passed on to GroupItemsActivity and ViewOrderCart; it
     * also decides whether the checkout bar is shown.
     */
    private boolean isStoreHasOrderCapability;
    /**
     * Stays null until onServiceConnected runs, and goes back to null on disconnect;
     * getCatalogResponse binds the service while this is null.
     */
    private CatalogRetrievalService catalogRetrievalService = null;
    /**
     * Decides whether setGroupGridView attaches its adaptor to the grid. onResume also reads it:
     * when it is false and there is only one catalog, the screen closes on return.
     */
    private boolean showGroups = true;
    private LinearLayout groupListHeaderLinearLayout;
    private TextView groupListTitleTextView;
    private ExpandableTextView groupListDescriptionExpandableTextView;
    private Store selectedStore;
    private CustomCheckoutLayout customCheckoutLayout;
    /**
     * Tip amount taken from the "gratuity_key" extra (0 when absent), passed on to ViewOrderCart
     * unchanged.
     */
    private int tipValue;

    private AdapterView.OnItemClickListener onGroupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Getting the group response from the adapter
            GroupResponse groupResponse = (GroupResponse) groupGridAdaptor.getItem(position);

            // Create an intent for starting the GroupItemsActivity and put the
            // respective extras in the bundle.
            Intent groupItemsIntent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
            Bundle bundle = new Bundle();
            // The same three extras are put on every GroupItemsActivity launch in this class:
            // order capability, group id and store.
            bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
            bundle.putString("intent_extra_store_group_id", groupResponse.getGroupId());
            bundle.putParcelable("location.store", selectedStore);
            groupItemsIntent.putExtras(bundle);
            GroupListingActivity.this.startActivity(groupItemsIntent);
        }
    };
    /**
     * True when opened with "intent_extra_store_is_reorder"; initUI then opens the cart at once,
     * and the single-group shortcuts never launch GroupItemsActivity.
     */
    private boolean isReorder = false;
    /**
     * Set by catalogGroupUICreator. With showGroups it tells onResume and backToHome that there is
     * nothing to return to on this screen.
     */
    private boolean isOnlyOneCatalog = false;
    private CatalogResponse selectedCatalogResponse = null;
    /**
     * The catalogs from the last successful response, after any rank-0 filtering. backToHome
     * reuses them to rebuild the grid without a new request.
     */
    private CatalogResponse[] catalogResponseList = null;
    /**
     * MODE_GROUPS when the intent supplies a catalog (directly or by cached id), otherwise
     * MODE_CATALOGS; it stays fixed after onCreate.
     */
    private GroupGridAdaptor.MenuGridMode menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_CATALOGS;
    private AdapterView.OnItemClickListener onCatalogItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Getting the catalog response from the adapter
            CatalogResponse catalogResponse = (CatalogResponse) groupGridAdaptor.getItem(position);

            // The catalog id is recorded in OrderManager and the application before the group
            // count is checked, so it is set even when the error dialog follows.
            OrderManager.getOrderManagerInstance().setCatalogId(catalogResponse.getCatalogId());
            IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(catalogResponse.getCatalogId());

            List<GroupResponse> groupResponseList = catalogResponse.getGroups();

            if (groupResponseList != null) {

                // Zero groups shows an error, more than one fills the header and shows the group
                // grid, and exactly one goes straight to that group's items.
                if (groupResponseList.size() == 0) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.product_catalog_not_available_message));
                } else if (groupResponseList.size() > 1) {
                    // Only the first DisplayInfo entry is used for the header title and
                    // description.
                    DisplayInfo displayInfo = catalogResponse.getDisplayInfo() != null && catalogResponse.getDisplayInfo().size() > 0
                            ? (DisplayInfo) catalogResponse.getDisplayInfo().get(0) : null;
                    if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().isEmpty()) {
                        String title = displayInfo.getTitle();
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()) {
                            title = displayInfo.getTitle().toUpperCase();
                        }

                        groupListTitleTextView.setText(title);
                        groupListTitleTextView.setVisibility(View.VISIBLE);
                        groupListHeaderLinearLayout.setVisibility(View.VISIBLE);

                    } else {
                        groupListTitleTextView.setVisibility(View.GONE);
                        groupListHeaderLinearLayout.setVisibility(View.GONE);
                    }

                    if(displayInfo!=null && displayInfo.getLongDescription()!=null && !displayInfo.getLongDescription().equals("")) {
                        groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
                        groupListDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
                    }else{
                        groupListDescriptionExpandableTextView.setVisibility(View.GONE);
                    }

                    showGroups = true;
                    // more than one groups so showing the groups
                    setGroupGridView(groupResponseList);
                } else {
                    // isOnlyOneCatalog keeps its false value from the multi-catalog path, so this
                    // false value does not make onResume close the screen.
                    showGroups = false;
                    if (!isReorder) {
                        // only one group so launching the GroupItemsActivity
                        // Create an intent for starting the GroupItemsActivity and put the
                        // respective extras in the bundle.
                        Intent groupItemsIntent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        bundle.putString("intent_extra_store_group_id", groupResponseList.get(0).getGroupId());
                        bundle.putParcelable("location.store", selectedStore);
                        groupItemsIntent.putExtras(bundle);
                        GroupListingActivity.this.startActivity(groupItemsIntent);
                    }
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.product_catalog_not_available_message));
            }
        }
    };
    /**
     * Only dialogs raised with this listener reach it, namely GENERIC_ERROR and NO_INTERNET. RETRY
     * sends the catalog request again, and CUSTOM_ERROR clicks are ignored.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent clickedButton, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (clickedButton) {

                    case DISMISS: {
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    }
                    case RETRY: {
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        getCatalogResponse();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };
    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

        // The parameter has the same name as the field, so the field is written through
        // GroupListingActivity.this.
        @Override
        public void onSuccess(CatalogResponse[] catalogResponseList) {

            // Under this brand setting, catalogs with display rank 0 are left out. For example,
            // ranks [0, 2, 3] keep only the catalogs ranked 2 and 3.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHideBeersCatalogInOrderingFlow()) {
                // Hiding the catalogs with a display rank of 0
                List<CatalogResponse> filteredCatalogsList = new ArrayList<CatalogResponse>(0);
                for (CatalogResponse aCatalogResponseList : catalogResponseList) {
                    if (aCatalogResponseList.getDisplayRank() != 0) {
                        filteredCatalogsList.add(aCatalogResponseList);
                    }
                }
                CatalogResponse[] filteredCatalogResponse = new CatalogResponse[filteredCatalogsList.size()];
                for (int i = 0; i < filteredCatalogsList.size(); i++) {
                    filteredCatalogResponse[i] = filteredCatalogsList.get(i);
                }
                GroupListingActivity.this.catalogResponseList = filteredCatalogResponse;
            } else{
                GroupListingActivity.this.catalogResponseList = catalogResponseList;
            }

            groupListHeaderLinearLayout.setVisibility(View.VISIBLE);

            // The header title and description are filled only when exactly one catalog remains
            // after filtering and it has a first DisplayInfo.
            if (GroupListingActivity.this.catalogResponseList != null && GroupListingActivity.this.catalogResponseList.length == 1
                    && GroupListingActivity.this.catalogResponseList[0].getDisplayInfo() != null
                    && GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().size() > 0
                    && GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().get(0) != null) {
                DisplayInfo displayInfo = (DisplayInfo) GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().get(0);
                if (displayInfo != null) {

                    if (displayInfo.getTitle() != null && !displayInfo.getTitle().isEmpty()) {
                        String title = displayInfo.getTitle();
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()) {
                            title = displayInfo.getTitle().toUpperCase();
                        }
                        groupListTitleTextView.setText(title);

                    }

                    // This reads the unfiltered parameter. For example, with ranks [0, 2] and
                    // filtering on, one catalog remains, yet the header is hidden because two were
                    // received.
                    if (catalogResponseList.length > 1) {
                        groupListHeaderLinearLayout.setVisibility(View.GONE);
                    }

                    if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                        groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
                        groupListDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
                    } else {
                        groupListDescriptionExpandableTextView.setVisibility(View.GONE);
                    }

                }
            }

            // The spinner stops before the UI is rebuilt, because catalogGroupUICreator may leave
            // this screen for GroupItemsActivity.
            swipeRefreshLayout.setRefreshing(false);
            catalogGroupUICreator();

        }

        @Override
        public void onError(IncentivioException incentivioException) {
            swipeRefreshLayout.setRefreshing(false);
            Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
            // Passing customAlertDialogListener lets the dialog's RETRY button run
            // getCatalogResponse again.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };
    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder, so this works only for a service bound in the
            // same process.
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) service).getService();
            if (catalogRetrievalService != null) {
                /*
                 * Once we get the service we call getCatalogResponse method for
                 * getting the catalog response from the server
                 */
                getCatalogResponse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            catalogRetrievalService = null;
        }
    };
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            // A swipe sends the same request again; onSuccess or onError turns the spinner off.
            getCatalogResponse();
        }
    };

    /**
     * Builds the grid from catalogResponseList. With one catalog it shows its groups, or opens its
     * only group. With several it shows the catalogs, or, when opened on a catalog, refreshes that
     * catalog's groups from the response. With none it shows an error.
     */
    private void catalogGroupUICreator() {
        if (catalogResponseList != null && catalogResponseList.length > 0) {
            // store has at least one catalog response
            processCatalogResponse(catalogResponseList);

            if (catalogResponseList.length == 1 && catalogResponseList[0] != null) {
                // store has a single catalog response
                OrderManager.getOrderManagerInstance().setCatalogId(catalogResponseList[0].getCatalogId());
                isOnlyOneCatalog = true;
                List<GroupResponse> groupResponseList = catalogResponseList[0].getGroups();

                // showGroups is set true here so that onResume does not close the screen after the
                // error.
                if (groupResponseList == null || groupResponseList.isEmpty()) {
                    showGroups = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getResources().getString(R.string.product_catalog_not_available_message));
                } else if (groupResponseList.size() > 1) {
                    // store has multiple groups
                    showGroups = true;
                    setGroupGridView(groupResponseList);
                } else {
                    // store has a single group so directly navigating to the
                    // group screen
                    showGroups = false;
                    if (!isReorder) {

                        // With one catalog, processCatalogResponse built this adaptor from that
                        // catalog's single group. The adaptor was not attached to the grid because
                        // showGroups was false, but getItem(0) still returns that group.
                        GroupResponse groupResponse = (GroupResponse) groupGridAdaptor.getItem(0);
                        Intent groupItemsIntent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                        if (groupResponse != null) {
                            bundle.putString("intent_extra_store_group_id", groupResponse.getGroupId());
                        }
                        bundle.putParcelable("location.store", selectedStore);
                        groupItemsIntent.putExtras(bundle);

                        IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(catalogResponseList[0].getCatalogId());

                        GroupListingActivity.this.startActivity(groupItemsIntent);
                    }
                }
            } else if (catalogResponseList.length > 1) {
                // store has more than one catalog response
                isOnlyOneCatalog = false;
                // In catalog mode the grid lists every catalog. Otherwise the catalog given in the
                // intent is matched by id so that its groups come from this fresh response.
                if (menuGridMode == GroupGridAdaptor.MenuGridMode.MODE_CATALOGS) {
                    setCatalogGridView(catalogResponseList);
                } else {
                    for (CatalogResponse aCatalogResponseList : catalogResponseList) {
                        // Matching uses catalogId, so a catalog missing from the new response
                        // leaves the grid as it was.
                        if (aCatalogResponseList.getCatalogId().equals(selectedCatalogResponse.getCatalogId())) {
                            selectedCatalogResponse = aCatalogResponseList;
                            OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
                            List<GroupResponse> groupResponseList = selectedCatalogResponse.getGroups();

                            if (groupResponseList.size() > 1) {
                                showGroups = true;
                                setGroupGridView(groupResponseList);

                            } else {
                                // showGroups is set true only long enough for setGroupGridView to
                                // attach the one-group grid. It is then set false again.
                                showGroups = true;
                                setGroupGridView(groupResponseList);
                                showGroups = false;
                                if (!isReorder) {
                                    // only one group so launching the GroupItemsActivity
                                    GroupResponse groupResponse = (GroupResponse) groupGridAdaptor.getItem(0);
                                    Intent groupItemsIntent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                                    bundle.putString("intent_extra_store_group_id", groupResponse.getGroupId());
                                    bundle.putParcelable("location.store", selectedStore);
                                    groupItemsIntent.putExtras(bundle);

                                    IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(selectedCatalogResponse.getCatalogId());

                                    GroupListingActivity.this.startActivity(groupItemsIntent);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.v(TAG, "Received empty response.");
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.product_catalog_not_available_message));
        }
    }

    /**
     * Picks the catalog with the lowest display rank, keeping the first one on ties because the
     * comparison is strict. For example, ranks [3, 1, 1] pick the second catalog. It then builds a
     * group adaptor from that catalog, which is attached only if it has more than one group.
     */
    private void processCatalogResponse(CatalogResponse[] catalogResponses) {

        int tempDisplayRank = 0;
        CatalogResponse tempCatalogResponse;
        if (catalogResponses.length > 0) {
            tempDisplayRank = catalogResponses[0].getDisplayRank();
            tempCatalogResponse = catalogResponses[0];
        } else {
            return;
        }

        for (CatalogResponse aCatalogResponses : catalogResponses) {
            if (aCatalogResponses.getDisplayRank() < tempDisplayRank) {
                tempDisplayRank = aCatalogResponses.getDisplayRank();
                tempCatalogResponse = aCatalogResponses;
            }
        }
        List<GroupResponse> groupResponses = tempCatalogResponse.getGroups();
        // A catalog without a group list leaves showGroups and the adaptor as they were.
        if (groupResponses == null) {
            return;
        }
        if (groupResponses.size() > 1) {
            showGroups = true;
        } else {
            showGroups = false;

        }

        setGroupGridView(groupResponses);


    }

    /**
     * Sends one catalog request. It needs a network connection and a bound service. If the service
     * is not bound yet, it binds instead, and onServiceConnected calls this method again.
     */
    private void getCatalogResponse() {
        if (CommonUtils.isConnectionAvailable(GroupListingActivity.this)) {
            if (catalogRetrievalService != null) {
                // The listener is set again on every call, so results always come back to this
                // activity's callbacks.
                catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
                try {
                    if (selectedStore != null) {


                        // This brand setting chooses the cached catalog call or the live call for
                        // the selected store.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices())
                            catalogRetrievalService.getCacheCatalogs(selectedStore.getStoreId());
                        else
                            catalogRetrievalService.getCatalog(selectedStore.getStoreId());


                    } else {
                        // Without a store, the request uses the no-argument getCatalog call.
                        catalogRetrievalService.getCatalog();
                    }
                    // The spinner is started only after the request call returns without throwing.
                    // If an IncentivioException is thrown, the spinner is stopped and the generic
                    // error dialog offers a retry.
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException e) {
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent catalogRetrievalServiceIntent = new Intent(getApplicationContext(), CatalogRetrievalService.class);
                // BIND_AUTO_CREATE creates the service if needed; the request is sent later from
                // onServiceConnected.
                bindService(catalogRetrievalServiceIntent, catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // The NO_INTERNET dialog uses customAlertDialogListener, so its RETRY button checks
            // the connection again through this method.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_layout);
        // Getting the data from the intent extras.
        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        // Extras are read before initUI because initUI branches on them.
        isReorder = getIntent().getBooleanExtra("intent_extra_store_is_reorder", false);
        tipValue = getIntent().getIntExtra("gratuity_key", 0);
        selectedStore = getIntent().getParcelableExtra("location.store");

        if (getIntent().hasExtra("intent_extra_catalog_response")) {
            // A catalog passed directly in the intent skips the network request; initUI shows its
            // groups at once.
            selectedCatalogResponse = getIntent().getParcelableExtra("intent_extra_catalog_response");
            menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_GROUPS;
            OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
        } else if (getIntent().hasExtra("intent_extra_cache_catalog_id")) {
            String catalogID = getIntent().getStringExtra("intent_extra_cache_catalog_id");
            // The cached catalog is looked up by the selected store's id, so this path needs
            // "location.store" in the intent.
            selectedCatalogResponse = DatabaseHelper.getDbHelper(getApplicationContext()).getStoreCatalog(selectedStore.getStoreId(), catalogID);
            menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_GROUPS;
            OrderManager.getOrderManagerInstance().setCatalogId(catalogID);
        } else {
            // Without a catalog extra, initUI sets up an empty catalog grid and starts the
            // request.
            menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_CATALOGS;
        }
        Log.v(TAG, "[onCreate]Received Store:" + selectedStore);
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean selectStatus;
        switch (item.getItemId()) {
            // The action bar's home button leads to the same back handling as the hardware back
            // key and the custom back button.
            case android.R.id.home:
                backToHome();
                selectStatus = true;
                break;
            default:
                selectStatus = super.onOptionsItemSelected(item);
                break;
        }
        return selectStatus;

    }

    /**
     * Back goes through backToHome, which can rebuild the catalog grid instead of finishing.
     */
    public void onBackPressed() {
        backToHome();
    }

    /**
     * The back action depends on the adaptor's mode. With only one catalog, or when the screen was
     * opened on a given catalog, there is nothing to go back to, so the screen finishes. With
     * several catalogs, the screen is laid out again from the last response.
     */
    private void backToHome() {

        // This reads the mode of the adaptor currently stored in groupGridAdaptor, not the
        // menuGridMode the screen was opened with.
        switch (groupGridAdaptor.getMenuGridMode()) {
            case MODE_GROUPS: {
                if (isOnlyOneCatalog || menuGridMode == GroupGridAdaptor.MenuGridMode.MODE_GROUPS) {
                    finish();
                } else {
                    catalogGroupUICreator();
                }
                break;
            }
            case MODE_CATALOGS:
            default: {
                finish();
                break;
            }
        }
    }

    private void initUI() {

        // The platform action bar is hidden; the layout provides its own back button and title.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });

        TextView storeLocationTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), storeLocationTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        // The store title is shown in capitals; without a store or title the text is cleared.
        if (selectedStore != null && selectedStore.getTitle() != null) {
            storeLocationTextView.setText(selectedStore.getTitle());
            storeLocationTextView.setAllCaps(true);
        } else {
            storeLocationTextView.setText("");
        }

        customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);

        if (isStoreHasOrderCapability) {
            customCheckoutLayout.setVisibility(View.VISIBLE);
            customCheckoutLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The cart opens only when the order has at least one item; otherwise a toast
                    // explains why.
                    if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
                        // Go to View Order Cart screen
                        viewOrderCart();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            customCheckoutLayout.setVisibility(View.GONE);
        }

        // Initialize the swipe to refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_list_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // On reorder, the cart opens straight away and this screen is set up underneath it.
        if (isReorder) {
            // Go to View Order Cart screen
            viewOrderCart();
        }


        // Initialize the grid view
        groupGridView = (GridView) findViewById(R.id.group_list_grid_view);
        groupListHeaderLinearLayout = (LinearLayout) findViewById(R.id.group_list_header_layout);

        groupListTitleTextView = (TextView) findViewById(R.id.group_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupListTitleTextView, TextViewUtils.TextViewTypes.TITLE);

        groupListDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_list_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupListDescriptionExpandableTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Group mode builds the grid from the catalog in the intent with no request; catalog mode
        // starts empty and fills in when onSuccess runs.
        switch (menuGridMode) {
            case MODE_GROUPS: {
                if (selectedCatalogResponse != null && selectedCatalogResponse.getGroups() != null) {
                    // Get the list of groups from the selected catalog
                    setGroupGridView(selectedCatalogResponse.getGroups());
                    groupListHeaderLinearLayout.setVisibility(View.VISIBLE);

                    if (selectedCatalogResponse.getDisplayInfo() != null && selectedCatalogResponse.getDisplayInfo().size() > 0
                            && selectedCatalogResponse.getDisplayInfo().get(0) != null) {
                        DisplayInfo displayInfo = (DisplayInfo) selectedCatalogResponse.getDisplayInfo().get(0);

                        String title = displayInfo.getTitle();
                        // The title is null-checked only for upper-casing, so a null title is
                        // passed to setText as it is.
                        if (title != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()) {
                            title = displayInfo.getTitle().toUpperCase();
                        }
                        groupListTitleTextView.setText(title);
                        groupListTitleTextView.setVisibility(View.VISIBLE);

                        if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
                            groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
                            groupListDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
                        } else {
                            groupListDescriptionExpandableTextView.setVisibility(View.GONE);
                        }

                    }
                }
                break;
            }
            case MODE_CATALOGS: {
                // The empty catalog adaptor gives groupGridAdaptor a value in catalog mode before
                // the response arrives.
                setCatalogGridView(new CatalogResponse[0]);
                getCatalogResponse();
                groupListHeaderLinearLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    private void viewOrderCart() {
        // Passes the order capability, store and tip on to the cart screen.
        Intent viewOrderCartIntent = new Intent(this, ViewOrderCart.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
        bundle.putParcelable("location.store", selectedStore);
        bundle.putInt("gratuity_key", tipValue);
        viewOrderCartIntent.putExtras(bundle);

        GroupListingActivity.this.startActivity(viewOrderCartIntent);
    }

    /**
     * The adaptor field is replaced on every call, but it is attached to the grid only when
     * showGroups is true. Callers set showGroups first, and the single-group paths use the
     * detached adaptor only to read its first item.
     */
    private void setGroupGridView(List<GroupResponse> groupResponseList) {
        groupGridAdaptor = new GroupGridAdaptor(this, groupResponseList);
        if (showGroups) {
            groupGridView.setAdapter(groupGridAdaptor);
            groupGridView.setOnItemClickListener(onGroupItemClickListener);
        }
    }

    private void setCatalogGridView(CatalogResponse[] catalogResponses) {
        // Catalog mode always hides the header; catalog clicks are handled by
        // onCatalogItemClickListener.
        groupListHeaderLinearLayout.setVisibility(View.GONE);
        groupGridAdaptor = new GroupGridAdaptor(this, catalogResponses);
        groupGridView.setAdapter(groupGridAdaptor);
        groupGridView.setOnItemClickListener(onCatalogItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (customCheckoutLayout != null) {
            // Refreshes the checkout bar, because the order may have changed on a screen opened
            // from here.
            customCheckoutLayout.updateLayout();
        }

        // With one catalog and one group, this screen only forwards to GroupItemsActivity. On
        // return it closes through Activity's back handling, not backToHome. On first start both
        // flags are still at their initial values, so it stays open.
        if (isOnlyOneCatalog && !showGroups) {
            // store has a single catalog response and only one group response
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws when the connection was never bound, as in group mode, where no
            // request is sent; the exception is caught and logged.
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every screen launched from here, through either start method, gets the up transition.
        CommonUtils.makeScreenUpTransitionAnimation(GroupListingActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(GroupListingActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from backToHome, runs the back transition.
        CommonUtils.makeScreenBackTransitionAnimation(GroupListingActivity.this);
    }
}
