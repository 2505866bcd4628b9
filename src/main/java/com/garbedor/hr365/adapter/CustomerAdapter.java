/*
 * Shows insured customers as list rows built on BaseListAdapter, which calls createHolder to look
 * up a row's views and bindView to fill them for each item. Rows switch between two modes through
 * showSelectButton: a selection mode with a select icon, and a normal mode with status text, an
 * error tip and a remove button. Selection is kept in each Customer's selected flag, and
 * setCheckedCustomer leaves at most one flag set, which getCheckedCustomer then returns. Removal
 * asks for confirmation and calls the remote removeCustomer API. On a positive result it drops the
 * item and rebinds the list.
 */
package com.garbedor.hr365.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

public class CustomerAdapter extends BaseListAdapter {
	/**
	 * Holds the most recently built confirmation dialog; its confirm handler dismisses whatever
	 * this field refers to at click time.
	 */
	Dialog confirmDialog;
	/**
	 * Progress dialog shown while a delete request runs, dismissed in both the success and the
	 * failure callback.
	 */
	Dialog loadingDialog;
	/**
	 * Chooses between selection mode and normal mode in bindView; a change shows only when rows
	 * are bound again, because the setter does not notify the list.
	 */
	private boolean showSelectButton = false;

	class CustomerViewHolder extends ViewHolder {
		TextView nameText;
		TextView idCardText;
		TextView cityText;
		TextView orderCountText;
		TextView statusText;
		ImageView arrowImage;
		View tipView; 
		View rootView;
		View errorTipView;
		ImageView selectButton;
		ImageView removeButton;
	}

	public CustomerAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.customer_item;
	}

	@Override
	protected ViewHolder createHolder() {
		CustomerViewHolder holder = new CustomerViewHolder();
		// The row's root view is kept so bindView can recolor the whole row background when the
		// customer is selected.
		holder.rootView = rootView;
		holder.nameText = (TextView) rootView.findViewById(R.id.tv_name);
		holder.tipView = rootView.findViewById(R.id.v_tip);
		holder.cityText = (TextView) rootView.findViewById(R.id.tv_city);
		holder.idCardText = (TextView) rootView.findViewById(R.id.tv_id_card);
		holder.orderCountText = (TextView) rootView.findViewById(R.id.tv_order_cnt);
		holder.statusText = (TextView) rootView.findViewById(R.id.tv_status);
		holder.selectButton = (ImageView) rootView.findViewById(R.id.btn_select_customer);
		holder.removeButton = (ImageView) rootView.findViewById(R.id.btn_remove);
		holder.errorTipView = rootView.findViewById(R.id.v_error_tip);
		holder.arrowImage = (ImageView) rootView.findViewById(R.id.v_arrow);
		
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, Object item, final int position) {
		CustomerViewHolder holder = (CustomerViewHolder) viewHolder;
		final Customer customer = ((Customer) item);
		
		// Status color codes 1, 2 and 3 map to black, green and red; other codes set no color
		// here.
		switch(customer.getStatusColor()){
		case 1:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case 2:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.green));
			break;
		case 3:
			holder.statusText.setTextColor(context.getResources().getColor(R.color.red));
			break;
		}
		
		holder.nameText.setText(customer.getName());
		holder.idCardText.setText("身份证：" + customer.getIdCard());
		holder.cityText.setText("城　市：" + customer.getRprCity());
		holder.orderCountText.setText("订　单：" + customer.getOrderCnt() + "个");
		holder.statusText.setText(customer.getStatusDesc());
		
		// Selection mode hides the status text and the remove button; normal mode shows the status
		// and, for status 5 only, the error tip view.
		if(showSelectButton){
			holder.selectButton.setVisibility(View.VISIBLE);
			holder.removeButton.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.GONE);
		}else{
			holder.selectButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.statusText.setVisibility(View.VISIBLE);
			if(customer.getStatus() == 5){
				holder.errorTipView.setVisibility(View.VISIBLE);
			}else{
				holder.errorTipView.setVisibility(View.GONE);
			}
		}
		
		// The listener captures this row's position, so tapping the select icon marks exactly that
		// item and clears all others.
		holder.selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckedCustomer(position);
			}
		});
		
		// This block sets the final remove button visibility and overrides the earlier one: the
		// button shows only when the customer allows removal and selection mode is off.
		if(customer.isAllowRemove()){
			if(!showSelectButton){
				holder.removeButton.setVisibility(View.VISIBLE);
			}else{
				holder.removeButton.setVisibility(View.GONE);
			}		
		}else{
			holder.removeButton.setVisibility(View.GONE);
		}

		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete starts only from the dialog's confirm button, and the dialog is
				// dismissed once the request has been sent, not when it finishes.
				confirmDialog = AppUtils.createConfirmDialog(context, "确定删除参保人?", "删除后将无法恢复", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteCustomer(customer);
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
			}
		});
		
		// Selected rows get a blue background with white text and a white arrow; unselected rows
		// go back to white with thin black text, which matters because recycled rows keep their
		// previous colors.
		if(customer.isSelected()){
			holder.selectButton.setImageResource(R.drawable.ic_selected);
			holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.blue));
			holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
			holder.idCardText.setTextColor(context.getResources().getColor(R.color.white));
			holder.cityText.setTextColor(context.getResources().getColor(R.color.white));
			holder.orderCountText.setTextColor(context.getResources().getColor(R.color.white));
			holder.arrowImage.setImageResource(R.drawable.ic_right_go_white);
		}else{
			holder.selectButton.setImageResource(R.drawable.ic_unselected);
			holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.nameText.setTextColor(context.getResources().getColor(R.color.thin_black));
			holder.idCardText.setTextColor(context.getResources().getColor(R.color.thin_black));
			holder.cityText.setTextColor(context.getResources().getColor(R.color.thin_black));
			holder.orderCountText.setTextColor(context.getResources().getColor(R.color.thin_black));
			holder.arrowImage.setImageResource(R.drawable.ic_right_go);
		}
		
		// The left tip bar cycles through three colors by position; for example position 4 gives 4
		// % 3 = 1 and the main color.
		int value = position%3;
		if(value == 0){
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.luck_money_red));
		}else if(value == 1){
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		}else{
			holder.tipView.setBackgroundColor(context.getResources().getColor(R.color.green));
		}
	}

	private void deleteCustomer(final Customer customer) {
		loadingDialog = AppUtils.createLoadingDialog(context, "正在删除..");
		loadingDialog.show();
		DataApi api = DataApi.getInstance(context);
		// The customer's uid goes with an empty second argument, and the handler runs when the
		// server answers.
		api.removeCustomer(customer.getUid(), "", new com.loopj.android.http.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadingDialog.dismiss();
				// The body is parsed as a Result; only a true result removes the customer locally,
				// but its message is toasted in both cases.
				Result r = JSON.parseObject(responseBody, Result.class);
				if (r.isResult()) {
					items.remove(customer);
					// When the last customer is removed, a RefreshEvent asking to show the guide
					// is posted on the default EventBus.
					if(items.isEmpty()){
						EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER_SHOW_GUIDE));
					}
					notifyDataSetChanged();
				}
				showToast(r.getMsg());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns the first customer whose selected flag is set, scanning in list order, or null when
	 * none is selected or the list is empty.
	 */
	public Customer getCheckedCustomer(){
		for(int i = 0; i < items.size(); i++){
			Customer c = (Customer) items.get(i);
			if(c.isSelected()){
				return c;
			}
		}
		
		return null;
	}
	
	/**
	 * Sets the selected flag on the item at position and clears it on every other item, then
	 * rebinds; a position outside the list clears all flags.
	 */
	public void setCheckedCustomer(int position){
		for(int i = 0; i < items.size(); i++){
			Customer c = (Customer) items.get(i);
			if(position == i){
				c.setSelected(true);
			}else{
				c.setSelected(false);
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the mode; the list must be rebound afterwards for visible rows to change.
	 */
	public void setShowSelectBtn(boolean show){
		showSelectButton = show;
	}
}
