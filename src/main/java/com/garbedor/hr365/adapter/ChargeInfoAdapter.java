/*
 * Binds each OrderResult to one row. createHolder looks up the three text views once per row, and
 * bindView casts the holder and the item and fills those views. The money values go through
 * AppUtils.getShowDouble, so they always show two decimals.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.OrderResult;

/**
 * Charge rows of an order: title, monthly charge and total charge of each OrderResult. Uses the
 * same row layout as RenewalTotalAdapter.
 */
public class ChargeInfoAdapter extends BaseListAdapter {

    public ChargeInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.renewal_info_item;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        // Both casts assume the holder came from createHolder and the list holds only OrderResult
        // items; anything else throws ClassCastException.
        ChargeInfoHolder holder = (ChargeInfoHolder) viewHolder;
        OrderResult result = (OrderResult) item;
        holder.title.setText(result.getTitle());
        // For example, a monthly charge of 1234.5 is shown as 1234.50 and 0 as 0.00.
        holder.monthCharge.setText(AppUtils.getShowDouble(result.getMonthCharge()));
        holder.totalCharge.setText(AppUtils.getShowDouble(result.getTotalCharge()));
    }

    @Override
    protected ViewHolder createHolder() {
        ChargeInfoHolder holder = new ChargeInfoHolder();
        holder.title = (TextView) findView(R.id.tv_title);
        holder.monthCharge = (TextView) findView(R.id.tv_base);
        holder.totalCharge = (TextView) findView(R.id.tv_total_cnt);
        return holder;
    }

    class ChargeInfoHolder extends ViewHolder {
        TextView title;
        TextView monthCharge;
        TextView totalCharge;
    }
}
