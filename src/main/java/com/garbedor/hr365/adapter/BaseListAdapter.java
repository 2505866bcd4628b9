/*
 * Base adapter for list rows that keeps an untyped item list and handles inflation and holder
 * reuse, leaving subclasses to build a holder and bind an item to it. getView inflates the layout
 * from getItemLayout, or else from the ContentLayout annotation, stores the new row in rootView,
 * calls createHolder and tags the row with the holder; recycled rows reuse that tag. Data changes
 * go through refresh or loadMore, which both notify the list.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.api.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
    protected Context context;
    protected List items;
    /**
     * The row most recently inflated; subclasses rely on it during createHolder for view lookups
     * through findView.
     */
    protected View rootView;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // The generic cast spares callers an explicit cast; a wrong target type fails with
        // ClassCastException at the assignment.
        return (T) rootView.findViewById(resId);
    }

    /** 子类可选，如果设置了ContentLayout注解或者重写了getContentViewRes，则无需定义 */
    protected int getItemLayout() {
        return 0;
    }

    protected abstract void bindView(ViewHolder viewHolder, Object item, int position);

    /** getView中初始化ViewHolder对象 */
    protected abstract ViewHolder createHolder();

    /** 获取视图资源Id */
    public int getContentViewRes() {
        try {
            // The annotation is read by reflection on every call, and getView may call this twice
            // for one inflation.
            ContentLayout layout = getClass().getAnnotation(ContentLayout.class);
            if (null != layout) {
                return layout.value();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            // A positive id from an override wins over the annotation; with neither, the exception
            // below stops inflation.
            if (getItemLayout() > 0) {
                view = inflater.inflate(getItemLayout(), parent, false);
            } else if (getContentViewRes() > 0) {
                view = inflater.inflate(getContentViewRes(), parent, false);
            } else {
                throw new IllegalArgumentException("请至少用一种方法设置视图id，复写getViewRes或在类名上方加注解ContentView！");
            }
            // rootView must be set before createHolder, because subclass holders look up their
            // views through it.
            rootView = view;
            convertView = view;
            holder = createHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding is skipped when the list is empty, so a row requested then is returned unbound.
        if (items.size() > 0) {
            bindView(holder, items.get(position), position);
        }

        return convertView;
    }

    public void loadMore(List data) {
        // Appends a page after the existing items; refresh instead replaces the whole list.
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    public void refresh(List data) {
        this.items.clear();
        this.items.addAll(data);
        this.notifyDataSetChanged();
    }

    public void showToast(String msg) {
        ViewUtils.showToast(context, msg);
    }
}
