/*
 * Lists withdrawal records as date, amount and description rows in withdraw_detail_item, keeping
 * its own typed list and holder. refresh replaces the list and loadMore appends a page, each
 * followed by notifyDataSetChanged.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.WithDraw;
import com.garbedor.hr365.api.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WithDrawDetailAdapter extends BaseAdapter {
    private List<WithDraw> items = null;
    private Context context;


    public WithDrawDetailAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<WithDraw>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WithDraw getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WithDrawHolder holder;
        if (null == convertView) {
            holder = new WithDrawHolder();
            // A null parent means the root element's layout_ attributes are not applied; the
            // holder then caches the three text views on the row's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.withdraw_detail_item, null);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (WithDrawHolder) convertView.getTag();
        }

        WithDraw data = items.get(position);

        holder.desc.setText(data.getDesc());
        // fastjson wraps the formatted date in JSON quotes, 12 characters for yyyy-MM-dd; the
        // substring keeps the 10 characters between them.
        String date = JSON.toJSONStringWithDateFormat(data.getDate(), "yyyy-MM-dd");
        holder.date.setText(date.substring(1, date.length() - 1));
        // A minus sign is added as text in front of the amount after AppUtils.getFormatDouble
        // formats it.
        holder.amount.setText("-" + AppUtils.getFormatDouble(data.getAmount()));

        return convertView;
    }

    public void loadMore(List<WithDraw> data) {
        // Appends a further page; refresh clears first, so only the new records remain.
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    public void refresh(List<WithDraw> data) {
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    class WithDrawHolder {
        TextView date;
        TextView amount;
        TextView desc;
    }
}
