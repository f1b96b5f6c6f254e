/*
 * Carries the payer's contact details, the amounts, the order options and the provider token for a
 * payment call. Callers fill it through setters after the no-argument constructor, and Jackson
 * maps it to JSON, ignoring unknown properties. It passes between Android components through
 * writeToParcel and the Parcel constructor, which must keep the same field order. The two enum
 * fields are parceled as generic values, not as strings, so a null mode or type comes back as
 * null.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Pays for an order: who pays, the amount and gratuity (in the order total's units), and the
 * payment token from the payment provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * An int has no fraction and no null, so the amount must already be in the smallest unit the
     * order total uses: for example 1250, not 12.50, if totals are in cents. If never set, the
     * amount stays 0 and is still sent.
     */
    private int amount;
    private int gratuity;
    private String deliveryInstructions;
    private PaymentMode paymentMode;
    private String orderNote;
    private PaymentType paymentType;
    private String tableNumber;
    private String paymentToken;

    public MakePaymentRequest() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. If one read is out of place,
     * every later read takes the wrong slot.
     */
    protected MakePaymentRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        amount = in.readInt();
        gratuity = in.readInt();
        deliveryInstructions = in.readString();
        // readValue returns the object that writeValue wrote, null included, cast back to the
        // enum. The class loader lets the parcel resolve the enum class.
        paymentMode = (PaymentMode) in.readValue(PaymentMode.class.getClassLoader());
        orderNote = in.readString();
        paymentType = (PaymentType) in.readValue(PaymentType.class.getClassLoader());
        tableNumber = in.readString();
        paymentToken = in.readString();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getGratuity() {
        return gratuity;
    }

    public void setGratuity(int gratuity) {
        this.gratuity = gratuity;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeInt(amount);
        dest.writeInt(gratuity);
        dest.writeString(deliveryInstructions);
        // writeValue tags the value with its kind before the data. This tag is what lets readValue
        // in the constructor restore either an enum or null.
        dest.writeValue(paymentMode);
        dest.writeString(orderNote);
        dest.writeValue(paymentType);
        dest.writeString(tableNumber);
        dest.writeString(paymentToken);
    }

    public static final Creator<MakePaymentRequest> CREATOR = new Creator<MakePaymentRequest>() {
        @Override
        public MakePaymentRequest createFromParcel(Parcel in) {
            return new MakePaymentRequest(in);
        }

        @Override
        public MakePaymentRequest[] newArray(int size) {
            return new MakePaymentRequest[size];
        }
    };

    @Override
    public String toString() {
        // Lists only the contact fields, the amount and the gratuity. The token, mode, type,
        // notes, delivery instructions and table number are left out.
        return "MakePaymentRequest [firstName::" + firstName + ", lastName::" + lastName + ", email::" + email + ", phone::" + phone + ", amount::" + amount + ", gratuity::" + gratuity + "]";
    }
}
