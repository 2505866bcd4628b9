/*
 * Shows red-envelope entries in my_luck_money_item rows. Each row has the title, validity period,
 * optional type description, a status badge and a signed whole-number amount. A holder is built
 * once per row through the base class's findView, and bindView fills it for each item.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.LuckMoney;

public class LuckMoneyAdapter extends BaseListAdapter {

	public LuckMoneyAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.my_luck_money_item;
	}

	@Override
	protected void bindView(ViewHolder holder1, Object item, int position) {
		LuckMoney luckMoney = (LuckMoney) item;
		LuckMoneyViewHolder holder = (LuckMoneyViewHolder) holder1;
		holder.titleView.setText(luckMoney.getTitle());
		holder.expiredDateView.setText(luckMoney.getValidPeriod());
		holder.fromView.setText(luckMoney.getTypeDesc());
		// An empty or null description hides the source line; the VISIBLE branch restores it on
		// recycled rows.
		if(TextUtils.isEmpty(luckMoney.getTypeDesc())){
			holder.fromView.setVisibility(View.GONE);
		}else{
			holder.fromView.setVisibility(View.VISIBLE);
		}
		// Status 1 shows no badge, 2 shows the locked badge, 3 the used badge and 10 the expired
		// badge; any other code hides the badge.
		if (luckMoney.getStatus() == 1) {
			holder.tipImageView.setVisibility(View.GONE);
		} else if (luckMoney.getStatus() == 2) {// 已锁定
			holder.tipImageView.setVisibility(View.VISIBLE);
			holder.tipImageView.setImageResource(R.drawable.ic_luck_money_has_lock);
		} else if (luckMoney.getStatus() == 3) {// 已使用
			holder.tipImageView.setVisibility(View.VISIBLE);
			holder.tipImageView.setImageResource(R.drawable.ic_luck_money_has_use);
		} else if (luckMoney.getStatus() == 10) {// 已过期
			holder.tipImageView.setVisibility(View.VISIBLE);
			holder.tipImageView.setImageResource(R.drawable.ic_luck_money_has_expired);
		}else{
			holder.tipImageView.setVisibility(View.GONE);
		}
		// Used entries show a minus sign in green, others a plus sign in black. The cast to int
		// truncates, so an amount of 9.8 on a used entry is shown as "-9".
		if (luckMoney.isUse()) {
			holder.countView.setText("-" + (int) luckMoney.getAmount());
			holder.countView.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.countView.setText("+" + (int) luckMoney.getAmount());
			holder.countView.setTextColor(context.getResources().getColor(R.color.black));
		}
	}

	@Override
	protected ViewHolder createHolder() {
		// Looks up each child view once, so bindView never has to search the layout again.
		LuckMoneyViewHolder holder = new LuckMoneyViewHolder();
		holder.titleView = (TextView) findView(R.id.tv_luck_money_title);
		holder.countView = (TextView) findView(R.id.tv_cnt);
		holder.expiredDateView = (TextView) findView(R.id.tv_expired_date);
		holder.fromView = (TextView) findView(R.id.tv_luck_money_from);
		holder.tipImageView = (ImageView) findView(R.id.v_tip_img);
		return holder;
	}

	class LuckMoneyViewHolder extends ViewHolder {
		TextView titleView;
		TextView countView;
		TextView fromView;
		TextView expiredDateView;
		ImageView tipImageView;
	}

}
