/*
 * Shows question tags by keyword in a grid, taking the item_grid_tag layout from the ContentLayout
 * annotation.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.QATag;
import com.garbedor.hr365.ui.base.ContentLayout;

@ContentLayout(value = R.layout.item_grid_tag)
public class TagGridAdapter extends BaseListAdapter {

    public TagGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object obj, int position) {
        TagHolder holder = (TagHolder) viewHolder;
        QATag data = (QATag) obj;
        holder.keyword.setText(data.getKeyword());
    }

    @Override
    protected ViewHolder createHolder() {
        return new TagHolder(rootView);
    }

    public class TagHolder extends ViewHolder {
        TextView keyword;
        View itemView;

        /**
         * The view passed in is the same rootView that findView reads, so the keyword lookup
         * resolves within this new cell.
         */
        public TagHolder(View convertView) {
            this.itemView = convertView;
            keyword = (TextView) findView(R.id.tv);
        }
    }
}
