/*
 * Builds a single-line EditText in code, inside a LinearLayout that carries the given background.
 * Callers get the field with its id, input type, padding and colours already set, plus helpers for
 * the text, the hint and hiding the keyboard.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylavia.xwifi.mcdonalds.R;

/**
 * A one-line edit field drawn on the given background.
 */
public class InputView extends LinearLayout {
    private EditText mEdit;

    public InputView(Context context, int backgroundResId, int padding, int editId, int inputType) {
        super(context);
        setBackgroundResource(backgroundResId);
        setGravity(Gravity.CENTER_VERTICAL);

        mEdit = new EditText(context);
        // The id passed in lets findViewById reach the inner EditText. It also lets the platform
        // save and restore the field's text under that id.
        mEdit.setId(editId);
        mEdit.setInputType(inputType);
        mEdit.setSingleLine(true);
        // The field's own background is replaced so that only the container's background shows.
        // The padding keeps the text off its left and right edges.
        mEdit.setBackgroundResource(R.drawable.transparent);
        mEdit.setPadding(padding, 0, padding, 0);
        mEdit.setTextColor(getResources().getColor(R.color.cmn_des));
        mEdit.setHintTextColor(getResources().getColor(R.color.hint));
        addView(mEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(String text) {
        mEdit.setText(text);
    }

    public String getText() {
        return mEdit.getText().toString();
    }

    /**
     * With one argument, setTextSize takes the size in scaled pixels.
     */
    public void setHint(String hint, float textSize) {
        mEdit.setHint(hint);
        mEdit.setTextSize(textSize);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, so it only has an effect while the view is attached
        // to a window.
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }
}
