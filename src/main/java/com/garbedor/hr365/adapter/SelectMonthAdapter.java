/*
 * Lists SelectMonth entries by their month description in select_month_item rows. It keeps its own
 * typed list and holder, and only refresh changes the data, replacing the list wholesale and
 * notifying the view.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.SelectMonth;

import java.util.ArrayList;
import java.util.List;

public class SelectMonthAdapter extends BaseAdapter {

    private List<SelectMonth> items = null;
    private Context context;

    public SelectMonthAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<SelectMonth>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectMonth getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectMonthHolder holder;
        // Inflation and the findViewById lookup happen once per new row; recycled rows carry their
        // holder in the view tag.
        if (null == convertView) {
            holder = new SelectMonthHolder();
            // With a null parent, the root element's layout_ attributes are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.select_month_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (SelectMonthHolder) convertView.getTag();
        }
        holder.title.setText(items.get(position).getMonthDesc());
        return convertView;
    }

    public void refresh(List<SelectMonth> data) {
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    class SelectMonthHolder {
        TextView title;
    }

}
