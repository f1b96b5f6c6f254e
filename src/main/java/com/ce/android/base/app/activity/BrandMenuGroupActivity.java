/*
 * Shows a brand's menu as a grid, holding either catalogs or one catalog's groups through a single
 * adapter field. On create it attaches an empty catalog grid and asks CatalogRetrievalService for
 * catalogs, binding to the service first and repeating the request once connected. Only catalogs
 * with display rank 0 are kept, and only a single such catalog is used; anything else shows a
 * not-available alert. A catalog with several groups shows the group grid, and one with a single
 * group opens BrandMenuGroupItemsActivity at once. The fields showGroups and isOnlyOneCatalog, set
 * by these paths, decide how back and onResume leave the screen.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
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

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BrandMenuGroupGridAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows the group grid view for brand menu.
 */
public class BrandMenuGroupActivity extends Activity {

	private static final String TAG = BrandMenuGroupActivity.class
			.getSimpleName();

	private BrandMenuGroupGridAdaptor groupGridAdaptor;

	private GridView groupGridView;  
	private CatalogRetrievalService catalogRetrievalService = null;
	/**
	 * False means a single group was opened straight away; onResume then leaves this screen
	 * instead of showing it again.
	 */
	private boolean showGroups = true;
	private SwipeRefreshLayout swipeRefreshLayout;

	private String titleBrandName = null;
	/** Group item click listener **/
	private AdapterView.OnItemClickListener onGroupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			GroupResponse groupResponse = (GroupResponse) groupGridAdaptor
					.getItem(position);

			Intent groupItemsIntent = new Intent(BrandMenuGroupActivity.this,
					BrandMenuGroupItemsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"intent_extra_store_group_id",
					groupResponse.getGroupId());
			bundle.putString("title", titleBrandName);
			
			groupItemsIntent.putExtras(bundle);
			startActivity(groupItemsIntent);
		}
	};

	/** Catalog item click listener **/
	private boolean isOnlyOneCatalog = false;
	/**
	 * Either null or one catalog: onSuccess stores a catalog only when exactly one has display
	 * rank 0.
	 */
	private CatalogResponse[] catalogResponseList = null;
	private AdapterView.OnItemClickListener onCatalogItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			CatalogResponse catalogResponse = (CatalogResponse) groupGridAdaptor
					.getItem(position);

			// The chosen catalog id is stored on the application before routing, so it is set even
			// when an alert follows.
			IncentivioAplication.getIncentivioAplicationInstance()
					.setSelectedCatalogId(catalogResponse.getCatalogId());
			List<GroupResponse> groups = catalogResponse.getGroups();

			// A null or empty group list shows the not-available alert. More than one group
			// replaces the catalog grid with the group grid. Exactly one group opens its items
			// screen directly.
			if (groups != null) {
				if (groups.size() == 0) {
					CommonUtils.displayAlertDialog(
							BrandMenuGroupActivity.this.getFragmentManager(),
							null,
							CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
							BrandMenuGroupActivity.this
									.getResources()
									.getString(
											R.string.product_catalog_not_available_message));
				} else if (groups.size() > 1) {
					showGroups = true;
					setGroupGridView(groups);
				} else {
					// Cleared so that returning from the items screen triggers the exit in
					// onResume.
					showGroups = false;

					Intent groupItemsIntent = new Intent(
							BrandMenuGroupActivity.this,
							BrandMenuGroupItemsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(
							"intent_extra_store_group_id",
							groups.get(0).getGroupId());
							bundle.putString("title", titleBrandName);
					groupItemsIntent.putExtras(bundle);
					startActivity(groupItemsIntent);
				}
			} else {
				CommonUtils.displayAlertDialog(
						BrandMenuGroupActivity.this.getFragmentManager(),
						null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						BrandMenuGroupActivity.this
								.getResources()
								.getString(
										R.string.product_catalog_not_available_message));
			}
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_menu_group_list_layout);
		titleBrandName = getIntent().getStringExtra("title");
		initUI();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		backToHome();
	}

	private void backToHome() {
		// The adapter reports its own mode. From a group grid, a single catalog means there is
		// nothing to go back to, otherwise catalogGroupUICreator rebuilds the catalog screen. From
		// any other mode the activity closes.
		switch (groupGridAdaptor.getMenuGridMode()) {
		case MODE_GROUPS:
			if (isOnlyOneCatalog) {
				finish();
			} else {
				catalogGroupUICreator();
			}
			break;
		default:
			finish();
			break;
		}
	}

	private void initUI() {
		if (getActionBar() != null) {
			// The action bar is hidden, and the layout's own back button goes through the same
			// backToHome logic as the hardware back key.
			getActionBar().hide();
		}
		ImageButton backBtn = (ImageButton) findViewById(R.id.group_list_layout_back_image_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrandMenuGroupActivity.this.backToHome();
			}
		});

		TextView storeLocationTextView = (TextView) findViewById(R.id.group_list_store_location_name);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				storeLocationTextView, TextViewUtils.TextViewTypes.TITLE);

		if (titleBrandName != null) {
			storeLocationTextView.setText(titleBrandName);
		} else {
			storeLocationTextView.setText("");
		}

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_list_swipe_to_refresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		groupGridView = (GridView) findViewById(R.id.group_list_grid_view);

		LinearLayout groupListHeaderLinearLayout = (LinearLayout) findViewById(R.id.group_list_header_layout);
		TextView titleTextView = (TextView) findViewById(R.id.group_list_title_text_view);

		ExpandableTextView descriptionTextView = (ExpandableTextView) findViewById(R.id.group_list_description_text_view);
		// Attaching an empty catalog grid first means groupGridAdaptor is never null when back is
		// pressed before the response arrives.
		setCatalogGridView(new CatalogResponse[0]);
		getCatalogResponse();
		groupListHeaderLinearLayout.setVisibility(LinearLayout.GONE);
	}

	private void setGroupGridView(List<GroupResponse> groupResponseList) {
		groupGridAdaptor = new BrandMenuGroupGridAdaptor(
				BrandMenuGroupActivity.this, groupResponseList);
		// The adapter field is replaced even when it is not attached. catalogGroupUICreator relies
		// on this to read the single group from it.
		if (showGroups) {
			groupGridView.setAdapter(groupGridAdaptor);
			groupGridView.setOnItemClickListener(onGroupItemClickListener);
		}
	}

	private void setCatalogGridView(CatalogResponse[] catalogResponses) {
		groupGridAdaptor = new BrandMenuGroupGridAdaptor(
				BrandMenuGroupActivity.this, catalogResponses);
		groupGridView.setAdapter(groupGridAdaptor);
		groupGridView.setOnItemClickListener(onCatalogItemClickListener);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but showGroups starts true, so it only acts after a single group
		// was opened directly. Calling super.onBackPressed skips backToHome and leaves this
		// screen.
		if (!showGroups) {
			super.onBackPressed();
		}
	}

	/** Catalog Retrieval listener */
	private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

		@Override
		public void onSuccess(CatalogResponse[] catalogResponse) {
			// Only rank-0 catalogs survive the filter. For example, ranks [3, 0] keep one catalog
			// and it is used, while [0, 2, 0] keep two and the list becomes null, which leads to
			// the not-available alert.
			if (catalogResponse != null && catalogResponse.length > 0) {
				List<CatalogResponse> filteredCatalogsList = new ArrayList<CatalogResponse>(
						0);
				for (CatalogResponse aCatalogResponse : catalogResponse) {
					if (aCatalogResponse.getDisplayRank() == 0) {
						filteredCatalogsList.add(aCatalogResponse);
					}
				}

				if (filteredCatalogsList.size() == 1) {
					BrandMenuGroupActivity.this.catalogResponseList = new CatalogResponse[1];
					BrandMenuGroupActivity.this.catalogResponseList[0] = filteredCatalogsList
							.get(0);
				} else {
					BrandMenuGroupActivity.this.catalogResponseList = null;
				}
			} else {
				BrandMenuGroupActivity.this.catalogResponseList = null;
			}

			// The spinner stops before the UI is rebuilt, whether or not a catalog was kept.
			swipeRefreshLayout.setRefreshing(false);
			catalogGroupUICreator();
		}

		@Override
		public void onError(IncentivioException e) {
			swipeRefreshLayout.setRefreshing(false);

			Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
			CommonUtils.displayAlertDialog(
					BrandMenuGroupActivity.this.getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	private void catalogGroupUICreator() {
		if (catalogResponseList != null && catalogResponseList.length > 0) {
			// With the one stored catalog, this builds a group adapter from its groups, or leaves
			// the adapter unchanged when the groups are null.
			processCatalogResponse(catalogResponseList);

			if (catalogResponseList.length == 1 && catalogResponseList[0] != null) {
				isOnlyOneCatalog = true;
				List<GroupResponse> groups = catalogResponseList[0]
						.getGroups();
				// showGroups is set back to true here, so the not-available alert does not make
				// onResume leave the screen.
				if (groups == null || groups.isEmpty()) {
					showGroups = true;
					CommonUtils.displayAlertDialog(
							BrandMenuGroupActivity.this.getFragmentManager(),
							null,
							CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
							BrandMenuGroupActivity.this.getResources().getString(
									R.string.product_catalog_not_available_message));
				} else if (groups.size() > 1) {
					showGroups = true;
					setGroupGridView(groups);
				} else {
					showGroups = false;
					// processCatalogResponse already replaced the adapter with one built from this
					// single group without attaching it, so getItem(0) returns that group.
					GroupResponse groupResponse = (GroupResponse) groupGridAdaptor
							.getItem(0);
					Intent groupItemsIntent = new Intent(
							BrandMenuGroupActivity.this,
							BrandMenuGroupItemsActivity.class);
					Bundle bundle = new Bundle();
					if (groupResponse != null) {
						bundle.putString(
								"intent_extra_store_group_id",
								groupResponse.getGroupId());
					}
					bundle.putString("title", titleBrandName);
					groupItemsIntent.putExtras(bundle);
					IncentivioAplication
							.getIncentivioAplicationInstance()
							.setSelectedCatalogId(
									catalogResponseList[0].getCatalogId());
					startActivity(groupItemsIntent);
				}
			} else if (catalogResponseList.length > 1) {
				// A list of several catalogs is shown as the catalog grid, so back from a group
				// grid rebuilds it.
				isOnlyOneCatalog = false;
				setCatalogGridView(catalogResponseList);
			}
		} else {
			Log.v(TAG, "Received empty response.");
			CommonUtils.displayAlertDialog(
					BrandMenuGroupActivity.this.getFragmentManager(),
					null,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					BrandMenuGroupActivity.this.getResources().getString(
							R.string.product_catalog_not_available_message));
		}
	}

	private void processCatalogResponse(CatalogResponse[] catalogResponse) {
		if (catalogResponse.length > 0) {
			// Picks the catalog with the lowest display rank, keeping the first one on ties. For
			// ranks [2, 1, 3] the second catalog is used.
			int minDisplayRank = catalogResponse[0].getDisplayRank();
			CatalogResponse catalogWithMinDisplayRank = catalogResponse[0];
			for (CatalogResponse catalog : catalogResponse) {
				if (catalog.getDisplayRank() < minDisplayRank) {
					minDisplayRank = catalog.getDisplayRank();
					catalogWithMinDisplayRank = catalog;
				}
			}
			List<GroupResponse> groups = catalogWithMinDisplayRank
					.getGroups();
			if (groups == null) {
				return;
			}
			// A group adapter is always built, but setGroupGridView attaches it to the grid only
			// when there is more than one group.
			if (groups.size() > 1) {
				showGroups = true;
			} else {
				showGroups = false;
			}
			setGroupGridView(groups);
		}
	}

	/**
	 * Service Connection.
	 */
	private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder baseBinder) {
			// The bound service arrives through LocalBinder. A non-null service triggers a second
			// getCatalogResponse, which now takes the request branch.
			catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) baseBinder)
					.getService();
			if (catalogRetrievalService != null) {
				getCatalogResponse();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			catalogRetrievalService = null;
		}
	};

	private void getCatalogResponse() {
		// Without a connection, a NO_INTERNET alert is shown with the retry listener and no
		// request or bind is made.
		if (CommonUtils.isConnectionAvailable(this)) {
			if (catalogRetrievalService != null) {
				catalogRetrievalService
						.setCatalogRetrievalListener(catalogRetrievalListener);
				try {
					catalogRetrievalService.getCatalog();
					// The spinner starts only after getCatalog returns without throwing; onSuccess
					// and onError turn it off.
					swipeRefreshLayout.setRefreshing(true);
				} catch (IncentivioException e) {
					Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
					e.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					CommonUtils.displayAlertDialog(
							BrandMenuGroupActivity.this.getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				// The first call only binds to the service; the request itself is sent from
				// onServiceConnected.
				Intent catalogRetrievalServiceIntent = new Intent(
						getApplicationContext(), CatalogRetrievalService.class);
				bindService(catalogRetrievalServiceIntent,
						catalogRetrievalServiceConnection, BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(BrandMenuGroupActivity.this
					.getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// unbindService throws if the connection was never bound, for example when there was
			// no network at start, so the failure is only logged.
			unbindService(catalogRetrievalServiceConnection);
		} catch (Exception ex) {
			Log.v(TAG, "Exception Occurred:" + ex.getMessage());
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			Log.v(TAG,
					"[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
			getCatalogResponse();
		}
	};

	/** Custom Alert dialog listener */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			// CUSTOM_ERROR alerts are ignored here. For GENERIC_ERROR and NO_INTERNET alerts,
			// RETRY asks for the catalogs again.
			if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					break;
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					getCatalogResponse();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
