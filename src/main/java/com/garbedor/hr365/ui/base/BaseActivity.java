/*
 * Gives every screen the same setup and helpers. onCreate prepares the context, the DataApi and
 * the two dialogs, then hands over to the subclass hooks, and onDestroy undoes the EventBus
 * registration. Results flow back through checkResult, which shows failures as toasts and, when
 * asked, ends the request. Static helpers cover null and empty checks, login gating, the stored
 * primary customer and starting a screen with one extra; BaseFragment reuses several of them.
 */
package com.garbedor.hr365.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ViewUtils;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.widget.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of the screens. onCreate sets the layout from getViewRes() (the @ContentLayout value by
 * default; 0 means the subclass sets it itself), then runs init(), initView() and request().
 * A screen with public onEvent* methods is registered with EventBus while it lives.
 */
public abstract class BaseActivity extends FragmentActivity implements RequestView {

    /**
     * Set to this at the very start of onCreate, so the subclass hooks can use it as their
     * Context.
     */
    protected Activity context;
    protected DataApi api;
    /** Two ready-made wait dialogs: loadingDialog while loading, progressDialog while saving. */
    protected Dialog loadingDialog;
    protected Dialog progressDialog;
    /** True while a request runs; requestEnd() implementations clear it. */
    protected boolean isRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        api = DataApi.getInstance(this);
        // Both dialogs are built here, before the hooks, with an empty message; subclasses only
        // show or dismiss them.
        loadingDialog = AppUtils.createLoadingDialog(this, "");
        progressDialog = AppUtils.createLoadingDialog(this, "");
        // A zero from getViewRes skips this step, and the subclass must then set its own layout
        // before $ or getTitleBar look up views.
        if (getViewRes() != 0) {
            setContentView(getViewRes());
        }
        // The order is fixed: init(), then initView() once the layout exists, then request().
        // request() and requestEnd() are not defined here, so each concrete screen supplies them.
        init();
        initView();
        request();
        // Registration comes after the hooks, so events posted while init(), initView() or
        // request() run do not reach this screen.
        if (hasEventMethod(this)) {
            EventBusUtil.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public int getViewRes() {
        // Reads the layout id from the class's @ContentLayout through ViewUtils; override it to
        // choose a layout in code.
        return ViewUtils.getContentViewRes(this);
    }

    protected void init() {
    }

    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    /** EventBus 2.x refuses a subscriber without a public one-argument onEvent* method. */
    static boolean hasEventMethod(Object subscriber) {
        // getMethods() lists public methods only, inherited ones included, so a private or
        // protected onEvent handler does not count.
        for (Method method : subscriber.getClass().getMethods()) {
            // Any public method whose name starts with onEvent and that takes one argument counts,
            // for example onEventMainThread(GetCity).
            if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1) {
                return true;
            }
        }
        return false;
    }

    /** Finds a view and makes this screen its click listener (lists excepted). */
    public <T extends View> T $(int id) {
        return ViewUtils.$(this, id, this);
    }

    /** Finds a view without touching its click listener. */
    public <T extends View> T $T(int id) {
        return ViewUtils.$T(this, id);
    }

    public void showToast(String msg) {
        ViewUtils.showToast(this, msg);
    }

    public TitleBar getTitleBar() {
        return (TitleBar) findViewById(R.id.v_title);
    }

    /**
     * This overload takes a String, so a String argument lands here and goes to the TitleBar, not
     * to the window title.
     */
    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public static void start(Context context, Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    /**
     * True when the result is ok; otherwise its message is shown. checkResult(result, true) also
     * calls requestEnd() once the request is over.
     */
    public boolean checkResult(Result result, boolean... endRequest) {
        // This runs before the success check, so requestEnd() is called for failed results too;
        // with no flag, or with false, it is skipped.
        if (endRequest.length > 0 && endRequest[0] && result.isRequestEnd()) {
            requestEnd();
        }
        if (!result.isResult()) {
            showToast(result.getMsg());
        }
        return result.isResult();
    }

    public boolean isResultOk(Result result) {
        // Never ends the request, because the varargs array is empty.
        return checkResult(result);
    }

    public boolean handleResult(Result result, boolean endRequest) {
        return checkResult(result, endRequest);
    }

    public static boolean objectNotNull(Object object) {
        return object != null;
    }

    public static boolean objectIsNull(Object object) {
        return object == null;
    }

    public static boolean strNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean strIsEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean listNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static City getLocationCity() {
        return MApplication.currentCity;
    }

    /** True when logged in; otherwise opens login (register before the first registration) and returns false. */
    public boolean isLogin() {
        return isLogin(this);
    }

    public static boolean isLogin(Context context) {
        if (AppConfig2.isLogin()) {
            return true;
        }
        // When HAS_REGISTER is true this opens NewLoginActivity, otherwise RegisterActivity; the
        // caller gets false and should stop.
        Class<?> target = ConfigStore.getBooleanConfigValue("HAS_REGISTER") ? NewLoginActivity.class : RegisterActivity.class;
        context.startActivity(new Intent(context, target));
        return false;
    }

    /** The primary customer last stored under "primary_customer", or null. */
    public static Customer getPrimaryCustomer() {
        String json = ConfigStore.getConfigValue("primary_customer");
        // Null or empty stored text gives null without parsing; otherwise the JSON is parsed into
        // a new Customer on each call.
        return TextUtils.isEmpty(json) ? null : JsonUtils.parseObject(json, Customer.class);
    }

    public Serializable getSerializableExtra(String key) {
        return getIntent().getSerializableExtra(key);
    }

    public int getIntExtra(String key) {
        // Gives 0 when the extra is missing, so a 0 value cannot be told apart from an absent one.
        return getIntent().getIntExtra(key, 0);
    }
}
