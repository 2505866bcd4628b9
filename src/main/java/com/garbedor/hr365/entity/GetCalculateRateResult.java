/*
 * Parses the whole calculate-rate data in one step into both lists, whereas CalculateBase.getList
 * and CalculatorRate.getList each read one key. The @JSONField names must stay equal to those
 * keys.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The calculate-rate data of a city and payment type: the base ranges and the rates, under the
 * same keys CalculateBase.getList and CalculatorRate.getList read.
 */
public class GetCalculateRateResult {
    /**
     * A missing key leaves this list null, which getFundBase and getSocialSecurityBase both
     * accept.
     */
    @JSONField(name = "base_list")
    private List<CalculateBase> calculateBase;
    @JSONField(name = "rate_list")
    private List<CalculatorRate> calculatorRate;

    public List<CalculateBase> getCalculateBase() {
        return calculateBase;
    }

    public List<CalculatorRate> getCalculatorRate() {
        return calculatorRate;
    }

    public void setCalculateBase(List<CalculateBase> calculateBase) {
        this.calculateBase = calculateBase;
    }

    public void setCalculatorRate(List<CalculatorRate> calculatorRate) {
        this.calculatorRate = calculatorRate;
    }
}
