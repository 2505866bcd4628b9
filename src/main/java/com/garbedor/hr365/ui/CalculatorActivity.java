/*
 * Social-security and housing-fund calculator screen. A city is chosen either automatically from
 * MApplication.currentCity or from the city picker popup. selectCity then fetches that city's
 * payment types, and applyCitySelection stores cityId and paymentTypeId. loadRates then fetches
 * the rate rows plus the allowed base ranges, which become the input hints. calculate checks the
 * two typed bases against socialSecurityBase and fundBase, posts them with the current ids, and
 * fills the three total views and the rate list. A city must be applied and its rates loaded
 * before calculate sends anything.
 */
package com.garbedor.hr365.ui;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CalculatorResultAdapter;
import com.garbedor.hr365.adapter.PaymentTypeAdapter;
import com.garbedor.hr365.adapter.RateAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.CalculatorRate;
import com.garbedor.hr365.entity.CalculatorResult;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.cityselect.CityPickerHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class CalculatorActivity extends BaseRequestActivity {
	TitleBar titleBar;
	private ScrollView baseScroll;
	EditText countEdit;
	TextView cityTitle;
	CalculateBase socialSecurityBase;
	CalculateBase fundBase;
	/**
	 * Social-security base parsed from countEdit by calculate, and sent in the share link when
	 * hasResult is true.
	 */
	private int income;
	// 上次计算的收入
	private int lastIncome = 0;
	EditText fundBaseEdit;
	/**
	 * Fund base from fundBaseEdit; it is 0 when the field is empty, and 0 passes calculate's range
	 * check.
	 */
	private int housingFundAmount;
	
	TextView ssCountText;
	
	TextView fundCountText;
	
	TextView totalCountText;
	
	PopupWindow cityPopup;
	
	PopupWindow sharePopup;
	
	/**
	 * 0 means no city is applied; onClick uses this as its not-selected check.
	 */
	private int cityId = 0;
	
	/**
	 * 0 means no payment type is applied; it is reset together with cityId when a city has no
	 * payment types.
	 */
	private int paymentTypeId = 0;
	
	/**
	 * Backs the list inside resultPopup with CalculatorRate rows; showRateResult creates it on
	 * first use.
	 */
	RateAdapter resultAdapter;
	
	/**
	 * Backs the inline lv_rates list with CalculatorResult rows from both loadRates and calculate;
	 * clearResult empties it.
	 */
	CalculatorResultAdapter rateAdapter;
	
	PopupWindow resultPopup;
	
	TextView personAllText;
	
	View rateButton;
	
	TextView paymentTypeText;
	
	View paymentTypeSelect;
	
	PaymentTypeAdapter paymentTypeAdapter;
	
	PopupWindow paymentTypePopup;
	
	/**
	 * Becomes true after a successful calculation and decides which link the share button builds.
	 */
	private boolean hasResult = false;

	@Override
	public int getViewRes() {
		return R.layout.activity_calculator;
	}

	@Override
	protected void initView() {
		titleBar = getTitleBar();
		titleBar.setTitle("社保计算器");
		loadingDialog = AppUtils.createLoadingDialog(context, "计算中..");
		baseScroll = (ScrollView) findViewById(R.id.sv_base);

		ssCountText = (TextView) findViewById(R.id.tv_ss_cnt);
		fundCountText = (TextView) findViewById(R.id.tv_fund_cnt);
		totalCountText = (TextView) findViewById(R.id.tv_total_cnt);

		// Returning false lets the scroll view still handle the touch; the listener only hides the
		// keyboard when a touch begins.
		baseScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AppUtils.hideKb(context);
				}
				return false;
			}
		});
		ListView ratesListView = (ListView) findViewById(R.id.lv_rates);
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) ratesListView.getLayoutParams();
		params.height=AppUtils.dip2px(context, 230);
		ratesListView.setLayoutParams(params);
		rateAdapter = new CalculatorResultAdapter(context);
		ratesListView.setAdapter(rateAdapter);

		 // These are the views whose ids onClick switches on; rateButton stays hidden until a city
		 // with payment types is applied.
		 $(R.id.btn_calculate);
		 $(R.id.btn_do_self_service);
		 rateButton=$(R.id.btn_rate);
		rateButton.setVisibility(View.GONE);

		 $(R.id.ll_city_select);
		 paymentTypeSelect= $(R.id.ll_payment_type_select);
		countEdit = (EditText) findViewById(R.id.et_count);
		fundBaseEdit = (EditText) findViewById(R.id.et_fund_base);
		cityTitle = (TextView) findViewById(R.id.tv_city_title);
		paymentTypeText= (TextView) findViewById(R.id.tv_payment_type);
		personAllText=(TextView) findViewById(R.id.tv_person_all);

		// initCityPicker may call selectCity, which writes to cityTitle and the other views, so it
		// must run after they are looked up.
		setupShareButton();
		initCityPicker();
	}

	/**
	 * 设置分享
	 */
	private void setupShareButton() {
		titleBar.setRightButton(R.drawable.ic_title_share, new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideKb(context);
				// 是否有计算的结果
				if (hasResult) {
					ShareUtils.setShareLink(Urls.mobileBaseUrl + "socialsecuritycalculator/share" + "?cityid="
							+ cityId + "&paymenttypeid=" + paymentTypeId + "&income=" + income + "&housingfundamount="
							+ housingFundAmount);
					sharePopup = ShareUtils.doShare(context, null, "ss_calculator");
					sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				} else {
					ShareUtils.setShareLink(Urls.mobileBaseUrl + "socialsecuritycalculator/share/noresult");
					sharePopup = ShareUtils.doShare(context, null, "ss_calculator");
					sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	/**
	 * Does nothing when the same city is already applied. Otherwise it clears the shown totals at
	 * once and then loads the city's payment types asynchronously. The first type becomes the
	 * selection, and an empty list resets everything through applyCitySelection(null, null). A
	 * failed result only shows a toast and keeps the previous ids.
	 */
	private void selectCity(final City city) {
		if (cityId != city.getCityId()) {
			clearResult();

			DataApi.getInstance(context).getOptionList(city.getCityId(), new ResultCallback() {

				@Override
				public void onSuccess(Result result) {
					if (result.isResult()) {
						List<Option> paymentTypes=JSON.parseArray(result.getDataStr("list"), Option.class);
						if(paymentTypes != null && !paymentTypes.isEmpty()){
							// The popup list is refreshed before applying, so the payment-type
							// popup holds this city's types.
							showPaymentTypes(paymentTypes);
							applyCitySelection(city, paymentTypes.get(0));
						}else{
							applyCitySelection(null, null);
						}
					} else {
						showToast(result.getErrorMsg());
					}
				}
			});

		}
	}

	/**
	 * 变更city,payment type生效
	 */
	private void applyCitySelection(City city, Option paymentType) {
		if (city != null) {
			rateButton.setVisibility(View.VISIBLE);
			cityTitle.setText(city.getName());
			paymentTypeText.setText(paymentType.getName());
			cityId = city.getCityId();
			paymentTypeId = paymentType.getId();
			countEdit.setText("");
			fundBaseEdit.setText("");
			personAllText.setText("0");
			paymentTypeSelect.setClickable(true);
			loadRates();
		} else {
			rateButton.setVisibility(View.GONE);
			cityTitle.setText("");
			paymentTypeText.setText("");
			cityId = 0;
			paymentTypeId = 0;
			countEdit.setText("");
			countEdit.setHint("");
			fundBaseEdit.setText("");
			fundBaseEdit.setHint("");
			personAllText.setText("0");
			paymentTypeSelect.setClickable(false);
			showToast("该城市暂时无法计算");
		}

	}

	/**
	 * 显示计算结果
	 * 
	 * @param rates
	 */
	private void showRateResult(List<CalculatorRate> rates) {
		if (resultAdapter == null) {
			resultAdapter = new RateAdapter(context);
			View popupView = LayoutInflater.from(context).inflate(R.layout.pop_calculator_result, null);
			resultPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			resultPopup.setOutsideTouchable(true);
			resultPopup.setFocusable(true);
			resultPopup.setAnimationStyle(R.style.AnimationFade);
			// A background drawable is set so that touching outside the popup dismisses it.
			resultPopup.setBackgroundDrawable(new ColorDrawable(0));
			((ListView) popupView.findViewById(R.id.lv_calculator_result)).setAdapter(resultAdapter);
			resultAdapter.refresh(rates);
			((TextView) popupView.findViewById(R.id.btn_close)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (resultPopup.isShowing()) {
						resultPopup.dismiss();
					}
				}
			});

		} else {
			resultAdapter.refresh(rates);
		}
	}

	/**
	 * 初始化城市选择
	 */
	private void initCityPicker() {
		List<City> cities = CityConfigLoader.getCalculatorCity();

		if (cities != null && MApplication.currentCity != null) {
			Logger.log("cities size :" + cities.size());
			for (City city : cities) {
				// Matched by id; only the first match is applied.
				if (city.getCityId() == MApplication.currentCity.getCityId()) {
					selectCity(city);
					cityTitle.setText(city.getName());
					break;
				}
			}
		}
		if (cities != null) {
			CityPickerHelper cityPicker = new CityPickerHelper(context);
			cityPopup = cityPicker.setCityHelperWithoutHot();
			cityPicker.setAllCities(cities);
			cityPicker.OnCitySelectListener(new CityPickerHelper.CitySelectedListener() {

				@Override
				public void onSelected(City city) {

					selectCity(city);

					// selectCity has only started its request here; the city is applied when that
					// request returns.
					cityPopup.dismiss();
				}

			});

		} else {
			fetchAllCities();
		}

	}

	/**
	 * 显示福利类型选择列表
	 * @param paymentTypes
	 */
	private void showPaymentTypes(List<Option> paymentTypes){
		if (paymentTypeAdapter == null){
			paymentTypeAdapter = new PaymentTypeAdapter(context);
			View popupView = LayoutInflater.from(context).inflate(R.layout.pop_payment_type_select, null);
			paymentTypePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paymentTypePopup.setOutsideTouchable(true);
			paymentTypePopup.setFocusable(true);
			paymentTypePopup.setAnimationStyle(R.style.AnimationFade);
			paymentTypePopup.setBackgroundDrawable(new ColorDrawable(0));
			
			ListView listView = (ListView) popupView.findViewById(R.id.lv_payment_type);
			listView.setAdapter(paymentTypeAdapter);
			
			listView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Option paymentType = paymentTypeAdapter.getItem(position);
					// Totals are cleared only on a real change, but rates are reloaded on every
					// pick, including re-picking the current type.
					if(paymentTypeId != paymentType.getId()){
						clearResult();
					}
					paymentTypeId = paymentType.getId();
					paymentTypeText.setText(paymentType.getName());
					paymentTypePopup.dismiss();
					loadRates();
				}
			});
			
			paymentTypeAdapter.refresh(paymentTypes);
			
			((TextView) popupView.findViewById(R.id.btn_close)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(paymentTypePopup.isShowing()){
						paymentTypePopup.dismiss();
					}
				}
			});
			
		} else {
			paymentTypeAdapter.refresh(paymentTypes);
		}
	}
	
	@Override
	public void onClick(View v) {
		AppUtils.hideKb(context);
		switch (v.getId()) {
		case R.id.btn_calculate:
			// calculate itself also returns quietly if loadRates has not yet supplied the base
			// ranges.
			if (cityId == 0) {
				showToast("请选择城市");
			} else if(paymentTypeId == 0){
				showToast("请先选择城市");
			}else {
				calculate();
			}
			break;

		case R.id.ll_city_select:
			if (cityPopup != null) {
				cityPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
			
		case R.id.ll_payment_type_select:
			if(cityId == 0){
				showToast("请先选择城市");
			}else if (paymentTypePopup !=null){
				paymentTypePopup.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
			
		case R.id.btn_do_self_service:
			startActivity(BuySSStartActivity.class);
			break;
			
		case R.id.btn_rate:
			if (resultPopup != null) {
				resultPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 加载费率
	 */
	private void loadRates(){
		DataApi.getInstance(context).getCalculateRate(paymentTypeId, cityId, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Result result = JSON.parseObject(arg2, Result.class);
				if (result.isResult()) {
					List<CalculatorResult> results = CalculatorResult.getList(result);
					if (results != null && results.size() > 0) {
						rateAdapter.refresh(results);
					}
					List<CalculatorRate> rates = CalculatorRate.getList(result);
					if (rates != null && rates.size() > 0) {
						showRateResult(rates);
					}
					
					List<CalculateBase> lists = CalculateBase.getList(result);
					socialSecurityBase = CalculateBase.getSocialSecurityBase(lists);
					fundBase = CalculateBase.getFundBase(lists);
					countEdit.setHint(socialSecurityBase.getMin() + "-" + socialSecurityBase.getMax());
					fundBaseEdit.setHint(fundBase.getMin() + "-" + fundBase.getMax());

				} else {
					
					showToast(result.getMsg());
				}
			}
		});	
	}
	
	/**
	 * 计算社保及公积金
	 */
	private void calculate() {
		if (socialSecurityBase == null || fundBase == null)
			return;
		
		String count = countEdit.getText().toString();
		String fundCount = fundBaseEdit.getText().toString();
		if (TextUtils.isEmpty(count)) {
			showToast("请输入社保基数！");
			return;
		} else {
			try {
				// Integer.valueOf throws on non-digits and on values beyond int range, and both
				// are reported as out of range.
				income = Integer.valueOf(count);
			} catch (NumberFormatException e) {
				showToast("输入的社保基数不在范围内！");
				return;
			}
			if (income < socialSecurityBase.getMin() || income > socialSecurityBase.getMax()) {
				showToast("输入的社保基数不在范围内！");
				return;
			}
		}

		if (TextUtils.isEmpty(fundCount)) {
			housingFundAmount = 0;
		} else {
			try {
				housingFundAmount = Integer.valueOf(fundCount);
			} catch (NumberFormatException e) {
				showToast("输入的公基金基数不在范围内！");
				return;
			}
		}

		if (housingFundAmount < fundBase.getMin() || housingFundAmount > fundBase.getMax()) {
			if (!(housingFundAmount == 0)) {
				showToast("输入的公基金基数不在范围内！");
				return;
			}

		}

		lastIncome = income;
		// Checked after validation, so a second tap while a request is waiting still reparses the
		// inputs but sends nothing.
		if (isRequesting)
			return;
		loadingDialog.show();
		isRequesting = true;
		AnalyticsEvents.cntCalculator(context);
		fundCountText.setText("/");
		ssCountText.setText("/");
		totalCountText.setText("/");
		DataApi.getInstance(context).doCalculate(income, housingFundAmount, paymentTypeId, cityId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// A failure only ends the request, and the totals remain '/'.
						loadingDialog.dismiss();
						isRequesting = false;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						loadingDialog.dismiss();
						isRequesting = false;
						Result result = JSON.parseObject(arg2, Result.class);
						if (result.isResult()) {
							hasResult=true;
							List<CalculatorResult> results = CalculatorResult.getList(result);
							if (results != null && results.size() > 0) {
								rateAdapter.refresh(results);

								// The fund total is written only when non-zero, so otherwise it
								// keeps the '/' set before the request.
								if (CalculatorResult.getFundAll(results) != 0.f) {
									fundCountText.setText(AppUtils.getFormatDouble(CalculatorResult.getFundAll(results)));
								}
								ssCountText.setText(AppUtils.getFormatDouble(CalculatorResult.getSsAll(results)));
								totalCountText.setText(AppUtils.getFormatDouble(CalculatorResult.getTotalAll(results)));
							}
							List<CalculatorRate> rates = CalculatorRate.getList(result);
							if (rates != null && rates.size() > 0) {
								showRateResult(rates);
							}
						}
					}
				});
	}

	/**
	 * Resets the three totals to '/' and empties the inline rate list; hasResult is left
	 * unchanged.
	 */
	private void clearResult() {
		fundCountText.setText("/");
		totalCountText.setText("/");
		ssCountText.setText("/");
		rateAdapter.clear();
	}

	/**
	 * The response body is Base64 text. It is decoded, passed through CityConfigLoader.decode with
	 * the key from initDesKey, re-encoded by CityConfigLoader.encode, and stored under all_city as
	 * Base64. If the stored city list can then be read, initCityPicker runs again. Any exception
	 * is only printed, and no picker is built.
	 */
	private void fetchAllCities() {
		DataApi.getInstance(context).getAllCitys(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					byte[] desContent = Base64.decode(arg2, Base64.NO_WRAP);
					byte[] plainContent = CityConfigLoader.decode(desContent, CityConfigLoader.initDesKey());
					Logger.log("getAllCitys.calculator=" + new String(plainContent));
					byte[] base64Content = CityConfigLoader.encode(plainContent);
					AppUtils.saveConfigData("all_city", new String(Base64.encode(base64Content, Base64.NO_WRAP)));
					if (CityConfigLoader.getAllCity() != null) {
						initCityPicker();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
