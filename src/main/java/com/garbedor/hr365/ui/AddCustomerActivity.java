/*
 * Collects a new insured person's details and sends them to the server as a JSON create request,
 * with optional SMS or voice phone verification along the way. The city starts as the app's
 * current city and can be replaced by a GetCity event from the default EventBus, which this
 * activity joins in onStart and leaves in onDestroy. Code requests start a CountdownTimer that
 * feeds remaining seconds to the handler, which locks the get-code button and hides the voice-code
 * link until the count reaches zero. A successful create posts an AddCustomer event and closes the
 * screen.
 */
package com.garbedor.hr365.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.JsonCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.msgevent.AddCustomer;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.CountdownTimer;
import com.garbedor.widget.TitleBar;

import de.greenrobot.event.EventBus;

public class AddCustomerActivity extends BaseActivity{
	TitleBar titleBar;
	City city;
	EditText usernameInput;
	EditText phoneInput;
	EditText idCardInput;
	EditText verCodeInput;
	EditText qqInput;
	EditText emailInput;
	RadioButton cityRadio;
	TextView cityTitle;
	CountdownTimer countdownTimer;
	TextView getCodeButton;
	TextView verifyCodeButton;
	TextView noCodeButton;
	boolean codeSent = false;
	/**
	 * Number of seconds the countdown runs after a code request succeeds; the handler receives
	 * each remaining value.
	 */
	int countdownSeconds = 60;
	/**
	 * msg.what carries the remaining seconds, and single digits are zero-padded, so 7 shows as
	 * "07秒" and 12 as "12秒". Any value of zero or less restores the button label and shows the
	 * voice-code link.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int seconds = msg.what;
			if(seconds > 0) {
				getCodeButton.setText((seconds < 10 ? "0" + seconds : seconds) + "秒");
				noCodeButton.setVisibility(View.GONE);
				getCodeButton.setEnabled(false);
			}
			else {
				getCodeButton.setText(R.string.get_verify_code);
				getCodeButton.setEnabled(true);
				noCodeButton.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer);
		titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.setTitle("新建参保人");
		// Created once here and reused by submitCustomer, which shows it while a create request is
		// running.
		progressDialog = AppUtils.createLoadingDialog(context, "创建中..");
		countdownTimer = new CountdownTimer();
		
		cityTitle = (TextView) findViewById(R.id.tv_city_title);
		
		// The city is preset from the app-wide current city. If that is null, `city` stays null
		// until a GetCity event arrives, and submitCustomer refuses to send.
		if(MApplication.currentCity != null) {
			city = MApplication.currentCity;
			cityTitle.setText(city.getName());
		}
		
		findViewById(R.id.ll_city_select).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the city picker. Any choice made there reaches this screen only through a
				// GetCity event handled in onEvent.
				Intent intent = new Intent(context, TwoCityActivity.class);
				intent.putExtra("from", "add_customer");
				startActivity(intent);
			}
		});
		
		usernameInput = (EditText) findViewById(R.id.et_username);

		phoneInput = (EditText) findViewById(R.id.et_phone_number);

		idCardInput = (EditText) findViewById(R.id.et_id_card);

		verCodeInput = (EditText) findViewById(R.id.et_ver_code);

		qqInput = (EditText) findViewById(R.id.et_qq);

		emailInput = (EditText) findViewById(R.id.et_email);
		
		cityRadio = (RadioButton) findViewById(R.id.rb_city);
		RadioButton countryRadio = (RadioButton) findViewById(R.id.rb_country);
		
		cityRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		
		findViewById(R.id.btn_add_customer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitCustomer();
			}
		});
	
		//获取验证码
		getCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsCode();
			}
		});
        
		verifyCodeButton = (TextView) findViewById(R.id.btn_verify_code);
		verifyCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                verifyCode();
			}
		});
		
		noCodeButton = (TextView) findViewById(R.id.btn_no_get_ver_code);
		// Hidden at start, so the voice-code option appears only after a countdown reaches zero or
		// a verification resets the handler with 0.
		noCodeButton.setVisibility(View.GONE);
		noCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		noCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendVoiceCode();
			}
		});
	}
    
    /**
     * Same phone checks as sendSmsCode, but the get-code button is not disabled and no loading
     * dialog is shown before the request. On status 0 the same countdown starts, which locks the
     * button from the first tick.
     */
    final void sendVoiceCode() {
    	  String phone = phoneInput.getText().toString();
	    	if(TextUtils.isEmpty(phone)) {
	    		showToast("请输入手机号码");
	    	}
	    	else if(!AppUtils.checkMobile(phone)) {
	    		showMessage("手机号码格式不正确");
	    	}
	    	else {
	    		verCodeInput.requestFocus();
	    		try {
	    			DataApi.getInstance(context).smsObtainByVoice(3, phone, new JsonCallback() {
	    				public void jsonCallback(JSONObject obj) {
	    					if (obj != null) {
								if(obj.getIntValue("status") == 0) {
									countdownTimer.start(handler, countdownSeconds);
									showToast("已提交通话验证码请求,请注意接听来电");
								} else {
                                    showToast(obj.getString("msg"));
								}
							} else {
								showMessage("服务器错误");
							}
	    				}
	    			});
	    		} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
    }
    
	/**
	 * Validates the phone number and stops early if it is empty or malformed. It then disables the
	 * button before the request so repeated taps cannot queue more requests, and re-enables it
	 * only when the server answers with a non-zero status.
	 */
	final void sendSmsCode() {
    	String phone = phoneInput.getText().toString();
    	if(TextUtils.isEmpty(phone)) {
    		showToast("请输入手机号码");
    		return;
    	}
    	if(!AppUtils.checkMobile(phone)) {
    		showMessage("手机号码格式不正确");
    		return;
    	}
    	verCodeInput.requestFocus();
    	getCodeButton.setEnabled(false);
		// A per-call dialog that the callback dismisses first, whatever the response is.
		final Dialog dialog = AppUtils.createLoadingDialog(context, "获取中..");
		dialog.show();
       
		try {
			
			DataApi.getInstance(context).smsObtain(3, phone, new JsonCallback() {
				public void jsonCallback(JSONObject obj) {
					dialog.dismiss();
					if (obj != null) {
						if (obj.getInteger("status") == 0) {
							countdownTimer.start(handler, countdownSeconds);
							showToast("已提交短信验证码请求,请注意查收");
						} else {
							getCodeButton.setEnabled(true);
							showToast(obj.getString("msg"));
						}
					} else {
						showMessage("服务器错误");
					}
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
    } 
	  
	/**
	 * Stores the chosen city for submitCustomer and shows its name in the title.
	 */
	private void setCity(City city){
		this.city = city;
		this.cityTitle.setText(city.getName());
	}
	
    /**
     * Called by EventBus on the default bus when a GetCity event is posted, and only while this
     * activity is registered.
     */
    public void onEvent(GetCity event){
		if (event!= null) {
			setCity(event.getCity());
		}
	}
    
    @Override
	public void onStart() {
		super.onStart();
		// The isRegistered check keeps repeated onStart calls, for example after returning from
		// the city picker, from registering twice.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering happens in onDestroy rather than onStop, so GetCity events posted while
		// the picker is in front are still delivered.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
    
	/**
	 * 验证短信验证码
	 */
    final void verifyCode() {
    	// Needs both a phone number and a code. Its result is read from data.verify, where 1 means
    	// the code matched.
    	String phone = phoneInput.getText().toString();
    	if(TextUtils.isEmpty(phone)) {
    		showToast("请输入手机号码");
    		return;
    	}
    	String verCode = verCodeInput.getText().toString();
    	if(TextUtils.isEmpty(verCode)){
    		showToast("请输入验证码");
    		return;
    	}
        
    	try {
			DataApi.getInstance(context).smsVerify(phone, verCode, new JsonCallback() {
				public void jsonCallback(JSONObject obj) {
					if (obj != null) {
						if(obj.getInteger("status") == 0) {
							// On a match, stopping the timer and sending 0 to the handler resets
							// the get-code button at once instead of waiting for the countdown to
							// end.
							JSONObject json = (JSONObject)obj.get("data");
							if(json.getIntValue("verify") == 1) {
								showToast("验证通过");
								codeSent = false;
								countdownTimer.stop();
								handler.sendMessage(Message.obtain(handler, 0));
							}
							else 
								showMessage("验证码不正确，请重新输入");
						}
						else {
							showMessage(obj.get("msg").toString());
						}
					} else {
						showMessage("服务器错误");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    /**
     * Builds the create payload. city_id comes from the app's current city, and rpr_city_id from
     * the city chosen on this screen. The name is passed through DataApi.encode, and rpr_type is 1
     * when the city radio is checked, otherwise 2.
     */
    final void submitCustomer(){
		String name = usernameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String idCard = idCardInput.getText().toString();
		String qq = qqInput.getText().toString();
		String email = emailInput.getText().toString();
		JSONObject input = new JSONObject();
		if(MApplication.currentCity != null) {
			input.put("city_id", MApplication.currentCity.getCityId());
		}
		// This check runs after city_id has been added, but returning here discards the payload,
		// so nothing is sent without a chosen city.
		if(city == null) {
			showToast("请选择城市");
			return;
		}
		input.put("rpr_city_id", city.getCityId());
		input.put("mobile_phone_no", phone);
		input.put("idcard", idCard);
		input.put("name", DataApi.encode(name));
		input.put("qq", qq);
		input.put("email", email);
		if(cityRadio.isChecked())
			input.put("rpr_type", 1);
		else
			input.put("rpr_type", 2);
		// The referral and photo fields are always sent with fixed empty values from this screen.
		input.put("recommend_code", 0);		
		input.put("recommend_mobile_phone_no", "");
		input.put("photo", "");
		input.put("idcard_photo_front", "");
		input.put("idcard_photo_contrary", "");
		AppUtils.hideKb(context);
		// isSubmitting blocks a second create while one is in flight. The callback clears it
		// before anything else, so a failed attempt can be retried.
		if(!isSubmitting) {
			progressDialog.show();
			isSubmitting = true;
         DataApi.getInstance(context).createCustomer(input.toJSONString(), new JsonCallback() {
             public void jsonCallback(JSONObject obj) {
            	 isSubmitting = false;
                 progressDialog.dismiss();
                 if (obj != null) {
                     if (obj.getIntValue("status") == 0) {
                         // The event is posted before finish() so that subscribers can refresh
                         // their lists.
                         EventBus.getDefault().post(new AddCustomer());
                         finish();
                     } else {
                         showMessage(obj.getString("msg"));
                     }
                 } else {
                     showMessage("服务器错误");
                 }
             }
         });
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
		AnalyticsEvents.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.onPause(this);
	}
}
