// Stand-in for the QQ SDK (share and sign-in host app): how QQ answers a request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
