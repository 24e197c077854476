/*
 * A text field that mirrors its text into the default shared preferences: setKey loads the stored
 * string, and every later change is written back with an asynchronous apply.
 */
package me.pelvevio.johannes.randomizer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * Text field that keeps its text in the default shared preferences under the key given by setKey.
 */
public class PreferenceTextInputEditText extends TextInputEditText {
    private String key;

    public PreferenceTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the stored text at once; from then on every change is stored.
    public void setKey(String key) {
        this.key = key;
        // The current text is the fallback when nothing is stored; setText fires onTextChanged,
        // which stores the loaded text again under the key.
        setText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, getText().toString()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // key is null during construction and before setKey, so text set at those times is not
        // saved.
        if (key != null) {
            // The whole text is stored on every change, not just the edited part.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(key, text.toString()).apply();
        }
    }
}
