// Stand-in for the QQ SDK (share and sign-in host app): shareToQzone records the request's parameters
// (read with getQzoneShares) and answers onCancel; nothing is posted.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

    private static final List<Bundle> qzoneShares = new ArrayList<Bundle>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            qzoneShares.add(new Bundle(params));
        }
        if (listener != null) {
            // Called at once; the QQ SDK answers only after the share screen returns to the
            // activity.
            listener.onCancel();
        }
    }

    public static synchronized List<Bundle> getQzoneShares() {
        return new ArrayList<Bundle>(qzoneShares);
    }

    public static synchronized void reset() {
        qzoneShares.clear();
    }
}
