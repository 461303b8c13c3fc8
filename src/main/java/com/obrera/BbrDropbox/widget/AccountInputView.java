/*
 * Lays out a horizontal row: a label held to a minimum width, then a single-line edit box that
 * takes the remaining width through zero width and weight 1. The public constructor fixes the
 * account label and plain text input. Subclasses pass their own label and input type, and the hint
 * is "请输入" followed by the label.
 */
package com.obrera.BbrDropbox.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 账号输入框：左边一个标签，右边一个单行输入框。
 */
public class AccountInputView extends LinearLayout {

    private final EditText editText;

    public AccountInputView(Context context, AttributeSet attrs) {
        this(context, attrs, "账号", InputType.TYPE_CLASS_TEXT);
    }

    AccountInputView(Context context, AttributeSet attrs, String label, int inputType) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        // The minimum is 56 dp turned into pixels, e.g. 112 px at density 2.
        labelView.setMinWidth((int) (56 * getResources().getDisplayMetrics().density));
        addView(labelView);
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setInputType(inputType);
        editText.setHint("请输入" + label);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }
}
