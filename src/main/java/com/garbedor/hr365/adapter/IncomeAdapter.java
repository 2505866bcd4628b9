/*
 * Lists monthly income records in a plain BaseAdapter, using a view holder kept in each row's tag.
 * Each row shows the month, the income amount with a "+" and the withdrawn amount with a "-", both
 * formatted by AppUtils. Tapping the income area opens the income detail for that year and month;
 * tapping the withdrawal area opens the withdrawal detail. refresh replaces the data and loadMore
 * appends to it; both redraw the list.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Income;
import com.garbedor.hr365.ui.ProxyIncomeDetailActivity;
import com.garbedor.hr365.ui.ProxyWithDrawDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class IncomeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set to an empty list in the constructor, so count and lookups work before any data arrives.
	 */
	private List<Income> incomes = null;

	public IncomeAdapter(Context context1) {
		this.context = context1;
		incomes = new ArrayList<Income>();
	}

	@Override
	public int getCount() {
		return incomes.size();
	}

	@Override
	public Income getItem(int positon) {
		return incomes.get(positon);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across refresh or loadMore.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		IncomeViewHolder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row takes its holder
		// back from the tag.
		if (convertView == null) {
			holder = new IncomeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.month_detail_item, null);
			holder.monthView = (TextView) convertView.findViewById(R.id.tv_month);
			holder.getView = (TextView) convertView.findViewById(R.id.tv_get);
			holder.incomeView = (TextView) convertView.findViewById(R.id.tv_income);
			holder.amountTotalLayout = convertView.findViewById(R.id.ll_amount_total);
			holder.getTotalLayout = convertView.findViewById(R.id.ll_get_total);
			convertView.setTag(holder);
		} else {
			holder = (IncomeViewHolder) convertView.getTag();
		}
		// Made final so the click listeners below capture this row's record; both listeners are
		// reset on every bind, so a recycled row never opens the previous item's month.
		final Income income = incomes.get(position);
		holder.monthView.setText(income.getMonthDesc());
		holder.incomeView.setText("+" + AppUtils.getFormatDouble(income.getIncomeAmount()) + "元");
		holder.getView.setText("-" + AppUtils.getFormatDouble(income.getGetAmount()) + "元");
		holder.amountTotalLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProxyIncomeDetailActivity.class);
				intent.putExtra("year", income.getYear());
				intent.putExtra("month", income.getMonth());
				context.startActivity(intent);
			}
		});
		
		holder.getTotalLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProxyWithDrawDetailActivity.class);
				intent.putExtra("year", income.getYear());
				intent.putExtra("month", income.getMonth());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Appends a further page after the current items, keeping the existing ones.
	 */
	public void loadMore(List<Income> list) {
		incomes.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears before adding, so the list shows exactly the given records.
	 */
	public void refresh(List<Income> list) {
		incomes.clear();
		incomes.addAll(list);
		notifyDataSetChanged();
	}

	class IncomeViewHolder {
		TextView monthView;
		TextView incomeView;
		TextView getView;
		View amountTotalLayout;
		View getTotalLayout;
	}

}
