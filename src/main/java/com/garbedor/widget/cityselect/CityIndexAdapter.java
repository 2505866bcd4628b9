/*
 * Backs the city list with an alphabetic index: it holds its own copy of City rows, draws each
 * row's name, and shows a letter heading above the first row of each letter group. The
 * SectionIndexer methods treat a section as the character code of the first letter of a city's
 * pinyin. Both getView and outside jump-to-letter callers find a group by scanning for its first
 * row. Cities sharing a first letter must be adjacent, because a heading appears only at a
 * letter's first occurrence.
 */
package com.garbedor.widget.cityselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityIndexAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Owned list created in the constructor. refresh and updateListView clear it and refill it, so
     * callers' lists are copied in rather than kept.
     */
    private List<City> cities = null;
    private Context context;

    public CityIndexAdapter(Context context) {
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
    public int getPositionForSection(int section) {
        // Scans linearly from the top and returns the first index whose uppercased pinyin starts
        // with the given character code. For example, section 'B' (66) against rows "AQ", "BJ",
        // "BD" gives 1. When no row matches, the result is -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = cities.get(i).getPinyin().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the pinyin as an int, without uppercasing. It agrees
        // with getPositionForSection only when pinyin is stored in upper case, as CityPickerHelper
        // stores it.
        return cities.get(position).getPinyin().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CityIndexViewHolder viewHolder = null;
        final City city = this.cities.get(position);        
        // Inflates a new row and stores its holder as the tag only when no recycled view is
        // offered; otherwise the holder is reused, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new CityIndexViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.city_item, null);
            // 城市名
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            // 索引字母
            viewHolder.catalogView = (TextView) view.findViewById(R.id.catalog);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CityIndexViewHolder) view.getTag();
        }
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Only the first row of a letter shows the heading: with rows "AQ", "AY", "BJ",
            // positions 0 and 2 show "A" and "B", and position 1 hides it. GONE is used so a
            // hidden heading takes no space.
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(city.getPinyin().substring(0, 1));
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }
        viewHolder.titleView.setText(this.cities.get(position).getName());
        return view;
    }

    public void refresh(List<City> list) {
        this.cities.clear();
        this.cities.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does the same as refresh; the picker calls this after each filter pass.
     */
    public void updateListView(List<City> list) {
        cities.clear();
        cities.addAll(list);
        notifyDataSetChanged();
    }

    class CityIndexViewHolder {
        TextView titleView;
        TextView catalogView;
    }
}
