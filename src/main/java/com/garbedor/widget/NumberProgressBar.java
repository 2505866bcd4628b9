/*
 * Draws a horizontal progress bar made of a reached segment, an optional percentage label and an
 * unreached segment, all centred vertically. Sizes, colors and start values come from styled
 * attributes read in the constructor, which then builds the three paints. Each onDraw recomputes
 * the geometry from the current size, padding, max and progress, using updateTextAndRects when the
 * label is visible and updateBarRects otherwise. Setters change a field and call invalidate, and
 * the style fields plus max and progress are saved to and restored from a Bundle.
 */
package com.garbedor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.garbedor.hr365.R;
import com.garbedor.hr365.styleable.NumberProgressBarStyle;

public class NumberProgressBar extends View{
	
	public static enum ProgressTextVisibility {
		Visible, Invisible
	}
	
	
    /**
     * These are computed from the display density in the constructor, so they are final but not
     * compile-time constants.
     */
    private final float default_reached_bar_height;
    private final float default_unreached_bar_height;
    private final float default_text_size;
    private final float default_text_offset;

    private final int default_text_color = Color.rgb(66, 145, 241);
    private final int default_reached_color = Color.rgb(66, 145, 241);
    private final int default_unreached_color = Color.rgb(204, 204, 204);
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textSize;
    private int reachedBarColor;
    private int unreachedBarColor;
    private int textColor;
    
    /**
     * Stays positive, and progress stays within 0..max, because setMax and setProgress reject any
     * other value.
     */
    private int max = 100;
    private int progress = 0;
    

	private Context context;
    private Paint reachedPaint;
    private Paint unreachedPaint;
    private Paint textPaint;
    
    private float textOffset;

    /**
     * Recomputed on every draw in label mode; progressTextY is the text baseline.
     */
    private float progressTextX;
    private float progressTextY;
    private float progressTextWidth;
    private String progressText;

    private RectF reachedRect = new RectF(0, 0, 0, 0);
    private RectF unreachedRect = new RectF(0, 0, 0, 0);

    private boolean reachedBarVisible = true;
    private boolean unreachedBarVisible = true;
    private boolean progressTextVisible = true;

	
	public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        // The theme attribute numberProgressBarStyle supplies the default style.
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        default_reached_bar_height = dp2px(1.5f);
        default_unreached_bar_height = dp2px(1.0f);
        default_text_size = sp2px(10);
        default_text_offset = dp2px(3.0f);

        // The numeric indices below address entries of NumberProgressBarStyle.NumberProgressBar
        // and must match the order of that array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, NumberProgressBarStyle.NumberProgressBar, defStyleAttr, 0);
        reachedBarColor = a.getColor(3, default_reached_color);
        unreachedBarColor = a.getColor(2, default_unreached_color);
        textColor = a.getColor(7, default_text_color);
        textSize = a.getDimension(6, default_text_size);

        reachedBarHeight = a.getDimension(4, default_reached_bar_height);
        unreachedBarHeight = a.getDimension(5, default_unreached_bar_height);
        textOffset = a.getDimension(8, default_text_offset);


        // Any nonzero value hides the label, while the default 0 keeps it visible.
        int textVisible = a.getInt(9, 0);
        if (textVisible != 0) {
            progressTextVisible = false;
        }
        // Progress is set before max, so a stored progress above 100 is checked against the
        // default max of 100; for example progress 150 with max 200 leaves progress at 0.
        setProgress(a.getInt(0, 0));
        setMax(a.getInt(1, 100));
        a.recycle();
        initPaints();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec, true),measureSize(heightMeasureSpec, false));
    }
    
    private int measureSize(int measureSpec, boolean isWidth){
        int length = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // Width at AT_MOST takes the larger of the minimum and the available size, so wrap_content
        // fills the parent; height takes the smaller. For example, text size 30 px, no padding and
        // AT_MOST 500 give width 500 and height 30 when the bars are thinner.
        if (specMode == MeasureSpec.EXACTLY) {
            length = specSize;
        } else {
            length = isWidth ? getSuggestedMinimumWidth() + padding : getSuggestedMinimumHeight() + padding;
            if (specMode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    length = Math.max(length, specSize);
                } else {
                    length = Math.min(length, specSize);
                }
            }
        }

        return length;
    }
    
    private void initPaints() {
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(reachedBarColor);

        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(unreachedBarColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }
    
    private void updateBarRects() {
        reachedRect.left = getPaddingLeft();
        reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
        // Usable width divided by max, times progress, plus left padding: width 300, no padding,
        // max 100 and progress 40 give 120.
        reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() + getPaddingLeft();
        reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;

        unreachedRect.left = reachedRect.right;
        unreachedRect.right = getWidth() - getPaddingRight();
        unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
        unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
    }
    
    private void updateTextAndRects() {
        // Integer division truncates, so progress 1 of max 3 shows "33%".
        progressText = String.format("%d%%", getProgress() * 100 / getMax());
        progressTextWidth = textPaint.measureText(progressText);

        // At zero progress the reached bar is hidden and the label starts at the left padding.
        if (getProgress() == 0) {
            reachedBarVisible = false;
            progressTextX = getPaddingLeft();
        } else {
            reachedBarVisible = true;
            reachedRect.left = getPaddingLeft();
            reachedRect.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;
            // The bar stops textOffset short of the proportional point so the label, placed
            // textOffset further on, starts exactly there: width 300, progress 40 of 100 and
            // offset 6 give a bar end of 114 and a label at 120.
            reachedRect.right = (getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f) * getProgress() - textOffset + getPaddingLeft();
            reachedRect.bottom = getHeight() / 2.0f + reachedBarHeight / 2.0f;
            progressTextX = reachedRect.right + textOffset;
        }
        // Subtracting half of descent plus ascent (ascent is negative) puts the middle of the
        // glyphs on the view's centre line.
        progressTextY = (int) (getHeight() / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f);

        // Near the end the label is pinned to the right padding edge and the bar is shortened to
        // keep the gap: width 300, label 40 px and progress 90 give a label at 260 and a bar end
        // of 254.
        if (progressTextX + progressTextWidth >= getWidth() - getPaddingRight()) {
            progressTextX = getWidth() - getPaddingRight() - progressTextWidth;
            reachedRect.right = progressTextX - textOffset;
        }

        float unreachedBarStart = progressTextX + progressTextWidth + textOffset;
        // At 100%, or whenever the label leaves no room, the unreached bar is hidden.
        if (unreachedBarStart >= getWidth() - getPaddingRight()) {
            unreachedBarVisible = false;
        } else {
            unreachedBarVisible = true;
            unreachedRect.left = unreachedBarStart;
            unreachedRect.right = getWidth() - getPaddingRight();
            unreachedRect.top = getHeight() / 2.0f + -unreachedBarHeight / 2.0f;
            unreachedRect.bottom = getHeight() / 2.0f + unreachedBarHeight / 2.0f;
        }
    }
    
    public float dp2px(float dp){
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 without truncating makes the result a fraction, so 1.5 dp at density 2.0
        // gives 3.5 px.
        return dp* scale + 0.5f;
    }

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public float getProgressTextSize() {
		return textSize;
	}

	public int getReachedBarColor() {
		return reachedBarColor;
	}

	public float getReachedBarHeight() {
		return reachedBarHeight;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		// Tall enough for the text or the thicker bar, whichever is larger.
		return Math.max((int) textSize, Math.max((int) reachedBarHeight, (int) unreachedBarHeight));
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		return (int) textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getUnreachedBarColor() {
		return unreachedBarColor;
	}

	public float getUnreachedBarHeight() {
		return unreachedBarHeight;
	}

	public void incrementProgressBy(int by) {
		// Non-positive amounts are ignored, and a sum above max is rejected by setProgress rather
		// than clamped, so 95 plus 10 with max 100 stays at 95.
		if (by > 0) {
			setProgress(getProgress() + by);
		}

	}
    
    @Override
	protected void onDraw(Canvas canvas) {
		// Only one geometry method runs per frame; updateBarRects does not touch the visibility
		// flags, so they keep whatever the last label-mode draw set.
		if (progressTextVisible) {
			updateTextAndRects();
		} else {
			updateBarRects();
		}
		if (reachedBarVisible) {
			canvas.drawRect(reachedRect, reachedPaint);
		}

		if (unreachedBarVisible) {
			canvas.drawRect(unreachedRect, unreachedPaint);
		}

		if (progressTextVisible) {
			canvas.drawText(progressText, progressTextX, progressTextY, textPaint);
		}
	}
    
    public float sp2px(float spValue){
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        // No rounding here, unlike dp2px.
        return spValue * scale;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");
            reachedBarHeight = bundle.getFloat("reached_bar_height");
            unreachedBarHeight = bundle.getFloat("unreached_bar_height");
            reachedBarColor = bundle.getInt("reached_bar_color");
            unreachedBarColor = bundle.getInt("unreached_bar_color");
            // Paints are rebuilt after the style values are restored so they pick them up, and max
            // is restored before progress so progress is checked against the restored max.
            initPaints();
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            // The superclass state is stored nested under its own key and is unwrapped here.
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        // The keys written here must match those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getProgressTextSize());
        bundle.putFloat("reached_bar_height", getReachedBarHeight());
        bundle.putFloat("unreached_bar_height", getUnreachedBarHeight());
        bundle.putInt("reached_bar_color", getReachedBarColor());
        bundle.putInt("unreached_bar_color", getUnreachedBarColor());
        bundle.putInt("max", getMax());
        bundle.putInt("progress", getProgress());
        return bundle;
    }
    
    public void setMax(int max) {
		// Zero or negative values are ignored and the old max stays.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}
    
    public void setProgress(int progress) {
		// Values outside 0..max are ignored and the old progress stays.
		if (progress <= getMax() && progress >= 0) {
			this.progress = progress;
			invalidate();
		}
	}
    
    public void setProgressTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
		invalidate();
	}
    
    public void setProgressTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(this.textSize);
		invalidate();
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		// Any value other than Visible hides the label.
		if (visibility == ProgressTextVisibility.Visible) {
			progressTextVisible = true;
		} else {
			progressTextVisible = false;
		}
		invalidate();
	}
    
    public void setReachedBarColor(int barColor) {
        this.reachedBarColor = barColor;
        reachedPaint.setColor(this.reachedBarColor);
        invalidate();
    }
    
    public void setUnreachedBarColor(int barColor) {
        this.unreachedBarColor = barColor;
        unreachedPaint.setColor(this.unreachedBarColor);
        invalidate();
    }
}
