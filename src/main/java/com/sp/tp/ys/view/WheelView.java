/*
 * Draws the items as a horizontal row of text positioned by a scroll offset, with the item nearest
 * the centre drawn larger and coloured. Touch changes offset once the finger passes the touch
 * slop. On release, the nearest item (or, for a tap, the item under the finger) is snapped to
 * through select, which notifies the listener only on a change. selectIndex is the programmatic
 * path: it clamps, snaps and redraws, but never notifies.
 */
package com.sp.tp.ys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚轮：拖动或点击选择，选中项居中放大
 */
public class WheelView extends View {

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemWidth = dp(64);
    private final float textSize = sp(14);
    private final float selectedTextSize = sp(20);
    private final int touchSlop;
    private int selectedIndex;
    private float offset; // 内容滚动距离，选中项 i 静止时为 i * itemWidth
    private float downX;
    private float lastX;
    private boolean dragging;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        selectIndex(Math.min(selectedIndex, Math.max(0, items.size() - 1)));
    }

    public void selectIndex(int index) {
        // With an empty list, min gives -1 and max lifts it to 0, so selectedIndex is never
        // negative even when no item exists.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        offset = selectedIndex * itemWidth;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 2.5 times the selected text size plus padding, so a 40px selected size asks
        // for 100px; width simply takes what the parent offers.
        int height = resolveSize((int) (selectedTextSize * 2.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // The highlight follows the rounded offset rather than selectedIndex, so during a drag the
        // item crossing the centre lights up; offset 100 with itemWidth 64 rounds 1.5625 to item
        // 2.
        float nearest = Math.round(offset / itemWidth);
        for (int i = 0; i < items.size(); i++) {
            float x = centerX + i * itemWidth - offset;
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            boolean selected = i == nearest;
            paint.setTextSize(selected ? selectedTextSize : textSize);
            paint.setColor(selected ? Color.parseColor("#FF4B7BF5") : Color.GRAY);
            paint.setFakeBoldText(selected);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down by half the glyph height and centres the text vertically.
            float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(i), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                // Keeps a scrolling parent from taking over the horizontal gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving right lowers offset and shows earlier items; the clamp holds
                    // offset between the first and last item, from 0 to 4 * itemWidth for five
                    // items.
                    offset = Math.max(0, Math.min(offset - (event.getX() - lastX), (items.size() - 1) * itemWidth));
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                int index;
                if (dragging) {
                    index = Math.round(offset / itemWidth);
                } else {
                    // A tap picks the item whose centre is nearest the finger: with width 320,
                    // itemWidth 64 and offset 0, a tap at x 230 gives round(70 / 64) = 1;
                    // out-of-range results are clamped by selectIndex.
                    index = Math.round((event.getX() - getWidth() / 2f + offset) / itemWidth);
                    performClick();
                }
                select(index);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel snaps to the nearest item like a drag release, but performs no click.
                select(Math.round(offset / itemWidth));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // 用户选中：吸附到该项，变化时通知
    private void select(int index) {
        int old = selectedIndex;
        selectIndex(index);
        // The comparison is made after clamping, so tapping beyond either end or re-picking the
        // current item sends no notification.
        if (selectedIndex != old && listener != null) {
            listener.onWheelItemSelected(selectedIndex);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(int position);
    }
}
