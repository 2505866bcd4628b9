package com.garbedor.hr365.ui.base;

import android.view.View;

import com.garbedor.hr365.entity.Result;

/**
 * 实现该接口功能的类,可以下载对应联网请求数据
 */
public interface RequestView extends View.OnClickListener {

    /**
     * 需要下载数据时调用此方法
     */
    void request();

    /**
     * 获得布局文件对应的ID
     *
     * @return 资源文件ID
     */
    int getViewRes();

    /**
     * 当发起联网请求后,如果有正常返回值,调用该方法.如果UI中有等待框,在该方法中移除等待框
     *
     * @param result 服务器返回的数据对应一个类
     * @param cls    包含的类可以是任意数字
     */
    void requestSuccess(Result result, Class... cls);

    /**
     * 当联网请求后,最终来到当前方法.所有等待框应该在此关闭
     */
    void requestEnd();

}
