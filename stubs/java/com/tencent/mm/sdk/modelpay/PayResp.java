// Stand-in for the old WeChat SDK (billing): the answer to a pay request, type 5. Nothing makes one but a
// test, which queues it with WXAPIFactory.queueResponse; errCode 0 there is the test's own "paid".
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
