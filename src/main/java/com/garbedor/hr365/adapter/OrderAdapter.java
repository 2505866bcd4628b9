/*
 * Adapter for the user's order list. Each row shows status, title, a colored summary, the creation
 * time and the total, plus only the action buttons the order's flags allow: cancel, remove, view
 * progress, edit customer, pay and help. Cancel and remove call the server through DataApi behind
 * a loading dialog. A successful remove edits the list in place, while a successful cancel posts a
 * RefreshEvent. selectedOrder carries the order from the cancel button to the reason callback that
 * sends the request.
 */
package com.garbedor.hr365.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.OrderCancelReason;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.EditOtherUserInfoActivity;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;

public class OrderAdapter extends BaseListAdapter {
	private Activity activity;

	/**
	 * Keeps the Activity separately because the cancel reason dialog is built from it, while other
	 * views use the base context.
	 */
	public OrderAdapter(Activity ctx) {
		super(ctx);
		activity = ctx;
		// Reasons come from the order_cancel_reason config JSON; if that is empty, cancelReasons
		// stays null and clicks in the reason popup are ignored.
		String order_cnacel_reason = AppUtils
				.getConfigData("order_cancel_reason");
		if (!TextUtils.isEmpty(order_cnacel_reason)) {
			cancelReasons = JSON.parseArray(order_cnacel_reason,
					OrderCancelReason.class);
		}
		// reasonClickListener is already set at this point, because field initializers run after
		// super(ctx) returns and before the rest of this constructor.
		reasonPopup = AppUtils.getReasonPop(context, reasonClickListener);

	}

	@Override
	protected int getItemLayout() {
		return R.layout.order_item;
	}

	@Override
	protected void bindView(ViewHolder vh, Object obj, int position) {
		final OrderViewHolder holder = (OrderViewHolder) vh;
		final Order order = (Order) obj;
		holder.statusView.setText(order.getStatusDesc());
		// Every flag sets visibility in both branches and rebinds the listener, because rows are
		// reused for different orders.
		if (order.isAllowCancel()) {
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 取消订单
					selectedOrder = order;
					AppUtils.getCancelReasonDialog(activity,
							new AppUtils.OnCancelReasonListener() {
								@Override
								public void OkClick(String msg) {
									cancelOrder(selectedOrder, msg);
								}
							});
				}
			});
		} else {
			holder.cancelButton.setVisibility(View.GONE);
		}
		if (order.isAllowRemove()) {
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.removeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemove(order);
				}
			});
		} else {
			holder.removeButton.setVisibility(View.GONE);
		}

		if (order.isAllowViewProgress()) {
			holder.progressButton.setVisibility(View.VISIBLE);
			holder.progressButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 查看进度
					BrowserActivity.startBrowser(Urls.mobileBaseUrl
							+ "order/progress/" + order.getUid(), context);
				}
			});
		} else {
			holder.progressButton.setVisibility(View.GONE);
		}

		if (order.isNeedModifyCustomer()) {
			holder.modifyButton.setVisibility(View.VISIBLE);
			holder.modifyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditOtherUserInfoActivity.start(context,
							order.getCustomerUid());
				}
			});
		} else {
			holder.modifyButton.setVisibility(View.GONE);
		}
		holder.statusView.setVisibility(View.VISIBLE);
		if (order.isAllowPay()) {
			holder.payButton.setVisibility(View.VISIBLE);
			holder.payButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PayOrderActivity.start(context, order);
				}
			});
		} else {
			holder.payButton.setVisibility(View.GONE);
		}
		if (order.isAllowWarning()) {
			holder.errorTip.setVisibility(View.VISIBLE);
		} else {
			holder.errorTip.setVisibility(View.GONE);
		}
		holder.payLabel.setText("");

		// Codes 1, 2 and 3 give black, green and red; any other value keeps the color the view
		// already had.
		switch (order.getStatusColor()) {
		case 1:
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.black));
			break;
		case 2:
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
			break;
		case 3:
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.red));
			break;
		}

		holder.helpButton.setText(order.getServiceDesc());
		holder.helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowserActivity.startBrowser(order.getServiceUrl(), context);
			}
		});
		holder.titleView.setText(order.getTitle());
		// Builds HTML with one font tag per item, colored by item code 1 to 4, with title and
		// value joined directly; items with other codes add nothing. For items (2,"A","1") and
		// (3,"B","2") the text is <font color='#00bb26'>A1</font><font color='#ff0000'>B2</font>.
		if (order.getStandardInfoList() != null
				&& order.getStandardInfoList().size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < order.getStandardInfoList().size(); i++) {
				Order.Item item = order.getStandardInfoList().get(i);
				switch (item.getColor()) {
				case 1:
					sb.append("<font color='" + "#000000" + "'>"
							+ item.getTitle() + "" + item.getValue()
							+ "</font>");
					break;
				case 2:
					sb.append("<font color='" + "#00bb26" + "'>"
							+ item.getTitle() + "" + item.getValue()
							+ "</font>");
					break;
				case 3:
					sb.append("<font color='" + "#ff0000" + "'>"
							+ item.getTitle() + "" + item.getValue()
							+ "</font>");
					break;
				case 4:
					sb.append("<font color='" + "#666666" + "'>"
							+ item.getTitle() + "" + item.getValue()
							+ "</font>");
					break;
				}
				if (i < order.getStandardInfoList().size() - 1) {
					sb.append("");
				}
			}
			holder.formView.setText(Html.fromHtml(sb.toString()));
		} else {
			holder.formView.setText("");
		}
		// fastjson renders the date as a quoted JSON string in the given pattern, so the substring
		// drops the first and last characters, which are the quotes.
		String date = JSON.toJSONStringWithDateFormat(order.getCreateDt(),
				"yyyy-MM-dd HH:mm");
		holder.dateView
				.setText(date.substring(1, date.length() - 1));
		// Concatenating with "" turns the formatted amount into text for setText.
		holder.totalView.setText(AppUtils.getShowDouble(order.getTotalCharge())
				+ "");

	}

	@Override
	protected ViewHolder createHolder() {
		OrderViewHolder viewHolder = new OrderViewHolder();
		viewHolder.titleView = (TextView) rootView.findViewById(R.id.tv_title);
		viewHolder.statusView = (TextView) rootView
				.findViewById(R.id.tv_order_status);
		viewHolder.formView = (TextView) rootView.findViewById(R.id.tv_form);
		viewHolder.dateView = (TextView) rootView.findViewById(R.id.tv_order_dt);
		viewHolder.totalView = (TextView) rootView.findViewById(R.id.tv_all_pay);
		viewHolder.payButton = (TextView) rootView.findViewById(R.id.btn_pay);
		viewHolder.payLabel = (TextView) rootView.findViewById(R.id.v_all_pay);
		viewHolder.modifyButton = (TextView) rootView
				.findViewById(R.id.btn_modify);
		viewHolder.helpButton = (TextView) rootView
				.findViewById(R.id.btn_need_help);
		viewHolder.cancelButton = (TextView) rootView
				.findViewById(R.id.btn_cancel);
		viewHolder.removeButton = (TextView) rootView
				.findViewById(R.id.btn_remove);
		viewHolder.progressButton = (TextView) rootView
				.findViewById(R.id.btn_view_progress);
		viewHolder.errorTip = rootView.findViewById(R.id.v_error_tip);
		return viewHolder;
	}

	/**
	 * Builds a new loading dialog on each call. Only the confirm dialog's button starts the
	 * request, so nothing is sent unless the user confirms.
	 */
	private void confirmRemove(final Order order) {
		loadingDialog = AppUtils.createLoadingDialog(context, "");
		confirmDialog = AppUtils.createConfirmDialog(context, "",
				"删除之后将无法恢复", new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingDialog.show();
						DataApi.getInstance(context).removeOrder(order.getUid(),
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										loadingDialog.dismiss();
										confirmDialog.dismiss();
										// Both dialogs close before the result is checked, so
										// either outcome only needs a toast.
										Result result = JSON.parseObject(responseBody,
												Result.class);
										if (result.isResult()) {
											showToast(result.getMsg());
											// The order is removed by list equality; if this
											// empties the list, a RefreshEvent asks for the guide
											// screen before the adapter redraws.
											items.remove(order);
											if (items.isEmpty()) {
												EventBus.getDefault().post(
														new RefreshEvent(RefreshEvent.REFRESH_ORDER_SHOW_GUIDE));
											}
											notifyDataSetChanged();
										} else {
											showToast(result.getMsg());
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, byte[] responseBody,
											Throwable error) {
										// On failure only the loading dialog closes; the confirm
										// dialog stays open.
										loadingDialog.dismiss();
									}
								});
					}
				});
		confirmDialog.show();
	}

	/**
	 * Sends the cancel request with the user's reason text; the list is not edited here.
	 */
	private void cancelOrder(Order order, String msg) {
		loadingDialog = AppUtils.createLoadingDialog(context, "");
		loadingDialog.show();
		DataApi.getInstance(context).cancelOrder(order.getUid(), msg,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						loadingDialog.dismiss();
						Result result = JSON.parseObject(responseBody, Result.class);
						if (result.isResult()) {
							showToast(result.getMsg());
							// Posts REFRESH_ORDER_LIST so a subscriber reloads the orders with
							// their new status.
							EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
						} else {
							showToast(result.getMsg());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						loadingDialog.dismiss();
					}
				});

	}

	class OrderViewHolder extends ViewHolder {
		TextView titleView, statusView, formView, dateView, totalView,
				payButton, modifyButton, helpButton, cancelButton,
				progressButton, payLabel, removeButton;
		View errorTip;

	}

	/**
	 * Shared by confirmRemove and cancelOrder, each of which assigns a fresh dialog before showing
	 * it.
	 */
	private Dialog loadingDialog;

	Dialog confirmDialog;
	List<OrderCancelReason> cancelReasons;
	PopupWindow reasonPopup;
	private Order selectedOrder;
	private Order checkedOrder;

	/**
	 * The order last checked with setCheckedOrder, or null if none has been checked.
	 */
	public Order getCheckedOrder() {
		return checkedOrder;
	}

	/**
	 * Checks the order at position in the list; a position outside the list clears the check. Rows
	 * do not show the check.
	 */
	public void setCheckedOrder(int position) {
		checkedOrder = position >= 0 && position < items.size() ? (Order) items.get(position) : null;
	}
	/**
	 * pos indexes cancelReasons, so the popup must list the reasons in the same order; nothing
	 * happens when no reasons were loaded.
	 */
	OnItemClickListener reasonClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			if (cancelReasons != null) {
				reasonPopup.dismiss();
				cancelOrder(selectedOrder, cancelReasons.get(pos).getReason());
			}
		}
	};

}
