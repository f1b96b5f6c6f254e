/*
 * Formats an EditText as a currency amount while the user types. On every change it strips
 * non-digits, reads the digits as hundredths, formats them with a DecimalFormat and writes the
 * result back with the cursor at the end. The parsed digits are kept as a long, and an optional
 * listener receives each formatted string.
 */
package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

public class NumberTextWatcher implements TextWatcher {

	private EditText editText = null;
	private boolean ignoreIteration = false;
	private DecimalFormat decimalFormat = null;
	/**
	 * Text written back when the digits cannot be formatted.
	 */
	private String lastGoodInput = "0.00";
	/**
	 * Digits from the last accepted input, e.g. "12.34" gives 1234; unchanged when the input has
	 * no digits or 15 or more.
	 */
	private long valueInLowestDenominator = 0;
	private NumberTextWatcherListener numberTextWatcherListener = null;

	private static final String DEFAULT_DECIMAL_FORMAT_PATTERN = "#,##0.00";
	private static final double CURRENCY_DECIMAL_DIVISOR = 100;
	private static final int MAX_RAW_INPUT_LENGTH = 15;

	public NumberTextWatcher(EditText editText, String decimalFormatPattern) {
		this.editText = editText;
		if (decimalFormatPattern != null) {
			decimalFormat = new DecimalFormat(decimalFormatPattern);
		} else {
			decimalFormat = new DecimalFormat(DEFAULT_DECIMAL_FORMAT_PATTERN);
		}
	}

	public NumberTextWatcher(EditText editText, String decimalFormatPattern, final NumberTextWatcherListener runnable) {
		this.editText = editText;
		if (decimalFormatPattern != null) {
			decimalFormat = new DecimalFormat(decimalFormatPattern);
		} else {
			decimalFormat = new DecimalFormat(DEFAULT_DECIMAL_FORMAT_PATTERN);
		}
		this.numberTextWatcherListener = runnable;
	}

	public long getRawValue() {
		// Returns ten times the stored digit value, so 1234 gives 12340.
		return valueInLowestDenominator * 10;
	}

	// No-op
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	public interface NumberTextWatcherListener {
		public void onTextChanged(String currentValue);
	}

	public void afterTextChanged(Editable editable) {
		if (!ignoreIteration) {
			// The setText call below fires afterTextChanged again; with this flag set, that nested
			// call only clears the flag.
			ignoreIteration = true; // To prevent infinite loop

			// Every non-digit, including separators and a minus sign, is dropped, so "1,234.56"
			// becomes "123456".
			String userInput = editable.toString().replaceAll("[^0-9]", "");
			String formattedInput = "";

			// Uses the same bounds as formatText; fewer than 15 digits always fit in a long.
			if (!(userInput.equals("") || userInput.length() >= MAX_RAW_INPUT_LENGTH || userInput.equals("-"))) {
				valueInLowestDenominator = Long.valueOf(userInput);
			}

			try {
				// With the default pattern, "123456" becomes 1234.56 and then "1,234.56".
				formattedInput = formatText(userInput);
			} catch (IllegalArgumentException e) {
				// Enters here when the user input has zero digits or too many
				// digits; keeps the last valid text
				formattedInput = lastGoodInput;
			}

			editText.setText(formattedInput);
			lastGoodInput = formattedInput;

			int newPos = editText.getText().length();
			// Placing the cursor at the end makes the next typed digit append to the amount.
			editText.setSelection(newPos);

			if (numberTextWatcherListener != null) {
				numberTextWatcherListener.onTextChanged(lastGoodInput);
			}
		} else {
			// To break 2nd recursion, after setText() is called
			ignoreIteration = false;
		}

	}

	private String formatText(String userInput) {
		if (!userInput.equals("-")) {
			if (userInput.equals("") || userInput.length() >= MAX_RAW_INPUT_LENGTH || userInput.equals("-")) {
				throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val");
			}

			// Dividing by 100 moves the last two digits into the fraction.
			double newTextValue = Double.valueOf(userInput) / CURRENCY_DECIMAL_DIVISOR;
			userInput = decimalFormat.format(newTextValue);
		} else {
			// Accepts the '-' sign as input
		}

		return userInput;
	}

}
