/*
 * Keeps at most six digits in the field and puts a slash after the first two. The base watcher
 * still clears the field's error on each edit, since super runs before formatting.
 */
package com.ce.android.base.app.util;

import android.text.Editable;
import android.widget.EditText;

/**
 * Formats a card expiry field as MM/YYYY while the user types, e.g. "122025" becomes "12/2025".
 */
public class TextWatcherDate extends TextWatcherDefault {

	private static final int MAX_DIGITS = 6;
	private boolean ignoreIteration = false;

	public TextWatcherDate(EditText editText) {
		super(editText);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (ignoreIteration) {
			return;
		}
		super.afterTextChanged(editable);
		String digits = editable.toString().replaceAll("[^0-9]", "");
		// Extra digits are dropped, e.g. "1220251" keeps "122025".
		if (digits.length() > MAX_DIGITS) {
			digits = digits.substring(0, MAX_DIGITS);
		}
		String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
		if (!formatted.equals(editable.toString())) {
			// The replace triggers this watcher again; the flag makes that nested call return at
			// once.
			ignoreIteration = true;
			editable.replace(0, editable.length(), formatted);
			ignoreIteration = false;
		}
	}
}
