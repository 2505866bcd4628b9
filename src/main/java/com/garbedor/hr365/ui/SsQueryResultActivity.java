/*
 * Shows a query result passed as one JSON string in the "data" extra. init parses it into
 * SsQueryInfo and groups its details by month 1, 2 and 3 into three SsQueryResult rows. initView
 * fills the header text views and gives the rows to SsQueryResultAdapter. initView reads queryInfo
 * and results, which are filled by init.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.SsQueryResultAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.SsQueryInfo;
import com.garbedor.hr365.entity.SsQueryResult;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SsQueryResultActivity extends BaseRequestActivity {
    TextView userNameView;

    TextView companyView;

    TextView baseView;

    TextView idCardView;


    /**
     * Parsed from the data extra in init. initView fills the header only when it is non-null.
     */
    SsQueryInfo queryInfo;
    /**
     * Holds exactly three entries, in month order 1, 2, 3, when details exist. It stays null when
     * details are null, which leaves the list empty.
     */
    List<SsQueryResult> results;

    SsQueryResultAdapter adapter;

    ListView listView;


    /**
     * Launches the screen with the raw JSON string, which init parses as SsQueryInfo.
     */
    public static void start(Context context, String data) {
        Intent intent = new Intent(context, SsQueryResultActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }


    @Override
    public int getViewRes() {
        return R.layout.activity_ss_query_result;
    }

    @Override
    public void init() {
        super.init();

        queryInfo = JsonUtils.parseObject(getIntent().getStringExtra("data"), SsQueryInfo.class);


        List<SsQueryInfo.Detail> details = queryInfo.getDetails();
        if (details != null) {


            // All three buckets are created up front and always added to results, so a month with
            // no details still appears as a row with nothing set by the loop.
            SsQueryResult month1Result = new SsQueryResult();

            SsQueryResult month2Result = new SsQueryResult();

            SsQueryResult month3Result = new SsQueryResult();

            results = new ArrayList<>();
            // group the details by month
            for (SsQueryInfo.Detail item : details) {
                // Only months 1, 2 and 3 are kept; any other month is dropped. Each case builds
                // the same row: an empty type name shows "-", and only non-empty payment strings
                // are parsed as doubles. Example: a month-2 detail with company payment "120.5"
                // and personal payment "" adds a row to month2Result with companyCnt 120.5 and
                // myCnt left unset.
                switch (item.getMonth()) {
                    case 1:
                        Logger.log("month 11");
                        // Year and month are overwritten by every detail of this month, so the
                        // bucket keeps the values of the last one seen.
                        month1Result.setYear(item.getYear());
                        month1Result.setMonth(item.getMonth());
                        SsQueryResult.Detail detail1 = new SsQueryResult.Detail();
                        if (TextUtils.isEmpty(item.getTypeName())) {
                            detail1.setTypeName("-");
                        } else {
                            detail1.setTypeName(item.getTypeName());
                        }
                        if (!TextUtils.isEmpty(item.getCompanyPayment())) {
                            detail1.setCompanyCnt(Double.valueOf(item.getCompanyPayment()));
                        }

                        if (!TextUtils.isEmpty(item.getPersonalPayment())) {
                            detail1.setMyCnt(Double.valueOf(item.getPersonalPayment()));
                        }


                        month1Result.getDetails().add(detail1);
                        break;
                    case 2:
                        month2Result.setYear(item.getYear());
                        month2Result.setMonth(item.getMonth());
                        SsQueryResult.Detail detail0 = new SsQueryResult.Detail();
                        if (TextUtils.isEmpty(item.getTypeName())) {
                            detail0.setTypeName("-");
                        } else {
                            detail0.setTypeName(item.getTypeName());
                        }
                        if (!TextUtils.isEmpty(item.getCompanyPayment())) {
                            detail0.setCompanyCnt(Double.valueOf(item.getCompanyPayment()));
                        }

                        if (!TextUtils.isEmpty(item.getPersonalPayment())) {
                            detail0.setMyCnt(Double.valueOf(item.getPersonalPayment()));
                        }

                        month2Result.getDetails().add(detail0);
                        break;
                    case 3:
                        month3Result.setYear(item.getYear());
                        month3Result.setMonth(item.getMonth());
                        SsQueryResult.Detail detail = new SsQueryResult.Detail();
                        if (TextUtils.isEmpty(item.getTypeName())) {
                            detail.setTypeName("-");
                        } else {
                            detail.setTypeName(item.getTypeName());
                        }
                        if (!TextUtils.isEmpty(item.getCompanyPayment())) {
                            detail.setCompanyCnt(Double.valueOf(item.getCompanyPayment()));
                        }

                        if (!TextUtils.isEmpty(item.getPersonalPayment())) {
                            detail.setMyCnt(Double.valueOf(item.getPersonalPayment()));
                        }


                        month3Result.getDetails().add(detail);
                        break;
                }
            }
            // The order of these adds fixes the order in which the adapter shows the months.
            results.add(month1Result);
            results.add(month2Result);
            results.add(month3Result);
        }


    }

    @Override
    protected void initView() {
        baseView = (TextView) $(R.id.tv_base);
        companyView = (TextView) $(R.id.tv_company);
        userNameView = (TextView) $(R.id.tv_username);
        idCardView = (TextView) $(R.id.tv_id_card);
        listView = (ListView) $(R.id.lv_list);
        if (objectNotNull(queryInfo)) {
            // Concatenating with an empty string turns the base value into text.
            baseView.setText("" + queryInfo.getBase());
            // The company name goes through DataApi.decode before display, while the user name is
            // shown as received.
            companyView.setText(DataApi.decode(queryInfo.getCompany()));
            userNameView.setText(queryInfo.getUserName());
        }


        // The adapter is always attached, so a null or empty results shows an empty list.
        adapter = new SsQueryResultAdapter(context);
        listView.setAdapter(adapter);
        if (listNotEmpty(results)) {
            adapter.refresh(results);
        }
    }


    @Override
    public void onClick(View v) {

    }
}
