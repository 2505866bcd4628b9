// Stand-in for the old WeChat SDK (host app for pay and share): WeChat's answer to a request. errCode
// ErrCode.ERR_OK (0) means done; the stand-in sends none unless a test queues one.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Only ERR_OK here; WeChat's ErrCode also lists negative codes such as ERR_USER_CANCEL (-2).
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
