/*
 * Holds the four values of a tokenization request, each named like the form parameter that the
 * token service posts it under.
 */
package com.ce.android.base.app.util.payment.moneris;

/**
 * The card details sent to the Moneris hosted tokenization service, under that service's field
 * names.
 */
public class MonerisCard {

    /**
     * The token service URL-encodes each of the four fields, and encoding a null throws, so all of
     * them must be set before tokenizing.
     */
    private String hpt_id;
    private String input_data;
    private String input_exp;
    private String input_cvd;

    public String getHpt_id() {
        return hpt_id;
    }

    public void setHpt_id(String hpt_id) {
        this.hpt_id = hpt_id;
    }

    public String getInput_data() {
        return input_data;
    }

    public void setInput_data(String input_data) {
        this.input_data = input_data;
    }

    public String getInput_exp() {
        return input_exp;
    }

    public void setInput_exp(String input_exp) {
        this.input_exp = input_exp;
    }

    public String getInput_cvd() {
        return input_cvd;
    }

    public void setInput_cvd(String input_cvd) {
        this.input_cvd = input_cvd;
    }
}
