package com.garbedor.hr365.entity;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.util.CityConfigLoader;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PayConfig {
    public static final String DEFAULT_KEY = "";
    public static final String PAY_CONFIG = "pay_config";
    public static final int TYPE_ALI = 1;
    public static final int TYPE_BANK_1 = 23;
    public static final int TYPE_BANK_2 = 24;
    public static final int TYPE_WECHAT = 11;
    private String desc;
    @JSONField(name = "is_open")
    private boolean isOpen;
    private int limit;
    @JSONField(name = "notify_url")
    private String notifyUrl;
    private int type;

    private static byte[] decode(byte[] data, String key) {
        byte[] decrypted;
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            decrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            decrypted = null;
        }
        return decrypted;
    }

    public static PayConfig getPayConfig(int type) {
        PayConfig result;
        PayConfig payConfig = null;
        String configData = AppUtils.getConfigData(PAY_CONFIG);
        if (!TextUtils.isEmpty(configData)) {
            List<PayConfig> list = JSON.parseArray(JSON.<Result>parseObject(decode(Base64.decode(configData.getBytes(), Base64.NO_WRAP), CityConfigLoader.initDesKey()), Result.class).getData(), PayConfig.class);
            if ((list != null) && (list.size() > 0)) {
                // the last entry of the requested type wins
                for (PayConfig config : list ) {
                    if (config.getType() == type)
                        payConfig = config;
                }
            }
		}
        result = payConfig;
        if (payConfig == null) {
            result = new PayConfig();
            result.setIsOpen(true);
            result.setType(type);
            result.setDesc("");
            if (type == TYPE_ALI)
                result.setNotifyUrl(Urls.apiBaseUrl + "payment/alipay/app/notify");
            if ((type == TYPE_BANK_1) || (type == TYPE_BANK_2)) {
                result.setNotifyUrl(Urls.apiBaseUrl + "payment/allinpay/app/notify");
            }
        }
        return result;
    }

    public byte[] encode(byte[] data) {
        byte[] keyBytes, encrypted;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS7Padding");
            keyBytes = CityConfigLoader.initDesKey().getBytes();
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = null;
        }
        return encrypted;
    }

    public String getDesc() {
        return desc;
    }

    public int getLimit() {
        return limit;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void saveData(byte[] data, long version) {
        try {
            byte[] decrypted = decode(Base64.decode(data, Base64.NO_WRAP), CityConfigLoader.initDesKey());
            if (((Result) JSON.parseObject(decrypted, Result.class)).isResult()) {
                byte[] encrypted = encode(decrypted);
                data = Base64.encode(encrypted, Base64.NO_WRAP);
                AppUtils.saveConfigData(PAY_CONFIG, new String(data));
                AppConfig2.setPayConfigVer(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
