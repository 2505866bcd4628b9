/*
 * Keeps two tick indices, leftIndex and rightIndex, as the only selection state; drawing and touch
 * convert between an index and an x position on the bar. The bar runs between the paddings inset
 * by one pin radius, so a pin at either end stays inside the view. Every programmatic or touch
 * change goes through setPins, which invalidates and notifies only on a real change. Changing
 * tickStart, tickEnd or tickInterval goes through resetPins instead, which moves the pins without
 * notifying. Touch down picks a pin, and later moves clamp it against the other pin and minCount.
 */
package com.garbedor.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks from tickStart to tickEnd (step tickInterval) with two pins that select a range
 * of ticks. Pins are addressed by tick index (0 = tickStart); getPinValue gives a tick's value as
 * text. Dragging moves the pin nearest to the touch. The left pin can be fixed (setLeftCanPin)
 * and the range can be kept to a minimum number of ticks (setMinMonthCnt). Changing the ticks
 * puts the pins on the first and last tick.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    /**
     * Holds which pin the current gesture drags; between gestures it is NO_PIN, and movePin then
     * does nothing.
     */
    private static final int NO_PIN = 0, LEFT_PIN = 1, RIGHT_PIN = 2;

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    /** Tick mark height in dp. */
    private float tickHeight = 15;
    /** Bar thickness in px. */
    private float barWeight = 4;
    private int tickColor = Color.GRAY;
    private int barColor = Color.LTGRAY;
    private int connectingLineColor = Color.BLUE;
    private int pinColor = Color.BLUE;

    private int leftIndex = 0;
    /**
     * With the default ticks, 0 to 5 in steps of 1, there are six ticks, so the right pin starts
     * on index 5.
     */
    private int rightIndex = getTickCount() - 1;
    private boolean leftCanPin = true;
    /** Fewest ticks the range may hold, both ends counted. */
    private int minCount = 1;
    private int activePin = NO_PIN;
    private OnRangeBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    public void setTickHeight(float tickHeightDp) {
        tickHeight = tickHeightDp;
        invalidate();
    }

    public void setBarWeight(float barWeightPx) {
        barWeight = barWeightPx;
        invalidate();
    }

    public void setTickColor(int color) {
        tickColor = color;
        invalidate();
    }

    public void setPinColor(int color) {
        pinColor = color;
        invalidate();
    }

    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    /** false fixes the left pin where it is: only the right pin moves then. */
    public void setLeftCanPin(boolean canPin) {
        leftCanPin = canPin;
    }

    /**
     * Keeps at least cnt ticks between the pins (both counted), moving the right pin out (or the
     * left one in, if the right one is at the end) when the range is shorter now.
     */
    public void setMinMonthCnt(int cnt) {
        // Values below 1 are raised to 1, the smallest range, with both pins on one tick.
        minCount = Math.max(1, cnt);
        // A range that is too short moves the right pin out to leftIndex + minCount - 1, but not
        // past the last tick. For example, with 12 ticks, left 8, right 9 and cnt 6, right becomes
        // min(11, max(9, 13)) = 11.
        int right = Math.min(getTickCount() - 1, Math.max(rightIndex, leftIndex + minCount - 1));
        int left = leftIndex;
        if (leftCanPin) {
            // Continuing the example, left becomes max(0, min(8, 11 - 6 + 1)) = 6, so pins 6 to 11
            // hold six ticks. A fixed left pin stays where it is, so the range can remain shorter
            // when it lies too near the end.
            left = Math.max(0, Math.min(left, right - minCount + 1));
        }
        setPins(left, right);
    }

    /** Puts the right pin on tick index (kept within the bar and the minimum range). */
    public void setSeekPinByIndex(int index) {
        // The left pin never moves here. An index below leftIndex + minCount - 1 is raised to that
        // value, and one past the end is lowered to the last tick.
        setPins(leftIndex, Math.min(getTickCount() - 1, Math.max(index, leftIndex + minCount - 1)));
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** The value of tick index as text: "13" for a whole number, "2.5" otherwise. */
    public String getPinValue(int index) {
        float value = tickStart + index * tickInterval;
        // Math.rint rounds to the nearest whole number, so the test holds only for whole values: 0
        // + 13 * 1 gives 13.0 and prints "13", while 0 + 5 * 0.5 gives 2.5 and prints "2.5".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private int getTickCount() {
        // A non-positive interval or reversed ends yields a single tick, so the bar still has
        // index 0 and nothing divides by a zero or negative count.
        if (tickInterval <= 0 || tickEnd < tickStart) {
            return 1;
        }
        // The 1e-4 absorbs float error before flooring, so a quotient that should be 10 but lands
        // just below it still floors to 10. A range not divisible by the interval drops the
        // partial step: 0 to 5 in steps of 2 gives floor(2.5) + 1 = 3 ticks (0, 2 and 4).
        return (int) Math.floor((tickEnd - tickStart) / tickInterval + 1e-4) + 1;
    }

    private void resetPins() {
        leftIndex = 0;
        // Puts the pins on the first and last ticks without telling the listener and without
        // applying minCount.
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    /** Moves the pins, and tells the listener when either index changed. */
    private void setPins(int left, int right) {
        // Repeated move events over the same tick stop here, so the listener hears each change
        // only once.
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex),
                    getPinValue(rightIndex));
        }
    }

    private float pinRadius() {
        // This is 10 dp in pixels, and it is also how far the bar ends are inset from the
        // paddings.
        return 10 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - pinRadius();
    }

    private float tickX(int index) {
        int count = getTickCount();
        if (count == 1) {
            return (barLeft() + barRight()) / 2f;
        }
        // Ticks are spread evenly: with barLeft 30, barRight 330 and 6 ticks, index 2 lies at 30 +
        // 2 * 300 / 5 = 150.
        return barLeft() + index * (barRight() - barLeft()) / (count - 1);
    }

    private int nearestIndex(float x) {
        int count = getTickCount();
        // A single tick, or a view too narrow for the bar, leaves only index 0 and avoids dividing
        // by a zero or negative width.
        if (count == 1 || barRight() <= barLeft()) {
            return 0;
        }
        // This is the inverse of tickX, rounded to the closest tick. On the same bar, x = 200
        // gives round(170 * 5 / 300) = round(2.83) = 3. Touches beyond either end are clamped to
        // the first or last tick.
        int index = Math.round((x - barLeft()) * (count - 1) / (barRight() - barLeft()));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the taller of the pin diameter and the tick mark, plus the paddings and
        // 8 dp of space, and resolveSize lets an exact or smaller parent spec win. The width takes
        // what the parent offers.
        int height = (int) (Math.max(2 * pinRadius(), tickHeight * density) + getPaddingTop()
                + getPaddingBottom() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every part is drawn along the vertical centre of the area inside the paddings.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeWidth(barWeight);
        paint.setColor(barColor);
        canvas.drawLine(barLeft(), cy, barRight(), cy, paint);

        paint.setColor(tickColor);
        paint.setStrokeWidth(Math.max(1, density));
        float halfTick = tickHeight * density / 2f;
        for (int i = 0; i < getTickCount(); i++) {
            float x = tickX(i);
            canvas.drawLine(x, cy - halfTick, x, cy + halfTick, paint);
        }

        paint.setColor(connectingLineColor);
        paint.setStrokeWidth(barWeight * 1.5f);
        canvas.drawLine(tickX(leftIndex), cy, tickX(rightIndex), cy, paint);

        paint.setColor(pinColor);
        // A fixed left pin is drawn half transparent.
        paint.setAlpha(leftCanPin ? 255 : 128);
        canvas.drawCircle(tickX(leftIndex), cy, pinRadius(), paint);
        // Alpha is restored, so the right pin and later draws are opaque.
        paint.setAlpha(255);
        canvas.drawCircle(tickX(rightIndex), cy, pinRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                // The right pin wins when the left one is fixed, when it is strictly closer, or on
                // a tie when the touch is at or right of it. So when both pins share one tick, a
                // touch to the right grows the range and a touch to the left moves the left pin.
                if (!leftCanPin || toRight < toLeft
                        || (toRight == toLeft && x >= tickX(rightIndex))) {
                    activePin = RIGHT_PIN;
                } else {
                    activePin = LEFT_PIN;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over once a drag starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen pin jumps to the tick nearest the touch right away, not only on the
                // first move.
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(x);
                return true;
            case MotionEvent.ACTION_UP:
                movePin(x);
                activePin = NO_PIN;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the pins where the last move put them.
                activePin = NO_PIN;
                return true;
            default:
                return true;
        }
    }

    private void movePin(float x) {
        int index = nearestIndex(x);
        if (activePin == LEFT_PIN) {
            // The left pin stops minCount - 1 ticks before the right one: with the right pin at 7
            // and minCount 3, it is capped at 5.
            setPins(Math.max(0, Math.min(index, rightIndex - minCount + 1)), rightIndex);
        } else if (activePin == RIGHT_PIN) {
            // The right pin follows the mirror rule: with the left pin at 2 and minCount 3 its
            // floor is 4, and it never goes past the last tick.
            setPins(leftIndex, Math.min(getTickCount() - 1, Math.max(index, leftIndex + minCount - 1)));
        }
    }
}
