/*
 * Shows the account balance and up to three monthly income entries on a timeline. onCreate binds
 * the views, links the buttons to browser pages and the detail screen, then starts two requests
 * that run independently. loadAmount fills in the balance and enables withdrawing only for a
 * nonzero amount. loadIncomeList fills the timeline slots in list order. Failed requests are
 * ignored, so the views keep their layout state.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Income;
import com.garbedor.hr365.entity.Result;
import com.garbedor.widget.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class ProxyAccountActivity extends BaseActivity {
    /**
     * Slots 1 to 3 of the income timeline, each with a month label and an amount.
     */
    TextView amountText, month1Text, month2Text, month3Text, monthAmount1Text, monthAmount2Text, monthAmount3Text;
    View withdrawButton;
    ImageView timeLineView;

    /**
     * 获取账户余额
     */
    private void loadAmount() {
        DataApi.getInstance(activity).getUserAmount(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Result result = JSON.parseObject(responseBody, Result.class);
                // When the result flag is false, the server message is shown as a toast.
                if (result.isResult()) {
                    Income income = JSON.parseObject(result.getData(), Income.class);
                    amountText.setText("￥"+AppUtils.getFormatDouble(income.getAmount()));
                    // The withdraw button appears only after a balance arrives. It is disabled and
                    // greyed out for exactly zero.
                    withdrawButton.setVisibility(View.VISIBLE);
                    if(income.getAmount()==0) {
                        withdrawButton.setEnabled(false);
                        withdrawButton.setBackgroundResource(R.drawable.ic_btn_bg_gray);
                    }else {
                        withdrawButton.setEnabled(true);
                        withdrawButton.setBackgroundResource(R.drawable.long_btn_click);
                    }
                } else
                    toast(result.getMsg());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void loadIncomeList() {
        DataApi.getInstance(activity).getIncomeList(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    List<Income> list= JSON.parseArray(result.getData(),Income.class);
                    if(list!=null&&list.size()>0){
                        timeLineView.setVisibility(View.VISIBLE);
                        // Entries after the third are ignored. The timeline image ends up matching
                        // the last slot filled, so two entries leave ic_timeline2.
                        for (int i = 0; i <list.size(); i++) {
                            Income income = list.get(i);
                            if(i==0){
                                monthAmount1Text.setText("收入总金额:￥"+ AppUtils.getFormatDouble(income.getAmount()));
                                month1Text.setText(income.getMonthDesc());
                                timeLineView.setImageResource(R.drawable.ic_timeline1);
                            }
                            if(i==1){
                                monthAmount2Text.setText("收入总金额:￥"+ AppUtils.getFormatDouble(income.getAmount()));
                                month2Text.setText(income.getMonthDesc());
                                timeLineView.setImageResource(R.drawable.ic_timeline2);
                                // With exactly two entries, slot 2's texts are aligned to the
                                // bottom.
                                if(list.size()==2){
                                    month2Text.setGravity(Gravity.BOTTOM);
                                    monthAmount2Text.setGravity(Gravity.BOTTOM);
                                }
                                // Slots 2 and 3 become visible only when their entry exists; slot
                                // 1's visibility is not changed here.
                                month2Text.setVisibility(View.VISIBLE);
                                monthAmount2Text.setVisibility(View.VISIBLE);
                            }
                            if(i==2){
                                monthAmount3Text.setText("收入总金额:￥"+ AppUtils.getFormatDouble(income.getAmount()));
                                month3Text.setText(income.getMonthDesc());
                                timeLineView.setImageResource(R.drawable.ic_timeline3);
                                month3Text.setVisibility(View.VISIBLE);
                                monthAmount3Text.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else
                    toast(result.getMsg());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_account);
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("账户余额");
        titleBar.setRightButton("账户明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProxyAccountDetailActivity.class);
            }
        });
        amountText = (TextView) findViewById(R.id.tv_amount);
        monthAmount1Text = (TextView) findViewById(R.id.tv_month_amount1);
        monthAmount2Text = (TextView) findViewById(R.id.tv_month_amount2);
        monthAmount3Text = (TextView) findViewById(R.id.tv_month_amount3);
        month1Text = (TextView) findViewById(R.id.tv_month1);
        month2Text = (TextView) findViewById(R.id.tv_month2);
        month3Text = (TextView) findViewById(R.id.tv_month3);
        timeLineView = (ImageView) findViewById(R.id.v_time_line);
        findViewById(R.id.btn_how_to_get_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowser(Urls.incomeMoreUrl,activity);
            }
        });
        withdrawButton=findViewById(R.id.btn_withdraw);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowser(Urls.withdrawCashUrl,activity);
            }
        });
        // The balance and income requests are not ordered, and each one updates only its own
        // views.
        loadAmount();
        loadIncomeList();
    }
}
