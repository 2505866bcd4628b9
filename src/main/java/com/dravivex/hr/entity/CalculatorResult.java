/*
 * Holds one computed calculator row, whose amounts arrive as strings, plus static helpers that sum
 * a list of rows. getList parses the "result_list" string from a Result. getFundAll counts only
 * type 6 and getSsAll counts every other type, so for the same list their sum equals getTotalAll.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CalculatorResult {
    @JSONField(name ="base_amount")
    private String baseAmount;

    @JSONField(name ="company_amount")
    private String companyAmount;

    @JSONField(name ="company_rate")
    private String companyRate;

    @JSONField(name ="personal_amount")
    private String personalAmount;

    @JSONField(name ="personal_rate")
    private String personalRate;

    private String title;

    /**
     * totalAmount is kept as received; none of the summing helpers read it.
     */
    @JSONField(name ="total_amount")
    private String totalAmount;

    private int type;

    /**
     * 获取 公积金 总计
     */
    public static int getFundAll(List<CalculatorResult> list) {
        // Example: rows (type 6, personal "100", company "200") and (type 1, "50", "80") give
        // fundAll 300, ssAll 130, totalAll 430 and personAll 150.
        int fundAll = 0;
        for (CalculatorResult result : list) {
            if (result.getType()==6) {
                // Integer.valueOf throws NumberFormatException on null, empty or decimal text such
                // as "12.5", so amounts must be whole-number strings; the int total wraps past
                // Integer.MAX_VALUE.
                fundAll = fundAll+ Integer.valueOf(result.getPersonalAmount()) + Integer.valueOf(result.getCompanyAmount());
            }
        }
        return fundAll;
    }

    public static List<CalculatorResult> getList(Result result) {
        return JSON.parseArray(result.getDataStr("result_list"), CalculatorResult.class);
    }

    /**
     * 获取 个人 总计
     */
    public static int getPersonAll(List<CalculatorResult> list) {
        // Adds the personal amount of every entry. An empty list gives 0.
        int personAll = 0;
        for (CalculatorResult result : list) {
            personAll = personAll + Integer.valueOf(result.getPersonalAmount());
        }
        return personAll;
    }

    /**
     * 获取 社保 总计
     */
    public static int getSsAll(List<CalculatorResult> list) {
        int ssAll = 0;
        for (CalculatorResult result : list) {
            // Any type other than 6 lands here, including 0 when the JSON leaves "type" out.
            if (result.getType()!=6) {
                ssAll = ssAll+ Integer.valueOf(result.getPersonalAmount()) + Integer.valueOf(result.getCompanyAmount());
            }
        }
        return ssAll;
    }

    /**
     * 获取 总计
     */
    public static int getTotalAll(List<CalculatorResult> list) {
        int totalAll = 0;
        for (CalculatorResult result : list) {
            // Type is ignored here; both amounts of every row are added.
            totalAll = totalAll + Integer.valueOf(result.getPersonalAmount()) + Integer.valueOf(result.getCompanyAmount());
        }
        return totalAll;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public String getCompanyAmount() {
        return companyAmount;
    }

    public String getCompanyRate() {
        return companyRate;
    }

    public String getPersonalAmount() {
        return personalAmount;
    }

    public String getPersonalRate() {
        return personalRate;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public int getType() {
        return type;
    }

    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public void setCompanyAmount(String companyAmount) {
        this.companyAmount = companyAmount;
    }

    public void setCompanyRate(String companyRate) {
        this.companyRate = companyRate;
    }

    public void setPersonalAmount(String personalAmount) {
        this.personalAmount = personalAmount;
    }

    public void setPersonalRate(String personalRate) {
        this.personalRate = personalRate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
