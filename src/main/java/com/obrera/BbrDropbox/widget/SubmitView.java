/*
 * Styles a text view as a button entirely in code: centred white text over a drawable background,
 * made clickable so it takes clicks and its pressed state applies.
 */
package com.obrera.BbrDropbox.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obrera.BbrDropbox.R;

/**
 * 提交按钮：居中的白色文字，底色随按下和不可用状态变化。
 */
public class SubmitView extends AppCompatTextView {

    public SubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.bg_submit);
        setClickable(true);
    }
}
