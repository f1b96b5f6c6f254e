package com.ce.android.base.app.util.payment.moneris;

/**
 * The Moneris hosted tokenization answer: the temporary data key that stands for the card.
 */
public class MonerisToken {

    private String dataKey;

    public MonerisToken(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * @return the data key, null or empty when the card was not tokenized.
     */
    public String getDataKey() {
        return dataKey;
    }
}
