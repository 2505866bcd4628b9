/*
 * ScrollView that, when dragged down from its top, moves its first child and two caller-supplied
 * header views down by a damped share of the drag and slightly enlarges the top view. On release
 * it animates all three back to their resting positions. onInterceptTouchEvent records those
 * positions on each ACTION_DOWN, onTouchEvent sends moves to moveViews, and up or cancel goes to
 * animateBack. The touch code reads topView and bottomView with no null checks, so setHeader must
 * be called before the first touch.
 */
package com.garbedor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.garbedor.hr365.res.Styleable;

public class PullScrollView extends ScrollView {
	private float touchDownY;
	private View topView, bottomView;
	// 能下拉的最大值
	private int pullThreshold, pullLimit;
	/**
	 * Origin fields hold the header and footer bounds captured at ACTION_DOWN; the other fields
	 * hold the bounds computed for the latest move.
	 */
	private int headerTopOrigin, headerBottomOrigin, headerTop, headerBottom;
	private int footerTopOrigin, footerBottomOrigin, footerTop, footerBottom;
	/**
	 * Bounds of the content child when a pull starts; empty means nothing is captured yet.
	 */
	private Rect contentRect = new Rect();
	private View content;
	// 是否吞噬事件序列
	private boolean consumeTouch = false;
	// 是否正在下拉中
	private boolean pulling = false;

	private OnTurnListener turnListener;
	// 是否已经滚动到顶部
	private boolean scrolledToTop = false;
	/**
	 * Direction locked by the first nonzero move from the top. UP leaves scrolling to ScrollView,
	 * DOWN allows pulling, and any move at scrollY 0 resets it to NORMAL.
	 */
	private State state = State.NORMAL;

	public PullScrollView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	// 回弹动画
	private void animateBack() {
		// Each animation starts offset by the pulled distance and ends at 0, while layout already
		// puts the view at its origin, so the view appears to slide back over 200 ms.
		TranslateAnimation ttop = new TranslateAnimation(0, 0,
				Math.abs(headerTopOrigin - headerTop), 0);
		ttop.setDuration(200);
		topView.startAnimation(ttop);
		topView.animate().scaleX(1f);
		topView.animate().scaleY(1f);
		topView.layout(topView.getLeft(), headerTopOrigin, topView.getRight(),
				headerBottomOrigin);

		TranslateAnimation tbottom = new TranslateAnimation(0, 0,
				Math.abs(footerTopOrigin - footerTop), 0);
		tbottom.setDuration(200);
		bottomView.startAnimation(tbottom);
		bottomView.layout(bottomView.getLeft(), footerTopOrigin,
				bottomView.getRight(), footerBottomOrigin);

		// content.getTop() is read before the layout call below, so it still gives the pulled
		// position.
		TranslateAnimation trans = new TranslateAnimation(0, 0,
				content.getTop(), contentRect.top);
		trans.setDuration(200);
		content.startAnimation(trans);
		content.layout(contentRect.left, contentRect.top, contentRect.right,
				contentRect.bottom);
		// Emptying the rect makes hasPulled false and lets the next pull capture fresh bounds.
		contentRect.setEmpty();

		// headerTop keeps the last move's value; with damping 0.14, an 800 px drag gives 112 > 100
		// and fires the listener.
		if (headerTop > headerTopOrigin + 100 && turnListener != null) {
			turnListener.onTurn();
		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		setOverScrollMode(OVER_SCROLL_NEVER);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					Styleable.PullScrollView);
			if (array != null) {
				// Both default to -1 when unset; a pullLimit of -1 makes the limit one pixel below
				// headerBottom.
				pullThreshold = (int) array.getDimension(1, -1);
				pullLimit = (int) array.getDimension(2, -1);
				array.recycle();
			}
		}
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveViews(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (hasPulled()) {
				animateBack();
			}

			// The direction lock clears only at the top; after a release mid-scroll it stays until
			// a later move reaches scrollY 0.
			if (getScrollY() == 0) {
				state = State.NORMAL;
			}
			pulling = false;
			consumeTouch = false;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		}
	}

	private enum State {
		UP, DOWN, NORMAL,
	}

	private void moveViews(MotionEvent event) {
		if (getScrollY() == 0) {
			state = State.NORMAL;

			if (scrolledToTop) {
				scrolledToTop = false;
				// 如果第一次滚动到顶部，需要重新设置触摸起点（Down事件点起始点在从滚轮到达顶部时已消耗）。
				touchDownY = event.getY();
			}
		}

		float moveY = event.getY() - touchDownY;

		if (moveY < 0 && state == State.NORMAL) {
			state = State.UP;
		} else if (moveY > 0 && state == State.NORMAL) {
			state = State.DOWN;
		}

		if (state == State.UP) {
			moveY = moveY < 0 ? moveY : 0;
			pulling = false;
			consumeTouch = false;
		} else if (state == State.DOWN) {
			// Pulling begins once the downward drag exceeds the remaining scroll offset; at
			// scrollY 0 any positive drag qualifies.
			if (getScrollY() <= moveY) {
				consumeTouch = true;
				pulling = true;
			}
			moveY = moveY < 0 ? 0 : moveY;
		}

		if (pulling) {
			if (contentRect.isEmpty()) {
				contentRect.set(content.getLeft(), content.getTop(),
						content.getRight(), content.getBottom());
			}
			// Combined damping of 0.14, so a 100 px drag moves the views 14 px.
			moveY *= 0.5f;
			moveY *= 0.28f;
			headerTop = (int) (headerTopOrigin + moveY);
			headerBottom = (int) (headerBottomOrigin + moveY);
			footerTop = (int) (footerTopOrigin + moveY);
			footerBottom = (int) (footerBottomOrigin + moveY);

			int limitBottom = headerBottom - pullLimit;
			int top = (int) (contentRect.top + moveY);
			int bottom = (int) (contentRect.bottom + moveY);

			// Views move only while the content top stays at or above headerBottom minus
			// pullLimit; past that they keep their last positions, but headerTop still tracks the
			// drag.
			if (top <= limitBottom) {
				content.layout(contentRect.left, top, contentRect.right, bottom);
				topView.layout(topView.getLeft(), headerTop,
						topView.getRight(), headerBottom);

				bottomView.layout(bottomView.getLeft(), footerTop,
						bottomView.getRight(), footerBottom);
			}

			// moveY is already damped; a 1000 px drag gives 140 × 0.28^6 ≈ 0.067, so the top view
			// scales to about 1.07.
			float factor = moveY * 0.28f * 0.28f * 0.28f * 0.28f * 0.28f
					* 0.28f;
			topView.setScaleX(1 + factor);
			topView.setScaleY(1 + factor);
		}
	}

	private boolean hasPulled() {
		return !contentRect.isEmpty() && pulling;
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0)
			content = getChildAt(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Capturing on every down makes each gesture measure from the views' resting positions.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownY = ev.getY();
			headerTopOrigin = topView.getTop();
			headerBottomOrigin = topView.getBottom();
			headerTop = headerTopOrigin;
			headerBottom = headerBottomOrigin;

			footerTopOrigin = bottomView.getTop();
			footerBottomOrigin = bottomView.getBottom();
			footerTop = footerTopOrigin;
			footerBottom = footerBottomOrigin;

		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Tells the next move to reset touchDownY, because the drag that scrolled to the top began
		// lower in the content.
		if (getScrollY() == 0) {
			scrolledToTop = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (content != null) {
			handleTouch(ev);
		}

		// During a pull the event is not passed to ScrollView, so the content does not also
		// scroll.
		return consumeTouch || super.onTouchEvent(ev);
	}

	public void setHeader(View topView, View bottomView) {
		this.topView = topView;
		this.bottomView = bottomView;
	}

	public void setOnTurnListener(OnTurnListener onTurnListener) {
		this.turnListener = onTurnListener;
	}

	public static interface OnTurnListener {
		public void onTurn();
	}
}
