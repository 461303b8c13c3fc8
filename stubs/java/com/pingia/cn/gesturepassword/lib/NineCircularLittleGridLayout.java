// Stand-in for com.pingia.cn.gesturepassword.lib.NineCircularLittleGridLayout (gesture password library,
// not served by any registry): a small 3x3 preview of a pattern; the given cells (0..8, row-major) are filled.
package com.pingia.cn.gesturepassword.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NineCircularLittleGridLayout extends View {
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NineCircularLittleGridLayout(Context context) {
        this(context, null);
    }

    public NineCircularLittleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelected(List<Integer> selected) {
        cells.clear();
        if (selected != null) cells.addAll(selected);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(r / 4);
        for (int i = 0; i < 9; i++) {
            boolean on = cells.contains(i);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#3F8CFF") : Color.LTGRAY);
            canvas.drawCircle(getWidth() * (i % 3 * 2 + 1) / 6f, getHeight() * (i / 3 * 2 + 1) / 6f, r, paint);
        }
    }
}
