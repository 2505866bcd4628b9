/*
 * Receives callbacks from the WeChat SDK. It creates the API object, passes it the launching
 * intent, logs any response, posts responses of type 5 on the default EventBus, and then closes.
 */
package com.garbedor.hr365.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbedor.hr365.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for a reused instance, and handleIntent routes the new
		// intent to onReq or onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp respInfo) {
		Logger.log("onResp:" + respInfo.toString());
		Logger.log("resp error code :" + respInfo.errCode);
		Logger.log("errStr : "+ respInfo.errStr);
		Logger.log("errType : "+ respInfo.getType());

		//微信支付结果
		if(respInfo.getType() == 5){
			EventBus.getDefault().post(respInfo);
		}

		// The activity finishes for every response type, so it never stays on screen.
		finish();
	}
}
