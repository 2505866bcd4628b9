/*
 * Adapter that lists payment types by name from its own list of Option objects; refresh replaces
 * that list and redraws. Unlike OptionAdapter, it shows no selection state.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Option;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeAdapter extends BaseAdapter {
	private Context context;
	private List<Option> types = null;

	public PaymentTypeAdapter(Context context) {
		this.context = context;
		this.types = new ArrayList<Option>();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Option getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentTypeViewHolder viewHolder = null;
		Option type = types.get(position);
		// Inflates a row only when none is recycled and caches its name view in the tag, so later
		// binds skip findViewById.
		if (convertView == null) {
			viewHolder = new PaymentTypeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.payment_type_item, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PaymentTypeViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(types.get(position).getName());
		return convertView;
	}

	public void refresh(List<Option> data) {
		// Clearing first means the list holds exactly the given data; callers read the choice back
		// with getItem(position).
		types.clear();
		types.addAll(data);
		notifyDataSetChanged();
	}

	class PaymentTypeViewHolder {
		TextView nameView;
	}
}
