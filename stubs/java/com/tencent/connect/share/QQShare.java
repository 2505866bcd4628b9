// Stand-in for the QQ SDK (share host app): shareToQQ records the request's parameters (read with
// getQQShares) and answers onCancel; nothing is sent. The keys are the ones the app's Qzone share spells out.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;

public class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

    private static final List<Bundle> qqShares = new ArrayList<Bundle>();

    /**
     * Context and token are ignored; the QQ SDK's QQShare keeps them.
     */
    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (QQShare.class) {
            qqShares.add(new Bundle(params));
        }
        if (listener != null) {
            // Called at once; the QQ SDK answers only after QQ returns to the activity.
            listener.onCancel();
        }
    }

    public static synchronized List<Bundle> getQQShares() {
        return new ArrayList<Bundle>(qqShares);
    }

    public static synchronized void reset() {
        qqShares.clear();
    }
}
