/*
 * Runs a paged self-service sign-up flow in a ViewPager that cannot be swiped. SelfServiceData
 * events arrive over EventBus with a code, and onEvent copies the data into the shared
 * serviceData. It then picks the next page through gotoStep, which records each page in
 * stepHistory for back navigation. The code 3 event submits an order with or without a product,
 * depending on the city, and a successful CreateOrderCallback stores the order and shows page 6.
 * The code 0 event must come first, since later codes read the city it sets.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garbedor.hr365.BaseTitleActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.StepsPagerAdapter;
import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.HasCustomer;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.NoScrollViewPager;
import com.garbedor.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 自助服务步骤页
 *
 */
public class SelfServiceStepsActivity extends BaseTitleActivity {

	/**
	 * Pages visited in order, seeded with page 0 in onCreate; gotoStep appends to it and goBack
	 * drops the last entry.
	 */
	private List<Integer> stepHistory = new ArrayList<Integer>();
	public NoScrollViewPager stepPager;
	public TitleBar titleBar;
	public SelfServiceData serviceData;
	public Order order;
	City city;

	boolean hasCustomer;
	/**
	 * Set while an order request is in flight or after one has succeeded; cleared only when the
	 * server rejects the order.
	 */
	boolean orderSubmitting = false;

	private void gotoStep(int position) {
		Logger.log("position is:" + position);
		// Keeps page 0 at the bottom so goBack can reach the first page; from [0], going to 1 and
		// then 2 gives [0, 1, 2].
		if (stepHistory.isEmpty()) {
			stepHistory.add(0);
		}
		stepHistory.add(position);
		stepPager.setCurrentItem(position);
	}

	/**
	 * Opens the next step, or the one after it when skip is true.
	 */
	public void nextPage(boolean skip) {
		// From page 2, skip moves to page 4 and no skip moves to page 3.
		gotoStep(stepPager.getCurrentItem() + (skip ? 2 : 1));
	}

	private void updateCity(City city, String phoneNo) {
		// A null city leaves the previous city and recommend phone number unchanged.
		if (city != null) {
			this.city = city;
			serviceData.setCity(city);
			serviceData.setRecommendPhoneNo(phoneNo);
			Logger.log("get city info is :" + serviceData.getCity().getName());
		}
	}

	private void updateCustomer(Customer customer) {
		// RefreshEvent(8) is posted only when a different customer replaces one already set, not
		// for the first customer or the same uid. customer must not be null.
		if (serviceData.getCustomer() != null
				&& !customer.getUid().equals(serviceData.getCustomer().getUid())) {
			EventBus.getDefault().post(new RefreshEvent(8));
		}
		serviceData.setCustomer(customer);
		Logger.log("get customer info is :" + serviceData.getCustomer().getName());
	}

	private boolean isCustomerValid(Customer customer) {
		// Statuses 3 and 4 make a customer invalid; every other status is valid.
		if (customer.getStatus() == 4 || customer.getStatus() == 3) {
			return false;
		}
		return true;
	}

	final void goBack() {
		if (stepHistory.isEmpty()) {
			return;
		}
		// With one entry the activity closes. Otherwise the second-last page is shown and the last
		// entry dropped, so [0, 1, 3] shows page 1 and leaves [0, 1].
		if (stepHistory.size() == 1) {
			finish();
		} else {
			Logger.log("stepList.get(position)="
					+ stepHistory.get(stepHistory.size() - 2));
			stepPager.setCurrentItem(stepHistory.get(stepHistory.size() - 2));
			if(stepHistory.size() != 1){
				stepHistory.remove(stepHistory.size() - 1);
			}
		}
	}

	private void submitOrderNoProduct() {
		Logger.log("call create order no produce!!");
		// This flag blocks a second submission. It is cleared when the server rejects the order.
		if (orderSubmitting) {
			return;
		}
		orderSubmitting = true;
		DataApi.getInstance(context).createOrderNoProduct(
				serviceData.getOrderNoProductPostData(),
				new CreateOrderCallback());
	}

	private void submitOrder() {
		if (orderSubmitting) {
			return;
		}
		orderSubmitting = true;
		// The customer's uid is sent separately, so a code 1 event must have set a customer first.
		DataApi.getInstance(context).createOrder(serviceData.getOrderPostData(), serviceData.getCustomer().getUid(),
				new CreateOrderCallback());
	}

	/**
	 * Keeps the created order and opens the last step; a failure shows the message.
	 */
	private class CreateOrderCallback extends ResultCallback {
		@Override
		public void onSuccess(Result result) {
			loadingDialog.dismiss();
			if (result.isResult()) {
				order = JSON.parseObject(result.getData(), Order.class);
				// Success leaves orderSubmitting set, so this activity cannot send a second order.
				gotoStep(6);
			} else {
				orderSubmitting = false;
				showToast(result.getMsg());
			}
		}
	}



	@Override
	public void onBackPressed() {
		// Back on page 6, where the order already exists, closes the activity instead of returning
		// to earlier steps.
		if (stepPager.getCurrentItem()!=6) {
			goBack();
		}else{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_self_service_steps);
		// Seeding page 0 means a back press on the first page finishes the activity.
		stepHistory.add(0);
		serviceData = new SelfServiceData();
		loadingDialog = AppUtils.createLoadingDialog(context, "创建订单..");
		titleBar = getTitleBar();
		titleBar.setTitle("参保地");
		titleBar.setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		stepPager = (NoScrollViewPager) findViewById(R.id.pager);
		// With swiping off, pages change only through gotoStep and goBack.
		stepPager.setNoScroll(true);
		StepsPagerAdapter adapter = new StepsPagerAdapter(
				getSupportFragmentManager());
		stepPager.setAdapter(adapter);
		stepPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEvent(SelfServiceData event) {
		// A valid customer goes to page 2. An invalid one skips to page 3 when the city has a
		// product, or to page 4 otherwise. Code 3 submits the order, code 4 stores the payment
		// type and shows page 5, and unknown codes are ignored.
		switch (event.getCode()) {
			case 0:
				updateCity(event.getCity(), event.getRecommendPhoneNo());
				gotoStep(1);
				break;
			case 1:
				Customer customer = event.getCustomer();
				updateCustomer(customer);
				if (isCustomerValid(customer)) {
					gotoStep(2);
				} else {
					if (city.isHasProduct()) {
						gotoStep(3);
					} else {
						gotoStep(4);
					}
				}
				break;
			case 2:
				if (city.isHasProduct()) {
					gotoStep(3);
				} else {
					gotoStep(4);
				}
				break;
			case 3:
				serviceData.copyInfo(event);
				if (city.isHasProduct()) {
					submitOrder();
				} else {
					submitOrderNoProduct();
				}
				break;
			case 4:
				serviceData.setPaymentTypeId(event.getPaymentTypeId());
				gotoStep(5);
				break;
		}
	}

	public void onEvent(CloseActivity event) {
			finish();
	}

	public void onEvent(HasCustomer event) {
		hasCustomer = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsEvents.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 注册event
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
}
