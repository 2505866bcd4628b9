/*
 * Shows a paged list of FAQ entries for one category, read as an int from the "type" Intent extra
 * that start() stores. init reads the category, and initView names the screen after it and shows
 * the loading dialog. loadData asks DataApi for the current page in the current city and that
 * category, and hands the reply to requestSuccess as Faq items. Tapping a row opens that entry's
 * URL in FaqWebDetailActivity.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.FaqAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListActivity;

/**
 * 按类型显示的问答列表Activity
 */
public class QuestionListByTypeActivity extends BaseListActivity {
    int questionType;
    int pageSize;

    /**
     * The category goes in under the key "type", which init later reads back.
     */
    public static void start(Context context, int category) {
        Intent i = new Intent(context, QuestionListByTypeActivity.class);
        i.putExtra("type", category);
        context.startActivity(i);
    }

    @Override
    protected void loadData() {
        // MApplication.currentCity is read directly here, so a city must already be set before
        // this screen loads.
        DataApi.getInstance(context).getQAList(page, MApplication.currentCity.getCityId(), questionType, new ResultCallback() {

            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, Faq.class);
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new FaqAdapter(context);
    }

    @Override
    public void init() {
        super.init();
        questionType = getIntExtra("type");
    }

    @Override
    public void initView() {
        super.initView();
        loadingDialog.show();
        // Values 1 to 6 each set a fixed title. Any other value matches no case, so the title is
        // left as it was.
        switch (questionType){
            case 1:
                setTitle("养老");
                break;
            case 2:
                setTitle("医疗");
                break;
            case 3:
                setTitle("公积金");
                break;
            case 4:
                setTitle("生育");
                break;
            case 5:
                setTitle("工伤");
                break;
            case 6:
                setTitle("失业");
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap at or past the adapter's count is ignored, so getItem is only asked for an index
        // the adapter holds.
        if (position < adapter.getCount()) {
            final Faq faq = (Faq) adapter.getItem(position);
            FaqWebDetailActivity.startBrowser(faq.getUrl(),"faq",faq,context);
        }
    }
}
