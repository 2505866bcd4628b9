package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CustomerAdapter;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.util.ActivityUtil;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.hr365.util.CountdownTimer;
import com.garbedor.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

public class CustomerInfoFragment extends BaseFragment {
	EditText phoneInput, nameInput, idCardInput,qqInput,emailInput;
	TextView cityTextView;
	RadioButton cityRadio;
	View infoLayout;
	Page<Customer> customerPage;
	CustomerAdapter adapter;
	PtrListView listView;
	public Customer customer;
	CountdownTimer idCardValidator;
	City city;
	boolean loaded = false;
	boolean refreshing = false;
	boolean waitingForCity = false;
	SelfServiceData selfServiceData = new SelfServiceData();  
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message. Nothing is
	 * sent unless every check passes. The ID number is checked last, after the city has been
	 * chosen.
	 */
	final void submitCustomerInfo() {
		final String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String id = idCardInput.getText().toString();
		String email=this.emailInput.getText().toString();
		String qq=qqInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showError("姓名为空");
			return;
		}else if(!ActivityUtil.isAllChinese(name)){
			showError("请输入正确姓名");
			return;
		}
		else if (name.length()<2) {
			showToast("请输入正确姓名");
			return;
		} else if (TextUtils.isEmpty(id)) {
			showError("身份证号为空");
			return;
		}else if (TextUtils.isEmpty(phone)) {
			showError("手机号为空");
			return;
		} else if(!ActivityUtil.checkMobile(phone)){
			showError("手机号码格式不正确");
			return ;
		} else if (city == null) {
			showError("请选择户口城市");
			return;
		} else if (!idCardValidator.verify(id)) {
			showError(idCardValidator.getCodeError());
			return;
		}
		 else {
			 JSONObject postData = new JSONObject();
			 postData.put("rpr_city_id",city.getCityId());
			 postData.put("mobile_phone_no",phone);
			 postData.put("idcard", id);
			 // Only the name goes through ApiClient.encode. Phone, ID, QQ and email are sent
			 // exactly as typed.
			 postData.put("name",ApiClient.encode(name));
			 postData.put("qq",qq);
			 postData.put("email",email);
			 // rpr_type is 1 when cityRadio is checked and 0 otherwise, including when neither
			 // button is checked.
			 if(cityRadio.isChecked()){
				 postData.put("rpr_type", 1);
			 }else{
				 postData.put("rpr_type", 0);
			 }
			 // Fields this form does not collect are still sent, with 0 or empty-string values.
			 postData.put("recommend_code",0);
			 postData.put("recommend_mobile_phone_no","");
			 postData.put("photo", "");
			 postData.put("idcard_photo_front","");
			 postData.put("idcard_photo_contrary","");
			 // The keyboard is hidden before the request starts.
			 ActivityUtil.hideKb(context);
			 ApiClient.getInstance(context).createCustomer(postData.toJSONString(), new CreateCustomerCallback(this));
		}
	}
	
	private void initViews(View v) {
		idCardValidator = new CountdownTimer();
		cityTextView = (TextView) v.findViewById(R.id.tv_city_title);
		
		v.findViewById(R.id.ll_city_select).setOnClickListener(new CitySelectClickListener(this));
		
		nameInput = (EditText) v.findViewById(R.id.et_username);
		phoneInput = (EditText) v.findViewById(R.id.et_phone_number);
		idCardInput = (EditText) v.findViewById(R.id.et_id_card);
		qqInput=(EditText) v.findViewById(R.id.et_qq);
		emailInput=(EditText) v.findViewById(R.id.et_email);
		cityRadio = (RadioButton) v.findViewById(R.id.rb_city);
		RadioButton countryRadio = (RadioButton) v.findViewById(R.id.rb_country);
		cityRadio.setOnCheckedChangeListener(new RprTypeCheckedChangeListener(this, countryRadio));
		View nextBtn = v.findViewById(R.id.btn_next);
		nextBtn.setOnClickListener(new CustomerInfoNextListener(this));
	}
	
	private void postCustomerEvent(Customer customer) {
		// Code 1 tags this step's data. The same SelfServiceData instance is reused and posted on
		// every call.
		selfServiceData.setCode(1);
		selfServiceData.setCustomer(customer);
		EventBus.getDefault().post(selfServiceData);
	}
	
	// Accessor used by the listener classes
	static void access$3900(CustomerInfoFragment fragment, Customer customer) {
		fragment.postCustomerEvent(customer);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_set_customer_info, container, false);
		
		v.findViewById(R.id.btn_next).setOnClickListener(new CustomerSelectedNextListener(this));
		
		infoLayout = v.findViewById(R.id.ll_info);
		// Starts with the customer list shown and the info form hidden.
		infoLayout.setVisibility(View.GONE);
		listView = (PtrListView) v.findViewById(R.id.lv_list);
		adapter = new CustomerAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new CustomerItemClickListener(this));
		
		listView.setRefresh(new CustomerRefreshListener(this));
		
		listView.setLoadMore(new CustomerLoadMoreListener(this));
		
		listView.setNoDivider();
		
		adapter.setShowSelectBtn(true);
		
		// The page must exist before loadCustomers runs at the end of this method.
		customerPage = new Page<Customer>();
		
		initViews(v);
		
		loadCustomers();
		
		return v;
	}
	
	/**
	 * Requests the next customer page using customerPage's current state.
	 */
	final void loadCustomers() {
		ApiClient.getInstance(context).getCustomerList(customerPage, new CustomerListCallback(this));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().unregister(this);
	    }
	}
	
	public void onEvent(GetCity event) {
		// City events arriving while not waiting are ignored. The flag is cleared after one city
		// is taken, so later events cannot overwrite it.
		if (waitingForCity) {
			city = event.getCity();
			cityTextView.setText(city.getName());
			waitingForCity = false;
		}
	}
	
	public void onEvent(RefreshEvent event) {
		// Only code 1 reloads the list, restarting paging from a reset page. Other codes are
		// ignored.
		if (event.getCode() == 1) {
			customerPage.initPage();
			loadCustomers();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(context, "fragment_create_order_get_customer");
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(context, "fragment_create_order_get_customer");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
