/*
 * Holds one calculator rate row, with company and personal figures, their N values, a title and a
 * type. getList builds the full list from a Result by taking the string stored under "rate_list"
 * and parsing it as a JSON array of CalculatorRate.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

//计算器 申报单位/个人 比率

public class CalculatorRate {

    //单位
    private double company;

    // 基数
    @JSONField(name ="company_n")
    private double companyN;

    //个人
    private double personal;

    //个人基数
    @JSONField(name ="personal_n")
    private double personalN;

    //项目名称
    private String title;
    //项目类别
    private int type;

    /**
     * Only companyN and personalN carry JSONField names; company, personal, title and type are
     * bound by their own field names.
     */
    public static List<CalculatorRate> getList(Result result) {
        return JSON.parseArray(result.getDataStr("rate_list"), CalculatorRate.class);
    }

    public double getCompany() {
        return company;
    }

    public double getCompanyN() {
        return companyN;
    }

    public double getPersonal() {
        return personal;
    }

    public double getPersonalN() {
        return personalN;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setCompany(double company) {
        this.company = company;
    }

    public void setCompanyN(double companyN) {
        this.companyN = companyN;
    }

    public void setPersonal(double personal) {
        this.personal = personal;
    }

    public void setPersonalN(double personalN) {
        this.personalN = personalN;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
