/*
 * Fills each grid tile from a Tool. createHolder finds the icon and title views once per tile, and
 * bindView casts the item and sets the two views from it.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Tool;

/**
 * Tiles of the tools grid: each Tool's image resource and title, in the menu tile layout.
 */
public class ToolsAdapter extends BaseListAdapter {

    public ToolsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.menu_item;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        // The casts assume the holder came from createHolder and every item is a Tool.
        ToolHolder holder = (ToolHolder) viewHolder;
        Tool tool = (Tool) item;
        // getImgRes is used as a drawable resource id, not as an image address.
        holder.iconView.setImageResource(tool.getImgRes());
        holder.titleView.setText(tool.getTitle());
    }

    @Override
    protected ViewHolder createHolder() {
        ToolHolder holder = new ToolHolder();
        holder.iconView = (ImageView) findView(R.id.iv_icon);
        holder.titleView = (TextView) findView(R.id.tv_title);
        return holder;
    }

    class ToolHolder extends ViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
