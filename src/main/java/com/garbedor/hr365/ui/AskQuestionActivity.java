/*
 * Lets the user pick a city and type a question, checks both, then submits them with the category
 * id from the launching intent. The city starts as the app-wide current city and can change
 * through the picker popup or a GetCity event; the popup exists only when the city list loaded.
 * isRequesting and the loading dialog block a second submit until the reply arrives. A successful
 * reply sends refresh and close events, then opens QAMsgActivity on the new question's chat and
 * finishes this screen.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Question;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.widget.MEditText;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.cityselect.CityPickerHelper;

import java.util.List;

public class AskQuestionActivity extends BaseRequestActivity {
    PopupWindow cityPopup;
    MEditText questionEdit;
    TextView cityText;
    City selectedCity;
    /**
     * Read from the "id" extra in initView, and 0 when the launcher passed none.
     */
    int categoryId = 0;
    @Override
    public int getViewRes() {
        return R.layout.activity_ask_question;
    }

    @Override

    protected void initView() {
        categoryId = getIntent().getIntExtra("id", 0);
        loadingDialog = AppUtils.createLoadingDialog(context, "发送中..");
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle("社保问专家");
        titleBar.setLeftButton(R.drawable.btn_left, this);
        questionEdit = $(R.id.et_question);
        questionEdit.setTextHint("请描述您的问题");
        questionEdit.setCnt(100);
        titleBar.setRightButton("发送",this);
        cityText = $(R.id.tv_city_title);
        if (MApplication.currentCity != null) {
            selectedCity = MApplication.currentCity;
            cityText.setText(selectedCity.getName());
            showSelectedCity(MApplication.currentCity);
        }
        List<City> citys = CityConfigLoader.getAllCity();

        // Without a city list no popup is created, and tapping the city row then does nothing.
        if (citys != null) {
            CityPickerHelper cityHelper = new CityPickerHelper(context);
            cityPopup = cityHelper.setCityHelperWithoutHot();
            cityHelper.setAllCities(citys);
            cityHelper.OnCitySelectListener(new CityPickerHelper.CitySelectedListener() {
                @Override
                public void onSelected(City city) {
                    cityPopup.dismiss();
                    showSelectedCity(city);
                }
            });
        }
        $(R.id.ll_city_select).setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure: city, then empty text, then length.
     * Length counts characters, so 5 to 100 inclusive passes; 4 characters gives the too-short
     * toast and 101 the too-long one.
     */
    private void submitQuestion() {
        String content = questionEdit.getContent();
        if (selectedCity == null) {
            showToast("请选择提问城市");
        } else if (TextUtils.isEmpty(content)) {
            showToast("请描述您的问题");
        } else if (content.length() < 5) {
            showToast("您的问题请不要少于5个字哦！请修改后再发布。");
        } else if (content.length() > 100) {
            showToast("您的问题请不要大于100个字哦！请修改后再发布。");
        } else {
            // A second tap while a request is pending is ignored.
            if (!isRequesting) {
                loadingDialog.show();
                isRequesting = true;
                DataApi.getInstance(context).askQuestion(content, selectedCity, categoryId, 0, new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        // The dialog and guard are reset before the result is checked, so a
                        // rejected question can be sent again; the server message is shown in
                        // either case.
                        loadingDialog.dismiss();
                        isRequesting = false;
                        showToast(result.getMsg());
                        if (result.isResult()) {

                            // Both events go out before this activity finishes. The new question's
                            // id, parsed from the reply data, becomes the chat_id extra.
                            EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
                            EventBusUtil.sendEvent(new CloseActivity());
                            AppUtils.hideKb(context);
                            Question question = JSON.parseObject(result.getData(),Question.class);
                            Intent intent = new Intent(context,QAMsgActivity.class);
                            intent.putExtra("chat_id",question.getId());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }
    }

    private void showSelectedCity(City city) {
        selectedCity = city;
        cityText.setText(selectedCity.getName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.hideKb(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                AppUtils.hideKb(context);
                finish();
                break;
            case R.id.ll_city_select:
                if (cityPopup != null) {
                    cityPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 ,0);
                }
                break;
            case R.id.btn_text_right:
                submitQuestion();
                break;
        }

    }
    /**
     * Handles GetCity events by setting the label and selectedCity directly; a null event is
     * ignored.
     */
    public void onEvent(GetCity event) {

        if (event != null) {
            cityText.setText(event.getCity().getName());
            selectedCity = event.getCity();
        }
    }
    /**
     * categoryId travels as the "id" extra that initView reads.
     */
    public static void start(Context context,int categoryId){
        Intent intent = new Intent(context,AskQuestionActivity.class);
        intent.putExtra("id",categoryId);
        context.startActivity(intent);
    }
}
