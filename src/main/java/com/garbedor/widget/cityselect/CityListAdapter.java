/*
 * Supplies a plain, unindexed list of city names for the simple popup built by CityPopupFactory.
 * refresh copies the given cities into the adapter's own list and notifies the view. getView fills
 * a recycled easy_city_item row with the city's name. Item ids are the positions, so they shift
 * whenever the list is refreshed.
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

public class CityListAdapter extends BaseAdapter {
    private List<City> cities = null;
    private Context context;

    public CityListAdapter(Context context) {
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
        ListViewHolder viewHolder = null;
        final City city = this.cities.get(position);        
        // Inflates a new row and stores its holder as the tag only when no recycled view is
        // offered; otherwise the stored holder is reused.
        if (view == null) {
            viewHolder = new ListViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.easy_city_item, null);
            // 城市名
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }
        viewHolder.titleView.setText(this.cities.get(position).getName());
        return view;
    }

    /**
     * Clears before copying, so each call replaces the contents rather than appending.
     */
    public void refresh(List<City> list) {
        this.cities.clear();
        this.cities.addAll(list);
        notifyDataSetChanged();
    }

    static final class ListViewHolder {
        TextView titleView;
    }
}
