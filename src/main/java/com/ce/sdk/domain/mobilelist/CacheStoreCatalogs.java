package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite row for one store's cached catalogs: the store id is the row id (CacheCatalogs refers
 * to it through its "cacheStoreCatalogs_id" column), with the checksum the server gave for them.
 */
@DatabaseTable(tableName = "storeCatalogs")
public class CacheStoreCatalogs {

    @DatabaseField(id = true)
    private String storeId;

    @DatabaseField
    private String checksum;

    @ForeignCollectionField
    private ForeignCollection<CacheCatalogs> catalogs;

    public CacheStoreCatalogs() {
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public ForeignCollection<CacheCatalogs> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ForeignCollection<CacheCatalogs> catalogs) {
        this.catalogs = catalogs;
    }
}
