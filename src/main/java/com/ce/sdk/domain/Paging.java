/*
 * Paging state: the page size and current page, which callers can set, and the page and item
 * totals, which are read-only. It is parcelled as four ints in one fixed order and rebuilt in that
 * order. toString prints all four values for logging.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One page of a paged list: the page size asked for (count), the page number, and the totals
 * the server reports.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paging implements Parcelable {

    private int count;
    private int currentPage;
    private int totalPages;
    private int total;

    public Paging() {
    }

    /**
     * The four ints must be read in writeToParcel's order (count, currentPage, totalPages, total).
     * They are all ints, so a swapped order raises no error; it just yields wrong numbers.
     */
    protected Paging(Parcel in) {
        count = in.readInt();
        currentPage = in.readInt();
        totalPages = in.readInt();
        total = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * totalPages and total have no setters, so app code can read them but not change them. Apart
     * from JSON mapping, only the Parcel constructor fills them.
     */
    public int getTotalPages() {
        return totalPages;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(currentPage);
        dest.writeInt(totalPages);
        dest.writeInt(total);
    }

    public static final Creator<Paging> CREATOR = new Creator<Paging>() {
        @Override
        public Paging createFromParcel(Parcel in) {
            return new Paging(in);
        }

        @Override
        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };

    @Override
    public String toString() {
        // With count 20, page 2 of 5 and 93 items, this gives "Paging [count::20, currentPage::2,
        // totalPages::5, total::93]".
        return "Paging [count::" + count + ", currentPage::" + currentPage + ", totalPages::" + totalPages
                + ", total::" + total + "]";
    }
}
