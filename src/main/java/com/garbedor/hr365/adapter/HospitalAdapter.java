/*
 * Shows hospitals in list rows through BaseListAdapter: createHolder finds the name, address and
 * description views, and bindView fills them from each Hospital.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Hospital;

public class HospitalAdapter extends BaseListAdapter {
	public HospitalAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.hospital_item;
	}

	@Override
	protected ViewHolder createHolder() {
		HospitalViewHolder holder = new HospitalViewHolder();
		holder.nameText = (TextView) findView(R.id.tv_name);
		holder.addressText = (TextView) findView(R.id.tv_address);
		holder.descText = (TextView) findView(R.id.tv_desc);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, Object item, int position) {
		HospitalViewHolder holder = (HospitalViewHolder) viewHolder;
		Hospital hospital = (Hospital) item;
		holder.nameText.setText(hospital.getName());
		holder.addressText.setText("地址：" + hospital.getAddress());
		// The description puts the level and the property after one label, joined by a full-width
		// comma; a null value appears as the text null through string concatenation.
		holder.descText.setText("医院级别：" + hospital.getLevel() + "，" + hospital.getProperty());
	}

	class HospitalViewHolder extends ViewHolder {
		TextView nameText;
		TextView addressText;
		TextView descText;
	}
}
