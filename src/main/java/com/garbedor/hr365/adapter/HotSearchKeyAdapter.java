/*
 * Shows hot search keys as single-title rows in hot_search_key_item, on top of BaseListAdapter,
 * which inflates the row and sets rootView before createHolder resolves the title through
 * findView.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.SearchKey;

public class HotSearchKeyAdapter extends BaseListAdapter {

    public HotSearchKeyAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.hot_search_key_item;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        HotSearchKeyHolder holder = (HotSearchKeyHolder) viewHolder;
        // Items given to refresh or loadMore must be SearchKey instances, otherwise this cast
        // throws.
        SearchKey data = (SearchKey) item;
        holder.title.setText(data.getTitle());
    }

    @Override
    protected ViewHolder createHolder() {
        HotSearchKeyHolder holder = new HotSearchKeyHolder();
        holder.title = (TextView) findView(R.id.title);
        return holder;
    }

    class HotSearchKeyHolder extends ViewHolder {
        TextView title;
    }

}
