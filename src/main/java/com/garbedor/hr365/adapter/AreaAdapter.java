/*
 * Adapter for a single-choice list of area names that highlights one row. refresh rebuilds the
 * list with an empty first entry, and setSelectedPosition moves the highlight and redraws.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private Context context;
	private List<String> items = null;

	public AreaAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row index in the displayed list, counting the blank first row; the default 0 highlights that
	 * blank row.
	 */
	private int selectedPosition = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new AreaViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.area_item, null);
			viewHolder.label = (TextView) convertView.findViewById(R.id.tv_area);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AreaViewHolder) convertView.getTag();
		}
		viewHolder.label.setText(items.get(position));
		// Both branches set a color because recycled rows keep the color from their last use.
		if (selectedPosition == position) {
			viewHolder.label.setTextColor(context.getResources().getColor(
					R.color.main_color));
		} else {
			viewHolder.label.setTextColor(context.getResources().getColor(
					R.color.thin_black));

		}
		return convertView;
	}

	public void refresh(List<String> data) {
		items.clear();
		// The empty string at index 0 shifts the data by one. refresh(["A","B"]) yields rows "",
		// "A", "B" and getCount returns 3, so data index i shows at row i+1.
		items.add("");
		items.addAll(data);
		notifyDataSetChanged();
	}

	class AreaViewHolder {
		TextView label;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

}
