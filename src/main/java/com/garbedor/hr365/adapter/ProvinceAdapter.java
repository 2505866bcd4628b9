/*
 * Lists province names and draws the row at selectedIndex with the selected background and main
 * color; every other row gets the unselected look. The highlight follows getItem, since each call
 * records its position as selected and redraws before returning the province.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private Context context;

    private List<Province> items = null;
    /**
     * Starts at 0, so the first row is highlighted before any getItem call. refresh doesn't reset
     * it, so after a shorter list is loaded it may match no row; for example, index 5 with 3
     * items.
     */
    private int selectedIndex = 0;

    public ProvinceAdapter(Context context) {
        this.context = context;
        items = new ArrayList<Province>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Province getItem(int position) {
        // Reading an item also moves the highlight to it and requests a redraw.
        selectedIndex = position;
        notifyDataSetChanged();
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceHolder holder;
        if (convertView == null) {
            holder = new ProvinceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.easy_city_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position).getName());

        // Both branches set background and text color, because a recycled row may carry the other
        // look.
        if (position == selectedIndex) {
            convertView.setBackgroundResource(R.drawable.ic_city_selected_bg);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            convertView.setBackgroundResource(R.drawable.ic_city_unselected_bg);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.thin_black));
        }
        return convertView;
    }

    public void refresh(List<Province> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    class ProvinceHolder {
        TextView titleView;
    }
}
