package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a form field as soon as the user edits it.
 */
public class TextWatcherDefault implements TextWatcher {

	protected EditText editText = null;

	public TextWatcherDefault(EditText editText) {
		this.editText = editText;
	}

	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	public void afterTextChanged(Editable editable) {
		editText.setError(null);
	}
}
