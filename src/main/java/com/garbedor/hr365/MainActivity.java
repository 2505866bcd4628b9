/*
 * Runs the app's four-tab home screen: a ViewPager driven by a BottomTabbar, under a title bar
 * whose city button and right button change with the tab. Picks the current city from the saved
 * choice, the city picker or a location fix resolved by the server, and spreads each change
 * through event-bus events, a push topic and storage. Loading login info refreshes red dots and,
 * when version numbers differ, the app and pay configuration, and passes the city configuration
 * version to CityConfigLoader. A permission-guarded receiver and event-bus handlers turn incoming
 * service, expert and push messages into in-app notices, or into events for screens that are
 * already open.
 */
package com.garbedor.hr365;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.commons.support.db.config.Config;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.adapter.MainPagerAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Action;
import com.garbedor.hr365.entity.AppConfig;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.LoginInfo;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.TabSelectEvent;
import com.garbedor.hr365.entity.msgevent.ArticleChangeCity;
import com.garbedor.hr365.entity.msgevent.FAQChangeCity;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.GoToTabMe;
import com.garbedor.hr365.entity.msgevent.GoToTabOrder;
import com.garbedor.hr365.entity.msgevent.HasExpertAnswer;
import com.garbedor.hr365.entity.msgevent.HasServicerInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.entity.msgevent.ShowTabArticleEvent;
import com.garbedor.hr365.ui.ArticleSearchActivity;
import com.garbedor.hr365.ui.CustomerServiceActivity;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.QAMsgActivity;
import com.garbedor.hr365.ui.Setting2Activity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.AppManager;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.ToastHelper;
import com.garbedor.hr365.util.UpdateManager;
import com.garbedor.push.PushMessage;
import com.garbedor.push.PushUtil;
import com.garbedor.widget.BottomTabbar;
import com.garbedor.widget.BottomTabbar.TabChangeListener;
import com.garbedor.widget.CityBtn;
import com.garbedor.widget.CityBtn.SelectCityListener;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.cityselect.CityPickerHelper;
import com.garbedor.widget.cityselect.CityPickerHelper.CitySelectedListener;
import com.garbedor.widget.location.LocationResult;
import com.garbedor.widget.location.LocationResult.LocationResultListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.Header;

public class MainActivity extends BaseFragment2 {

	/** Held by this app alone (manifest): the actions Main's receiver takes are sent with it. */
	public static final String BROADCAST_PERMISSION = "com.garbedor.hr365.permission.APP_BROADCAST";

	TitleBar titleBar;
	CityBtn cityBtn;
	PopupWindow cityPopup;
	CityPickerHelper citySelectHelper;
	ViewPager viewPager;
	BottomTabbar bottomTabbar;
	/**
	 * Set by the tab listener to the position of the most recently shown tab.
	 */
	int currentTab = 0;

	/**
	 * Becomes true once the server has turned a location fix into a city; after that,
	 * requestLocationCity ignores every further fix.
	 */
	private boolean locationResolved = false;
	/**
	 * Number of city lookups already sent to the server. It is capped so that a run of failed
	 * lookups stops the location client.
	 */
	private int locationRetryCount = 0;

	/**
	 * Stays null until a city is restored, picked or located. While it is null, a located city is
	 * applied at once instead of being offered in a dialog.
	 */
	City currentCity;

	/**
	 * A located city that was found while a tab other than the first was showing. The tab listener
	 * offers it again when tab 0 comes back.
	 */
	City pendingCity;

	Dialog cityConfirmDialog;

	/**
	 * Holds one notice of each kind so that hideToasts can close all of them before a new one is
	 * shown.
	 */
	de.keyboardsurfer.android.widget.crouton.Crouton servicerToast;
	de.keyboardsurfer.android.widget.crouton.Crouton expertToast;
	de.keyboardsurfer.android.widget.crouton.Crouton pushToast;

	/**
	 * The version is captured so that the saved pay data is tagged with the number from login
	 * info, which loadUserInfo compares on later loads. On failure nothing is saved.
	 */
	private void loadPayConfig(final long version) {
		DataApi.getInstance(activity).getPayConfig(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				new PayConfig().saveData(arg2, version);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * If the boolean config stored under the customer-service screen's class name is true, the
	 * message goes to that screen as a HasServicerInfo event. Otherwise a tappable notice opens
	 * that screen.
	 */
	private void handleServicerMessage(final Intent intent) {
		if (AppUtils.getBooleanConfigData(CustomerServiceActivity.class.getName())) {
			Message msg = (Message) intent.getSerializableExtra("message");
			de.greenrobot.event.EventBus.getDefault().post(new HasServicerInfo(msg));
		} else {
			hideToasts();
			servicerToast = ToastHelper.showToast(this, "你收到一条客服消息！", R.drawable.ic_servicer_header_def, 100, new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(CustomerServiceActivity.class);
					servicerToast.hide();
				}
			});
		}
	}

	/**
	 * A null city is ignored. Otherwise the city is set both app-wide and on this screen,
	 * announced to the FAQ and article views, used for the push topic, and saved as JSON under
	 * "index_city" so that restoreCity can bring it back on the next launch.
	 */
	private void changeCity(City city) {
		if (city != null) {
			MApplication.currentCity = city;
			currentCity = city;
			cityBtn.setText(city.getName());

			FAQChangeCity change = new FAQChangeCity();
			change.setCity(city);
			EventBusUtil.sendEvent(change);

			ArticleChangeCity articleEvent = new ArticleChangeCity();
			articleEvent.setCity(city);
			EventBusUtil.sendEvent(articleEvent);

			PushUtil.subscribeCityTopic(city);
			ConfigStore.save("index_city", JSON.toJSONString(city));
		}
	}

	/**
	 * The config version is stored whenever the result succeeds, even if the body parses to null.
	 * As a result, loadUserInfo does not ask again for that version.
	 */
	private void loadAppConfig(final LoginInfo info) {
		DataApi.getInstance(activity).getAppConfig(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Result res = JSON.parseObject(arg2, Result.class);
				if (res.isResult()) {
					AppConfig config = JSON.parseObject(res.getData(), AppConfig.class);
					if (config != null) {
						AppConfig2.setCustomerServicePhoneNo(config.getCustomerServicePhoneNo());
					}
					AppConfig2.setConfigVer(info.getAppConfigVer());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * Called for every location fix, which arrives about every 30 seconds. The count is checked
	 * before it is raised, so lookups go out at counts 0, 1 and 2. The fix that finds the count at
	 * 3 stops the location client instead. A failed result only shows its message, and the next
	 * fix tries again.
	 */
	private void requestLocationCity(String lonLat, String province, String city, String address) {
		if (!locationResolved) {
			if (locationRetryCount > 2) {
				stopLocation();
				return;
			}
			locationRetryCount++;
			DataApi.getInstance(activity).getLocationCity(lonLat, province, city, address, new ResultCallback() {

				@Override
				public void onSuccess(Result res) {
					if (res.isResult()) {
						stopLocation();

						// The first city ever found is applied silently. A later one must be
						// confirmed by the user.
						City lcity = JSON.parseObject(res.getData(), City.class);
						if (currentCity == null) {
							changeCity(lcity);
						} else {
							confirmCityChange(lcity);
						}
						locationResolved = true;
					} else {
						toast(res.getErrorMsg());
					}
				}
			});
		}
	}

	/**
	 * Nothing happens when the ids match. Away from tab 0 the city is only parked in pendingCity.
	 * On tab 0 a dialog is shown and the parked city is cleared, so the same offer is not repeated
	 * on every return to the tab.
	 */
	private void confirmCityChange(final City city) {
		if (city.getCityId() != currentCity.getCityId()) {
			if (viewPager.getCurrentItem() != 0) {
				pendingCity = city;
			} else {
				cityConfirmDialog = AppUtils.createConfirmDialog(activity, "", "系统定位到您目前在" + city.getName() + "，是否切换？", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cityConfirmDialog.dismiss();
						changeCity(city);
					}
				});
				cityConfirmDialog.show();
				pendingCity = null;
			}
		}
	}

	/**
	 * Sends two independent requests with no order between them. The primary customer is cached
	 * under "primary_customer". Login info drives the red dots, the configuration refreshes and
	 * the login UI refresh event. isFirst only decides whether the luck-money dialog may appear.
	 */
	private void loadUserInfo(final boolean isFirst) {
		// load primary customer info
		DataApi.getInstance(activity).getPrimaryCustomer(new ResultCallback() {
			@Override
			public void onSuccess(Result res) {
				if (res.isResult()) {
					Customer customer = JsonUtils.parseObject(res.getData(), Customer.class);
					if (customer != null) {
						ConfigStore.saveObjConfigData("primary_customer", customer);
					}
				}
			}
		});

		// load Login Info
		DataApi.getInstance(activity).getLoginInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Result res = JSON.parseObject(arg2, Result.class);
				if (res.isResult()) {
					LoginInfo info = JSON.parseObject(res.getData(), LoginInfo.class);
					info.saveData();
					// save red dot
					RedDot.saveRedDots(JSON.parseArray(res.getDataStr("badges"), RedDot.class));
					// The red dots are saved first, so the tab bar redraws from the new badges.
					bottomTabbar.notifyMenuAdapter();

					EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_RED_DOT));
					// load app config
					if (AppConfig2.getConfigVer() != info.getAppConfigVer()) {
						loadAppConfig(info);
					}
					// load city config
					new CityConfigLoader(info.getCityConfigVer(), activity);
					if (AppConfig2.getPayConfigVer() != info.getPayConfigVer()) {
						loadPayConfig(info.getPayConfigVer());
					}
					// The dialog body is the amount read from the int config
					// REGISTER_LUCK_MONEY_AMOUNT, turned into text.
					if (isFirst && info.isShowLuckMoneyDialog()) {
						String body = AppUtils.getIntConfigData(LoginInfo.REGISTER_LUCK_MONEY_AMOUNT) + "";
						String bid = "";
						String biz_type = "";
						Dialog dialog = AppUtils.createLuckMoneyDialog(activity, body, bid, biz_type);
						dialog.show();
					}
					EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
				} else {
					toast(res.getMsg());
				}
			}
		});
	}

	private void hideToasts() {
		if (servicerToast != null) {
			servicerToast.hide();
		}
		if (expertToast != null) {
			expertToast.hide();
		}
		if (pushToast != null) {
			pushToast.hide();
		}
	}

	/**
	 * Dispatches on the action string. The four actions are the ones added to the filter in
	 * registerActionReceiver.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if ("GET_LOGIN_INFO".equals(intent.getAction())) {
				loadUserInfo(false);
			} else if ("REFRESH_SERVICE_ANSWER_LIST".equals(intent.getAction())) {
				handleServicerMessage(intent);
			} else if ("REFRESH_EXPERT_ANSWER_LIST".equals(intent.getAction())) {
				handleExpertMessage(intent);
			} else if ("SHOW_MSG_INFO".equals(intent.getAction())) {
				getPushMsg(intent);
			}
		}
	};

	/**
	 * Registered with BROADCAST_PERMISSION, so only senders that hold it are delivered. onDestroy
	 * unregisters it.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("GET_LOGIN_INFO");
		filter.addAction("REFRESH_SERVICE_ANSWER_LIST");
		filter.addAction("SHOW_MSG_INFO");
		filter.addAction("REFRESH_EXPERT_ANSWER_LIST");
		registerReceiver(actionReceiver, filter, BROADCAST_PERMISSION, null);
	}

	/**
	 * Builds four tabs with empty titles. The icon lists run home, news, Q&A, me, so the positions
	 * 0 to 3 used by the tab listener, GoToTabOrder (2) and GoToTabMe (3) follow this order. The
	 * three lists must stay the same length and order.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		MainPagerAdapter adapter = new MainPagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		bottomTabbar = (BottomTabbar) findViewById(R.id.v_bottom_tab);
		List<String> titles = new ArrayList<String>();
		titles.add("");
		titles.add("");
		titles.add("");
		titles.add("");

		List<Integer> unSelected = new ArrayList<Integer>();
		unSelected.add(R.drawable.ic_home_nor);
		unSelected.add(R.drawable.ic_news_nor);
		unSelected.add(R.drawable.ic_qa_nor);
		unSelected.add(R.drawable.ic_me_nor);

		List<Integer> selected = new ArrayList<Integer>();
		selected.add(R.drawable.ic_home_press);
		selected.add(R.drawable.ic_news_press);
		selected.add(R.drawable.ic_qa_press);
		selected.add(R.drawable.ic_me_press);

		bottomTabbar.setTitles((ArrayList<String>) titles);
		bottomTabbar.setTabImgRes((ArrayList<Integer>) unSelected, (ArrayList<Integer>) selected);
		bottomTabbar.setTitleColor(getResources().getColor(R.color.bar_nor), getResources().getColor(R.color.bar_press));
		bottomTabbar.setViewPager(viewPager);
	}

	/**
	 * Reads an optional Action from the launching intent. Value 12 opens the share dialog and
	 * value 14 opens an info dialog; any other value is ignored.
	 */
	private void handleIntentAction() {
		Action action = (Action) getIntent().getSerializableExtra("action");

		if (action != null) {
			if (action.getAction() == 12) {
				AppUtils.createShareAppDialog(activity, action.getMsg()).show();
			}
			if (action.getAction() == 14) {
				AppUtils.createInfoDialog(activity, action.getTarget(), action.getMsg()).show();
			}
		}
	}

	/**
	 * Runs before location starts. A saved city therefore becomes currentCity, and a later located
	 * city goes through confirmCityChange instead of replacing it.
	 */
	private void restoreCity() {
		if (ConfigStore.exist("index_city")) {
			Config config = ConfigStore.getConfig("index_city");
			City city = JSON.parseObject(config.getValue(), City.class);
			changeCity(city);
		}
	}

	/**
	 * Picking a city applies it through changeCity and closes the popup.
	 */
	private void initCitySelect() {
		citySelectHelper = new CityPickerHelper(activity);
		cityPopup = citySelectHelper.setCityHelper();

		citySelectHelper.OnCitySelectListener(new CitySelectedListener() {

			@Override
			public void onSelected(City city) {
				Logger.log("get City is : " + city.getName());
				changeCity(city);
				cityPopup.dismiss();
			}
		});
	}

	/**
	 * When both cached lists exist they go straight to the picker. Otherwise the list is
	 * downloaded as Base64 of DES-encrypted bytes. It is decoded and decrypted with the loader's
	 * key, encrypted again, encoded again and saved as "all_city". The method calls itself only if
	 * the loader can now read the cities, so a bad response ends the chain instead of looping.
	 */
	private void loadAllCities() {
		List<City> citys = CityConfigLoader.getAllCity();
		List<City> hotCitys = CityConfigLoader.getHotCity();
		if ((citys != null) && (hotCitys != null)) {
			citySelectHelper.setAllCities(citys);
			citySelectHelper.setHotCities(hotCitys);
		} else {
			DataApi.getInstance(activity).getAllCitys(new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					arg3.printStackTrace();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						byte[] temp = Base64.decode(arg2, Base64.NO_WRAP);
						byte[] b = decode(temp, CityConfigLoader.initDesKey());
						Logger.log("getAllCitys.mian=" + new String(b));
						b = encode(b);
						AppUtils.saveConfigData("all_city", new String(Base64.encode(b, Base64.NO_WRAP)));
						if (CityConfigLoader.getAllCity() != null) {
							loadAllCities();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	LocationResult myListener;
	LocationClient mLocationClient;

	/**
	 * Builds the lookup string with longitude first. For example, lat 31.2 and lon 121.5 give
	 * "121.5,31.2". The raw coordinates are also saved as text under "lat" and "lon".
	 */
	LocationResultListener locationResultListener = new LocationResultListener() {
		@Override
		public void result(LocationResult locationResult) {
			double lat = locationResult.getLat();
			double lon= locationResult.getLon();
			String lonLanString = lon + "," + lat;
			Logger.log("location..=" + lonLanString + ", Province=" + locationResult.getProvince() + ", City=" + locationResult.getCity() + ", Address="
					+ locationResult.getAddress());
			// 将经度，纬度进行保存
			ConfigStore.save(new Config("lat", lat + ""));
			ConfigStore.save(new Config("lon", lon + ""));
			requestLocationCity(lonLanString, locationResult.getProvince(), locationResult.getCity(), locationResult.getAddress());
		}
	};

	/**
	 * Creates a new client on each call and registers the listener before start, so the first fix
	 * is not missed.
	 */
	private void startLocation() {
		Logger.log("init location!");
		mLocationClient = new LocationClient(this.getApplicationContext());
		myListener = new LocationResult(locationResultListener);

		// 注册监听
		mLocationClient.registerLocationListener(myListener);
		// 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		setLocationOption();
		// 开启定位SDK
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * Uses battery-saving mode with a 30 000 ms scan interval. The address is requested so that
	 * province, city and address can be passed to requestLocationCity.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("");
		option.setScanSpan(1000 * 30);// 设置发起定位请求的间隔时间为30秒
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);// 将LocationClientOption对象设置给LocationClient
	}

	/**
	 * May only run after startLocation has created the client.
	 */
	private void stopLocation() {
		if (mLocationClient.isStarted()) 
			mLocationClient.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The receiver is registered before the views exist. Its handlers refer to bottomTabbar,
		// viewPager and the notices.
		registerActionReceiver();
		initViews();

		// title bar
		titleBar = (TitleBar) findViewById(R.id.v_title);
		titleBar.showLeftButton(false);
		titleBar.setTitle("");
		titleBar.showCityButton(true);

		titleBar.setRightButton(R.drawable.ic_msg_center, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(NoticesActivity.class);
				titleBar.showRedDot(false);
			}
		});

		// Shows the dot when either message-centre badge is unread.
		if (RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_MSG) || RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY)) {
			titleBar.showRedDot(true);
		}

		// Each switch first clears the title-bar dot and marks the new tab's badge as read. It
		// then rebuilds the title bar: tab 0 gets the city button, the message centre and any
		// parked city; tab 1 gets search; tab 2 gets no buttons; tab 3 hides the bar but still
		// sets up its settings button and update dot.
		bottomTabbar.setOnPageChangeListener(new TabChangeListener() {

			@Override
			public void onChange(int position) {
				titleBar.showRedDot(false);
				currentTab = position;
				switch (position) {
				case 1:
					RedDot.setHasReadRedDot(RedDot.TARGET_TAB_NEWS);
					EventBusUtil.sendEvent(new ShowTabArticleEvent());
					break;
				case 2:
					RedDot.setHasReadRedDot(RedDot.TARGET_TAB_FAQ);
					break;
				case 3:
					RedDot.setHasReadRedDot(RedDot.TARGET_TAB_MY);
					break;
				default:
					break;
				}

				// Tabs 0 and 1 keep the title bar visible. Tabs 2 and 3 drop the city and right
				// buttons first.
				if (position == 0 || position == 1) {
					titleBar.setVisibility(View.VISIBLE);
					if (position == 0) {
						titleBar.showCityButton(true);
						// 如果存在等待出现的弹框
						if (pendingCity != null) {
							confirmCityChange(pendingCity);
						}
						titleBar.showRightButton(true);
						if (currentCity != null) {
							cityBtn.setText(currentCity.getName());
						} else {
							cityBtn.setText("");
						}

						titleBar.setRightButton(R.drawable.ic_msg_center, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startActivity(NoticesActivity.class);
								titleBar.showRedDot(false);
							}
						});

						if (RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_MSG) || RedDot.hasRedDot(RedDot.TARGET_MSG_CENTER_NOTIFY)) {
							titleBar.showRedDot(true);
						}
					} else {
						titleBar.showCityButton(false);
						titleBar.setRightButton(R.drawable.ic_title_search, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startActivity(ArticleSearchActivity.class);
							}
						});
					}
				} else {
					titleBar.showCityButton(false);
					titleBar.showRightButton(false);
					if (position == 3) {
						titleBar.setVisibility(View.GONE);
						titleBar.showRightButton(true);
						titleBar.setRightButton(R.drawable.ic_setting, new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startActivity(new Intent(activity, Setting2Activity.class));
								titleBar.showRedDot(false);
							}
						});

						if (RedDot.hasRedDot(RedDot.TARGET_TAB_MY_UPDATE)) {
							titleBar.showRedDot(true);
						}
					} else {
						titleBar.setVisibility(View.VISIBLE);
					}
				}
				titleBar.setTitle(bottomTabbar.getCurrentTitle());
			}
		});

		// Must be assigned before restoreCity, because changeCity writes the city name onto this
		// button.
		cityBtn = titleBar.getCityBtn();
		titleBar.setCityBtnListener(new SelectCityListener() {

			@Override
			public void onSelect() {
				// The picker opens only on tab 0. If loadAllCities has not yet filled it, it is
				// filled from the loader when first opened.
				if (viewPager.getCurrentItem() == 0) {
					if (!citySelectHelper.hasSetData()) {
						citySelectHelper.setAllCities(CityConfigLoader.getAllCity());
						citySelectHelper.setHotCities(CityConfigLoader.getHotCity());
					}
					cityPopup.showAtLocation(cityBtn, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		restoreCity();
		// initCitySelect must come before loadAllCities, which fills citySelectHelper.
		initCitySelect();

		// load all cities data
		loadAllCities();
		startLocation();
		handleIntentAction();

		new UpdateManager().checkUpdate(activity, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtil.unregister(this);
		unregisterReceiver(actionReceiver);
	}

	/**
	 * Event-bus handler, matched by the onEvent method name and the event type.
	 */
	public void onEvent(TabSelectEvent event) {
		bottomTabbar.setCurrentItem(event.getIndex());
	}

	public void onEvent(GetUserInfo event) {
		loadUserInfo(event.isFirst());
	}

	/**
	 * Position 3 is the "me" tab in initViews.
	 */
	public void onEvent(GoToTabMe event) {
		viewPager.setCurrentItem(3);
	}

	/**
	 * Position 2 is the third tab in initViews.
	 */
	public void onEvent(GoToTabOrder event) {
		viewPager.setCurrentItem(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		// A push that launched or reopened this screen is reported as clicked and then routed. A
		// positive tab position switches tabs; otherwise the URL's intent is started if there is
		// one. The extra is removed afterwards so that later resumes do not route it again.
		super.onResume();
		AnalyticsEvents.onResume(this);

		PushMessage pushMsg = (PushMessage) getIntent().getSerializableExtra("push_msg");
		if (pushMsg != null) {
			MiPushClient.reportMessageClicked(activity, pushMsg.getMessageId());
			// 判断推送目标，导航到特殊页面，如tab页等
			int tabPosition = UrlRouter.getPushTabPosition(pushMsg);
			if (tabPosition > 0) {
				// 切换到某一个tab页面
				viewPager.setCurrentItem(tabPosition);
			} else {
				Intent intent = UrlRouter.getPushIntent(activity, pushMsg.getUrl());
				if (intent != null) {
					startActivity(intent);
				}
			}

			getIntent().removeExtra("push_msg");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBusUtil.register(this);
	}

	/**
	 * The event goes to the open expert chat only if that screen's flag is set and its stored chat
	 * id equals the incoming one. A missing extra reads as 0. Otherwise a notice opens the chat
	 * with that id.
	 */
	private void handleExpertMessage(final Intent intent) {
		boolean expertChatOpen = AppUtils.getBooleanConfigData(QAMsgActivity.class.getName());
		final int chatId = intent.getIntExtra("chat_id", 0);
		if (expertChatOpen && chatId == AppUtils.getIntConfigData("chat_id")) {
			Logger.log("send event to expert!");
			Message msg = (Message) intent.getSerializableExtra("message");
			de.greenrobot.event.EventBus.getDefault().post(new HasExpertAnswer(msg));
		} else {
			Logger.log("show toast expert!" + chatId);
			hideToasts();
			expertToast = ToastHelper.showToast(this, "你收到一条专家消息！", R.drawable.ic_expert, 100, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, QAMsgActivity.class);
					intent.putExtra("chat_id", chatId);
					startActivity(intent);
					expertToast.hide();
				}
			});
		}
	}

	/**
	 * 点两次退出应用
	 */
	long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// Exits on two presses within 2000 ms. For example, a press at t shows the hint and
		// records t; a press at t+1500 exits, while one at t+2500 only shows the hint again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "再点一次返回退出应用", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// Stops location, detaches the listener and leaves the event bus before the app-wide
			// exit, so that no callback reaches a finished screen.
			stopLocation();
			if (mLocationClient != null && myListener != null) {
				mLocationClient.unRegisterLocationListener(myListener);
			}
			EventBusUtil.unregister(this);
			AppManager.getInstance().exit();
			finish();
		}
	}

	/**
	 * DES解密
	 * 
	 * @param src
	 *            数据源
	 * @param key
	 *            密钥
	 * @return 返回解密后的原始数据
	 * @throws Exception
	 */
	public byte[] decode(byte[] src, String key) throws Exception {
		// Builds a DES key from the bytes of the key string and decrypts in ECB mode with PKCS7
		// padding. Any failure is rethrown wrapped in a plain Exception.
		try {
			// 从原始密匙数据创建一个DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Cipher对象实际完成解密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.DECRYPT_MODE, securekey);
			// 正式执行解密操作
			return cipher.doFinal(src);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	// DES加密
	public byte[] encode(byte[] src) {
		// Mirrors decode with the loader's key. On any failure the trace is printed and null is
		// returned.
		byte[] bt = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			DESKeySpec desKS = new DESKeySpec(CityConfigLoader.initDesKey().getBytes());
			SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, skf.generateSecret(desKS));
			bt = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	// 接收过来的消息
	public void getPushMsg(final Intent it) {
		// 每次显示消息前，先隐藏
		hideToasts();
		// Reports the message as clicked when it arrives, then shows a notice. Tapping the notice
		// routes it the same way onResume does: a positive tab position switches tabs, otherwise
		// the URL's intent is started.
		final PushMessage pushMsg = (PushMessage) it.getSerializableExtra("push_msg");
		MiPushClient.reportMessageClicked(activity, pushMsg.getMessageId());
		pushToast = ToastHelper.showToast(this, pushMsg.getDesc(), 100, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断推送目标，导航到特殊页面，如tab页等
				int tabPosition = UrlRouter.getPushTabPosition(pushMsg);
				if (tabPosition > 0) {
					// 切换到某一个tab页面
					viewPager.setCurrentItem(tabPosition);
				} else {
					Intent intent = UrlRouter.getPushIntent(activity, pushMsg.getUrl());
					if (intent != null) {
						startActivity(intent);
					}
				}
				pushToast.hide();
			}
		});
	}

}
