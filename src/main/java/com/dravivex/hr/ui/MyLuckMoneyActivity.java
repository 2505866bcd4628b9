/*
 * Shows the user's red packets: a header with total amount, description and a how-to-use button,
 * above a pull-to-refresh list backed by LuckMoneyAdapter. AccountManager.isLogin decides whether
 * onCreate starts the logged-in or the not-logged-in pair of requests, one for the amount and one
 * for the list. Each request gets its own callback holding this activity, and amountView and
 * descView are looked up from the header before any request starts.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.LuckMoneyAdapter;
import com.dravivex.hr.api.AccountManager;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.widget.ptr.PtrListView;

public class MyLuckMoneyActivity extends BaseActivity {

    LuckMoneyAdapter luckMoneyAdapter;
    PtrListView luckMoneyList;
    TextView amountView;
    TextView descView;

    /**
     * Package-visible unlike the other three loaders, so classes in this package can start a
     * reload of the logged-in list.
     */
    final void loadLoginLuckMoney() {
        ApiClient.getInstance(context).getLoginUserLuckMoney(new LoginLuckMoneyCallback(this));
    }

    private void loadLoginAmount() {
        ApiClient.getInstance(context).getLoginUserLuckMoneyAmount(new LoginAmountCallback(this));
    }

    private void loadNoLoginLuckMoney() {
        ApiClient.getInstance(context).getNoLoginUserLuckMoney(new NoLoginLuckMoneyCallback(this));
    }

    private void loadNoLoginAmount() {
        ApiClient.getInstance(context).getNoLoginUserLuckMoneyAmount(new NoLoginAmountCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_luck_money);
        getTitleBar().setTitle("我的红包");

        luckMoneyList = (PtrListView) findViewById(R.id.lv_list);

        luckMoneyAdapter = new LuckMoneyAdapter(context);
        luckMoneyList.setAdapter(luckMoneyAdapter);

        // Inflated with a null parent; its views are found on headerView itself because it is not
        // in the activity's layout when they are looked up.
        View headerView = LayoutInflater.from(context).inflate(R.layout.my_luck_money_header, null);
        View howToUseView = headerView.findViewById(R.id.btn_how_to_use);
        howToUseView.setOnClickListener(new HowToUseClickListener(this));
        amountView = (TextView) headerView.findViewById(R.id.tv_amount);
        descView = (TextView) headerView.findViewById(R.id.tv_desc);

        luckMoneyList.addHeaderView(headerView);
        luckMoneyList.setRefresh(new LuckMoneyRefreshHandler(this));

        //noinspection ConstantConditions
        if (AccountManager.isLogin()) {
            loadLoginAmount();
            loadLoginLuckMoney();
        } else {
            loadNoLoginAmount();
            loadNoLoginLuckMoney();
        }
    }
}
