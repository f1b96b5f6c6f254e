package com.ce.android.base.app.util;

import android.util.Patterns;

/**
 * Checks of the values the user types into the account forms.
 */
public class Validator {

    private static final int PASSWORD_MIN_LENGTH = 6;

    /* US ZIP (12345 or 12345-6789) or Canadian postal code (A1A 1A1) */
    private static final String POSTAL_CODE_PATTERN = "^(\\d{5}(-\\d{4})?|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d)$";

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return !isEmpty(password) && password.length() >= PASSWORD_MIN_LENGTH;
    }

    public static boolean isValidPostalCode(String postalCode) {
        return !isEmpty(postalCode) && postalCode.matches(POSTAL_CODE_PATTERN);
    }
}
