/*
 * Lists rates, each with a title plus a personal and a company value stored as fractions. Each
 * value shows as a percentage, or as a slash when it is zero. refresh replaces the rows, and
 * getView builds or reuses a row and formats both values on every bind.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.CalculatorRate;

import java.util.ArrayList;
import java.util.List;

public class RateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows in display order; only refresh fills it.
     */
    private ArrayList<CalculatorRate> rates;

    public RateAdapter(Context context) {
        this.context = context;
        rates = new ArrayList<CalculatorRate>();
    }

    @Override
    public int getCount() {
        return rates.size();
    }

    @Override
    public CalculatorRate getItem(int position) {
        return rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RateHolder holder;
        if (convertView == null) {
            holder = new RateHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rate_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_rate_title);
            holder.personalRateView = (TextView) convertView.findViewById(R.id.tv_person_rate);
            holder.companyRateView = (TextView) convertView.findViewById(R.id.tv_company_rate);
            convertView.setTag(holder);
        } else {
            holder = (RateHolder) convertView.getTag();
        }

        CalculatorRate rate = rates.get(position);
        holder.titleView.setText(rate.getTitle());

        // Only exactly zero shows a slash. Other values are multiplied by 100 and printed with two
        // decimals; for example, 0.08 becomes 8.00% and 0.00001 becomes 0.00%. String.format
        // without a Locale uses the device default, so the decimal separator follows it.
        if (rate.getPersonalVal() == 0) {
            holder.personalRateView.setText("/");
        } else {
            holder.personalRateView.setText(String.format("%.2f", rate.getPersonalVal() * 100) + "%");
        }
        if (rate.getCompanyVal() == 0) {
            holder.companyRateView.setText("/");
        } else {
            holder.companyRateView.setText(String.format("%.2f", rate.getCompanyVal() * 100) + "%");
        }

        return convertView;
    }

    /**
     * Copies the given elements into the adapter's own list and redraws.
     */
    public void refresh(List<CalculatorRate> list) {
        rates.clear();
        rates.addAll(list);
        notifyDataSetChanged();
    }

    class RateHolder {
        public TextView titleView;
        public TextView personalRateView;
        public TextView companyRateView;
    }
}
