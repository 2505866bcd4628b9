/*
 * Adapter that lists order cancellation reasons as text rows. It starts from the JSON array stored
 * under the order_cancel_reason config key, and refresh replaces that list with whatever the
 * caller passes. getItem returns the reason object, so callers can read the chosen entry by
 * position.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.OrderCancelReason;

import java.util.ArrayList;
import java.util.List;

public class CancelReasonAdapter extends BaseAdapter {
	private Context context;
	private List<OrderCancelReason> reasons = null;

	public CancelReasonAdapter(Context context) {
		this.context = context;
		this.reasons = new ArrayList<OrderCancelReason>();
		String order_cnacel_reason = AppUtils
				.getConfigData("order_cancel_reason");
		// An empty or missing config value leaves the list empty; otherwise fastjson parses each
		// array element into an OrderCancelReason.
		if (!TextUtils.isEmpty(order_cnacel_reason)) {
			reasons.addAll(JSON.parseArray(order_cnacel_reason,
					OrderCancelReason.class));
		}
	}

	@Override
	public int getCount() {
		return reasons.size();
	}

	@Override
	public OrderCancelReason getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CancelReasonViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new CancelReasonViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reason_item, null);
			viewHolder.reasonView = (TextView) convertView
					.findViewById(R.id.tv_reason);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CancelReasonViewHolder) convertView.getTag();
		}
		// The reason is looked up by position on each bind; the holder only caches the TextView.
		viewHolder.reasonView.setText(reasons.get(position).getReason());
		return convertView;
	}

	public void refresh(List<OrderCancelReason> data) {
		// Clears before adding, so the reasons loaded from config are dropped rather than merged.
		reasons.clear();
		reasons.addAll(data);
		notifyDataSetChanged();
	}

	class CancelReasonViewHolder {
		TextView reasonView;
	}
}
