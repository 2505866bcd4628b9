/*
 * Lets the user choose a number of payment months from a list passed in as the JSON string extra
 * "list_str". Tapping an item broadcasts that SelectMonth on the default EventBus and closes the
 * screen, so the caller receives the choice through its subscriber rather than through an activity
 * result.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.SelectMonthAdapter;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.ui.base.BaseRequestActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectMonthsActivity extends BaseRequestActivity {
    private SelectMonthAdapter monthAdapter;

    @Override
    public int getViewRes() {
        return R.layout.activity_select_months;
    }

    @Override
    protected void initView() {

        // The list arrives as JSON text and is parsed into SelectMonth objects for the adapter.
        String listStr = getIntent().getStringExtra("list_str");
        List<SelectMonth> monthList = JSON.parseArray(listStr, SelectMonth.class);
        setTitle("选择缴纳月数");
        ListView listView = (ListView) findViewById(R.id.lv_list);
        monthAdapter = new SelectMonthAdapter(context);
        listView.setAdapter(monthAdapter);
        monthAdapter.refresh(monthList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectMonth month = monthAdapter.getItem(position);
                //把选中的月份通过EventBus发送出去
                EventBus.getDefault().post(month);
                // The screen closes right after posting, so only one month can be chosen per
                // visit.
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
