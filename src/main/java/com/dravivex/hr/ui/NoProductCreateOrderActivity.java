/*
 * Builds the self-service social insurance order screen for the City passed in the intent extra
 * "city". onCreate wires a yes/no radio pair and a purchase-months row, then requests the payment
 * type for that city. A SelectMonth posted on EventBus updates the months label and selectedMonth;
 * the activity is registered from onStart until onDestroy.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.SelectMonth;

import de.greenrobot.event.EventBus;

/**
 * 自助缴社保下单
 */
public class NoProductCreateOrderActivity extends BaseActivity {

    City city;
    RadioButton yesRadio;
    TextView monthsView;
    String monthDesc = "";
    SelectMonth selectedMonth;

    private void loadPaymentType(City city) {
        // city comes straight from the intent; if the "city" extra is missing it is null and
        // getCityId throws here.
        ApiClient.getInstance(context).getPaymentType(city.getCityId(), new PaymentTypeCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_product_create_order);
        setTitle("自助缴社保");
        city = (City) getIntent().getSerializableExtra("city");
        yesRadio = (RadioButton) findViewById(R.id.rb_yes);
        RadioButton noRadio = (RadioButton) findViewById(R.id.rb_no);
        // The no button is handed to the yes button's listener, so the listener can act on both
        // radios.
        yesRadio.setOnCheckedChangeListener(new MonthCheckedListener(this, noRadio));
        monthsView = (TextView) findViewById(R.id.tv_buy_months);
        findViewById(R.id.ll_buy_months).setOnClickListener(new BuyMonthsClickListener(this));
        loadPaymentType(city);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(SelectMonth selectMonth) {
        // The label and the stored selection are updated together; the event's description is
        // shown as given.
        monthsView.setText(selectMonth.getDesc());
        selectedMonth = selectMonth;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the check avoids registering twice; a
        // month picked while the activity is stopped still reaches onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
