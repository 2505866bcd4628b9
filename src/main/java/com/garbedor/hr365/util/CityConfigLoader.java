/*
 * Keeps a local copy of the city and province lists, which arrive from the server as Base64 text
 * of DES-encrypted JSON, and answers lookups from it. If the version passed to the constructor
 * differs from the one in AppConfig2, or the city cache cannot be read, two asynchronous downloads
 * start. Their handlers decrypt the data, re-encrypt it and save it under the config keys
 * "all_city" and "province_city". Every static lookup re-reads and decrypts the stored text,
 * parses a Result wrapper and then parses its data as a JSON array. Both directions take the key
 * from initDesKey, so the saved data only decrypts while AppConfig2.getKey() returns the value it
 * had at save time.
 */
package com.garbedor.hr365.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Province;
import com.garbedor.hr365.entity.Result;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.Header;

public class CityConfigLoader {
	/**
	 * Used for DataApi.getInstance when the downloads start.
	 */
	Context context;
	/** Stored as the current version once its download has been saved. */
	long cityConfigVer;

	/**
	 * Results arrive later, so lookups made right after construction may still see the old cache
	 * or no cache at all.
	 */
	public CityConfigLoader(long cityConfigVer, Context context) {
		this.context = context;
		this.cityConfigVer = cityConfigVer;
		Logger.log("cityConfigVer:" + (cityConfigVer));
		Logger.log("Preferences.getCityConfigVer():"
				+ (AppConfig2.getCityConfigVer()));
		// the cache is sealed with the device key: after a new activation it is fetched again
		if (cityConfigVer != AppConfig2.getCityConfigVer() || getAllCity() == null) {
			getCityData();
		}

	}

	/**
	 * Returns null instead of throwing if the key has fewer than 8 bytes, the data is not a whole
	 * number of 8-byte blocks, or the padding is bad, so callers must check for null.
	 */
	public static byte[] decode(byte[] data, String desKey) {
		byte[] bt = null;
		try {
			DESKeySpec dks = new DESKeySpec(desKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			bt = cipher.doFinal(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * Mirror of decode that always uses initDesKey; it also returns null on any failure.
	 */
	public static byte[] encode(byte[] data) {

		byte[] bt = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
			DESKeySpec dks = new DESKeySpec(initDesKey().getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			bt = cipher.doFinal(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;

	}

	/**
	 * Returns null when nothing is stored, decryption fails or parsing throws; the filtering
	 * helpers below turn that null into an empty list.
	 */
	public static List<City> getAllCity() {
		List<City> cityList = null;
		try {
			String cityJson = AppUtils.getConfigData("all_city");

			if (!TextUtils.isEmpty(cityJson)) {

				byte[] basedata = Base64.decode(cityJson.getBytes(), Base64.NO_WRAP);

				basedata = decode(basedata, initDesKey());
				if (basedata != null) {
					Result result = JSON.parseObject(basedata, Result.class);
					cityList = JSON.parseArray(result.getData(), City.class);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cityList;
	}

	/**
	 * Keeps a city only if it supports the calculator and also has a product.
	 */
	public static List<City> getCalculatorCity() {
		List<City> citys = getAllCity();
		List<City> calCitys = new ArrayList<City>();
		if (citys != null) {
			for (City city : citys) {
				if (city.isSupportCalculator() && city.isHasProduct()) {
					calCitys.add(city);
				}
			}
		}

		return calCitys;
	}

	/**
	 * Linear search that returns the first city with the id, or null if none matches or the cache
	 * is unreadable.
	 */
	public static City getCity(int cityId) {
		City city = null;
		List<City> citys = getAllCity();
		if (citys != null && citys.size() > 0) {
			for (City c : citys) {
				if (c.getCityId() == cityId) {
					city = c;
					break;
				}
			}
		}
		return city;
	}

	/**
	 * The labelled break stops both loops at the first match, so if a city is listed under two
	 * provinces, the earlier province wins.
	 */
	public static Province getCityProvince(int cityId) {
		Province province = null;
		List<Province> provinces = getProvinceCity();
		if (provinces != null && provinces.size() > 0) {
			outer:
			for (Province p : provinces) {
				for (City city : p.getCities()) {
					if (city.getCityId() == cityId) {
						province = p;
						break outer;
					}
				}
			}
		}
		return province;
	}

	public static List<City> getHotCity() {
		List<City> citys = getAllCity();
		List<City> hotCitys = new ArrayList<City>();
		if (citys != null) {
			for (City city : citys) {
				if (city.isHot()) {
					hotCitys.add(city);
				}
			}
		}

		return hotCitys;
	}

	/**
	 * Any failure in Base64 decoding, decryption or parsing is caught, and the method returns
	 * null.
	 */
	public static List<Province> getProvinceCity() {
		List<Province> provinces = null;

		try {
			String provinceCityJson = AppUtils.getConfigData("province_city");
			if (!TextUtils.isEmpty(provinceCityJson)) {
				byte[] basedata = Base64.decode(provinceCityJson.getBytes(),
						Base64.NO_WRAP);
				basedata = decode(basedata, initDesKey());

				Result result = JSON.parseObject(basedata, Result.class);
				provinces = JSON.parseArray(result.getData(), Province.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return provinces;
	}

	public static List<City> getSpecialServiceCity() {
		List<City> citys = getAllCity();
		List<City> specialCitys = new ArrayList<City>();
		if (citys != null) {
			for (City city : citys) {
				if (city.isSupportSpecialService()) {
					specialCitys.add(city);
				}
			}
		}
		// Serializes the whole filtered list into the log on every call.
		Logger.log("city data " + JsonUtils.toJSONString(specialCitys));

		return specialCitys;
	}

	/**
	 * For example, a digest "0123...cdef" gives the key "0123cdef"; eight ASCII characters are
	 * exactly the 8 bytes DESKeySpec reads.
	 */
	public static String initDesKey() {
		String key = AppUtils.md5(AppConfig2.getKey() + "");
		// first four and last four characters of the md5 hex digest
		key = key.substring(0, 4)
				+ key.substring(key.length() - 4, key.length());
		return key;
	}

	public void getCityData() {
		// The two requests run independently, and failures do nothing, so stored data and version
		// stay unchanged and the next construction with the new version tries again.
		DataApi.getInstance(context).getAllCitys(new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// If decryption fails, cityBytes is null and the log line throws; the
							// exception is caught below, so nothing is saved and the version stays
							// old.
							byte[] cityBytes = decode(Base64.decode(responseBody,
									Base64.NO_WRAP), initDesKey());
							Logger.log("getAllCitys.CityDataUtil="
									+ new String(cityBytes));
							// Re-encrypted with the same key so the saved text has the form
							// getAllCity decodes.
							cityBytes = encode(cityBytes);
							AppUtils.saveConfigData("all_city", new String(Base64
									.encode(cityBytes, Base64.NO_WRAP)));
							// The version is recorded only after the city list is saved; the
							// province request never touches it, so a failed province download on
							// its own does not cause a refetch.
							AppConfig2.setCityConfigVer(cityConfigVer);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		DataApi.getInstance(context)
				.getProvincesAndCitys(new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable errors) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// Same decrypt and re-encrypt steps as the city handler, but without
							// logging or a version update.
							byte[] data = decode(Base64.decode(responseBody,
									Base64.NO_WRAP), initDesKey());
							data = encode(data);
							AppUtils.saveConfigData("province_city", new String(
									Base64.encode(data, Base64.NO_WRAP)));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}


}
