/*
 * Order screen for one city: it reads a City from the intent, fetches that city's option list, and
 * keeps the service_charge_list string from the reply. Tapping the months row passes that string,
 * plus any earlier choice, to SelectMonthsActivity. The chosen SelectMonth comes back as an event
 * that updates the label and the stored choice.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.ui.base.BaseRequestActivity;

public class NoProductCreateOrderActivity extends BaseRequestActivity {

    City city;
    /**
     * Starts empty, so opening the picker before the option request succeeds passes an empty list
     * string. A reply that fails checkResult leaves the previous value in place.
     */
    String serviceChargeList = "";
    RadioButton yesRadio;
    TextView monthsText;
    SelectMonth selectedMonth;

    private void loadServiceCharges(City city) {
        DataApi.getInstance(context).getOptionList(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (NoProductCreateOrderActivity.this.checkResult(result)) {
                    serviceChargeList = result.getDataStr("service_charge_list");
                }
            }
        });
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_no_product_create_order;
    }

    @Override
    protected void initView() {
        setTitle("自助缴社保");

        // A City extra is needed, because loadServiceCharges reads its id at the end of this
        // method.
        city = (City) getIntent().getSerializableExtra("city");

        yesRadio = (RadioButton) $(R.id.rb_yes);
        final RadioButton noRadio = (RadioButton) $(R.id.rb_no);

        // Swaps text colors so the checked button of the yes/no pair shows white and the other
        // shows main_color.
        yesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    yesRadio.setTextColor(getResources().getColor(R.color.white));
                    noRadio.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    yesRadio.setTextColor(getResources().getColor(R.color.main_color));
                    noRadio.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
        monthsText = (TextView) $(R.id.tv_buy_months);
        // The returned view is unused; onClick below handles this id.
        $(R.id.ll_buy_months);
        loadServiceCharges(city);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_buy_months:
                Intent it = new Intent(context, SelectMonthsActivity.class);
                it.putExtra("list_str", serviceChargeList);
                // The earlier choice's id tells the picker which entry was picked before; it is
                // left out on the first open.
                if (selectedMonth != null) {
                    it.putExtra("id", selectedMonth.getId());
                }
                startActivity(it);
                break;
        }
    }

    /**
     * Stores the picked entry so the next picker launch can pass its id.
     */
    public void onEvent(SelectMonth event) {
        monthsText.setText(event.getDesc());
        selectedMonth = event;
    }
}
