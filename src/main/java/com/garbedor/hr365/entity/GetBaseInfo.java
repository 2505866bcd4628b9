/*
 * Builds JSON strings that pair the app's request header with city, participant or arbitrary data.
 * allInfo and headerAndData build the same header: os and x-type fixed at 1, ver as the version
 * name and code joined by a comma, and x-token from the DataApi instance for the given context.
 * The small nested classes let fastjson serialize only the chosen fields of a City or Customer.
 */
package com.garbedor.hr365.entity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;

import java.util.HashMap;
import java.util.Map;

public class GetBaseInfo {

    /**
     * Serialized through its public fields. The id is stored as a string, so city 42 comes out as
     * city_id "42".
     */
    static class PostCity {
        public String city_id;
        public String city_name;

        public PostCity(int city_id, String city_name) {
            this.city_id = "" + city_id;
            this.city_name = city_name;
        }
    }

    /**
     * Carries only a participant's uid and name into the JSON, leaving every other Customer field
     * out.
     */
    static class User {
        public String name;
        public String uid;

        public User(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

    }

    public static String allInfo(Context context) {
        return allInfo(context, null, null);
    }

    public static String allInfo(Context context, City city) {
        return allInfo(context, city, null);
    }


    /**
     * With a null city or customer the key is still written, with an empty string as its value, so
     * the output always has header, city and user. ver joins name and code, so version name 2.1
     * with code 21 gives "2.1,21".
     */
    public static String allInfo(Context context, City city, Customer customer) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("os", "1");
        headerMap.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headerMap.put("x-type", "1");
        headerMap.put("x-token", DataApi.getInstance(context).getXToken());
        JSONObject object = new JSONObject();
        object.put("header", headerMap);
        if (city != null) {
            object.put("city", new PostCity(city.getCityId(), city.getName()));
        } else {
            object.put("city", "");
        }

        if (customer != null) {
            object.put("user", new User(customer.getUid(), customer.getName()));
        } else {
            object.put("user", "");
        }

        return object.toJSONString();
    }

    /**
     * city must be non-null, because unlike allInfo there is no empty-string fallback; userInfo
     * has the same rule for customer.
     */
    public static String cityInfo(City city) {
        return JSON.toJSONString(new PostCity(city.getCityId(), city.getName()));
    }

    /**
     * object goes under data as it is, and fastjson serializes it by its own rules for that type
     * when toJSONString runs.
     */
    public static String headerAndData(Context context, Object object) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("os", "1");
        headerMap.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headerMap.put("x-type", "1");
        headerMap.put("x-token", DataApi.getInstance(context).getXToken());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("header", headerMap);
        jsonObject.put("data", object);
        return jsonObject.toJSONString();
    }

    public static String userInfo(Customer customer) {
        return JSON.toJSONString(new User(customer.getUid(), customer.getName()));
    }
}
