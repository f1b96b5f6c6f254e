package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.mobilelist.CacheCatalogIntentService;
import com.ce.sdk.core.services.mobilelist.CatalogsIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * A Service class for fetching categories and products available in the store.
 * </p>
 * <b>Requesting the Catalog Services</b>
 * <p>
 * For example,
 * <pre>
 *     <code>
 *         public class CatalogServices extends CatalogRetrievalListener{
 *            public CatalogRetrievalService catalogRetrievalService;
 *            public readCatalog(){
 *              //set the CatalogRetrievalListener before requesting any Catalog API. If not set the API will throw an exception.
 *              catalogRetrievalService.setCatalogRetrievalListener(this);
 *
 *              //requests the network API to get the catalog without any specified storeID. In this case, default storeID or the storeID set during AuthenticationRequest object will be picked up.
 *              catalogRetrievalService.getCatalog();
 *
 *              //requests the network API to get the catalog.
 *              String sampleStoreID = "AEFHERH-ADFASDFASF-ASDFASDFA";
 *              catalogRetrievalService.getCatalog(sampleStoreID);
 *            }
 *            &#64;Override
 *            public void onSuccess(CatalogResponse[] catalogResponses) {
 *                 for(CatalogResponse catalogResponse : catalogResponses){
 *                     catalogResponse.getProducts();
 *                 }
 *            }
 *            &#64;Override
 *            public void onError(IncentivioException exception) {
 *
 *            }
 *     }
 *     </code>
 * </pre>
 * </p>
 *
 * */
public class CatalogRetrievalService extends Service {

    /**
     * Stays null until setCatalogRetrievalListener is called. getCatalog and getCacheCatalogs
     * throw a 1002 IncentivioException while it is null.
     */
    private CatalogRetrievalListener catalogRetrievalListener = null;
    /**
     * Stamped on every outgoing request and compared on each success broadcast, so a success
     * carrying another identifier is ignored. It is 0 until setCatalogRetrievalListener sets it
     * from the clock.
     */
    private long requestIdentifier;
    private LocalBinder<CatalogRetrievalService> binder = null;

    /**
     * The store ID of the latest cache request, null for the default store. The cache receiver
     * reads this field when the broadcast arrives, not when the request is made.
     */
    private String requestedStoreID;


    /**
     * Handles network catalog results. Only a success is filtered by request identifier; error
     * broadcasts reach the listener whatever their identifier. A bundle with neither "response"
     * nor a true "is_error" is dropped silently.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(extras!=null){
                Log.d(CatalogRetrievalService.class.getSimpleName(),"Catalog response broadcast received. " + extras.toString());
                //intent output
                if(extras.containsKey("response")){//success response
                    if(extras.containsKey("request_identifier")){
                        long requestIdentifier = extras.getLong("request_identifier");
                        if(requestIdentifier == CatalogRetrievalService.this.requestIdentifier){//response identification
                            CatalogResponse[] catalogResponse = (CatalogResponse[]) extras.getParcelableArray("response");
                            CatalogRetrievalService.this.catalogRetrievalListener.onSuccess(catalogResponse);
                        }
                    }
                }else if(extras.containsKey("is_error") && extras.getBoolean("is_error")){//error response
                    // A server-supplied "incentivio_code" is reported as 1004. Anything else is
                    // reported as 1003 with the exception code and text.
                    if(extras.containsKey("incentivio_code")){
                        CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    }else{
                        CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            }else{
                CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1003,"Empty Response", "Catalog response is empty."));
            }
        }
    };

    /**
     * The cache broadcast only signals completion. On success the catalogs are read from the
     * database for requestedStoreID instead of from the bundle.
     */
    BroadcastReceiver cacheCatalogBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(CatalogRetrievalService.this.catalogRetrievalListener == null){
                return;
            }
            Bundle extras = intent.getExtras();
            if(extras!=null){
                Log.d(CatalogRetrievalService.class.getSimpleName(),"Cache Catalog response broadcast received. " + extras.toString());
                //intent output
                if(extras.containsKey("response")){//success response
                    if(extras.containsKey("request_identifier")){
                        long requestIdentifier = extras.getLong("request_identifier");
                        if(requestIdentifier == CatalogRetrievalService.this.requestIdentifier){//response identification
                           // If another store was requested in between, this reads the latest
                           // store's catalogs.
                           CatalogResponse[] catalogResponse = getCachedCatalogResponse(requestedStoreID);
                            CatalogRetrievalService.this.catalogRetrievalListener.onSuccess(catalogResponse);
                        }
                    }
                }else if(extras.containsKey("is_error") && extras.getBoolean("is_error")){//error response
                    if(extras.containsKey("incentivio_code")){
                        CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                    }else{
                        CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                    }
                }
            }else{
                CatalogRetrievalService.this.catalogRetrievalListener.onError(new IncentivioException(1003,"Empty Response", "Catalog response is empty."));
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<CatalogRetrievalService>(this);
        // Both receivers are registered once per service instance and unregistered in onDestroy,
        // so the two lifecycle methods must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter("com.incentivio.sdk.services.mobilelist.broadcast_catalog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cacheCatalogBroadcastReceiver,new IntentFilter("com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheCatalogBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method to request the network to get the catalogs available for the passed StoreID.
     * @param storeID
     * @throws IncentivioException
     */
    public void getCatalog(String storeID) throws IncentivioException {
        if(catalogRetrievalListener == null){
            throw new IncentivioException(1002,"catalogRetrievalListener not available", "catalogRetrievalListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), CatalogsIntentService.class);
        intent.putExtra("request_identifier", requestIdentifier);
        // Leaving "store_id" out lets the catalog service use the default store ID.
        if(storeID!=null) {
            intent.putExtra("store_id", storeID);
        }
        startService(intent);
    }

    /**
     * Method to request the catalogs for the passed StoreID through the cache service; on success the catalogs are read from the local database.
     * @param storeID
     * @throws IncentivioException
     */
    public void getCacheCatalogs(String storeID) throws IncentivioException {
        if(catalogRetrievalListener == null){
            throw new IncentivioException(1002,"catalogRetrievalListener not available", "catalogRetrievalListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), CacheCatalogIntentService.class);
        intent.putExtra("request_identifier", requestIdentifier);
        requestedStoreID = storeID;
        if(storeID!=null) {
            intent.putExtra("store_id", storeID);
        }
        // getChecksum sends an empty string when no checksum is stored for the store.
        intent.putExtra("checksum", getChecksum(storeID));
        startService(intent);
    }

    /**
     * Method to request the network to get the catalogs available for the StoreID set by default {@link com.ce.sdk.AuthenticationRequestFactory}
     * @throws IncentivioException
     */
    public void getCatalog() throws IncentivioException {
        getCatalog(null);
    }
    /**
     * Method to ask the cache service to update the stored catalogs for the passed StoreID.
     * @param storeID
     */
    public void loadCatalog(String storeID){
        // No listener check here, and "update_only" is set. Its completion still arrives on
        // cacheCatalogBroadcastReceiver, which calls the listener if one is set.
        Intent intent = new Intent(getApplicationContext(), CacheCatalogIntentService.class);
        intent.putExtra("request_identifier", requestIdentifier);
        intent.putExtra("update_only",true);
        requestedStoreID = storeID;
        if(storeID!=null) {
            intent.putExtra("store_id", storeID);
        }
        intent.putExtra("checksum", getChecksum(storeID));
        startService(intent);
    }

    public void setCatalogRetrievalListener(CatalogRetrievalListener catalogRetrievalListener) {
        // A fresh millisecond identifier per listener means results for requests made before the
        // listener changed no longer match.
        this.requestIdentifier  = System.currentTimeMillis();
        this.catalogRetrievalListener = catalogRetrievalListener;
    }

    private CatalogResponse[] getCachedCatalogResponse(String requestedStoreID) {
        DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
        return databaseHelper.getStoreCatalogs(requestedStoreID);
    }

    /**
     * Never returns null: a missing stored checksum becomes "".
     */
    private String getChecksum(String requestedStoreId){
        DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
        String checksum = databaseHelper.getCheckSum(requestedStoreId);
        if(checksum == null)
            checksum="";
        return checksum;
    }
}
