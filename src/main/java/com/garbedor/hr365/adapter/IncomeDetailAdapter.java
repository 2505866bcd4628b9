/*
 * Lists income records as rows with a date, an optional description, the amount with a plus sign
 * and a colored tip bar. getView reuses recycled rows through a holder kept in the view tag.
 * refresh replaces the records and loadMore appends another batch, and both then rebind the list.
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
import com.garbedor.hr365.entity.IncomeDetail;
import com.garbedor.hr365.api.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list owned by the adapter; refresh and loadMore copy from the given lists into it.
	 */
	private List<IncomeDetail> details = null;

	public IncomeDetailAdapter(Context context) {
		this.context = context;
		details = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public IncomeDetail getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeDetailViewHolder holder;
		if (convertView == null) {
			holder = new IncomeDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.income_detail_item, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.usernameText = (TextView) convertView.findViewById(R.id.tv_username);
			holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_number);
			holder.productTypeText = (TextView) convertView.findViewById(R.id.tv_product_type);
			holder.incomeText = (TextView) convertView.findViewById(R.id.tv_income);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tipView = convertView.findViewById(R.id.v_tip);
			// Separator below the row, hidden only under the last row.
			holder.splitView = convertView.findViewById(R.id.v_split);

			convertView.setTag(holder);
		} else {
			holder = (IncomeDetailViewHolder) convertView.getTag();
		}

		IncomeDetail detail = details.get(position);

		// The JSON form of the date is quoted, so the quotes are cut off
		String date = JSON.toJSONStringWithDateFormat(detail.getDate(), "yyyy-MM-dd");
		holder.dateText.setText(date.substring(1, date.length() - 1));
		// Rows without a description hide that line entirely, so they are shorter than rows that
		// have one.
		if(!TextUtils.isEmpty(detail.getDescription())){
			holder.descText.setText(detail.getDescription() );
			holder.descText.setVisibility(View.VISIBLE);
		}else{
			holder.descText.setVisibility(View.GONE);
		}
		// The amount is formatted by AppUtils.getFormatDouble and shown with a leading plus sign
		// whatever its value.
		holder.incomeText.setText("+" + AppUtils.getFormatDouble(detail.getAmount()));
		
		// The tip bar color cycles every three rows; for example position 5 gives 5 % 3 = 2 and
		// green.
		int value = position % 3;
		if(value == 0){
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.luck_money_red));
		}else if(value == 1){
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		}else{
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.green));
		}
		
		// With five records, only position 4 hides the separator.
		if(details.size() > 0 && position == details.size() - 1){
			holder.splitView.setVisibility(View.GONE);
		}else{
			holder.splitView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Appends l after the current records, so existing rows keep their positions; l must not be
	 * null.
	 */
	public void loadMore(List<IncomeDetail> l){
		details.addAll(l);
		notifyDataSetChanged();
	}
	
	public void refresh(List<IncomeDetail> l) {
		details.clear();
		details.addAll(l);
		notifyDataSetChanged();
	}

	class IncomeDetailViewHolder {
		TextView dateText;
		TextView usernameText;
		TextView phoneText;
		TextView productTypeText;
		TextView incomeText;
		TextView descText;
		View tipView;
		View splitView;
	}
}
