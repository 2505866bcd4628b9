/*
 * Lists SelectMonth options parsed from the JSON string in the "list_str" extra. A tap on an
 * option is handled by SelectMonthItemClickListener, which receives this activity.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.SelectMonthAdapter;
import com.dravivex.hr.entity.SelectMonth;

import java.util.List;

public class SelectMonthsActivity extends BaseActivity {

    SelectMonthAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_months);

        List<SelectMonth> list = JSON.parseArray(getIntent().getStringExtra("list_str"), SelectMonth.class);

        setTitle("\u9009\u62e9\u7f34\u7eb3\u6708\u6570");

        ListView lv = (ListView) findViewById(R.id.lv_list);
        adapter = new SelectMonthAdapter(context);
        lv.setAdapter(adapter);

        // The parsed list reaches the adapter unchanged, including null when the extra is absent;
        // the click listener is attached only after the list is filled.
        adapter.refresh(list);

        lv.setOnItemClickListener(new SelectMonthItemClickListener(this));
    }
}
