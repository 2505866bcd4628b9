/*
 * Sets up each page fragment in the same way as BaseActivity. onCreate does the EventBus
 * registration; onCreateView sets the context, the DataApi, one loading dialog and the inflated
 * root view; and the page statistics start and end around resume and pause. Subclasses supply the
 * layout and the request hooks, and most helpers forward to BaseActivity's statics.
 */
package com.garbedor.hr365.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ViewUtils;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.EventBusUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment twin of BaseActivity: onCreateView inflates getViewRes() (the @ContentLayout value by
 * default), then runs init(), initView(view) and request(). getPageName() names the page for
 * the page statistics.
 */
public abstract class BaseFragment extends Fragment implements RequestView {

    protected Activity context;
    protected DataApi api;
    protected Dialog loadingDialog;
    protected boolean isRequesting;
    /**
     * Set in onCreateView; $ and $T search inside it, so they work only after inflation.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance, before any view exists, so an event may arrive
        // while rootView is still null.
        if (BaseActivity.hasEventMethod(this)) {
            EventBusUtil.register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity, assigned here so that it is set before onResume reads it.
        context = getActivity();
        api = DataApi.getInstance(context);
        loadingDialog = AppUtils.createLoadingDialog(context, "");
        // Inflated with attachToRoot false, because the framework itself adds the returned view to
        // container.
        rootView = inflater.inflate(getViewRes(), container, false);
        // onCreateView can run again for the same fragment after its view was destroyed, and then
        // these hooks, the dialog and rootView are all redone.
        init();
        initView(rootView);
        request();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible span is
        // counted once.
        AnalyticsEvents.onPageStart(context, getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(context, getPageName());
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public int getViewRes() {
        return ViewUtils.getContentViewRes(this);
    }

    protected String getPageName() {
        // The simple class name, so renaming a fragment changes its statistics name unless this
        // method is overridden.
        return getClass().getSimpleName();
    }

    protected void init() {
    }

    protected void initView(View view) {
    }

    @Override
    public void onClick(View v) {
    }

    /** Finds a view in this fragment's layout and makes the fragment its click listener. */
    public <T extends View> T $(int id) {
        return ViewUtils.$(rootView, id, this);
    }

    public <T extends View> T $(View parent, int id) {
        return ViewUtils.$(parent, id, this);
    }

    public <T extends View> T $T(int id) {
        return ViewUtils.$T(rootView, id);
    }

    public View inflate(int layoutRes) {
        // Inflated with no parent, so the layout params of the XML root are not applied.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public void showToast(String msg) {
        ViewUtils.showToast(context, msg);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    public static void start(Context context, Class<?> cls, String key, Serializable value) {
        BaseActivity.start(context, cls, key, value);
    }

    /** As BaseActivity.checkResult. */
    public boolean checkResult(Result result, boolean... endRequest) {
        if (endRequest.length > 0 && endRequest[0] && result.isRequestEnd()) {
            requestEnd();
        }
        if (!result.isResult()) {
            showToast(result.getMsg());
        }
        return result.isResult();
    }

    public static boolean objectNotNull(Object object) {
        return object != null;
    }

    public static boolean objectIsNull(Object object) {
        return object == null;
    }

    public static boolean strNotEmpty(String str) {
        return BaseActivity.strNotEmpty(str);
    }

    public static boolean listNotEmpty(List<?> list) {
        return BaseActivity.listNotEmpty(list);
    }

    public static City getLocationCity() {
        return BaseActivity.getLocationCity();
    }

    public boolean isLogin() {
        // Passes the hosting activity, so the login screen is started from it.
        return BaseActivity.isLogin(getActivity());
    }

    /** Reads the extra from the hosting activity's intent. */
    public Serializable getSerializableExtra(String key) {
        // getActivity() is null while the fragment is detached, so call this only while it is
        // attached.
        return getActivity().getIntent().getSerializableExtra(key);
    }
}
