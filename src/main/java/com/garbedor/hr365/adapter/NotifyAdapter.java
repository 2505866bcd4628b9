/*
 * Shows notification rows with title, content, date, an optional image and an optional action. The
 * action row and divider appear only when both an action URL and an action title exist. In that
 * case tapping either the action row or the whole content area sends the URL to UrlRouter through
 * the Activity kept from the constructor.
 */
package com.garbedor.hr365.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Notify;
import com.garbedor.hr365.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotifyAdapter extends BaseListAdapter {

	/**
	 * Kept as an Activity, separate from the base class's context, because UrlRouter.goUrl is
	 * called with it.
	 */
	private Activity activity;

	public NotifyAdapter(Activity context1) {
		super(context1);
		activity = context1;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.msg_item;
	}

	@Override
	protected void bindView(ViewHolder holder1, Object item, int position) {
		final Notify notify = (Notify) item;
		NotifyViewHolder holder = (NotifyViewHolder) holder1;
		holder.titleView.setText(notify.getTitle());
		holder.contentView.setText(notify.getContent());
		holder.dateView.setText(notify.getDateStr());
		holder.actionView.setText(notify.getActionTitle());
		// TextUtils.isEmpty is true for null as well as an empty string, so rows without an image
		// URL hide the image view.
		if (TextUtils.isEmpty(notify.getImgUrl())) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(notify.getImgUrl(), holder.imageView);
		}
		// A missing URL or a missing title hides the action. The content listener is cleared so a
		// recycled row does not keep an earlier notification's action.
		if (TextUtils.isEmpty(notify.getActionUrl()) || TextUtils.isEmpty(notify.getActionTitle())) {
			holder.lineView.setVisibility(View.GONE);
			holder.actionLayout.setVisibility(View.GONE);
			holder.allContentLayout.setOnClickListener(null);
		} else {

			holder.lineView.setVisibility(View.VISIBLE);
			holder.actionLayout.setVisibility(View.VISIBLE);
			// The action row and the whole content area route to the same URL; both listeners are
			// set again on every bind.
			holder.actionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UrlRouter.goUrl(activity, notify.getActionUrl());
				}
			});

			holder.allContentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.log("===go action===");
					UrlRouter.goUrl(activity, notify.getActionUrl());
				}
			});
		}
	}

	@Override
	protected ViewHolder createHolder() {
		NotifyViewHolder holder = new NotifyViewHolder();
		holder.titleView = (TextView) findView(R.id.tv_title);
		holder.dateView = (TextView) findView(R.id.tv_date);
		holder.contentView = (TextView) findView(R.id.tv_content);
		holder.actionView = (TextView) findView(R.id.tv_action);
		holder.imageView = (ImageView) findView(R.id.iv_img);
		holder.lineView = findView(R.id.v_line);
		holder.actionLayout = findView(R.id.ll_action);
		holder.allContentLayout = findView(R.id.ll_all_content);
		return holder;
	}

	@Override
	public Notify getItem(int position) {
		// Narrows the return type to Notify; the cast assumes every item in the list is a Notify.
		return (Notify) super.getItem(position);
	}

	class NotifyViewHolder extends ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView contentView;
		TextView actionView;
		ImageView imageView;
		View lineView;
		View actionLayout;
		View allContentLayout;
	}

}
