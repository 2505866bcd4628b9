/*
 * Supplies the hot-city grid shown above the picker's list. refresh copies the given cities into
 * the adapter's own list and notifies the grid. getView fills a recycled hot_city_item cell with
 * the city name. getItem is what the grid's click listener passes to the selection callback. Item
 * ids are the positions.
 */
package com.garbedor.widget.cityselect;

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

public class HotCityAdapter extends BaseAdapter {
    private List<City> cities = null;
    private Context context;

    public HotCityAdapter(Context context) {
        this.context = context;
        cities = new ArrayList<City>();
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public City getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HotCityViewHolder viewHolder = null;
        // Inflates a new cell and stores its holder as the tag only when no recycled view comes
        // in; recycled cells reuse the holder.
        if (view == null) {
            viewHolder = new HotCityViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.hot_city_item, null);
            // 城市名
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);

            view.setTag(viewHolder);
        } else {
            viewHolder = (HotCityViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(this.cities.get(position).getName());
        return view;
    }

    /**
     * Clears before copying, so the grid shows only the latest list.
     */
    public void refresh(List<City> list) {
        this.cities.clear();
        this.cities.addAll(list);
        notifyDataSetChanged();
    }

    class HotCityViewHolder {
        TextView titleView;
    }
}
