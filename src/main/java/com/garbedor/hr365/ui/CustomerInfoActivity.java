/*
 * Shows an insured person's details and, when the customer is marked removable, lets the user
 * delete them. start passes a Customer as an intent extra. If the extra is present the fields are
 * filled from it directly; otherwise the details are requested from the server and filled when the
 * response arrives. Deletion asks for confirmation, calls the remove API behind a loading dialog,
 * posts a RefreshEvent on success and closes the screen.
 */
package com.garbedor.hr365.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.widget.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * 参保人信息
 */
public class CustomerInfoActivity extends BaseRequestActivity
{
    private TitleBar titleBar;
    private TextView usernameView;
    private TextView phoneView;
    private TextView idCardView;
    private TextView cityTitleView;
    private TextView cityTypeView;
    private TextView orderCountView;
    private TextView emailView;
    private TextView qqView;
    /**
     * Kept in a field so the confirm button's listener can dismiss the dialog created in the same
     * click.
     */
    private Dialog deleteDialog;
    
    /**
     * Entry point for callers. The "customer" extra key must match the one read in initView.
     */
    public static void start(Context context,Customer customer)
    {
        Intent intent = new Intent(context, CustomerInfoActivity.class);
        intent.putExtra("customer", customer);
        context.startActivity(intent);
    }
    
    @Override
    public int getViewRes()
    {
        return R.layout.activity_customer_info;
    }

    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    protected void initView()
    {
        titleBar = (TitleBar)findViewById(R.id.v_title);
        titleBar.setTitle("参保人信息");
        // Replaces the base loading dialog so its text refers to deletion. deleteCustomer shows it
        // and requestEnd dismisses it.
        loadingDialog = AppUtils.createLoadingDialog(context, "正在删除..");
        usernameView = (TextView)$(R.id.tv_username);
        idCardView = (TextView)$(R.id.tv_id_card);
        phoneView = (TextView)$(R.id.tv_phone_number);
        cityTitleView = (TextView)$(R.id.tv_city_title);
        cityTypeView = (TextView)$(R.id.tv_city_type);
        orderCountView = (TextView)$(R.id.tv_order_cnt);
        emailView = (TextView)$(R.id.tv_email);
        qqView = (TextView)$(R.id.tv_qq);
        
        final Customer customer = (Customer)getSerializableExtra("customer");
        String uid = customer != null ? customer.getUid() : null;
        if (customer != null)
        {
            usernameView.setText(customer.getName());
            idCardView.setText(customer.getIdCard());
            phoneView.setText(customer.getPhoneNumber());
            cityTitleView.setText(customer.getRprCity());
            
            // The delete button is added only for customers flagged as removable.
            if (customer.isAllowRemove()) //可以删除
            {
                titleBar.setRightButton(R.drawable.ic_title_btn_delete, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteDialog = AppUtils.createConfirmDialog(context, "确定删除参保人?", "删除后将无法恢复", new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                deleteCustomer(customer);
                                deleteDialog.dismiss();
                            }

                        });
                        deleteDialog.show();
                    }
                });
            }
            
            // Any rprType other than 1, for example 0 or 2, shows the rural label.
            if (customer.getRprType() == 1)  //户口类型 1.城镇, 其他为农村
            {
                cityTypeView.setText("城镇");
            }
            else
            {
                cityTypeView.setText("农村");
            }
            // The order count gets a unit suffix. An empty QQ or email shows a placeholder instead
            // of a blank field.
            orderCountView.setText(customer.getOrderCnt() + "个");
            if (TextUtils.isEmpty(customer.getQq()))
            {
                qqView.setText("无");
            }
            else
            {
                qqView.setText(customer.getQq());
            }
            if (TextUtils.isEmpty(customer.getEmail()))
            {
                emailView.setText("无");
            }
            else
            {
                emailView.setText(customer.getEmail());
            }
        }
        else
        {
            loadCustomerInfo(uid);
        }
    }

    /**
     * Server path for when no customer extra was passed. It repeats initView's field filling from
     * the parsed Customer, and when the result is not successful it shows the server's error text.
     */
    private void loadCustomerInfo(String uid)
    {
        DataApi.getInstance(context).getCustomerInfo(uid,new ResultCallback()
        {
            @Override
            public void onSuccess(Result result)
            {
                if (result.isResult())
                {
                    final Customer customer = JSON.parseObject(result.getData(), Customer.class);
                    usernameView.setText(customer.getName());
                    idCardView.setText(customer.getIdCard());
                    phoneView.setText(customer.getPhoneNumber());
                    cityTitleView.setText(customer.getRprCity());
                    
                    if (TextUtils.isEmpty(customer.getQq()))
                    {
                        qqView.setText("无");
                    }
                    else
                    {
                        qqView.setText(customer.getQq());
                    }
                    
                    if (TextUtils.isEmpty(customer.getEmail()))
                    {
                        emailView.setText("无");
                    }
                    else
                    {
                        emailView.setText(customer.getEmail());
                    }
                    
                    if (customer.isAllowRemove()) //可以删除
                    {
                        titleBar.setRightButton(R.drawable.ic_title_btn_delete, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // This path uses the DialogInterface variant of the confirm
                                // dialog, which is created and shown inline rather than stored in
                                // deleteDialog.
                                AppUtils.createConfirmDialog(context, "确定删除参保人?", new DialogInterface.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        deleteCustomer(customer);
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        });
                    }
                    
                    if (customer.getRprType() == 1)  //户口类型 1.城镇, 其他为农村
                    {
                        cityTypeView.setText("城镇");
                    }
                    else
                    {
                        cityTypeView.setText("农村");
                    }
                    orderCountView.setText(customer.getOrderCnt() + "个");
                    
                }
                else
                {
                    showToast(result.getErrorMsg());
                }
            }
        });
    }
    
    /**
     * Shows the deletion dialog, then removes the customer by uid with an empty second argument.
     * Only when handleResult accepts the result does it post a customer refresh on the default
     * EventBus and finish, so listening screens can reload.
     */
    private void deleteCustomer(Customer customer)
    {
        loadingDialog.show();
        DataApi.getInstance(context).removeCustomer(customer.getUid(),"",new ResultCallback()
        {
            @Override
            public void onSuccess(Result result)
            {
                if (handleResult(result, true))
                {
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER));
                    finish();
                }
            }
        });
    }  
    
    /**
     * Dismisses whichever loadingDialog is current, which here is the deletion dialog set in
     * initView.
     */
    @Override
    public void requestEnd()
    {
        loadingDialog.dismiss();
    }
}
