/*
 * Wraps MiPushClient in static helpers. It registers push only in the main process and keeps the
 * alias, the user account and the topic subscriptions in step with the app's state. Every method
 * uses the static context saved by init, so init must run first. Alias and account changes are
 * compared with the last value saved in ConfigStore. An unchanged value causes no call; a changed
 * one is unset first and then the new one is set and saved. In test mode, topic and alias names
 * get a "dev_" prefix.
 */
package com.garbedor.push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushUtil {

	public static Context context;

	private static boolean isMainProcess(Context context) {
		// The current pid must appear among the running processes with a name equal to the package
		// name. A secondary process of the same app fails this check, so push registration happens
		// once.
		ActivityManager am = ((ActivityManager) context.getSystemService(Context
				.ACTIVITY_SERVICE));

		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

		String mainProcessName = context.getPackageName();

		int myPid = android.os.Process.myPid();

		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;

	}


	//从城市列表中按城市ID重新匹配城市
	public static City getCity(City currentCity) {
		// Matches by id and returns the loader's own City instance. It returns null when the list
		// is null, empty or has no match.
		List<City> cities = CityConfigLoader.getAllCity();
		if (cities != null && cities.size() > 0) {
			for (City city : cities) {
				if (currentCity.getCityId() == city.getCityId())
					return city;
			}
		}


		return null;
	}


	//按城市ID查找城市所属的省份
	public static Province getProvince(City currentCity) {
		// Scans every province's cities and returns the first province that holds the id, or null.
		List<Province> provinces = CityConfigLoader.getProvinceCity();
		if (provinces != null && provinces.size() > 0) {
			for (Province province : provinces) {
				List<City> cities = province.getCities();
				for (City city : cities) {
					if (currentCity.getCityId() == city.getCityId())
						return province;
				}


			}
		}
		return null;
	}


	public static void init(Context cxt) {

		context = cxt;
		boolean shouldInit = PushUtil.isMainProcess(context);
		if (shouldInit) {
			Logger.d("PushUtil", "shouldInit");
			MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
		}
	}


	public static void setAlias(String alias) {
		// The prefix is added before the comparison, so the stored alias includes it too.
		if (AppConfig2.testMode) {
			alias = "dev_" + alias;
		}

		Logger.log("setAlias..=" + alias);


		// For example, with "u1" stored and "u2" given, "u1" is unset, "u2" is set and "u2" is
		// saved; giving "u1" again makes no call.
		String lastAlias = ConfigStore.getConfigValue("push_alias");
		if (TextUtils.isEmpty(lastAlias)) {
			//上次没有绑定过
			MiPushClient.setAlias(context, alias, null);
			ConfigStore.save("push_alias", alias);
			return;
		} else if (!lastAlias.equals(alias)) {
			setAliasNull(lastAlias);
			MiPushClient.setAlias(context, alias, null);
			ConfigStore.save("push_alias", alias);
			return;
		}

	}

	public static void setAliasNull(String alias) {

		MiPushClient.unsetAlias(context, alias, null);
	}


	public static void setUserAccount(String userAccount) {

		String lastUserAccount = ConfigStore.getConfigValue("user_account");
		if (TextUtils.isEmpty(lastUserAccount)) {
			//上次没有绑定过
			MiPushClient.setUserAccount(context, userAccount, null);
			ConfigStore.save("user_account", userAccount);
			return;
		} else if (!lastUserAccount.equals(userAccount)) {
			setUserAccountNull(lastUserAccount);
			MiPushClient.setUserAccount(context, userAccount, null);
			ConfigStore.save("user_account", userAccount);
			return;
		}

	}

	/**
	 * Also deletes the stored account, so the next setUserAccount is treated as a first binding.
	 */
	public static void setUserAccountNull(String userAccount) {

		MiPushClient.unsetUserAccount(context, userAccount, null);
		ConfigStore.delete("user_account");
	}


	//订阅城市topic
	public static void subscribeCityTopic(City city) {

		// The loader's City is preferred, for its pinyin; when the id is not found, the passed
		// city is used as it is.
		City city2 = getCity(city);
		if (city2 != null)
			city = city2;

		// For example, pinyin "beijing" with id 1 gives "beijing_1", or "dev_beijing_1" in test
		// mode.
		String cityTopic = city.getPinyin() + "_" + city.getCityId();


		Province province = getProvince(city);
		String provinceTopic = "";
		if (province != null)
			provinceTopic = province.getPinyin();


		if (AppConfig2.testMode) {
			cityTopic = "dev_" + cityTopic;
			provinceTopic = "dev_" + provinceTopic;
		}
		Logger.log("city topic is :" + cityTopic);
		Logger.log("province topic is :" + provinceTopic);

		List<String> lastCityTopic = MiPushClient.getAllTopic(context);
		// Every current topic is dropped except those containing "login_user" or "gray", so the
		// login topics from subscribeLoginTopic survive a city change.
		for (String topic : lastCityTopic) {
			if (!topic.contains("login_user") && !topic.contains("gray")) {
				subscribeTopicNull(topic);
			}
		}

		subscribeTopic(cityTopic);

		if (!TextUtils.isEmpty(provinceTopic)) {
			subscribeTopic(provinceTopic);
		}

	}

	//是否登录过topic
	public static void subscribeLoginTopic(boolean islogin) {


		// Exactly one of the yes and no topics stays subscribed; the opposite one is unsubscribed
		// before the other is added.
		if (AppConfig2.testMode) {
			//取消上次订阅
			if (islogin) {
				subscribeTopicNull("dev_login_user_no");
				subscribeTopic("dev_login_user_yes");
			} else {
				subscribeTopicNull("dev_login_user_yes");
				subscribeTopic("dev_login_user_no");
			}


		} else {
			//取消上次订阅
			if (islogin) {
				subscribeTopicNull("login_user_no");
				subscribeTopic("login_user_yes");
			} else {
				subscribeTopicNull("login_user_yes");
				subscribeTopic("login_user_no");
			}
		}


	}


	public static void subscribeTopic(String topic) {
		// A null category applies the subscription without restriction, and the same holds for
		// unsubscribe below.
		MiPushClient.subscribe(context, topic, null);
	}


	public static void subscribeTopicNull(String topic) {
		MiPushClient.unsubscribe(context, topic, null);
	}
}
