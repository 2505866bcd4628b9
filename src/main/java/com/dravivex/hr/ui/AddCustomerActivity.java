/*
 * Collects a new insured person's name, phone, ID card number, household-registration city and
 * type, runs phone verification and submits the record through ApiClient. Verification codes are
 * requested by SMS or by voice, both behind the same empty and format checks on the phone, and
 * each request reports to its own callback object that receives this activity. The city picker's
 * choice arrives as a GetCity event over EventBus, registered in onStart and unregistered in
 * onDestroy, and replaces selectedCity. submitCustomer builds a JSON body and relies on the
 * inherited submitting flag and loadingDialog to block a second request while one is in flight.
 */
package com.dravivex.hr.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.msgevent.GetCity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.IdCardValidator;
import com.dravivex.widget.TitleBar;

import de.greenrobot.event.EventBus;

/**
 * The Class AddCustomerActivity.
 */
public class AddCustomerActivity extends BaseActivity {

    /** The city text view. */
    TextView cityTextView;

    /** The selected city. */
    City selectedCity;

    /** The username edit. */
    EditText usernameEdit;

    /** The phone edit. */
    EditText phoneEdit;

    /** The id card edit. */
    EditText idCardEdit;

    /** The ver code edit. */
    EditText verifyCodeEdit;

    /** The city radio. */
    RadioButton cityRadio;

    /** The id card helper. */
    IdCardValidator helper;

    /** The title bar. */
    TitleBar titleBar;

    /** The get verify code button. */
    TextView getVerifyCodeButton;

    /** The verify code button. */
    TextView verifyCodeButton;

    /** The no verify code button. */
    TextView noVerifyCodeButton;

    /** The sending. */
    boolean sending = false;

    /**
     * sending sms.
     */
    final void requestSmsCode()
    {
        // The phone is checked first for emptiness (toast) and then for mobile format (message);
        // either failure returns before the button changes or any request starts.
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showToast("请输入手机号码");
            return;
        }
        else if(!AppUtils.checkMobile(phone)){
            showMessage("手机号码格式不正确");
            return;

        }
        verifyCodeEdit.requestFocus();
        // Disabled before the request goes out so repeated taps cannot send more requests; nothing
        // in this method turns it back on.
        getVerifyCodeButton.setEnabled(false);
        try {
            // The leading 3 is passed unchanged, the same value the voice request uses; the result
            // arrives in AddCustomerSmsCodeCallback.
            ApiClient.getInstance(context).smsObtain(3, phone, new AddCustomerSmsCodeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The countdown seconds. */
    int countdownSeconds = 60;

    /** The countdown handler. */
    Handler countdownHandler = new AddCustomerCountdownHandler(this);

    /**
     * Requests a verification code by voice call.
     */
    final void requestVoiceCode()
    {
        // Same two phone checks as requestSmsCode, but this path leaves the get-code button
        // enabled.
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showToast("请输入手机号码");
            return;
        }
        else if(!AppUtils.checkMobile(phone)){
            showMessage("手机号码格式不正确");
            return;

        }
        verifyCodeEdit.requestFocus();
        try {
            // Uses the same leading argument 3 as the SMS request and reports back through
            // AddCustomerVoiceCodeCallback.
            ApiClient.getInstance(context).smsObtainByVoice(3, phone, new AddCustomerVoiceCodeCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * verify SmsCode.
     */
    final void verifySmsCode()
    {
        // Only emptiness is checked here, not mobile format, so any non-empty phone text reaches
        // smsVerify together with the code.
        String phone = phoneEdit.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showToast("请输入手机号码");
            return;
        }
        String code = verifyCodeEdit.getText().toString();
        if(TextUtils.isEmpty(code)){
            showToast("请输入验证码");
            return;
        }
        try {
            // Both the typed phone and the typed code are sent; the outcome is handled by
            // AddCustomerVerifyCallback.
            ApiClient.getInstance(context).smsVerify(phone, code, new AddCustomerVerifyCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Submit customer.
     */
    final void submitCustomer(){
        // No validation happens in this method; the three fields are sent as typed.
        String name = usernameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String idCard = idCardEdit.getText().toString();

        JSONObject jsonObject = new JSONObject();

        // city_id is the app-wide current city and is left out when none is set, while rpr_city_id
        // below is the city chosen on this screen.
        if(MApplication.currentCity!= null){
            jsonObject.put("city_id", MApplication.currentCity.getCityId());
        }

        // Requires selectedCity to be set, either from MApplication.currentCity in onCreate or
        // later by a GetCity event.
        jsonObject.put("rpr_city_id", selectedCity.getCityId());
        jsonObject.put("mobile_phone_no", phone);
        jsonObject.put("idcard", idCard);
        // Only the name goes through ApiClient.encode; phone and ID card number are put in as raw
        // strings.
        jsonObject.put("name", ApiClient.encode(name));

        // rpr_type is 1 when the city radio is checked and 2 in every other case.
        if (cityRadio.isChecked()){
            jsonObject.put("rpr_type", 1);
        }
        else{
            jsonObject.put("rpr_type", 2);
        }

        // Recommendation and photo fields are always sent as 0 or empty strings from this screen.
        jsonObject.put("recommend_code", 0);
        jsonObject.put("recommend_mobile_phone_no", "");
        jsonObject.put("photo", "");
        jsonObject.put("idcard_photo_front", "");
        jsonObject.put("idcard_photo_contrary", "");

        AppUtils.hideKb(context);

        // The JSON is built on every call, but while submitting is true the request and dialog are
        // skipped, so a second tap sends nothing until the flag is cleared elsewhere.
        if(!submitting){
            loadingDialog.show();
            submitting = true;
            ApiClient.getInstance(context).createCustomer(jsonObject.toJSONString(), new AddCustomerCreateCallback(this));
        }
    }

    /**
     * on create.
     *
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customer);
        titleBar = (TitleBar)findViewById(R.id.v_title);
        titleBar.setTitle("新建参保人");
        // The dialog must exist before submitCustomer runs, since that method shows it without a
        // null check.
        loadingDialog = AppUtils.createLoadingDialog(context, "创建中..");
        getVerifyCodeButton = (TextView)findViewById(R.id.btn_get_verify_code);
        verifyCodeButton = (TextView)findViewById(R.id.btn_verify_code);
        noVerifyCodeButton = (TextView)findViewById(R.id.btn_no_get_ver_code);
        helper = new IdCardValidator();
        cityTextView = (TextView) findViewById(R.id.tv_city_title);
        // When there is no current city, selectedCity stays null and the label keeps its layout
        // text until a GetCity event arrives.
        if (MApplication.currentCity != null) {
            selectedCity = MApplication.currentCity;
            cityTextView.setText(selectedCity.getName());
        }
        findViewById(R.id.ll_city_select).setOnClickListener(new AddCustomerCityClickListener(this));
        usernameEdit = (EditText) findViewById(R.id.et_username);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        idCardEdit = (EditText) findViewById(R.id.et_id_card);
        verifyCodeEdit = (EditText) findViewById(R.id.et_ver_code);
        cityRadio = (RadioButton)findViewById(R.id.rb_city);
        final RadioButton countryRadio = (RadioButton)findViewById(R.id.rb_country);
        // Only cityRadio gets a listener, and it is handed countryRadio as well; submitCustomer
        // reads cityRadio alone.
        cityRadio.setOnCheckedChangeListener(new AddCustomerRprTypeCheckedListener(this, countryRadio));
        findViewById(R.id.btn_add_customer).setOnClickListener(new AddCustomerSubmitClickListener(this));
        verifyCodeButton.setOnClickListener(new AddCustomerVerifyClickListener(this));

        getVerifyCodeButton.setOnClickListener(new AddCustomerGetCodeClickListener(this));

        // The voice-code link starts hidden and underlined; no code in this class makes it
        // visible.
        noVerifyCodeButton.setVisibility(View.GONE);
        noVerifyCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noVerifyCodeButton.setOnClickListener(new AddCustomerVoiceCodeClickListener(this));
    }

    /**
     * on destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked first so the activity does not try to unregister when it is not registered with
        // the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * on event.
     *
     * @param event
     *            the event
     */
    public void onEvent(GetCity event) {
        // Null events are ignored; otherwise the event's city becomes the one submitted.
        if (event != null) {
            setCity(event.getCity());
        }
    }

    /**
     * set city.
     *
     * @param city
     *            the city
     */
    private void setCity(City city) {
        // Keeps the field and the label in step; selectedCity is what submitCustomer sends as
        // rpr_city_id.
        selectedCity = city;
        cityTextView.setText(city.getName());
    }

    /**
     * on pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so analytics sees each visible period of this screen.
        AnalyticsHelper.onPause(this);
    }

    /**
     * on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }

    /**
     * on start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration lives in onStart while unregistering is only in onDestroy, so the guard
        // stops a second register when onStart runs again after onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
