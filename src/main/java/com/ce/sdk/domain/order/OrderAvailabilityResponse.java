/*
 * Reports whether pickup and delivery can be offered. It carries availability and ASAP flags, the
 * first available times, off days, string-keyed arrays of available times, a
 * within-delivery-distance flag and a time zone, all bound from JSON with unknown properties
 * ignored. Times, days and the zone stay as the strings received; nothing here parses them. For
 * Parcel transfer, writeToParcel and the parcel constructor walk the fields in one fixed order
 * that differs from declaration order. Each map goes out as an entry count followed by key and
 * string-array pairs, so any new field must be added at the same position on both sides.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityResponse implements Parcelable {

    private boolean         pickupAvailable;

    private boolean         deliveryAvailable;

    private String               firstAvailablePickupTime;

    private String               firstAvailableDeliveryTime;

    private List<String>         deliveryOffDays;

    private List<String>         pickupOffDays;

    /**
     * Each key maps to an array of strings. After unparcelling this map is never null: a null map
     * is written as count 0 and read back as an empty HashMap.
     */
    private Map<String, String[]> pickupAvailableTimes;

    private Map<String, String[]> deliveryAvailableTimes;

    private boolean         withinDeliveryDistance;

    private String               timeZone;

    private boolean         pickupAsapAvailable;

    private boolean         deliveryAsapAvailable;

    public Map<String, String[]> getPickupAvailableTimes() {
        return pickupAvailableTimes;
    }

    public void setPickupAvailableTimes(Map<String, String[]> pickupAvailableTimes) {
        this.pickupAvailableTimes = pickupAvailableTimes;
    }

    public Map<String, String[]> getDeliveryAvailableTimes() {
        return deliveryAvailableTimes;
    }

    public void setDeliveryAvailableTimes(Map<String, String[]> deliveryAvailableTimes) {
        this.deliveryAvailableTimes = deliveryAvailableTimes;
    }

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public void setPickupAvailable(boolean pickupAvailable) {
        this.pickupAvailable = pickupAvailable;
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    public void setDeliveryAvailable(boolean deliveryAvailable) {
        this.deliveryAvailable = deliveryAvailable;
    }

    public String getFirstAvailablePickupTime() {
        return firstAvailablePickupTime;
    }

    public void setFirstAvailablePickupTime(String firstAvailablePickupTime) {
        this.firstAvailablePickupTime = firstAvailablePickupTime;
    }

    public String getFirstAvailableDeliveryTime() {
        return firstAvailableDeliveryTime;
    }

    public void setFirstAvailableDeliveryTime(String firstAvailableDeliveryTime) {
        this.firstAvailableDeliveryTime = firstAvailableDeliveryTime;
    }

    public boolean isWithinDeliveryDistance() {
        return withinDeliveryDistance;
    }

    public void setWithinDeliveryDistance(boolean withinDeliveryDistance) {
        this.withinDeliveryDistance = withinDeliveryDistance;
    }

    public List<String> getDeliveryOffDays() {
        return deliveryOffDays;
    }

    public void setDeliveryOffDays(List<String> deliveryOffDays) {
        this.deliveryOffDays = deliveryOffDays;
    }

    public List<String> getPickupOffDays() {
        return pickupOffDays;
    }

    public void setPickupOffDays(List<String> pickupOffDays) {
        this.pickupOffDays = pickupOffDays;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isPickupAsapAvailable() {
        return pickupAsapAvailable;
    }

    public void setPickupAsapAvailable(boolean pickupAsapAvailable) {
        this.pickupAsapAvailable = pickupAsapAvailable;
    }

    public boolean isDeliveryAsapAvailable() {
        return deliveryAsapAvailable;
    }

    public void setDeliveryAsapAvailable(boolean deliveryAsapAvailable) {
        this.deliveryAsapAvailable = deliveryAsapAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as a byte, 1 or 0. The constructor reads any nonzero byte as true.
        dest.writeByte(pickupAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(deliveryAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(firstAvailablePickupTime);
        dest.writeString(firstAvailableDeliveryTime);
        // writeStringList and createStringArrayList preserve a null list as null, unlike the two
        // maps below.
        dest.writeStringList(deliveryOffDays);
        dest.writeStringList(pickupOffDays);

        // Writes the entry count, then for each entry its key and its array. For example, a map
        // with two keys writes 2, key, array, key, array. A null map writes only 0, which the
        // reader cannot tell apart from an empty map.
        if (pickupAvailableTimes != null) {
            dest.writeInt(pickupAvailableTimes.size());
            for (String key : pickupAvailableTimes.keySet()) {
                dest.writeString(key);
                dest.writeStringArray(pickupAvailableTimes.get(key));
            }
        } else {
            dest.writeInt(0);
        }

        // Must follow the pickup block, because the constructor reads the pickup count and entries
        // first.
        if (deliveryAvailableTimes != null) {
            dest.writeInt(deliveryAvailableTimes.size());
            for (String key : deliveryAvailableTimes.keySet()) {
                dest.writeString(key);
                dest.writeStringArray(deliveryAvailableTimes.get(key));
            }
        } else {
            dest.writeInt(0);
        }

        // The remaining scalars come after both maps, in the order the constructor reads them at
        // its end.
        dest.writeByte(withinDeliveryDistance ? (byte) 1 : (byte) 0);
        dest.writeString(timeZone);
        dest.writeByte(pickupAsapAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(deliveryAsapAvailable ? (byte) 1 : (byte) 0);
    }

    public OrderAvailabilityResponse() {
    }

    /**
     * Mirrors writeToParcel read for read. Any mismatch in order or type shifts every later value.
     */
    protected OrderAvailabilityResponse(Parcel in) {
        this.pickupAvailable = in.readByte() != 0;
        this.deliveryAvailable = in.readByte() != 0;
        this.firstAvailablePickupTime = in.readString();
        this.firstAvailableDeliveryTime = in.readString();
        this.deliveryOffDays = in.createStringArrayList();
        this.pickupOffDays = in.createStringArrayList();

        int pickupAvailableTimesCount = in.readInt();
        // Always builds a fresh HashMap, even when the count is 0, so the getter returns an empty
        // map rather than null after a round trip.
        pickupAvailableTimes = new HashMap<>();
        for (int i = 0; i < pickupAvailableTimesCount; i++) {
            // Left-to-right argument evaluation reads the key before its array, which matches the
            // write order.
            pickupAvailableTimes.put(in.readString(), in.createStringArray());
        }

        int deliveryAvailableTimesCount = in.readInt();
        // Same layout as the pickup map: a count, then key and string-array pairs.
        deliveryAvailableTimes = new HashMap<>();
        for (int i = 0; i < deliveryAvailableTimesCount; i++) {
            deliveryAvailableTimes.put(in.readString(), in.createStringArray());
        }

        this.withinDeliveryDistance = in.readByte() != 0;

        this.timeZone = in.readString();
        this.pickupAsapAvailable = in.readByte() != 0;
        this.deliveryAsapAvailable = in.readByte() != 0;
    }

    /**
     * Android uses this field to rebuild the response from a parcel. createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<OrderAvailabilityResponse> CREATOR = new Creator<OrderAvailabilityResponse>() {
        @Override
        public OrderAvailabilityResponse createFromParcel(Parcel source) {
            return new OrderAvailabilityResponse(source);
        }

        @Override
        public OrderAvailabilityResponse[] newArray(int size) {
            return new OrderAvailabilityResponse[size];
        }
    };
}
