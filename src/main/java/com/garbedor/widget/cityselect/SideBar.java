/*
 * Draws twenty-six letters stacked in equal vertical slots and turns the y position of a touch
 * into a slot index. touchedIndex is the state shared between touch and drawing: onDraw paints
 * that letter white and the rest gray. A change of index fires the listener and updates the
 * optional TextView once per new letter, not once per move event. Lifting or cancelling resets the
 * index to -1, clears the dimmed background and hides the TextView.
 */
package com.garbedor.widget.cityselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z index. Touching or sliding over a letter reports it to the
 * OnTouchingLetterChangedListener and shows it in the TextView given by setTextView, which is
 * hidden again when the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    private int touchedIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Converts 12 sp to pixels with scaledDensity, so the letters follow the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        letterView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets one twenty-sixth of the height; on a 520 px tall view a slot is 20 px.
        float slot = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.WHITE : Color.GRAY);
            // Centres each glyph in its slot. ascent is negative, so subtracting half of descent
            // plus ascent lowers the baseline until the glyph's middle sits on the slot centre;
            // with 20 px slots, letter 2 is centred at y = 50.
            float baseline = slot * i + slot / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot: y = 130 on a 520 px view gives 130 / 520 * 26 = 6.5, truncated to 6,
        // which is "G". Truncation toward zero means a y slightly above the view still maps to 0,
        // while points further above or below give an index outside 0 to 25, which is rejected
        // below. A zero height yields -1 instead of a division by zero.
        int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (letterView != null) {
                    letterView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                // Every down and move event keeps the view dimmed with translucent black, even
                // when the letter does not change.
                setBackgroundColor(0x40000000);
                // Only a new in-range index notifies; moving within one slot, or outside the view,
                // leaves the last letter selected.
                if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
        }
    }
}
