/*
 * Holds one day's ordering window as three strings from JSON; nothing here parses or checks the
 * day name or the times. Store keeps separate pickup and delivery lists of these and parcels each
 * list through CREATOR.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ordering hours of a store on one day: the full English day name ("Monday") and the start and
 * end times ("HH:mm:ss").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHours implements Parcelable {

	private String dayOfWeek;
	private String startTime;
	private String endTime;

	public OrderHours() {
	}

	/**
	 * The read order must match writeToParcel: day, then start, then end.
	 */
	protected OrderHours(Parcel in) {
		dayOfWeek = in.readString();
		startTime = in.readString();
		endTime = in.readString();
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dayOfWeek);
		dest.writeString(startTime);
		dest.writeString(endTime);
	}

	public static final Creator<OrderHours> CREATOR = new Creator<OrderHours>() {
		@Override
		public OrderHours createFromParcel(Parcel in) {
			return new OrderHours(in);
		}

		@Override
		public OrderHours[] newArray(int size) {
			return new OrderHours[size];
		}
	};

	@Override
	public String toString() {
		return "OrderHours [dayOfWeek::" + dayOfWeek + ", startTime::" + startTime + ", endTime::" + endTime + "]";
	}
}
