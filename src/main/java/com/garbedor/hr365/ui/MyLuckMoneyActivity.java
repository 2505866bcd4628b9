/*
 * Shows the user's red envelopes in a pull-to-refresh list under a header holding the total
 * amount, a description and a link to usage instructions. request chooses one set of endpoints by
 * AppConfig2.isLogin(): logged-in users get the amount and the list from the login endpoints, and
 * others from the no-login endpoints. amountText and descText are assigned in initView and are
 * written by the amount callbacks.
 */
package com.garbedor.hr365.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.LuckMoneyAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.LuckMoney;
import com.garbedor.hr365.entity.LuckMoneyAmount;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.widget.ptr.PtrListView;

import java.util.List;

public class MyLuckMoneyActivity extends BaseListActivity {
    TextView amountText;
    TextView descText;

    /**
     * The amount is cast to int before display, so any fractional part is dropped. The no-login
     * variant below shows the value as it arrives.
     */
    private void loadLoginUserAmount() {
        DataApi.getInstance(context).getLoginUserLuckMoneyAmount(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    LuckMoneyAmount luckMoneyAmount = JSON.parseObject(result.getData(), LuckMoneyAmount.class);
                    amountText.setText("￥" + (int) luckMoneyAmount.getAmount());
                    descText.setText(luckMoneyAmount.getDesc());
                }
            }
        });
    }

    private void loadNoLoginLuckMoney() {
        DataApi.getInstance(context).getNoLoginUserLuckMoney(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // The no-login list goes through the base class's requestSuccess, while loadData
                // parses the list and refreshes the adapter itself.
                requestSuccess(result, LuckMoney.class);
            }
        });
    }

    private void loadNoLoginAmount() {
        DataApi.getInstance(context).getNoLoginUserLuckMoneyAmount(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    LuckMoneyAmount luckMoneyAmount = JSON.parseObject(result.getData(), LuckMoneyAmount.class);
                    amountText.setText("￥" + luckMoneyAmount.getAmount());
                    descText.setText(luckMoneyAmount.getDesc());
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Serves the logged-in list only. A failed result shows the server message and leaves the
        // adapter's current contents in place. The list's loading state is completed only when the
        // result reports isRequestEnd.
        DataApi.getInstance(context).getLoginUserLuckMoney(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {
                    List<LuckMoney> moneyList = JSON.parseArray(result.getData(), LuckMoney.class);
                    adapter.refresh(moneyList);
                } else {
                    showToast(result.getMsg());
                }
                if (result.isRequestEnd())
                    listView.loadDataComplete();
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new LuckMoneyAdapter(context);
    }

    @Override
    public void initView() {
        getTitleBar().setTitle("我的红包");
        listView = (PtrListView) findViewById(R.id.lv_list);
        adapter = new LuckMoneyAdapter(context);
        listView.setAdapter(adapter);
        // Header
        View header = LayoutInflater.from(context).inflate(R.layout.my_luck_money_header, null);
        header.findViewById(R.id.btn_how_to_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startBrowser(Urls.redEnvelopeDescriptionUrl, context);
            }
        });
        amountText = (TextView) header.findViewById(R.id.tv_amount);
        descText = (TextView) header.findViewById(R.id.tv_desc);
        listView.addHeaderView(header);
        // Pull-to-refresh reloads only the list, through the endpoint matching the login state.
        // The amount header is not reloaded.
        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (AppConfig2.isLogin()) {
                    loadData();
                } else {
                    loadNoLoginLuckMoney();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void request() {
        // Each branch sends two independent requests, one for the amount and one for the list, and
        // their callbacks may arrive in either order.
        if (AppConfig2.isLogin()) {
            loadLoginUserAmount();
            loadData();
        } else {
            loadNoLoginAmount();
            loadNoLoginLuckMoney();
        }
    }
}
