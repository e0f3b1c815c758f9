// Stand-in for Jay-Goo RangeSeekBar (com.jaygoo.widget.RangeSeekBar): a two-thumb range view, dragged by either thumb.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private final float textGap;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minInterval = 0f;
    private float leftValue = 0f;
    private float rightValue = 100f;

    private OnRangeChangedListener listener;
    private Boolean draggingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its rsb_ XML attributes for range, mode and colours, this
     * stub passes attrs only to View, so layout settings for the bar have no effect and the range
     * starts at 0 to 100.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(10);
        trackHeight = dp(3);
        textGap = dp(4);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max, float minInterval) {
        minValue = min;
        maxValue = Math.max(min, max);
        this.minInterval = Math.max(0f, Math.min(minInterval, maxValue - minValue));
        applyProgress(leftValue, rightValue, false);
    }

    public void setProgress(float left, float right) {
        applyProgress(left, right, false);
    }

    private void applyProgress(float left, float right, boolean fromUser) {
        float l = clamp(Math.min(left, right), minValue, maxValue);
        float r = clamp(Math.max(left, right), minValue, maxValue);
        if (r - l < minInterval) {
            r = l + minInterval;
            if (r > maxValue) {
                r = maxValue;
                l = r - minInterval;
            }
        }
        leftValue = l;
        rightValue = r;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int wanted = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + (fm.descent - fm.ascent) + textGap + thumbRadius * 2);
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() - getPaddingBottom() - thumbRadius;
        float leftX = xOf(leftValue);
        float rightX = xOf(rightValue);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(trackHeight);
        // Colours, thumb size and text size are fixed here, whereas the library lets attributes
        // set them.
        paint.setColor(Color.parseColor("#D7D7D7"));
        canvas.drawLine(lineLeft(), cy, lineRight(), cy, paint);
        paint.setColor(Color.parseColor("#4B7BEC"));
        canvas.drawLine(leftX, cy, rightX, cy, paint);
        drawThumb(canvas, leftSeekBar, leftX, cy);
        drawThumb(canvas, rightSeekBar, rightX, cy);
    }

    private void drawThumb(Canvas canvas, SeekBar seekBar, float x, float cy) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.parseColor("#4B7BEC"));
        canvas.drawCircle(x, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.FILL);
        String text = seekBar.getIndicatorText();
        if (text != null && !text.isEmpty()) {
            paint.setColor(Color.parseColor("#333333"));
            float half = paint.measureText(text) / 2f;
            float tx = clamp(x, half, Math.max(half, getWidth() - half));
            canvas.drawText(text, tx, cy - thumbRadius - textGap - paint.getFontMetrics().descent, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float toLeft = Math.abs(x - xOf(leftValue));
                float toRight = Math.abs(x - xOf(rightValue));
                boolean left = toLeft < toRight || (toLeft == toRight && (x < xOf(leftValue) || rightValue >= maxValue));
                draggingLeft = left;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, left);
                }
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft != null) {
                    drag(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingLeft != null) {
                    boolean wasLeft = draggingLeft;
                    draggingLeft = null;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, wasLeft);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        performClick();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float x) {
        float value = valueAt(x);
        if (draggingLeft) {
            float l = clamp(value, minValue, rightValue - minInterval);
            if (l != leftValue) {
                applyProgress(l, rightValue, true);
            }
        } else {
            float r = clamp(value, leftValue + minInterval, maxValue);
            if (r != rightValue) {
                applyProgress(leftValue, r, true);
            }
        }
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return Math.max(lineLeft(), getWidth() - getPaddingRight() - thumbRadius);
    }

    private float xOf(float value) {
        float range = maxValue - minValue;
        float fraction = range <= 0f ? 0f : (value - minValue) / range;
        return lineLeft() + fraction * (lineRight() - lineLeft());
    }

    private float valueAt(float x) {
        float width = lineRight() - lineLeft();
        float fraction = width <= 0f ? 0f : clamp((x - lineLeft()) / width, 0f, 1f);
        return minValue + fraction * (maxValue - minValue);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
