package com.ce.android.base.app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ce.android.base.app.R;

/**
 * Card number field: groups the digits by four with spaces, tells the card type from the number's
 * first digits, shows the type's icon at the end of the field and reports it to the listener as a
 * drawable id (R.drawable.ic_card_default while the type is unknown).
 */
public class CreditCardEditText extends EditText {

    public interface CreditCardTypeListener {
        void onCard(int drawableResId);
    }

    private CreditCardTypeListener creditCardTypeListener;
    private int cardType = R.drawable.ic_card_default;

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, cardType, 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                if (!grouped.toString().equals(s.toString())) {
                    // The replace calls this watcher again, which then finds the text unchanged.
                    s.replace(0, s.length(), grouped);
                    return;
                }
                int type = getCardType(digits);
                if (type != cardType) {
                    cardType = type;
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, cardType, 0);
                    if (creditCardTypeListener != null) {
                        creditCardTypeListener.onCard(cardType);
                    }
                }
            }
        });
    }

    private static int getCardType(String digits) {
        if (digits.matches("^3[47].*")) {
            return R.drawable.ic_card_amex;
        } else if (digits.matches("^4.*")) {
            return R.drawable.ic_card_visa;
        } else if (digits.matches("^(5[1-5]|2[2-7]).*")) {
            return R.drawable.ic_card_mastercard;
        } else if (digits.matches("^(6011|65|64[4-9]).*")) {
            return R.drawable.ic_card_discover;
        }
        return R.drawable.ic_card_default;
    }

    public void setCardTypeListener(CreditCardTypeListener creditCardTypeListener) {
        this.creditCardTypeListener = creditCardTypeListener;
    }

    public int getCardType() {
        return cardType;
    }
}
