/*
 * Builds a city-picking popup and drives it. setCityHelper or setCityHelperWithoutHot inflates the
 * layout and wires an indexed list, a letter side bar, a filter box and, optionally, a hot-city
 * grid at the top of the list. Callers then load data with setAllCities and, for the hot variant,
 * setHotCities; both use adapters created by the builders, so a builder must be called first. City
 * data is normalised by assignPinyinIndex and regrouped by groupByIndexLetter before it reaches
 * CityIndexAdapter, and each filter pass regroups a subset of allCities. Picking a city from the
 * grid or list calls the registered CitySelectedListener and then clears the filter, which
 * restores the full list.
 */
package com.garbedor.widget.cityselect;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CityPickerHelper {
    private Activity activity;
    private ListView cityListView;
    private ClearEditText filterEdit;
    TextView dialogView;
    private CityIndexAdapter cityIndexAdapter;
    SideBar sideBar;
    GridView hotCityGrid;
    HotCityAdapter hotAdapter;

    private CitySelectedListener citySelectedListener;
    /**
     * Full normalised, letter-grouped city list. Filtering only reads it, and its results go to
     * the adapter's own copy.
     */
    List<City> allCities = new ArrayList<City>();
    List<City> hotCities = new ArrayList<City>();
    /**
     * The order of this list sets the order of the groups. It holds 25 letters with no "I", so
     * grouping leaves out cities whose pinyinLite begins with I.
     */
    List<String> indexLetters = new ArrayList<String>();
    /**
     * 是否显示不限城市
     */
    private boolean showNationwide = false;

    public CityPickerHelper(Activity activity) {
        super();
        this.activity = activity;
        indexLetters.add("A");
        indexLetters.add("B");
        indexLetters.add("C");
        indexLetters.add("D");
        indexLetters.add("E");
        indexLetters.add("F");
        indexLetters.add("G");
        indexLetters.add("H");
        indexLetters.add("J");
        indexLetters.add("K");
        indexLetters.add("L");
        indexLetters.add("M");
        indexLetters.add("N");
        indexLetters.add("O");
        indexLetters.add("P");
        indexLetters.add("Q");
        indexLetters.add("R");
        indexLetters.add("S");
        indexLetters.add("T");
        indexLetters.add("U");
        indexLetters.add("V");
        indexLetters.add("W");
        indexLetters.add("X");
        indexLetters.add("Y");
        indexLetters.add("Z");
    }

    /**
     * Reorders cities by the first letter of pinyinLite, ignoring case, in indexLetters order, and
     * keeps input order within a letter. For example, pinyinLite values "sh", "bj", "sz" come out
     * as "bj", "sh", "sz". Cities whose pinyinLite starts with a character not in indexLetters,
     * such as a digit, are dropped. Each city is tested once per letter, so the cost is 25 times
     * the list size.
     */
    private List<City> groupByIndexLetter(List<City> cities) {
        List<City> groupedCities = new ArrayList<City>();
        for (String s : indexLetters) {
            for (City city : cities) {
                if (city.getPinyinLite().toUpperCase().startsWith(s)) {
                    groupedCities.add(city);
                }
            }
        }
        return groupedCities;

    }

    /**
     * Wires the shared views. filterEdit and cityIndexAdapter are assigned here and used by all
     * the listeners, which can fire only after this method returns.
     */
    private void initViews(View v, LayoutInflater infater, boolean showHotCity) {
        cityListView = (ListView) v.findViewById(R.id.lv_city);
        // With showHotCity, the grid becomes the list's header view, which shifts list positions
        // by one; the item click listener below compensates for this.
        if (showHotCity) {
            View hotCityView = infater.inflate(R.layout.v_hot_city, null);
            hotCityGrid = (GridView) hotCityView.findViewById(R.id.gv_hot_city);
            hotAdapter = new HotCityAdapter(activity);
            hotCityGrid.setAdapter(hotAdapter);
            hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (citySelectedListener != null) {
                        citySelectedListener.onSelected(hotAdapter.getItem(position));
                    }
                    // Clearing the filter fires the TextWatcher, so filterCities("") refills the
                    // list with all cities after a pick.
                    filterEdit.setText("");
                }
            });
            cityListView.addHeaderView(hotCityView);
        }
        sideBar = (SideBar) v.findViewById(R.id.sidrbar);
        dialogView = (TextView) v.findViewById(R.id.dialog);

        sideBar.setTextView(dialogView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = cityIndexAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 for a letter with no cities in the current,
                // possibly filtered, list, and then the list is not moved.
                if (position != -1) {
                    cityListView.setSelection(position);
                }
                AppUtils.hideKb(activity); // 隐藏键盘
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (citySelectedListener != null) {
                    // Without a header, positions map straight to adapter rows. With the hot-city
                    // header, position 0 is the header and is ignored, and adapter row n sits at
                    // position n + 1.
                    if (cityListView.getHeaderViewsCount() == 0) {
                        citySelectedListener.onSelected(cityIndexAdapter.getItem(position));
                    } else if (position > 0) {
                        citySelectedListener.onSelected(cityIndexAdapter.getItem(position - 1));
                    }
                }
                filterEdit.setText("");
            }
        });
        // The adapter is created after the listeners are attached but before any of them can run.
        // It stays empty until setAllCities.
        cityIndexAdapter = new CityIndexAdapter(activity);
        cityListView.setAdapter(cityIndexAdapter);

        filterEdit = (ClearEditText) v.findViewById(R.id.filter_edit);

        // 根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reruns the filter over the whole of allCities.
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.log("length is :" + editable.toString().length());
                if (editable.toString().length() > 0) {
                }
            }
        });
    }

    /**
     * Selects matching cities in three tiers. Empty text shows everything. One character matches
     * the first letter of pinyinLite or the first character of the name, ignoring case. Longer
     * text matches a case-sensitive pinyinLite prefix, a whole pinyinLite ignoring case, or a name
     * prefix. For example, with pinyinLite "bj", "b" and "bj" match by prefix, and "BJ" matches
     * only through equalsIgnoreCase.
     */
    private void filterCities(String filterStr) {
        Logger.log("filterStr is :" + filterStr);
        List<City> filteredCities = new ArrayList<City>();
        if (TextUtils.isEmpty(filterStr)) {
            // The shared list is only read here, because groupByIndexLetter below copies it into a
            // new list.
            filteredCities = allCities;
        } else {
            filteredCities.clear();
            for (City city : allCities) {
                if (filterStr.length() == 1) {
                    String subPinYin = city.getPinyinLite().substring(0, 1);
                    String firstWord = city.getName().substring(0, 1);
                    if (subPinYin.equalsIgnoreCase(filterStr) || firstWord.equalsIgnoreCase(filterStr)) {
                        filteredCities.add(city);
                    }
                    continue;
                } else {
                    if (city.getPinyinLite().startsWith(filterStr) || city.getPinyinLite().equalsIgnoreCase(filterStr)) {
                        filteredCities.add(city);
                    }
                    if (city.getName().startsWith(filterStr) || city.getName().equalsIgnoreCase(filterStr)) {
                        filteredCities.add(city);
                    }
                }
            }
            // filter 无结果，按全拼或名称前缀匹配
            if (filteredCities.size() == 0) {
                // When the lite pinyin and name tests find nothing, this falls back to a
                // case-insensitive prefix of myPinyin (the full pinyin saved by assignPinyinIndex)
                // or to a name prefix. For example, "bei" matches a myPinyin of "Beijing".
                for (City city : allCities) {
                    if (city.getMyPinyin().toLowerCase().startsWith(filterStr.toLowerCase()) || city.getName().startsWith(filterStr)) {
                        filteredCities.add(city);
                    }
                }
            }
        }
        // Results are regrouped by letter so the headings and the side bar still work on the
        // filtered subset.
        cityIndexAdapter.updateListView(groupByIndexLetter(filteredCities));
    }

    /**
     * Normalises each city in place for indexing. When pinyinLite starts with a Latin letter, the
     * existing pinyin is first saved to myPinyin if none is set, and pinyin becomes pinyinLite in
     * upper case, so "bj" becomes "BJ". Otherwise pinyin becomes "#". pinyinLite needs at least
     * one character for substring(0, 1).
     */
    private void assignPinyinIndex(List<City> cities) {
        for (int i = 0; i < cities.size(); i++) {
            City city = cities.get(i);
            String pinyin = city.getPinyinLite();
            // 取第一个首字母
            String firstWord = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (firstWord.matches("[A-Z]")) {
                if (TextUtils.isEmpty(city.getMyPinyin())) {
                    city.setMyPinyin(city.getPinyin());
                }
                city.setPinyin(pinyin.toUpperCase());
            } else {
                city.setPinyin("#");
            }
        }
    }

    /**
     * Registers the one listener used for both grid and list picks. A later call replaces it, and
     * null turns callbacks off.
     */
    public void OnCitySelectListener(CitySelectedListener citySelectedListener) {
        this.citySelectedListener = citySelectedListener;
    }

    /**
     * True once setAllCities has added at least one city.
     */
    public boolean hasSetData() {
        return this.allCities.size() > 0;
    }

    /**
     * Changes the caller's City objects through assignPinyinIndex. It then appends the grouped
     * result to allCities rather than replacing it, and pushes the whole list to the adapter. A
     * null list is ignored. cityIndexAdapter must already exist, so a builder method has to run
     * first.
     */
    public void setAllCities(List<City> allCities) {
        if (allCities != null) {
            assignPinyinIndex(allCities);
            this.allCities.addAll(groupByIndexLetter(allCities));
            cityIndexAdapter.refresh(this.allCities);
        }
    }

    /**
     * Builds the popup with the hot-city header. The window is full width and content height,
     * focusable so the filter box can take typing, with a transparent background. The back button
     * clears the filter before dismissing, so the next showing starts unfiltered. Each call
     * inflates new views and replaces the fields that the listeners share.
     */
    public PopupWindow setCityHelper() {
        LayoutInflater infater = LayoutInflater.from(activity);
        View v = infater.inflate(R.layout.pop_city_select, null);

        v.setBackgroundColor(activity.getResources().getColor(R.color.white));
        final TitleBar titleView = (TitleBar) v.findViewById(R.id.title);
        titleView.setTitle("城市选择");

        initViews(v, infater, true);

        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade_City);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        titleView.setLeftButton(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterEdit.setText("");
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Builds the same popup as setCityHelper but without the hot-city header. hotAdapter and
     * hotCityGrid are not created here, so setHotCities relies on an earlier setCityHelper call.
     */
    public PopupWindow setCityHelperWithoutHot() {
        LayoutInflater infater = LayoutInflater.from(activity);
        View v = infater.inflate(R.layout.pop_city_select, null);

        v.setBackgroundColor(activity.getResources().getColor(R.color.white));
        final TitleBar titleView = (TitleBar) v.findViewById(R.id.title);
        titleView.setTitle("城市选择");

        initViews(v, infater, false);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimationFade_City);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        titleView.setLeftButton(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterEdit.setText("");
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Null or empty input leaves the current hot cities unchanged. The grid height becomes
     * AppUtils.getGvHeight called with 4, minus 20 dp converted to pixels by AppUtils.dip2px.
     */
    public void setHotCities(List<City> cities) {
        if (cities != null && cities.size() != 0) {
            hotCities.clear();
            hotCities.addAll(cities);
            hotAdapter.refresh(this.hotCities);
            // 计算gridView的高度
            ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
            params.height = AppUtils.getGvHeight(hotCityGrid, 4, activity) - AppUtils.dip2px(activity, 20f);
        }
    }

    public void setShowNationwide(boolean showNationwide) {
        this.showNationwide = showNationwide;

    }

    /**
     * Receives the chosen city. For list picks, the header offset has already been removed.
     */
    public interface CitySelectedListener {
        /**
         * 选择城市后回调
         */
        public void onSelected(City city);

    }
}
