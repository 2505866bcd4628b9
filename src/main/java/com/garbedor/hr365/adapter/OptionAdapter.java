/*
 * List adapter for options with an optional single-select check icon, built on BaseListAdapter,
 * which supplies items, context and rootView. Tapping a row's icon calls setCheckedOption, which
 * marks only that index as selected. When a city id has been set, it also tags the option with
 * that id and posts it on the event bus. The selected look appears only while showCheck is on, and
 * showCheckBtn does not redraw, so a change shows on the next rebind.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;

public class OptionAdapter extends BaseListAdapter {

	private boolean showCheck = false;
	/**
	 * Zero means no city; any other value makes a selection stamp this id on the chosen option and
	 * post it.
	 */
	private int cityId = 0;

	public OptionAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.option_item;

	}

	@Override
	protected void bindView(ViewHolder vh, Object item, final int position) {
		OptionViewHolder holder = (OptionViewHolder) vh;
		Option option = (Option) item;
		holder.nameView.setText(option.getName());
		holder.commentView.setText(option.getComment());
		holder.checkIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured at each bind, so the listener selects the row as it was
				// when bound.
				setCheckedOption(position);
			}
		});
		// The checked icon and main color need both isSelect and showCheck; every branch resets
		// all styles because rows are recycled.
		if (option.isSelect() && showCheck) {
			holder.checkIcon.setImageResource(R.drawable.checked);
			holder.root.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.main_color));
			holder.commentView.setTextColor(context.getResources().getColor(
					R.color.text_hint));

		} else {
			holder.checkIcon.setImageResource(R.drawable.uncheck);
			holder.root.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_main));
			holder.commentView.setTextColor(context.getResources().getColor(
					R.color.text_hint));

		}
		if (showCheck) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected ViewHolder createHolder() {
		OptionViewHolder viewHolder = new OptionViewHolder();
		viewHolder.root = rootView;
		viewHolder.nameView = (TextView) rootView.findViewById(R.id.tv_name);
		viewHolder.checkIcon = (ImageView) rootView
				.findViewById(R.id.btn_select_payment_type);
		viewHolder.commentView = (TextView) rootView
				.findViewById(R.id.tv_comment);
		return viewHolder;
	}

	class OptionViewHolder extends ViewHolder {
		TextView nameView, commentView;
		View root;
		ImageView checkIcon;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public Option getCheckedOption() {
		// Returns the first selected option found, or null when none is selected.
		for (int i = 0; i < items.size(); i++) {
			Option option = (Option) items.get(i);
			if (option.isSelect()) {
				return option;
			}
		}
		return null;
	}

	public void setCheckedOption(int id) {
		Logger.log("setCheckedOption : " + id);
		// Single selection by index: with three options, setCheckedOption(1) selects option 1 and
		// clears 0 and 2; an id outside the list clears them all.
		for (int i = 0; i < items.size(); i++) {
			Option option = (Option) items.get(i);
			if (id == i) {
				option.setSelect(true);
				if (cityId != 0) {
					// 修改城市
					option.setCityId(cityId);
					EventBusUtil.sendEvent(option);
				}
			} else {
				option.setSelect(false);
			}
		}
		notifyDataSetChanged();
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * 显示选中
	 */
	public void showCheckBtn(boolean v) {
		showCheck = v;
	}

}
