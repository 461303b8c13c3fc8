/*
 * Reuses the account row with a password label and the password input variation, so typed text is
 * masked.
 */
package com.obrera.BbrDropbox.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 密码输入框：与账号输入框相同，只是输入内容以密码方式显示。
 */
public class PasswordInputView extends AccountInputView {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
