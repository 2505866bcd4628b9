/*
 * Lets the user pick an existing customer from a paged list or, when that list is empty, fill in a
 * form to create one. The chosen customer is handed on by posting SelfServiceData with code 1 on
 * the default EventBus. loadCustomers fills the adapter and shows or hides the form. The next
 * button prefers a checked list row and otherwise falls back to submitCustomerInfo, which
 * validates the form, sends it to createCustomer and posts the created customer. The household
 * city comes from TwoCityActivity through a GetCity event, and a RefreshEvent with code 1 reloads
 * the list.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CustomerAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.TwoCityActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.IdCardVerifier;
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
	/**
	 * Set by the next button from the adapter's checked row; null when no row is checked.
	 */
	public Customer customer;
	IdCardVerifier idCardValidator;
	City city;
	boolean loaded = false;
	boolean refreshing = false;
	/**
	 * Set when this fragment opens TwoCityActivity, so onEvent(GetCity) only takes a city the user
	 * picked for this form.
	 */
	boolean waitingForCity = false;
	/**
	 * One instance is reused; postCustomerEvent overwrites its code and customer before each post.
	 */
	SelfServiceData selfServiceData = new SelfServiceData();  
	final void submitCustomerInfo() {
		final String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String id = idCardInput.getText().toString();
		String email=this.emailInput.getText().toString();
		String qq=qqInput.getText().toString();
		// The checks run in a fixed order and stop at the first failure. For example, the name "张"
		// passes the all-Chinese check but fails the two-character minimum. The ID number's format
		// is checked last, after the city, by IdCardVerifier.
		if (TextUtils.isEmpty(name)) {
			showError("姓名为空");
			return;
		}else if(!AppUtils.isAllChinese(name)){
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
		} else if(!AppUtils.checkMobile(phone)){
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
			 // Only the name goes through DataApi.encode. Phone, ID, QQ and email are sent
			 // exactly as typed.
			 postData.put("name",DataApi.encode(name));
			 postData.put("qq",qq);
			 postData.put("email",email);
			 // rpr_type is 1 when the city radio is checked and 0 otherwise.
			 if(cityRadio.isChecked()){
				 postData.put("rpr_type", 1);
			 }else{
				 postData.put("rpr_type", 0);
			 }
			 // Fields this form doesn't collect are sent as 0 or as empty strings.
			 postData.put("recommend_code",0);
			 postData.put("recommend_mobile_phone_no","");
			 postData.put("photo", "");
			 postData.put("idcard_photo_front","");
			 postData.put("idcard_photo_contrary","");
			 AppUtils.hideKb(context);
			 DataApi.getInstance(context).createCustomer(postData.toJSONString(), new ResultCallback() {
				 @Override
				 public void onSuccess(Result result) {
					 if (result.isResult()) {
						 // The returned data is parsed into a Customer and passed on the same way
						 // as a customer picked from the list.
						 postCustomerEvent(JSONObject.parseObject(result.getData(), Customer.class));
					 } else {
						 showError(result.getMsg());
					 }
				 }
			 });
		}
	}
	
	private void initViews(View v) {
		idCardValidator = new IdCardVerifier();
		cityTextView = (TextView) v.findViewById(R.id.tv_city_title);
		
		v.findViewById(R.id.ll_city_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				waitingForCity = true;
				startActivity(TwoCityActivity.class);
			}
		});
		
		nameInput = (EditText) v.findViewById(R.id.et_username);
		phoneInput = (EditText) v.findViewById(R.id.et_phone_number);
		idCardInput = (EditText) v.findViewById(R.id.et_id_card);
		qqInput=(EditText) v.findViewById(R.id.et_qq);
		emailInput=(EditText) v.findViewById(R.id.et_email);
		cityRadio = (RadioButton) v.findViewById(R.id.rb_city);
		final RadioButton countryRadio = (RadioButton) v.findViewById(R.id.rb_country);
		// Any change of the city radio sets the country radio to the opposite state. The country
		// radio has no listener of its own.
		cityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				countryRadio.setChecked(!isChecked);
			}
		});
		View nextBtn = v.findViewById(R.id.btn_next);
		// A checked list row always takes priority over the form.
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customer = adapter.getCheckedCustomer();
				if (customer != null) {
					postCustomerEvent(customer);
				} else if (infoLayout.getVisibility() == View.VISIBLE) {
					submitCustomerInfo();
				}
			}
		});
	}
	
	private void postCustomerEvent(Customer customer) {
		selfServiceData.setCode(1);
		selfServiceData.setCustomer(customer);
		EventBus.getDefault().post(selfServiceData);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_set_customer_info, container, false);
		
		// This listener is in effect only until initViews, called below, sets a new listener on
		// the same button.
		v.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customer = adapter.getCheckedCustomer();
				if (customer != null) {
					postCustomerEvent(customer);
				}
			}
		});
		
		infoLayout = v.findViewById(R.id.ll_info);
		// Hidden until loadCustomers learns whether any customers exist.
		infoLayout.setVisibility(View.GONE);
		listView = (PtrListView) v.findViewById(R.id.lv_list);
		adapter = new CustomerAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setCheckedCustomer(position);
			}
		});
		
		listView.setRefresh(new PtrListView.RefreshListener() {
			@Override
			public void onRefresh() {
				customerPage.initPage();
				loadCustomers();
			}
		});
		
		listView.setLoadMore(new PtrListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadCustomers();
			}
		});
		
		listView.setNoDivider();
		
		adapter.setShowSelectBtn(true);
		
		// Must exist before loadCustomers or any refresh or load-more callback uses it.
		customerPage = new Page<Customer>();
		
		// Runs after the adapter is created, because the next-button listener set here reads that
		// adapter when clicked.
		initViews(v);
		
		loadCustomers();
		
		return v;
	}
	
	final void loadCustomers() {
		DataApi.getInstance(context).getCustomerList(customerPage, new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				Page<Customer> resultPage = result.isResult() ? result.getPage(Customer.class) : null;
				if (resultPage != null) {
					customerPage.initPage(resultPage);
					if (customerPage.isRefresh()) adapter.refresh(resultPage.getList()); else adapter.loadMore(resultPage.getList());
					loaded = true;
				}
				// With no customer to choose, the info form is shown instead.
				infoLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				listView.loadDataComplete();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().unregister(this);
	    }
	}
	
	public void onEvent(GetCity event) {
		// GetCity events that arrive when this fragment didn't open the picker are ignored.
		if (waitingForCity) {
			city = event.getCity();
			cityTextView.setText(city.getName());
			waitingForCity = false;
		}
	}
	
	public void onEvent(RefreshEvent event) {
		// Only code 1 reloads. The page is reset first so the list is replaced rather than
		// appended to.
		if (event.getCode() == 1) {
			customerPage.initPage();
			loadCustomers();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsEvents.onPageEnd(context, "fragment_create_order_get_customer");
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsEvents.onPageStart(context, "fragment_create_order_get_customer");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Keeps repeated onStart calls from registering twice, since EventBus throws on a second
		// register.
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
