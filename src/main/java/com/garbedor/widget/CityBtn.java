/*
 * A city label with a dropdown arrow. A click notifies the SelectCityListener and then flips the
 * expanded flag. The arrow does not change on click: the caller decides when to call buttonOn or
 * buttonClose, and each plays R.anim.cycle on the arrow before swapping its icon.
 */
package com.garbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;

/**
 * 关于城市的地区选择按钮的view
 */
public class CityBtn extends FrameLayout {
    TextView cityText;
    ImageView arrowView;
    private SelectCityListener selectCityListener;
    Context context;
    boolean expanded = false;// 是否显示地区，是否点击了地区按钮

    public CityBtn(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.city_btn, this);
        this.context = context;
        arrowView = (ImageView) view.findViewById(R.id.iv_dropdown_or_up);
        cityText = (TextView) view.findViewById(R.id.tv_city);
        // The listener runs before expanded is flipped, so during onSelect the flag still holds
        // the state from before the click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectCityListener != null) {
                    selectCityListener.onSelect();// 选择地区按钮的回调方法
                }
                // Each click toggles the flag, so after an odd number of clicks it is true.
                if (expanded) {// 已经点击了地区按钮
                    expanded = false;// 标记未显示地区
                } else {
                    expanded = true;
                }
            }
        });
    }

    // 地区按钮的控制
    public void buttonClose() {
        // Plays the cycle animation on the arrow, then shows the down icon once onAnimationEnd
        // fires, so the old icon stays visible while the animation runs.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.cycle);
        arrowView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.setImageResource(R.drawable.icon_dropdown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void buttonOn() {
        // Same sequence as buttonClose, ending on the up icon instead.
        Animation ani = AnimationUtils.loadAnimation(context, R.anim.cycle);
        arrowView.startAnimation(ani);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.setImageResource(R.drawable.icon_dropdown_up);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

    }

    public void setOnSelectCityListener(SelectCityListener selectCityListener) {
        this.selectCityListener = selectCityListener;
    }

    //设置当前选择的城市文字
    public void setText(String text) {
        // Only the label changes; the arrow and the expanded flag stay as they are.
        cityText.setText(text);
    }


    public interface SelectCityListener {
        void onSelect();
    }

}
