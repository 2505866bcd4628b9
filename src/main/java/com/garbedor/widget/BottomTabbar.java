/*
 * Draws a bottom tab bar as a GridView with one column per title, and keeps it in step with an
 * attached ViewPager. TabAdapter draws tab i from the parallel lists titles, normalIconRes and
 * pressIconRes, and shows the pressed look only for currentTab. Tapping a tab does not change the
 * highlight directly: it moves the ViewPager, whose page-selected callback then calls changeTabbar
 * and passes the index on to the TabChangeListener. Call setTitles and setTabImgRes before the
 * grid draws, and give each icon list at least as many entries as there are titles, because
 * getView reads all three lists by position.
 */
package com.garbedor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.RedDot;

import java.util.ArrayList;

/**
 * 自定义底部TabBar控制器
 *
 */
public class BottomTabbar extends FrameLayout {

    Context context;
    GridView gridView;
    ArrayList<Integer> normalIconRes;
    ArrayList<Integer> pressIconRes;
    ArrayList<String> titles;
    TabAdapter adapter;
    ViewPager viewPager;
    /**
     * Index of the highlighted tab, starting at 0; only changeTabbar writes it, and
     * getCurrentTitle needs titles to hold at least currentTab + 1 entries.
     */
    int currentTab = 0;
    int pressColor;
    int normalColor;

    private TabChangeListener tabChangeListener;

    public BottomTabbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_tab, this);
        normalIconRes = new ArrayList<Integer>();
        pressIconRes = new ArrayList<Integer>();
        titles = new ArrayList<String>();
        adapter = new TabAdapter();
        gridView = (GridView) view.findViewById(R.id.gv_bottom);
        gridView.setAdapter(adapter);
        // A tap only moves the pager; the highlight follows through the page listener installed in
        // setViewPager, so with no ViewPager set a tap has no visible effect.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
    }

    /**
     * Redraws every tab so that getView compares each position with the new index again; it does
     * not move the pager, so calling it alone can leave bar and page out of step.
     */
    public void changeTabbar(int index) {
        currentTab = index;
        adapter.notifyDataSetChanged();
    }

    public String getCurrentTitle() {
        return titles.get(currentTab);
    }

    public void notifyMenuAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the pager rather than the bar; the bar catches up when onPageSelected fires.
     */
    public void setCurrentItem(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Despite the name, this stores the tab listener, which is called after the bar has already
     * updated its highlight.
     */
    public void setOnPageChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    // 设置标签的显示图片
    public void setTabImgRes(ArrayList<Integer> normal, ArrayList<Integer> press) {
        // Appends rather than replaces, so entry i of each list pairs with title i only if both
        // lists are filled once and in the same order.
        normalIconRes.addAll(normal);
        pressIconRes.addAll(press);
    }

    // 设置字体显示颜色
    public void setTitleColor(int press, int normal) {
        this.pressColor = press;
        this.normalColor = normal;
    }

    // 设置标签显示的字，有多少个字，就显示多少个标签
    public void setTitles(ArrayList<String> titles) {
        this.titles.addAll(titles);
        // The column count comes from the list passed in, so 4 titles give 4 equal columns, one
        // tab per column.
        gridView.setNumColumns(titles.size());
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Installing this listener replaces any listener set earlier on the same pager.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The highlight is updated before the listener runs, so getCurrentTitle inside
                // onChange already returns the new tab's title.
                changeTabbar(index);
                if (tabChangeListener != null) {
                    tabChangeListener.onChange(index);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public interface TabChangeListener {
        void onChange(int tabNumber);
    }

    class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One tab per title, so the icon lists need no more entries than this.
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TabViewHolder tabViewHolder;
            // Item views are recycled: the three child views are looked up once when the item is
            // inflated, then fetched from the tag on reuse.
            if (view == null) {
                tabViewHolder = new TabViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.bottom_tab_item, null);
                tabViewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                tabViewHolder.redDotView = (ImageView) view.findViewById(R.id.iv_tab_red_dot);// 一个小红点控件
                tabViewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(tabViewHolder);
            } else {
                tabViewHolder = (TabViewHolder) view.getTag();
            }
            tabViewHolder.titleView.setText(titles.get(position));
            // For example, with currentTab = 2, position 2 gets pressIconRes.get(2) and the
            // bar_press color, and every other position gets its normalIconRes entry and bar_nor.
            if (position == currentTab) {
                tabViewHolder.iconView.setImageDrawable(getResources().getDrawable(pressIconRes.get(position)));
                tabViewHolder.titleView.setTextColor(getResources().getColor(R.color.bar_press));
            } else {
                tabViewHolder.iconView.setImageDrawable(getResources().getDrawable(normalIconRes.get(position)));
                tabViewHolder.titleView.setTextColor(getResources().getColor(R.color.bar_nor));
            }
            // Because item views are recycled, each case sets the red dot to VISIBLE or GONE
            // explicitly. Position 0 is always hidden, and positions 1 to 3 ask RedDot.hasRedDot
            // with their own key.
            switch (position) {
                case 0:
                    // 第一个标签不显示小红点
                    tabViewHolder.redDotView.setVisibility(View.GONE);
                    break;
                // 对应的小红点的显示
                case 1:
                    if (RedDot.hasRedDot(RedDot.TARGET_TAB_NEWS)) {
                        tabViewHolder.redDotView.setVisibility(View.VISIBLE);
                    } else {
                        tabViewHolder.redDotView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (RedDot.hasRedDot("msgFaq")) {
                        tabViewHolder.redDotView.setVisibility(View.VISIBLE);
                    } else {
                        tabViewHolder.redDotView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (RedDot.hasRedDot(RedDot.TARGET_TAB_MY)) {
                        tabViewHolder.redDotView.setVisibility(View.VISIBLE);
                    } else {
                        tabViewHolder.redDotView.setVisibility(View.GONE);
                    }
                    break;
            }
            return view;
        }

    }

    /**
     * Holds the child views of one tab item so that a rebind does not search the layout again.
     */
    class TabViewHolder {
        public ImageView iconView;
        public ImageView redDotView;
        public TextView titleView;
    }

}
