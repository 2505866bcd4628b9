/*
 * Adapts a text response to the older BaseJsonObj envelope. The body is parsed as a Result, copied
 * into a BaseJsonObj and passed to onSuccess(int, BaseJsonObj). A body that cannot be parsed and a
 * failed request both go to onFailure(int, String, Throwable). Those two overridable methods close
 * the loading dialog, so overrides must call super to keep that behavior.
 */
package com.garbedor.hr365.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.entity.BaseJsonObj;
import com.garbedor.hr365.entity.Result;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 接口回调(旧): 返回的 Result 转成 BaseJsonObj(success = result, entity = data) 交给 onSuccess(int, BaseJsonObj)。
 * 基类的两个回调关闭加载框, 失败时提示错误。
 */
public class MyJsonResponeHandler<T> extends TextHttpResponseHandler {

    private final Activity activity;

    private final Dialog loadingDialog;

    /**
     * The activity and the dialog may be null; both are checked before use.
     */
    public MyJsonResponeHandler(Class<T> entityClass, Activity activity, Dialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    public void onSuccess(int statusCode, BaseJsonObj<T> response) {
        dismissLoading();
    }

    public void onFailure(int statusCode, String responseString, Throwable throwable) {
        dismissLoading();
        // The toast is skipped when there is no activity or the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Result result;
        try {
            result = JSON.parseObject(responseString, Result.class);
        } catch (Exception e) {
            result = null;
        }
        if (result == null) {
            // An unparseable body takes the failure path with a null throwable, so it shows the
            // same network-failure toast as a failed request.
            onFailure(statusCode, responseString, null);
            return;
        }
        BaseJsonObj<T> response = new BaseJsonObj<T>();
        response.setSuccess(result.isResult());
        response.setEntity(result.getData());
        onSuccess(statusCode, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The header-taking callbacks from the base class both lead into the two shorter methods,
        // so subclasses override only those.
        onFailure(statusCode, responseString, throwable);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
