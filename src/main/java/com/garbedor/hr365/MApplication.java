/*
 * Sets up process-wide services once when the app starts, in a fixed order, and keeps the chosen
 * city and the shared preferences in static fields that any class can read.
 */
package com.garbedor.hr365;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.City;
import com.garbedor.push.PushUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MApplication extends Application {

    // 当前选择的城市(首页左上角), 启动时从配置 "index_city" 恢复
    public static City currentCity;

    public static City city;

    public static City selectedCity;

    public static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // 配置存储必须最先初始化, DataApi 等类加载时就会读取
        ConfigStore.init(this);

        // The hr365 preferences file is private to this app and stays reachable through the static
        // field for the whole process.
        sharedPreferences = getSharedPreferences("hr365", MODE_PRIVATE);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        AppConfig2.sp2db();

        PushUtil.init(this);

        // currentCity stays null when no city was saved, so readers must check for null; the
        // stored value is City JSON.
        if (ConfigStore.exist("index_city")) {
            currentCity = JSON.parseObject(ConfigStore.getConfigValue("index_city"), City.class);
        }
    }
}
