package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 注册时的红包信息
 */
public class RegisterLuckMoneyConfig {
    @JSONField(name = "register_user_red_envelope_amount")
    private int registerLuckMoneyAmount;
    @JSONField(name = "register_user_red_envelope_desc")
    private String registerLuckMoneyDesc;

    /**
     * 红包的金额
     */
    public int getRegisterLuckMoneyAmount() {
        return registerLuckMoneyAmount;
    }

    /**
     * 红包的说明
     */
    public String getRegisterLuckMoneyDesc() {
        return registerLuckMoneyDesc;
    }

    public void setRegisterLuckMoneyAmount(int registerLuckMoneyAmount) {
        this.registerLuckMoneyAmount = registerLuckMoneyAmount;
    }

    public void setRegisterLuckMoneyDesc(String registerLuckMoneyDesc) {
        this.registerLuckMoneyDesc = registerLuckMoneyDesc;
    }
}
