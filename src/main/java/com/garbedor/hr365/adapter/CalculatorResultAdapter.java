/*
 * Shows calculator results as rows of a title plus personal, company and total amounts, each
 * number formatted by AppUtils.getFormatDouble. It keeps its own typed list and holder instead of
 * using BaseListAdapter; refresh replaces the list and clear empties it, and both trigger a
 * redraw.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.CalculatorResult;
import com.garbedor.hr365.api.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CalculatorResultAdapter extends BaseAdapter {
    private ArrayList<CalculatorResult> items;
    private Context context;

    public CalculatorResultAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<CalculatorResult>();
    }

    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CalculatorResult getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalculatorResultHolder holder;
        if (null == convertView) {
            holder = new CalculatorResultHolder();
            // Inflating with a null parent means the root element's layout_ attributes from
            // result_item are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.result_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_rate_title);
            holder.personCnt = (TextView) convertView.findViewById(R.id.tv_person_cnt);
            holder.companyCnt = (TextView) convertView.findViewById(R.id.tv_company_cnt);
            holder.totalCnt = (TextView) convertView.findViewById(R.id.tv_total_cnt);
            // The holder rides on the view's tag, so a recycled row skips the four findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (CalculatorResultHolder) convertView.getTag();
        }
        CalculatorResult result = items.get(position);
        holder.title.setText(result.getTitle());
        holder.personCnt.setText(AppUtils.getFormatDouble(result.getPersonalAmount()));
        holder.companyCnt.setText(AppUtils.getFormatDouble(result.getCompanyAmount()));
        holder.totalCnt.setText(AppUtils.getFormatDouble(result.getTotalAmount()));

        return convertView;
    }

    public void refresh(List<CalculatorResult> data) {
        // Clearing first makes this a full replace, so results from an earlier calculation never
        // remain alongside new ones.
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    class CalculatorResultHolder {
        public TextView title;
        public TextView personCnt;
        public TextView companyCnt;
        public TextView totalCnt;
    }
}
