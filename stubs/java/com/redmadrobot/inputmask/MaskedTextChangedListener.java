/* Stand-in for redmadrobot input-mask's MaskedTextChangedListener: formats an EditText with a mask such as
 * "([000]) [000]-[0000]" (in brackets 0 = digit, 9 = optional digit, A/a = letter, _/- = letter or digit; outside
 * brackets fixed text) and reports the extracted value and whether the mask is filled. */
package com.redmadrobot.inputmask;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, @NonNull String extractedValue);
    }

    private final String format;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private String formatted = "";
    private String extracted = "";
    private boolean filled;
    private int caret;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener, ValueListener valueListener) {
        this.format = format;
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    private void apply(CharSequence text, boolean complete) {
        StringBuilder out = new StringBuilder(), value = new StringBuilder();
        int t = 0;
        boolean inside = false;
        filled = true;
        for (int m = 0; m < format.length(); m++) {
            char c = format.charAt(m);
            // Only square brackets open a slot here; curly-brace sections, which the library
            // copies into the extracted value, stay literal text and never reach the value.
            if (c == '[' || c == ']') {
                inside = c == '[';
            } else if (!inside) {
                if (t >= text.length() && !complete) {
                    filled = !format.substring(m).matches("(?s).*\\[[^\\]]*[0A_].*");
                    break;
                }
                if (t < text.length() && text.charAt(t) == c) t++;
                out.append(c);
            } else {
                while (t < text.length() && !accepts(c, text.charAt(t))) t++;
                if (t < text.length()) {
                    out.append(text.charAt(t));
                    value.append(text.charAt(t++));
                } else if (c == '0' || c == 'A' || c == '_') {
                    filled = false;
                    break;
                }
            }
        }
        formatted = out.toString();
        extracted = value.toString();
    }

    private static boolean accepts(char placeholder, char c) {
        switch (placeholder) {
            case '0': case '9': return Character.isDigit(c);
            case 'A': case 'a': return Character.isLetter(c);
            default: return Character.isLetterOrDigit(c);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean deletion = before > 0 && count == 0;
        apply(s, autocomplete && !deletion);
        caret = deletion ? Math.min(start, formatted.length()) : formatted.length();
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        field.removeTextChangedListener(this);
        s.replace(0, s.length(), formatted);
        field.setSelection(Math.min(caret, field.getText().length()));
        field.addTextChangedListener(this);
        if (listener != null) listener.afterTextChanged(s);
        if (valueListener != null) valueListener.onTextChanged(filled, extracted);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (autocomplete && hasFocus) {
            apply(field.getText(), true);
            field.setText(formatted);
            field.setSelection(field.getText().length());
        }
    }
}
