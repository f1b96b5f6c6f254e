/*
 * Carries a point summary: original and remaining point totals as ints and the summary time as a
 * string, filled from JSON or a Parcel. The Parcel form is the two ints, original then remaining,
 * followed by the string. writeToParcel and the Parcel constructor must keep that order.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointSummaryResponse implements Parcelable {

    /**
     * Protected, so outside the package only subclasses can call it; the fields start at 0 and
     * null.
     */
    protected PointSummaryResponse() {
    }

    public int getTotalRemainingpoints() {
        return totalRemainingpoints;
    }

    public void setTotalRemainingpoints(int totalRemainingpoints) {
        this.totalRemainingpoints = totalRemainingpoints;
    }

    public String getTimeSummarized() {
        return timeSummarized;
    }

    public void setTimeSummarized(String timeSummarized) {
        this.timeSummarized = timeSummarized;
    }

    public int getTotalOriginalpoints() {
        return totalOriginalpoints;
    }

    public void setTotalOriginalpoints(int totalOriginalpoints) {
        this.totalOriginalpoints = totalOriginalpoints;
    }

    private int totalOriginalpoints;
    private int totalRemainingpoints;
    private String timeSummarized;

    protected PointSummaryResponse(Parcel in) {
        // Both totals are ints, so swapping these two reads would exchange the values without any
        // error.
        totalOriginalpoints = in.readInt();
        totalRemainingpoints = in.readInt();
        timeSummarized = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalOriginalpoints);
        out.writeInt(totalRemainingpoints);
        out.writeString(timeSummarized);
    }

    public static final Creator<PointSummaryResponse> CREATOR = new Creator<PointSummaryResponse>() {
        @Override
        public PointSummaryResponse createFromParcel(Parcel in) {
            return new PointSummaryResponse(in);
        }

        @Override
        public PointSummaryResponse[] newArray(int size) {
            return new PointSummaryResponse[size];
        }
    };
}
