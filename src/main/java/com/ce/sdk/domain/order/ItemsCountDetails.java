/*
 * Holds a total item count and a map from string key to a per-key count. The default constructor
 * starts with an empty map, so a freshly built instance can be parcelled, but setItemsCount can
 * replace it with any map. The parcel format is the total, then the map size, then one key and int
 * value per entry.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsCountDetails implements Parcelable {

    /**
     * Stored as given. It is not computed from the per-key map, so it need not equal the sum of
     * the map's values.
     */
    private int totalItemsCount;

    private Map<String, Integer> itemsCount;

    public ItemsCountDetails() {
        itemsCount = new HashMap<String, Integer>(0);
    }

    protected ItemsCountDetails(Parcel in) {
        // Calls Object's no-argument constructor, so the default constructor's empty-map setup
        // does not run here. The map is built below instead.
        super();
        totalItemsCount = in.readInt();
        int mapSize = in.readInt();
        itemsCount = new HashMap<String, Integer>();
        for (int i = 0; i < mapSize; i++) {
            // Java evaluates arguments left to right, so the key is read before its value, which
            // matches the write order. A parcel holding a size of 2 yields two put calls.
            itemsCount.put(in.readString(), in.readInt());
        }
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public Map<String, Integer> getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(Map<String, Integer> itemsCount) {
        this.itemsCount = itemsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(totalItemsCount);
        // Needs a non-null map whose values are all non-null. A null map fails at size(), and a
        // null value fails when unboxed for writeInt.
        dest.writeInt(itemsCount.size());
        // HashMap iteration order is unspecified, so entries may reach the reader in a different
        // order. That is harmless, because each key travels with its value.
        for (String key : itemsCount.keySet()) {
            dest.writeString(key);
            dest.writeInt(itemsCount.get(key));
        }
    }

    public static final Creator<ItemsCountDetails> CREATOR = new Creator<ItemsCountDetails>() {
        @Override
        public ItemsCountDetails createFromParcel(Parcel source) {
            return new ItemsCountDetails(source);
        }

        @Override
        public ItemsCountDetails[] newArray(int size) {
            return new ItemsCountDetails[size];
        }
    };
}
