/*
 * Shows order-detail Base entries in the same renewal_info_item layout as RenewalBaseAdapter,
 * inflated through the ContentLayout annotation.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.CreateOrderDetailInfo;
import com.garbedor.hr365.api.AppUtils;

@com.garbedor.hr365.ui.base.ContentLayout(value = R.layout.renewal_info_item)
public class RenewalTotalAdapter extends BaseListAdapter {

    public RenewalTotalAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        RenewalTotalHolder holder = (RenewalTotalHolder) viewHolder;
        CreateOrderDetailInfo.Base data = (CreateOrderDetailInfo.Base) item;
        holder.title.setText(data.getTitle());
        // Both numbers go through AppUtils.getShowDouble here; tv_base receives getTotal and
        // tv_total_cnt receives getBase.
        holder.base.setText(AppUtils.getShowDouble(data.getTotal()));
        holder.totalCount.setText(AppUtils.getShowDouble(data.getBase()));
    }

    @Override
    protected ViewHolder createHolder() {
        RenewalTotalHolder holder = new RenewalTotalHolder();
        holder.title = (TextView) findView(R.id.tv_title);
        holder.base = (TextView) findView(R.id.tv_base);
        holder.totalCount = (TextView) findView(R.id.tv_total_cnt);
        return holder;
    }

    /**
     * Has the same three view fields as RenewalBaseHolder, filled from the same view ids.
     */
    class RenewalTotalHolder extends ViewHolder {
        public TextView title;
        public TextView base;
        public TextView totalCount;
    }
}
