// Stand-in for the old WeChat SDK (host app for pay and share): makes IWXAPI handles that record every
// request sent (getSentRequests) and answer nothing. handleIntent delivers, one per call, the responses a
// test has queued with queueResponse; so nothing is paid unless a test's own call says so.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WXAPIFactory {

    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static final LinkedList<BaseResp> queuedResponses = new LinkedList<BaseResp>();

    /** The context is not touched: the app calls this from field initialisers, before its activity is attached. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    sentRequests.add(req);
                }
                // Always true; WeChat's SDK returns false when the request fails checkArgs or
                // cannot be sent.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                synchronized (WXAPIFactory.class) {
                    // The intent is not read: any call takes the oldest queued response, and onReq
                    // is never called.
                    resp = queuedResponses.poll();
                }
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }

    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    public static synchronized void queueResponse(BaseResp resp) {
        queuedResponses.add(resp);
    }

    public static synchronized void reset() {
        sentRequests.clear();
        queuedResponses.clear();
    }
}
