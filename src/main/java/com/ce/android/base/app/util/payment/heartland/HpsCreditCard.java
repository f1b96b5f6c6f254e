/*
 * Holds the card number, security code and expiry that the token service reads through these
 * getters when it builds the request JSON.
 */
package com.ce.android.base.app.util.payment.heartland;

/**
 * The card details sent to the Heartland token service.
 */
public class HpsCreditCard {

    private String number;
    /**
     * Sent under the JSON key "cvc".
     */
    private String cvv;
    /**
     * Month and year are sent as JSON numbers, not strings.
     */
    private int expMonth;
    private int expYear;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }
}
