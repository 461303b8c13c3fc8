// Stand-in for com.pingia.cn.gesturepassword.lib.NineCircularGridLayout (gesture password library, not
// served by any registry): a 3x3 pattern lock. Cells are numbered 0..8 row-major; a touch connects the cells
// it passes (a skipped middle cell is taken too) and on release the drawn cells go to the listener.
package com.pingia.cn.gesturepassword.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NineCircularGridLayout extends View {
    public interface OnGestureListener {
        void onFinish(List<Integer> cells);
    }

    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureListener listener;
    private boolean error;
    private float touchX, touchY;
    private boolean touching;

    public NineCircularGridLayout(Context context) {
        this(context, null);
    }

    public NineCircularGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /** Shows the drawn cells in red until the next touch or reset(). */
    public void showError() {
        error = true;
        invalidate();
    }

    public void reset() {
        cells.clear();
        error = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (280 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float cx(int cell) {
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float cy(int cell) {
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private void hit(float x, float y) {
        int col = (int) (x * 3 / getWidth()), row = (int) (y * 3 / getHeight());
        if (col < 0 || col > 2 || row < 0 || row > 2) return;
        int cell = row * 3 + col;
        if (Math.hypot(x - cx(cell), y - cy(cell)) > radius() * 1.5 || cells.contains(cell)) return;
        if (!cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            if ((last % 3 + col) % 2 == 0 && (last / 3 + row) % 2 == 0) {
                int mid = (last / 3 + row) / 2 * 3 + (last % 3 + col) / 2;
                if (!cells.contains(mid)) cells.add(mid);
            }
        }
        cells.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                touching = true;
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !cells.isEmpty() && listener != null) {
                    listener.onFinish(new ArrayList<>(cells));
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? Color.parseColor("#F44336") : Color.parseColor("#3F8CFF");
        float r = radius();
        paint.setStrokeWidth(r / 8);
        for (int i = 0; i < 9; i++) {
            boolean on = cells.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? color : Color.LTGRAY);
            canvas.drawCircle(cx(i), cy(i), r, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx(i), cy(i), r / 3, paint);
            }
        }
        paint.setColor(color);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(cx(cells.get(i - 1)), cy(cells.get(i - 1)), cx(cells.get(i)), cy(cells.get(i)), paint);
        }
        if (touching && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
        }
    }
}
