/*
 * Carries three nullable strings, op, path and value, as one update entry that can be passed
 * between Android components as a Parcel.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderUpdateItem implements Parcelable {
    private String op;
    private String path;
    private String value;

    public OrderUpdateItem() {
    }

    /**
     * Writes op, then path, then value; the Parcel constructor reads them back in that same order,
     * so a change on one side only would swap fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(op);
        out.writeString(path);
        out.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderUpdateItem> CREATOR = new Creator<OrderUpdateItem>()
    {
        @Override
        public OrderUpdateItem createFromParcel(Parcel in)
        {
            return new OrderUpdateItem(in);
        }

        @Override
        public OrderUpdateItem[] newArray(int size)
        {
            return new OrderUpdateItem[size];
        }
    };

    /**
     * Used by CREATOR to rebuild an entry, with each string read in write order and null kept as
     * null.
     */
    protected OrderUpdateItem(Parcel in)
    {
        this.op = in.readString();
        this.path = in.readString();
        this.value = in.readString();
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
