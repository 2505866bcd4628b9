/*
 * Shows a customer's profile and verification status. start() passes the customer id and whether
 * the profile is the user's own. initView reads both and requests the customer, and on success
 * showCustomer fills the fields, sets the status colour and tip, and decides whether the change
 * link appears. A RefreshEvent with code 1 or 8 reloads the data, and tapping the change link
 * opens one of two editors depending on isMine.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.Logger;

/**
 * 用户信息
 */
@ContentLayout(R.layout.activity_userinfo)
public class UserinfoActivity extends BaseRequestActivity {

    /**
     * 审核状态
     */
    TextView statusText;
    TextView passTipText;
    TextView nameText, idText, cityText, natureText, mailText, qqText;
    TextView changeText;
    /**
     * Copied from the loaded customer in showCustomer and used to pick the status styling.
     */
    int status;
    /**
     * Decides which editor tv_change opens and whether the change link also needs isAllowModify.
     */
    boolean isMine;
    Customer customer;

    public static void start(Context context, boolean isMine, String id) {
        Intent starter = new Intent(context, UserinfoActivity.class);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra("isMine", isMine);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void initView() {
        setTitle("个人信息");
        statusText = (TextView) $(R.id.tv_title_state);
        passTipText = (TextView) $T(R.id.tv_title_pass_tip);
        nameText = (TextView) $(R.id.tv_name);
        idText = (TextView) $(R.id.tv_id);
        cityText = (TextView) $(R.id.tv_account_city);
        natureText = (TextView) $(R.id.tv_nature);
        mailText = (TextView) $(R.id.tv_mail);
        qqText = (TextView) $(R.id.tv_qq);
        changeText = (TextView) $(R.id.tv_change);

        // customerId is the field declared further down; it stays set so onEvent can reload the
        // same customer.
        customerId = getIntent().getStringExtra("id");
        isMine = getIntent().getBooleanExtra("isMine", false);
        if (customerId != null)
            loadCustomer(customerId);
        // The dialog is dismissed only in loadCustomer's success callback.
        progressDialog.show();
    }

    String customerId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Does nothing until a customer has loaded. The own profile opens EditUserInfoActivity
            // only if modification is allowed, while someone else's profile always opens
            // EditOtherUserInfoActivity.
            case R.id.tv_change:
                if (customer != null)
                    if (isMine) {
                        if (customer.isAllowModify())
                            startActivity(new Intent(context, EditUserInfoActivity.class)
                                    .putExtra("customer", customer));
                    } else {
                        EditOtherUserInfoActivity.start(context, customer);
                    }
                break;
        }
    }

    /**
     * 页面显示的数据
     */
    private void showCustomer() {
        Logger.log("customer..isMine=" + isMine + ",customer=" + JsonUtils.toJSONString(customer));
        // Both views are reset first, so a reload after an event does not keep visibility from an
        // earlier status.
        passTipText.setVisibility(View.GONE);
        changeText.setVisibility(View.GONE);
        if (strNotEmpty(customer.getAbnormalMsg())) {
            // abnormalMsg may hold two lines. With status 4 and "A\nB", the status text is "A" and
            // the pass tip below is "B"; with status 1, the status shows all of "A\nB" and the tip
            // still shows "B".
            if (customer.getStatus() == 4 && customer.getAbnormalMsg().split("\n").length > 1) {
                statusText.setText(customer.getAbnormalMsg().split("\n")[0]);
            } else
                statusText.setText(customer.getAbnormalMsg());
        } else {
            // An empty message falls back to the default verification-in-progress label.
            statusText.setText("身份认证中");
        }
        status = customer.getStatus();
        // A status of zero or below, or any value other than 1 to 5, keeps the default text colour
        // and leaves the tip and change link hidden.
        if (status > 0)
            switch (status) {
                case 2:
                case 3:
                    statusText.setTextColor(getResources().getColor(R.color.text_blue));
                    break;
                case 5:
                    if (isMine) {
                        if (customer.isAllowModify())
                            changeText.setVisibility(View.VISIBLE);
                    } else {
                        // For someone else's profile, status 5 shows the change link without
                        // checking isAllowModify.
                        changeText.setVisibility(View.VISIBLE);
                    }
                    statusText.setTextColor(getResources().getColor(R.color.text_red));
                    break;
                case 1:
                case 4:
                    passTipText.setVisibility(View.VISIBLE);
                    if (customer.getAbnormalMsg().split("\n").length > 1)
                        passTipText.setText(customer.getAbnormalMsg().split("\n")[1]);
                    statusText.setTextColor(getResources().getColor(R.color.bg_blue));
                    break;
            }
        nameText.setText(customer.getName());
        idText.setText(customer.getIdCard());
        cityText.setText(customer.getRprCity());
        // Only rprType 1 counts as urban; every other value, including 0, is shown as rural.
        if (customer.getRprType() == 1)
            natureText.setText("城镇户口");
        else
            natureText.setText("农村户口");
        mailText.setText(customer.getEmail());
        qqText.setText(customer.getQq());
    }

    /**
     * 请求获取数据
     */
    private void loadCustomer(final String customerId) {
        // An empty id sends no request.
        if (strNotEmpty(customerId))
            api.getCustomerInfo(customerId, new ResultCallback() {
                @Override
                public void onSuccess(Result dataObj) {
                    progressDialog.dismiss();
                    if (dataObj.isResult()) {
                        // A false result or a null parse leaves the fields showing whatever was
                        // displayed before.
                        customer = JsonUtils.parseObject(dataObj.getData(), Customer.class);
                        if (customer != null) {
                            showCustomer();
                        }
                    }
                }
            });
    }

    public void onEvent(RefreshEvent refreshEvent) {

        // Only codes 1 and 8 trigger a reload; it reuses the stored id and opens no progress
        // dialog.
        if (refreshEvent.getCode() == 1 || refreshEvent.getCode() == 8) {
            if (customerId != null)
                loadCustomer(customerId);
        }
    }

}
