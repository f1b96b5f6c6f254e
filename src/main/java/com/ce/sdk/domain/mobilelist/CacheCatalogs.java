/*
 * Maps one row of the ORMLite table "catalogs": a catalog id, the catalog's JSON text, a boolean
 * flag and a foreign link to a CacheStoreCatalogs row. Each getter and setter only reads or writes
 * one column value.
 */
package com.ce.sdk.domain.mobilelist;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "catalogs")
public class CacheCatalogs {

    @DatabaseField
    private String catalogId;

    @DatabaseField
    private String catalogJson;

    /**
     * ORMLite stores only the referenced row's id in this column. foreignAutoRefresh makes each
     * query of this table also load that row's fields, at the cost of an extra lookup per row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CacheStoreCatalogs cacheStoreCatalogs;

    @DatabaseField
    private boolean isCharacterLimitExceed;

    public String getCatalogJson() {
        return catalogJson;
    }

    public void setCatalogJson(String catalogJson) {
        this.catalogJson = catalogJson;
    }

    public CacheStoreCatalogs getCacheStoreCatalogs() {
        return cacheStoreCatalogs;
    }


    public void setCacheStoreCatalogs(CacheStoreCatalogs cacheStoreCatalogs) {
        this.cacheStoreCatalogs = cacheStoreCatalogs;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public boolean isCharacterLimitExceed() {
        return isCharacterLimitExceed;
    }

    public void setCharacterLimitExceed(boolean characterLimitExceed) {
        isCharacterLimitExceed = characterLimitExceed;
    }
}
