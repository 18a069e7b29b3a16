// Stand-in for the Crystal range seek bar library: two draggable thumbs on a line; XML attributes min_value, max_value, min_start_value, max_start_value.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private final float minValue, maxValue, radius;
    private float selectedMin, selectedMax;
    private int dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attr(attrs, "min_value", 0);
        maxValue = attr(attrs, "max_value", 100);
        selectedMin = attr(attrs, "min_start_value", minValue);
        selectedMax = attr(attrs, "max_start_value", maxValue);
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    /**
     * Parses a literal number by attribute name, whatever its namespace. A resource reference
     * would fail to parse, whereas the library resolves values through styled attributes.
     */
    private static float attr(AttributeSet attrs, String name, float fallback) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        return fallback;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float toX(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        return getPaddingLeft() + radius + width * (value - minValue) / (maxValue - minValue);
    }

    private float toValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius;
        float value = minValue + (x - getPaddingLeft() - radius) / width * (maxValue - minValue);
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        // Colors are fixed in this stub, whereas the library takes bar and thumb colors from XML
        // attributes.
        paint.setColor(0xFF9C27B0);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = x < (toX(selectedMin) + toX(selectedMax)) / 2 ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the nearer thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    selectedMin = Math.min(toValue(x), selectedMax);
                } else if (dragging == 2) {
                    selectedMax = Math.max(toValue(x), selectedMin);
                }
                notifyListener();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
