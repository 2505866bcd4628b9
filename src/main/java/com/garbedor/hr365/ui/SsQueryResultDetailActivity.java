/*
 * Shows a query result page in MWebView. start passes the page URL and a JSON data string.
 * initView loads the URL and registers getBaseInfo, so the page can ask for the request headers
 * together with that data.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.MWebView;

@ContentLayout(R.layout.activity_ss_query_result_detail)
public class SsQueryResultDetailActivity extends BaseRequestActivity {


    MWebView webView;

    /**
     * Parsed once from the data extra in initView and sent back on every getBaseInfo call.
     */
    JSONObject dataJson;

    public static void start(Context context, String url, String data) {
        Intent intent = new Intent(context, SsQueryResultDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

        setTitle("查询结果");
        webView = (MWebView) $(R.id.web);
        String url = (String) getSerializableExtra("url");
        String dataStr = (String) getSerializableExtra("data");

        dataJson = JSONObject.parseObject(dataStr);

        webView.loadUrl(url);
        // the page asks for the request headers together with the query data
        webView.registerMethod("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                Logger.log("==call getBaseInfo" + GetBaseInfo.headerAndData(context, dataJson));
                // The result is built twice, once for the log line and once for the page; both
                // calls use the same dataJson.
                callback.callback(GetBaseInfo.headerAndData(context, dataJson));
            }
        });

    }


    @Override
    public void onClick(View v) {

    }
}
