/*
 * Fetches a store's cached catalogs from the server on the IntentService worker thread, saves them
 * in a local ORMLite cache and reports the result by local broadcast. onHandleIntent reads the
 * store id, checksum and flags from the intent and calls the cachedcatalogs endpoint. It rewrites
 * the cache only when the checksum header in the response differs from the checksum that was sent.
 * Catalogs whose JSON is longer than CHARACTER_LIMIT are cut into chunks by
 * getCatalogJsonSpiteArray and stored as several rows that share one catalog id. One store entry
 * is evicted when the count reaches CACHE_LIMIT, and the DatabaseHelper used for the write is
 * released in a finally block.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CacheCatalogIntentService extends IntentService {

    private static final String TAG = CacheCatalogIntentService.class.getSimpleName();

    /**
     * Request identifier read as a long, 0 if absent; it is echoed back only in successful
     * broadcasts so callers can match replies to requests.
     */
    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";

    public static final String STORE_ID_DATA_KEY = "store_id";

    public static final String CHECKSUM_KEY = "checksum";

    /**
     * When true, the cache is still refreshed but no broadcast is sent, not even for an error.
     */
    public static final String UPDATE_ONLY_FLAG = "update_only";

    /**
     * Largest number of characters stored in one catalog row; longer serialized catalogs are split
     * into pieces of this size.
     */
    public static final int CHARACTER_LIMIT = 2000000;

    /**
     * Number of store entries at which one entry is evicted before another store is written.
     */
    public static final int CACHE_LIMIT = 5;

    public CacheCatalogIntentService() {
        super(CatalogsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        long requestKey = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);
        String storeId = intent.getStringExtra(STORE_ID_DATA_KEY);
        // The checksum must be present: it is compared with equals below, so a null value throws
        // and ends in the generic error branch without touching the cache.
        String requestCheckSum = intent.getStringExtra(CHECKSUM_KEY);
        boolean isUpdateOnly = intent.getBooleanExtra(UPDATE_ONLY_FLAG, false);
        Log.d(CatalogsIntentService.class.getSimpleName(), "Request received to get catalog with " +
                "REQUEST_IDENTIFIER : [" + requestKey + "]");
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
        urlParams.put("local_date", CommonUtils.generateLocalDate());
        urlParams.put("client_id", SDKContext.getContextInstance().getClientId());
        urlParams.put("store_id", storeId);
        urlParams.put("includeChildElements", "true");
        urlParams.put("checksum", requestCheckSum);

        // RestTemplate fills the braced placeholders from urlParams and encodes each value.
        final String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/cachedcatalogs?langCode={lang_code}" +
                "&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";
        Log.v(CacheCatalogIntentService.class.getSimpleName(), "[CacheCatalogIntentService]URL:" + url);
        Intent output = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog");
        ObjectMapper mapper = new ObjectMapper();
        try {
            ResponseEntity<CatalogResponse[]> catalogResponseEntity = restTemplate.getForEntity(url, CatalogResponse[].class, urlParams);
            Log.d(GroupIntentService.class.getSimpleName(), catalogResponseEntity.toString());
            CatalogResponse[] response = catalogResponseEntity.getBody();
            output.putExtra("response", response);
            output.putExtra(REQUEST_IDENTIFIER_KEY, requestKey);
            // Stays empty when the server sends no checksum header, so any non-empty request
            // checksum counts as changed.
            String responseChecksum = "";
            if(catalogResponseEntity.getHeaders().get("incentivio-catalog-checksum") != null ) {
                responseChecksum = catalogResponseEntity.getHeaders().get("incentivio-catalog-checksum").get(0);
            }
            // Only rewrite the local cache when the server's catalog has changed
            if(!requestCheckSum.equals(responseChecksum)) {
                DatabaseHelper catalogOpenDatabaseHelper = DatabaseHelper.getDbHelper(getApplicationContext());
                try {
                Dao<CacheStoreCatalogs, Long> storeCatalogDao = catalogOpenDatabaseHelper.getDao();
                Dao<CacheCatalogs, Long> cacheCatalogsDao = catalogOpenDatabaseHelper.getCatalogDao();
                ArrayList<CacheCatalogs> catalogList = new ArrayList<>();
                for (CatalogResponse care : response) {
                    // Both the whole response object and its id are serialized with Jackson, so
                    // the id is stored in its JSON form rather than as the raw value.
                    String catalogString = mapper.writeValueAsString(care);
                    String catalogId = mapper.writeValueAsString(care.getCatalogId());
                    // Example: a 4,500,000-character catalog becomes three rows of 2,000,000,
                    // 2,000,000 and 500,000 characters, all flagged as over the limit and all
                    // sharing the catalog id.
                    if (catalogString.length() > CHARACTER_LIMIT) {
                        List<String> jsonStringList = getCatalogJsonSpiteArray(catalogString);
                        for (int i = 0; i < jsonStringList.size(); i++) {
                            CacheCatalogs ca = new CacheCatalogs();
                            ca.setCharacterLimitExceed(true);
                            ca.setCatalogId(catalogId);
                            ca.setCatalogJson(jsonStringList.get(i));
                            catalogList.add(ca);
                        }
                    } else {
                        CacheCatalogs ca = new CacheCatalogs();
                        ca.setCatalogJson(catalogString);
                        ca.setCharacterLimitExceed(false);
                        ca.setCatalogId(catalogId);
                        catalogList.add(ca);
                    }
                }
                CacheCatalogs[] catalogArray = new CacheCatalogs[catalogList.size()];
                CacheCatalogs[] catalogItems = catalogList.toArray(catalogArray);
                // Cache is full: evict the first stored store catalog
                if (storeCatalogDao.countOf() == CACHE_LIMIT) {
                    QueryBuilder<CacheStoreCatalogs, Long> builder = storeCatalogDao.queryBuilder();
                    CacheStoreCatalogs firstStoreCatalog = storeCatalogDao.queryForFirst(builder.prepare());
                    String storeIdForCacheCatalogs = firstStoreCatalog.getStoreId();
                    DeleteBuilder<CacheStoreCatalogs, Long> deleteBuilder = storeCatalogDao.deleteBuilder();
                    deleteBuilder.where().eq("storeId", storeIdForCacheCatalogs);
                    deleteBuilder.delete();
                    DeleteBuilder<CacheCatalogs, Long> deleteBuilderForCacheCatalogs = cacheCatalogsDao.deleteBuilder();
                    deleteBuilderForCacheCatalogs.where().eq("cacheStoreCatalogs_id", storeIdForCacheCatalogs);
                    deleteBuilderForCacheCatalogs.delete();
                }
                QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
                queryBuilder.where().eq("storeId", storeId);
                // Existing entries for this store are read before the new entry is written, and
                // their presence decides whether old catalog rows are removed below.
                List<CacheStoreCatalogs> cacheStoreCatalogsList = queryBuilder.query();
                ForeignCollection<CacheCatalogs> catalogs = storeCatalogDao.getEmptyForeignCollection("catalogs");
                CacheStoreCatalogs storeCatalog = new CacheStoreCatalogs();
                storeCatalog.setCatalogs(catalogs);
                storeCatalog.setStoreId(storeId);
                storeCatalog.setChecksum(responseChecksum);

                // If a plain create fails, for example because the entry already exists,
                // createOrUpdate writes it instead.
                try {
                    storeCatalogDao.create(storeCatalog);
                } catch (Exception e) {
                    storeCatalogDao.createOrUpdate(storeCatalog);
                }

                // Old catalog rows are deleted before new ones are added, so this delete cannot
                // remove the rows written in this run.
                if (cacheStoreCatalogsList.size() > 0) {
                    DeleteBuilder<CacheCatalogs, Long> deleteBuilderForCacheCatalogs = cacheCatalogsDao.deleteBuilder();
                    deleteBuilderForCacheCatalogs.where().eq("cacheStoreCatalogs_id", storeId);
                    deleteBuilderForCacheCatalogs.delete();
                }
                // Adding each item to the foreign collection obtained from the DAO is what inserts
                // its row, linked to the store entry created above.
                for (CacheCatalogs it : catalogItems) {
                    it.setCacheStoreCatalogs(storeCatalog);
                    catalogs.add(it);
                }
                } finally {
                    // Paired with getDbHelper above; it runs even when a database step throws,
                    // before the exception reaches the catch blocks below.
                    DatabaseHelper.releaseDatabaseHelper();
                }
            }
        } catch(IncentivioRestClientException ex) {
            output.putExtra("is_error", true);
            output.putExtra("incentivio_code", ex.getIncentivioCode());
            output.putExtra("incentivio_message", ex.getIncentivioMessage());
        }
        catch(Exception ex) {
            output.putExtra("is_error", true);
            output.putExtra("exception", ex.getMessage());
            output.putExtra("exception_code", ex.getLocalizedMessage());
        }
        if(!isUpdateOnly){
            LocalBroadcastManager.getInstance(this).sendBroadcast(output);
            Log.d(CatalogsIntentService.class.getSimpleName(), "Catalog response broadcast sent");
        }

    }

    /**
     * Cuts a string into consecutive pieces of CHARACTER_LIMIT characters, with the last piece
     * holding the remainder; index marks where a piece starts and maximum where it ends. Example
     * with length 4,000,000: the pieces are [0, 2,000,000) and [2,000,000, 4,000,000), then index
     * reaches the length and the loop stops. An empty string gives an empty list.
     */
    public List<String> getCatalogJsonSpiteArray(String jsonString) {
        List<String> strings = new ArrayList<>();
        int index = 0;
        int maximum = CHARACTER_LIMIT;
        while(index < jsonString.length()) {
            if(maximum < jsonString.length()) {
                strings.add(jsonString.substring(index, maximum));
            }
            else {
                strings.add(jsonString.substring(index, jsonString.length()));
            }
            index = index + CHARACTER_LIMIT;
            maximum = index + CHARACTER_LIMIT;
        }
        return strings;
    }
}
