/*
 * Title bar that inflates its layout into itself, finds its child views and offers setters for
 * icons, texts, click handlers and visibility. By default the left button finishes the hosting
 * Activity when the context is one, until setLeftButton replaces that handler. The title can come
 * from the first attribute of the styleable in XML, read once in the constructor; a missing or
 * empty value keeps the layout's text. The right side has an image button and a text button. The
 * setRightButton overloads make one of them visible, and only the show methods hide them.
 */
package com.garbedor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.res.Styleable;
import com.garbedor.hr365.util.Logger;

public class TitleBar extends FrameLayout {
	private ImageView leftButton;
	private TextView titleText;
	private ImageView rightButton;
	ImageView redDot;
	private TextView rightTextButton;
	CityBtn cityButton;

	public TitleBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout to the bar, so the returned view is the
		// bar itself and findViewById reaches its children.
		View view = inflater.inflate(R.layout.title_bar, this);

		leftButton = (ImageView) view.findViewById(R.id.btn_left);
		rightButton = (ImageView) view.findViewById(R.id.btn_right);
		redDot = (ImageView) view.findViewById(R.id.iv_red_dot);
		rightTextButton = (TextView) view.findViewById(R.id.btn_text_right);
		cityButton = (CityBtn) view.findViewById(R.id.btn_city);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		titleText = (TextView) view.findViewById(R.id.tv_title);

		TypedArray a = null;
		// Any exception while reading the attribute is printed and ignored so construction still
		// completes, and finally always recycles the array.
		try {
			a = context.obtainStyledAttributes(attrs,
					Styleable.MyTitlebar);
			String title = a.getString(0);

			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	public CityBtn getCityBtn() {
		return cityButton;
	}

	public void setCityBtnListener(CityBtn.SelectCityListener listener) {
		cityButton.setOnSelectCityListener(listener);
	}

	public void setCityBtnText(String text) {
		cityButton.setText(text);
	}

	/**
	 * A resource id of 0 keeps the current image but still replaces the listener.
	 */
	public void setLeftButton(int imageResId, View.OnClickListener onClickListener) {
		if (imageResId != 0) {
			leftButton.setImageResource(imageResId);
		}
		leftButton.setOnClickListener(onClickListener);
	}

	public void setLeftButton(View.OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
	}

	public void setRightButton(int imageResId, View.OnClickListener onClickListener) {
		if (imageResId != 0) {
			rightButton.setImageResource(imageResId);
		}
		rightButton.setOnClickListener(onClickListener);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The visibility is set before the text, and the drawable is only loaded for a positive id;
	 * otherwise any earlier compound drawable stays.
	 */
	public void setRightButton(String title, int drawableResId, View.OnClickListener onClickListener) {
		rightTextButton.setVisibility(View.VISIBLE);
		rightTextButton.setText(title);
		if (drawableResId > 0) {
			// setCompoundDrawables draws with the bounds already set on the drawable, so the
			// bounds come from its minimum size first. The drawable goes on the left with 6 dp
			// padding.
			Drawable drawable = this.getContext().getResources().getDrawable(drawableResId);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rightTextButton.setCompoundDrawables(drawable, null,  null, null);
				rightTextButton.setCompoundDrawablePadding(AppUtils.dip2px(this.getContext(), 6));
			}
		}
		rightTextButton.setOnClickListener(onClickListener);
	}


	/**
	 * Unlike the three-argument overload, this leaves any existing compound drawable in place.
	 */
	public void setRightButton(String title, View.OnClickListener onClickListener) {
		rightTextButton.setText(title);
		rightTextButton.setOnClickListener(onClickListener);
		rightTextButton.setVisibility(VISIBLE);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void showCityButton(boolean show) {
		if (show) {
			cityButton.setVisibility(VISIBLE);
		} else {
			cityButton.setVisibility(GONE);
		}
	}
	
	public void showLeftButton(boolean show) {
		if (show) {
			leftButton.setVisibility(VISIBLE);
		} else {
			leftButton.setVisibility(GONE);
		}
	}

	/**
	 * Each call writes log lines naming the branch taken.
	 */
	public void showRedDot(boolean show) {
		Logger.log("Call showRedDot");
		if (show) {
			Logger.log("Set redDot Visible");
			redDot.setVisibility(VISIBLE);
		} else {
			Logger.log("Set redDot Gone");
			redDot.setVisibility(GONE);
		}
	}

	public void showRightButton(boolean show) {
		if (show) {
			rightButton.setVisibility(VISIBLE);
		} else {
			rightButton.setVisibility(GONE);
		}
	}
	
	public void showTvRightButton(boolean show) {
		if (show) {
			rightTextButton.setVisibility(VISIBLE);
		} else {
			rightTextButton.setVisibility(GONE);
		}
	}
}
