/*
 * Builds a simple city popup: a titled list of the given cities that fills the parent, with no
 * index, filter or hot cities. The caller's item-click listener is attached directly, so it gets
 * raw list positions and must look up the city itself, for example through
 * AdapterView.getItemAtPosition. The title bar's back button only dismisses the window. Each call
 * inflates a new view and a new adapter, so popups share no state.
 */
package com.garbedor.widget.cityselect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.City;
import com.garbedor.widget.TitleBar;

import java.util.List;

public class CityPopupFactory {
    private Context context;

    public CityPopupFactory(Context context) {
        super();
        this.context = context;
    }

    public PopupWindow setCityHelper(List<City> cities, AdapterView.OnItemClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = inflater.inflate(R.layout.pop_easy_city_select, null);

        contentView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
        final TitleBar titleView = (TitleBar) contentView.findViewById(R.id.v_title);
        titleView.setTitle("城市选择");
        ListView cityListView = (ListView) contentView.findViewById(R.id.lv_city);
        // The cities are copied into the adapter's own list, so later changes to the caller's list
        // do not appear in this popup.
        final CityListAdapter adapter = new CityListAdapter(this.context);
        cityListView.setAdapter(adapter);
        adapter.refresh(cities);
        cityListView.setOnItemClickListener(listener);
        
        // Unlike CityPickerHelper, the height here fills the parent. The window is focusable,
        // touches outside it are allowed, and its background is transparent.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade_City);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleView.setLeftButton(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
}
