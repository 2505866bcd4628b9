package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.commons.support.image.ImageLoaderHelper;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.MenuItem;

/**
 * Shows menu entries in menu_item rows as an icon and a title. The icon comes from the item's icon
 * reference through ImageLoaderHelper, and the title is plain text.
 */
public class MenuAdapter extends BaseListAdapter {

	public MenuAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.menu_item;
	}


	@Override
	protected void bindView(ViewHolder holder1, Object item, int position) {
		MenuItem menuItem = (MenuItem) item;
		MenuViewHolder holder = (MenuViewHolder) holder1;
		ImageLoaderHelper.loadImage(menuItem.getIcon(), holder.iconView);
		holder.titleView.setText(menuItem.getTitle());
	}

	class MenuViewHolder extends ViewHolder {
		ImageView iconView;
		TextView titleView;
	}

	@Override
	protected ViewHolder createHolder() {
		// Child views are looked up once per row through the base class's findView and kept on the
		// holder for bindView.
		MenuViewHolder holder = new MenuViewHolder();
		holder.iconView = (ImageView) findView(R.id.iv_icon);
		holder.titleView = (TextView) findView(R.id.tv_title);
		return holder;
	}

}
