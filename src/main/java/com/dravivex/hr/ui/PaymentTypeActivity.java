/*
 * Shows a checkable list of PaymentType entries parsed from the JSON string in the "list_str"
 * extra. When the back key is pressed, the checked entry is posted on the default EventBus and the
 * activity closes.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.PaymentTypeAdapter2;
import com.dravivex.hr.entity.PaymentType;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PaymentTypeActivity extends BaseActivity {

    PaymentTypeAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_type);

        // fastjson returns null for a missing extra and throws on text that is not a JSON array;
        // whatever is returned reaches the adapter unchanged.
        List<PaymentType> list = JSON.parseArray(getIntent().getStringExtra("list_str"), PaymentType.class);

        setTitle("\u9009\u62e9\u53c2\u4fdd\u7c7b\u578b");

        ListView lv = (ListView) findViewById(R.id.lv_list);
        adapter = new PaymentTypeAdapter2(context);
        lv.setAdapter(adapter);
        adapter.refresh(list);

        getTitleBar().setLeftButton(new BackClickListener(this));

        findViewById(R.id.btn_ok).setOnClickListener(new OkClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;

        // Back is handled here so the selection is posted before the screen finishes; nothing is
        // posted when no entry is checked, and returning true marks the key as consumed so default
        // back handling does not also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                PaymentType selected = adapter.getCheckedType();
                if (selected != null) {
                    EventBus.getDefault().post(selected);
                }
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
