/*
 * Shows social-security query results per month: a year/month heading and two aligned text
 * columns, one line per detail, giving its type name and its combined count.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.SsQueryResult;

public class SsQueryResultAdapter extends BaseListAdapter {

    public SsQueryResultAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.ss_query_result_item;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        SsQueryResultHolder holder = (SsQueryResultHolder) viewHolder;
        SsQueryResult data = (SsQueryResult) item;

        holder.yearMonth.setText(data.getYear() + "年" + data.getMonth() + "月");

        StringBuffer typeName = new StringBuffer();
        StringBuffer totalCnt = new StringBuffer();
        // Both buffers get one line per detail in the same order, so line n of the name column
        // matches line n of the count column; each line ends with a newline, including the last.
        for (SsQueryResult.Detail detail : data.getDetails()) {
            typeName.append(detail.getTypeName() + "\n");
            // For numeric counts, the parentheses add the company and personal counts before
            // string concatenation, so 300 and 100 show as 400, not 300100.
            totalCnt.append((detail.getCompanyCnt() + detail.getMyCnt()) + "\n");
        }
        holder.typeName.setText(typeName.toString());
        holder.allCount.setText(totalCnt.toString());
    }

    @Override
    protected ViewHolder createHolder() {
        SsQueryResultHolder holder = new SsQueryResultHolder();
        holder.typeName = (TextView) findView(R.id.tv_type_name);
        holder.yearMonth = (TextView) findView(R.id.tv_year_month);
        holder.allCount = (TextView) findView(R.id.tv_all_cnt);
        return holder;
    }

    class SsQueryResultHolder extends ViewHolder {
        TextView yearMonth;
        TextView typeName;
        TextView allCount;
    }
}
