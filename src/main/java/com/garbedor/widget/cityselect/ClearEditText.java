/*
 * An EditText that draws a clear icon at its right edge while it has focus and holds text, and
 * empties itself when a touch is released over that icon. The icon comes from the right compound
 * drawable or, failing that, a default resource at construction. The view listens to its own focus
 * and text changes and shows or hides the icon by swapping that drawable in and out. A static
 * helper also builds a horizontal shake animation.
 */
package com.garbedor.widget.cityselect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.garbedor.hr365.R;

/**
 * 自定义带清除按钮的EditText
 */

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right-hand compound drawable. Bounds are set explicitly because
        // setCompoundDrawables, used to show the icon, draws with the drawable's own bounds.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.del_btn);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);

        // The view registers itself as its own focus listener. A later outside call to
        // setOnFocusChangeListener replaces it, and the icon then stops updating on focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * Moves the view horizontally around its place with a 10 px amplitude on a sine cycle repeated
     * counts times, at 200 ms per cycle. For example, counts 3 gives 600 ms.
     */
    public static Animation shakeAnimation(int counts) {
        Animation trana = new TranslateAnimation(0, 10, 0, 0);
        trana.setInterpolator(new CycleInterpolator(counts));
        trana.setDuration(200 * counts);
        return trana;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon shows only when the field gains focus with text in it; losing focus always
        // hides it.
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Shows the icon whenever the text is non-empty, even while unfocused, for example after
        // setText from code; focus loss hides it again.
        setClearIconVisible(charSequence.length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起手指的位置落在右侧清除图标上时清空文本
        if (getCompoundDrawables()[2] != null) {
            // The hit test runs only while the icon is shown and only when the finger lifts. The
            // release x must fall inside the icon's strip, left of the right padding: width 600,
            // padding 20 and icon 40 give 540 to 580, both exclusive. Clearing the text then hides
            // the icon through onTextChanged, and the event still goes on to EditText.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        // Keeps the other three compound drawables and swaps only the right one.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(3));
    }

}
