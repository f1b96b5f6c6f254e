/*
 * Describes one charge on an order: an id, a name and a description, three flags (taxable,
 * gratuity, delivery), and an applied amount. The amount is held both as an int and as a double
 * for display. JSON binding fills the fields through the setters. For Parcel transfer,
 * writeToParcel writes the three strings, then each flag as one byte, then the int and the double,
 * and the parcel constructor reads them back in exactly that order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Charge implements Parcelable {

    private String chargeId;
    private String chargeName;
    private String chargeDescription;
    private boolean taxable;
    private boolean gratuity;
    private boolean delivery;
    /**
     * The int amount and the double display amount are separate fields. Nothing here derives one
     * from the other, so each is only what was last set or parsed.
     */
    private int chargeApplied;
    private double displayChargeApplied;

    /**
     * Reads fields in the same order writeToParcel writes them. Moving or adding a field on one
     * side only shifts every later read.
     */
    protected Charge(Parcel in) {
        chargeId = in.readString();
        chargeName = in.readString();
        chargeDescription = in.readString();
        // Each flag travels as one byte, written as 1 for true and 0 for false. Any nonzero byte
        // reads back as true.
        taxable = in.readByte() != 0;
        gratuity = in.readByte() != 0;
        delivery = in.readByte() != 0;
        chargeApplied = in.readInt();
        displayChargeApplied = in.readDouble();
    }

    public Charge() {
    }

    public String getChargeId() {
        return chargeId;
    }

    public void setChargeId(String chargeId) {
        this.chargeId = chargeId;
    }

    public String getChargeName() {
        return chargeName;
    }

    public void setChargeName(String chargeName) {
        this.chargeName = chargeName;
    }

    public String getChargeDescription() {
        return chargeDescription;
    }

    public void setChargeDescription(String chargeDescription) {
        this.chargeDescription = chargeDescription;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public boolean isGratuity() {
        return gratuity;
    }

    public void setGratuity(boolean gratuity) {
        this.gratuity = gratuity;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public int getChargeApplied() {
        return chargeApplied;
    }

    public void setChargeApplied(int chargeApplied) {
        this.chargeApplied = chargeApplied;
    }

    public double getDisplayChargeApplied() {
        return displayChargeApplied;
    }

    public void setDisplayChargeApplied(double displayChargeApplied) {
        this.displayChargeApplied = displayChargeApplied;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(chargeId);
        parcel.writeString(chargeName);
        parcel.writeString(chargeDescription);
        // Parcel has no boolean write used here, so each flag is encoded as a byte, which the
        // constructor decodes with != 0.
        parcel.writeByte((byte) (taxable ? 1 : 0));
        parcel.writeByte((byte) (gratuity ? 1 : 0));
        parcel.writeByte((byte) (delivery ? 1 : 0));
        parcel.writeInt(chargeApplied);
        parcel.writeDouble(displayChargeApplied);
    }

    /**
     * Android uses this field to rebuild Charge objects from a parcel, for example when
     * ChargeSummary unparcels its list. createFromParcel delegates to the protected constructor.
     */
    public static final Creator<Charge> CREATOR = new Creator<Charge>() {
        @Override
        public Charge createFromParcel(Parcel in) {
            return new Charge(in);
        }

        @Override
        public Charge[] newArray(int size) {
            return new Charge[size];
        }
    };
}
