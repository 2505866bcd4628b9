// Stand-in for the QQ SDK (share and sign-in host app): the app's QQ credentials, here only its app id.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
