/*
 * Lists City names in easy_city_item rows and keeps its own typed list. refresh replaces the
 * contents and loadMore appends a further batch; each notifies the list so that visible rows
 * rebind.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<City> items = null;
	private Context context;

	public CityAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<City>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public City getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever items are replaced.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityHolder holder;
		if (null == convertView) {
			holder = new CityHolder();
			// A null parent means the root layout_ attributes of easy_city_item are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.easy_city_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (CityHolder) convertView.getTag();
		}
		// Rows show only the name; the City object itself is reached through getItem.
		holder.title.setText(items.get(position).getName());
		return convertView;
	}

	public void loadMore(List<City> data) {
		this.items.addAll(data);
		this.notifyDataSetChanged();
	}

	public void refresh(List<City> data) {
		this.items.clear();
		this.items.addAll(data);
		this.notifyDataSetChanged();
	}

	class CityHolder {
		TextView title;
	}
}
