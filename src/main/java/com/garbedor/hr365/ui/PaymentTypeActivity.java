/*
 * Shows a list of Option entries passed in as a JSON string extra ("list_str") and lets the user
 * check one row through PaymentTypeAdapter2. The "id" extra decides which row starts checked.
 * Confirming with btn_ok posts the checked Option on the default EventBus and closes the screen,
 * so a subscriber elsewhere receives the choice.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.PaymentTypeAdapter2;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.ui.base.BaseRequestActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PaymentTypeActivity extends BaseRequestActivity {
    PaymentTypeAdapter2 adapter;

    @Override
    public int getViewRes() {
        return R.layout.activity_payment_type;
    }

    @Override
    protected void initView() {

        List<Option> list = JSON.parseArray(getIntent().getStringExtra("list_str"),Option.class);
        setTitle("选择参保类型");
        final ListView listView = (ListView) $(R.id.lv_list);
        adapter = new PaymentTypeAdapter2(context);
        listView.setAdapter(adapter);
        adapter.refresh(list);
        getTitleBar().setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        $(R.id.btn_ok);
        // An id of 0 means no preselection, so the first row is checked; otherwise the row whose
        // Option id matches is checked (id 7 found at index 2 checks row 2). When nothing matches,
        // no row is set here.
        int id = getIntent().getIntExtra("id",0);
        if(id!=0){
            for(int i = 0; i < list.size();i++){
                Option paymentType = list.get(i);
                if(paymentType.getId()==id){
                    adapter.setCheckedType(i);
                    break;
                }
            }
        }else{
            adapter.setCheckedType(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // getCheckedType may give null; only a non-null choice is posted, but the screen
                // finishes in both cases.
                Option customer = adapter.getCheckedType();
                if (customer != null) {
                    EventBus.getDefault().post(customer);
                }
                finish();
                break;
        }
    }


}
