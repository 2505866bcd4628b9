/*
 * Adapter that shows payment details as key and value rows. Its row layout comes from the
 * ContentLayout annotation instead of a getItemLayout override. createHolder looks up the two text
 * views through the base class's findView.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.PayInfo;
import com.garbedor.hr365.ui.base.ContentLayout;

@ContentLayout(R.layout.pay_info_item)
public class PayInfoAdapter extends BaseListAdapter {

	public PayInfoAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bindView(ViewHolder vh, Object item, int position) {
		PayInfoViewHolder holder = (PayInfoViewHolder) vh;
		// Each item must be a PayInfo; the cast throws for any other type.
		PayInfo payInfo = (PayInfo) item;
		holder.keyView.setText(payInfo.getKey());
		holder.valueView.setText(payInfo.getValue());
	}

	@Override
	protected ViewHolder createHolder() {
		PayInfoViewHolder viewHolder = new PayInfoViewHolder();
		viewHolder.keyView = (TextView) findView(R.id.tv_info_key);
		viewHolder.valueView = (TextView) findView(R.id.tv_info_value);
		return viewHolder;
	}

	class PayInfoViewHolder extends ViewHolder {
		TextView keyView;
		TextView valueView;
	}

}
