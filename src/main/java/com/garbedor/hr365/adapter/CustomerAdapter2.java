/*
 * Shows one customer per row, using the layout named by the ContentLayout annotation, and links
 * the row's buttons to the order list, the buy flow and deletion. Each row shows the avatar, name,
 * social-insurance and housing-fund status, ID card, city and order count. Deleting goes through a
 * confirm dialog and then a loading dialog while the remove request runs. On a successful result
 * the customer is dropped from the shared items list, the list is redrawn, and an EventBus event
 * is posted if the list became empty. The two dialog fields let the anonymous callbacks reach the
 * dialog they must dismiss.
 */
package com.garbedor.hr365.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.image.ImageLoaderHelper;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.OrderListActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

@ContentLayout(R.layout.item_jsm)
public class CustomerAdapter2 extends BaseListAdapter {

    /**
     * Holds the loading dialog made by the latest deleteCustomer call; both response callbacks
     * dismiss whatever dialog this field holds when they run.
     */
    Dialog loadingDialog;

    /**
     * A field rather than a local because the confirm listener is built before the dialog exists
     * and must dismiss it when clicked.
     */
    Dialog confirmDialog;

    public CustomerAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ViewHolder holder1, final Object item, int position) {
        CustomerViewHolder holder = (CustomerViewHolder) holder1;
        final Customer customer = (Customer) item;
        ImageLoaderHelper.loadImage(customer.getAvatarUrl(), holder.avatarView);
        holder.nameView.setText(customer.getName());
        // The insurance line uses the main text color only when the customer may continue;
        // otherwise it uses the hint color, which marks it as inactive.
        if (customer.isAllowContinue()) {
            holder.socialStateView.setTextColor(context.getResources().getColor(R.color.text_main));
        } else {
            holder.socialStateView.setTextColor(context.getResources().getColor(R.color.text_hint));
        }
        holder.socialStateView.setText("社保状态：" + customer.getInsuranceStatusDesc());

        // Only a housing-fund status of exactly 2 gets the main color; any other code falls to the
        // hint color.
        if (2 == customer.getHousingFundStatus()) {
            holder.fundStateView.setTextColor(context.getResources().getColor(R.color.text_main));
        } else {
            holder.fundStateView.setTextColor(context.getResources().getColor(R.color.text_hint));
        }
        holder.fundStateView.setText("公积金状态：" + customer.getHousingDundStatusDesc());

        holder.idCardView.setText("身份证：" + customer.getIdCard());
        holder.cityView.setText("城市户口：" + customer.getRprCity());
        holder.orderCountView.setText("订单：" + customer.getOrderCnt() + "个");
        // Both branches set visibility because rows are recycled; without the GONE branch a row
        // could keep a delete control from an earlier customer.
        if (customer.isAllowRemove()) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }


        holder.listOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderListActivity.class);
                // Passes the whole customer object as the "customer" extra, so Customer has to be
                // Serializable or Parcelable for this putExtra overload.
                intent.putExtra("customer", customer);
                context.startActivity(intent);
            }
        });

        holder.buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BuySSStartActivity.start(context, customer);
            }
        });


        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirm action starts the delete request first and then closes the dialog;
                // the request itself runs asynchronously.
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

    }

    /**
     * Sends the remove request for this customer's uid and changes the list only after the server
     * reports success.
     */
    private void deleteCustomer(final Customer customer) {
        loadingDialog = AppUtils.createLoadingDialog(context, "正在删除..");
        loadingDialog.show();
        DataApi.getInstance(context).removeCustomer(customer.getUid(), "", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the dialog closes with no message, and the list stays
                // unchanged.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingDialog.dismiss();
                // The response body is parsed as JSON into a Result; its success flag decides
                // whether the row is removed.
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    // Removes the same object that was bound to the row from the base class's
                    // items list, then redraws below.
                    items.remove(customer);
                    if (items.isEmpty()) {
                        // Once the last customer is gone, a RefreshEvent with the show-guide code
                        // is posted so a subscriber can react to the empty list.
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER_SHOW_GUIDE));
                    }
                    notifyDataSetChanged();
                }
                // The server's message is shown whether the delete succeeded or not.
                showToast(result.getMsg());

            }
        });

    }

    @Override
    protected ViewHolder createHolder() {
        // Builds the holder on the rootView supplied by the base class, which should hold the
        // newly inflated item layout.
        return new CustomerViewHolder(rootView);
    }

    /**
     * Keeps the row's view references; each lookup goes through the base class's findView, and the
     * holder is built once per inflated row.
     */
    class CustomerViewHolder extends ViewHolder {
        View itemView;
        ImageView avatarView;
        TextView nameView;
        TextView socialStateView;
        TextView fundStateView;
        TextView idCardView;
        TextView cityView;
        TextView orderCountView;
        View deleteView;
        TextView selectView;
        View buyButton;
        View listOrderButton;

        public CustomerViewHolder(View itemView1) {
            itemView = itemView1;
            avatarView = (ImageView) findView(R.id.iv_jsm_avatar);
            nameView = (TextView) findView(R.id.tv_jsm_name);
            socialStateView = (TextView) findView(R.id.tv_jsm_social_state);
            fundStateView = (TextView) findView(R.id.tv_jsm_fund_state);
            idCardView = (TextView) findView(R.id.tv_jsm_id);
            cityView = (TextView) findView(R.id.tv_jsm_cicy);
            orderCountView = (TextView) findView(R.id.tv_jsm_order_num);
            deleteView = findView(R.id.tv_jsm_delete);
            selectView = (TextView) findView(R.id.tv_jsm_select);
            buyButton = findView(R.id.btn_buy);
            listOrderButton = findView(R.id.btn_list_order);
        }
    }
}
