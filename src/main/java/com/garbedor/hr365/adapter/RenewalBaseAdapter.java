/*
 * Shows order-detail Base entries as title, base and total rows. There is no getItemLayout
 * override, so BaseListAdapter falls back to the ContentLayout annotation for renewal_info_item.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.CreateOrderDetailInfo;
import com.garbedor.hr365.api.AppUtils;

@com.garbedor.hr365.ui.base.ContentLayout(value = R.layout.renewal_info_item)
public class RenewalBaseAdapter extends BaseListAdapter {

    public RenewalBaseAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        RenewalBaseHolder holder = (RenewalBaseHolder) viewHolder;
        CreateOrderDetailInfo.Base data = (CreateOrderDetailInfo.Base) item;
        holder.title.setText(data.getTitle());
        // The (int) cast drops the fraction rather than rounding, so a base of 3500.75 displays as
        // 3500.
        holder.base.setText("" + (int) data.getBase());
        holder.totalCount.setText(AppUtils.getShowDouble(data.getTotal()));
    }

    @Override
    protected ViewHolder createHolder() {
        RenewalBaseHolder holder = new RenewalBaseHolder();
        holder.title = (TextView) findView(R.id.tv_title);
        holder.base = (TextView) findView(R.id.tv_base);
        holder.totalCount = (TextView) findView(R.id.tv_total_cnt);
        return holder;
    }

    class RenewalBaseHolder extends ViewHolder {
        public TextView title;
        public TextView base;
        public TextView totalCount;
    }
}
