/*
 * Edits an existing insured person. The form is filled first from an optional Customer extra and
 * then again from the server via loadCustomerInfo using the "id" extra. Changes are sent as a
 * modify request keyed by the customer's uid. The same SMS/voice countdown flow as the add screen
 * drives the get-code button through the handler. GetCity events from the default EventBus replace
 * the selected city. When the loaded customer allows removal, a title-bar delete button asks for
 * confirmation, then removes the customer and closes the screen.
 */
package com.garbedor.hr365.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.CountdownTimer;
import com.garbedor.widget.TitleBar;

import de.greenrobot.event.EventBus;

public class EditCustomerInfoActivity extends BaseActivity {
	TitleBar titleBar;
	EditText usernameInput;
	EditText phoneInput;
	EditText idCardInput;
	EditText verCodeInput;
	EditText qqInput;
	EditText emailInput;
	TextView resultMsg;
	RadioButton cityRadio;
	RadioButton countryRadio;
	CountdownTimer countdownTimer;
	TextView getCodeButton;
	TextView verifyCodeButton;
	TextView noCodeButton;
	TextView cityTitle;
	City city;
	Dialog loadingDialog;
	Dialog deleteDialog;
	Customer customer;
	boolean codeSent = false;
	int countdownSeconds = 60;
	/**
	 * Same countdown display as the add screen: msg.what is the remaining seconds, padded to two
	 * digits (for example 5 becomes "05秒"). A value of 0 unlocks the button and reveals the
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
		setContentView(R.layout.activity_edit_customer_info);
		titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.setTitle("修改参保人");
		// Separate dialogs for saving and deleting, each shown only while its request is running.
		progressDialog = AppUtils.createLoadingDialog(context, "提交中..");
		deleteDialog = AppUtils.createLoadingDialog(context, "删除中..");
		// The uid used by loadCustomerInfo to fetch the current data.
		String id = getIntent().getStringExtra("id");
		// Optional. When present it fills the form immediately, before the server copy replaces
		// it.
		customer = (Customer) getIntent().getSerializableExtra("customer");
		countdownTimer = new CountdownTimer();
		cityTitle = (TextView) findViewById(R.id.tv_city_title);
		resultMsg = (TextView) findViewById(R.id.tv_result_msg);
		
		// The preset city means submitCustomer normally sends the app's current city as
		// rpr_city_id. The customer's own rprCityId is used only when there is no current city and
		// no GetCity event has arrived.
		if(MApplication.currentCity != null) {
			city = MApplication.currentCity;
			cityTitle.setText(city.getName());
		}
		findViewById(R.id.ll_city_select).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, TwoCityActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.ll_get_id_card_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the customer as currently held, which is null if neither the extra nor
				// the server load has supplied one yet.
				Intent intent = new Intent(EditCustomerInfoActivity.this, GetIdCardImageActivity.class);
				intent.putExtra("customer", customer);
				startActivity(intent);
			}
		});
		
		usernameInput = (EditText) findViewById(R.id.et_username);

		phoneInput = (EditText) findViewById(R.id.et_phone_number);

		idCardInput = (EditText) findViewById(R.id.et_id_card);

		verCodeInput = (EditText) findViewById(R.id.et_ver_code);

		emailInput = (EditText) findViewById(R.id.et_email);

		qqInput = (EditText) findViewById(R.id.et_qq);
		
		cityRadio = (RadioButton) findViewById(R.id.rb_city);
		countryRadio = (RadioButton) findViewById(R.id.rb_country);
		
		cityRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		countryRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		
		findViewById(R.id.btn_add_customer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission happens only while the verification-code field is empty. With any
				// text in it, this button does nothing.
				String verCode = verCodeInput.getText().toString();
				if(TextUtils.isEmpty(verCode)) {
					submitCustomer();
				}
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
		noCodeButton.setVisibility(View.GONE);
		noCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		noCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendVoiceCode();
			}
		});
		// Shows any passed-in data first, then always requests fresh data, which calls
		// fillCustomer again on success.
		if(customer != null) {
			fillCustomer(customer);
		}
		loadCustomerInfo(id);
	}
    
    /**
     * Copies the customer's fields into the form. rprType 1 checks the city radio and anything
     * else checks the country radio. The cursor is moved to the end of the name, and the tip row
     * is shown only when there is an abnormal message. The title shows the customer's rprCity
     * name, while the `city` field keeps whatever was preset.
     */
    private void fillCustomer(final Customer customer) {
		cityTitle.setText(customer.getRprCity());
		if(customer.getRprType() == 1) {
			cityRadio.setChecked(true);
		}
		else {
			countryRadio.setChecked(true);
		}
		usernameInput.setText(customer.getName());
		usernameInput.setSelection(customer.getName().length());
		idCardInput.setText(customer.getIdCard());
		phoneInput.setText(customer.getPhoneNumber());
		emailInput.setText(customer.getEmail());
		qqInput.setText(customer.getQq());
		resultMsg.setText(customer.getAbnormalMsg());
		if(TextUtils.isEmpty(customer.getAbnormalMsg())){
			findViewById(R.id.v_tip).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.v_tip).setVisibility(View.VISIBLE);
		}
		// The delete button is added only for removable customers, and is set again each time
		// fillCustomer runs.
		if(customer.isAllowRemove()) {
			titleBar.setRightButton(R.drawable.ic_title_btn_delete, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog = new AlertDialog.Builder(EditCustomerInfoActivity.this).setMessage("您确定要删除该参保人吗?").setPositiveButton("删除"
				            , new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
					            	deleteCustomer(customer);
								}
	                        }).setNegativeButton("取消", null).show();
					// The message view and buttons are looked up after show(), because an
					// AlertDialog creates them only when it is shown.
					TextView tv = (TextView) dialog.findViewById(android.R.id.message);
					tv.setGravity(Gravity.CENTER);
					Button NegativeButton = (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE));
					NegativeButton.setTextColor(getResources().getColor(R.color.color2));
					
					Button PositiveButton = (((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
					PositiveButton.setTextColor(getResources().getColor(R.color.color2));
				}
			});
		}
    }
    /**
     * Validates the phone number, then requests a voice call code. On status 0 it starts the same
     * countdown as SMS, which disables the get-code button from the first tick.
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
									showToast("已提交语音验证码请求,请注意接听来电");
								} 
								else {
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
	 * Disables the button before the request and re-enables it only on a non-zero status. On
	 * success the countdown keeps it locked until it reaches 0.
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
	 * Replaces the preset city, so the next submit sends this city's id as rpr_city_id.
	 */
	private void setCity(City city){
		this.city = city;
		this.cityTitle.setText(city.getName());
	}
	
    /**
     * Runs only while registered, which lasts from onStart to onDestroy, so events posted while
     * the picker is on top still arrive.
     */
    public void onEvent(GetCity event){
		if (event!= null) {
			setCity(event.getCity());
		}
	}
    
    @Override
	public void onStart() {
		super.onStart();
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
    
    /**
	 * 删除参保人
	 * @param customer
	 */
    private void deleteCustomer(Customer customer){
    	// Sends the customer's uid with an empty second argument. On success it posts
    	// REFRESH_CUSTOMER_SHOW_GUIDE so other screens update, and then closes.
    	deleteDialog.show();
 		DataApi.getInstance(context).removeCustomer(customer.getUid(), "", new JsonCallback() {
		 	public void jsonCallback(JSONObject obj) {
		 		deleteDialog.dismiss();
		    	if (obj != null) {
		    		if (obj.getIntValue("status") == 0) {
		    			showMessage("删除参保人成功");
		    			EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_CUSTOMER_SHOW_GUIDE));
		    			EditCustomerInfoActivity.this.finish();
		    		} else {
		    			showMessage(obj.getString("msg"));
		    		}
		       } else {
		    	   showMessage("服务器错误");
		       }
		    }
		});
     }
    
    /**
	 * 根据参保人id获取参保人详细信息
	 * @param uid
	 */
    private void loadCustomerInfo(String uid) {
    	// Only a status 0 response changes anything: it rebuilds `customer` from the data object
    	// and refills the form. Null or error responses leave the form as it is, without a
    	// message.
    	DataApi.getInstance(context).getCustomerInfo(uid, new JsonCallback() {
    		public void jsonCallback(JSONObject obj) {
    			if (obj != null) {
    				if (obj.getInteger("status") == 0) {
    					JSONObject jsonObj = obj.getJSONObject("data");
    					customer = Customer.json2Self(jsonObj);
    					fillCustomer(customer);
    				}
    			}
    		}
    	});
    }
    
	/**
	 * 验证短信验证码
	 */
    final void verifyCode() {
    	// Requires a phone number and a code. data.verify equal to 1 counts as a match, which
    	// stops the timer and sends 0 to the handler so the button resets immediately.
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
     * Builds the modify payload. insurance_particpants_uid identifies the record, and rpr_city_id
     * comes from `city`, falling back to the customer's own value. The name is encoded with
     * DataApi.encode, and rpr_type is 1 for the city radio, otherwise 2. Unlike the create
     * payload, no referral or photo fields are sent.
     */
    final void submitCustomer(){
		String name = usernameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String idCard = idCardInput.getText().toString();
		String email = emailInput.getText().toString();
		String qq = qqInput.getText().toString();
		JSONObject output = new JSONObject();
		if(MApplication.currentCity != null) {
			output.put("city_id", MApplication.currentCity.getCityId());
		}
		output.put("insurance_particpants_uid", customer.getUid());
		if(city != null) {
			output.put("rpr_city_id", city.getCityId());
		}
		else {
			if(customer != null)
				output.put("rpr_city_id", customer.getRprCityId());
		}
		output.put("mobile_phone_no", phone);
		output.put("email", email);
		output.put("qq", qq);
		output.put("idcard", idCard);
		output.put("name", DataApi.encode(name));
		if(cityRadio.isChecked())
			output.put("rpr_type", 1);
		else
			output.put("rpr_type", 2);
		
		AppUtils.hideKb(context);
		// isSubmitting blocks duplicate saves until the callback clears it, whatever the outcome.
		if(!isSubmitting) {
			progressDialog.show();
			isSubmitting = true;
         DataApi.getInstance(context).modifyCustomer(output.toJSONString(), customer.getUid(), new JsonCallback() {
             public void jsonCallback(JSONObject obj) {
            	 isSubmitting = false;
                 progressDialog.dismiss();
                 if (obj != null) {
                     if (obj.getIntValue("status") == 0) {
                    	 showMessage("修改参保人信息成功");
                         // REFRESH_ORDER_LIST is posted before finishing so that listening screens
                         // reload with the edited data.
                         EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                         EditCustomerInfoActivity.this.finish();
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
