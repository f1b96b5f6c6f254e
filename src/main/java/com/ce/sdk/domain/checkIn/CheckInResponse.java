/*
 * Holds the messages and offers of a check-in result, readable from JSON with unknown keys skipped
 * and passable between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor share one layout. For each list in turn, messages first and offers second, it holds
 * a presence byte (0x01 present, 0x00 null) and then, only if present, the list itself. The two
 * methods must therefore be changed together.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Message;
import com.ce.sdk.domain.Offers.Offer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInResponse implements Parcelable {

    private List<Message> messages;
    private List<Offer> offers;

    public CheckInResponse() {

    }

    public CheckInResponse(List<Message> messages, List<Offer> offers) {
        this.messages = messages;
        this.offers = offers;
    }

    /**
     * Reads in the order writeToParcel wrote. A null list stays null rather than becoming empty.
     * An empty list is written as 0x01 plus zero elements and comes back as an empty ArrayList, so
     * null and empty stay distinct across the round trip.
     */
    protected CheckInResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            messages = new ArrayList<Message>();
            // readList appends into the freshly created list, and the class loader lets the parcel
            // resolve the Message element classes.
            in.readList(messages, Message.class.getClassLoader());
        } else {
            messages = null;
        }
        if (in.readByte() == 0x01) {
            offers = new ArrayList<Offer>();
            in.readList(offers, Offer.class.getClassLoader());
        } else {
            offers = null;
        }
    }

    public static final Creator<CheckInResponse> CREATOR = new Creator<CheckInResponse>() {
        @Override
        public CheckInResponse createFromParcel(Parcel in) {
            return new CheckInResponse(in);
        }

        @Override
        public CheckInResponse[] newArray(int size) {
            return new CheckInResponse[size];
        }
    };

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (messages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(messages);
        }
        if (offers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(offers);
        }
    }
}
