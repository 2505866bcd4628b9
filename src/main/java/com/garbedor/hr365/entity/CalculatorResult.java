/*
 * Holds one line of a contribution calculation, bound by fastjson from a Result's "result_list"
 * data, and offers static totals over such lists. Type 6 lines count toward the fund total and
 * every other type toward the other total, so getFundAll plus getSsAll equals getTotalAll up to
 * rounding. The totals read only the personal and company amounts, never totalAmount or
 * baseAmount.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CalculatorResult {
	@JSONField(name = "base_amount")
	private double baseAmount;
	@JSONField(name = "company_amount")
	private double companyAmount;
	@JSONField(name = "company_rate")
	private String companyRate;
	@JSONField(name = "personal_amount")
	private double personalAmount;
	@JSONField(name = "personal_rate")
	private String personalRate;
	private String title;
	@JSONField(name = "total_amount")
	private double totalAmount;
	private int type;

	/**
	 * Sums the personal and company amounts of type 6 items only. Example: an item of type 6
	 * (personal 100, company 100) and an item of type 1 (personal 50, company 150) give 200 here,
	 * 200 from getSsAll, 400 from getTotalAll and 150 from getPersonAll.
	 */
	public static double getFundAll(List<CalculatorResult> resultList) {
		double result = 0;
		for (CalculatorResult item : resultList)
			if (item.getType() == 6) {
				result += item.getPersonalAmount();
				result += item.getCompanyAmount();
			}
		// An empty list gives 0, and a null list throws NullPointerException, as in every total
		// here.
		return result;
	}

	public static List<CalculatorResult> getList(Result result) {
		return JSON.parseArray(result.getDataStr("result_list"),
				CalculatorResult.class);
	}

	/**
	 * Adds the personal amount of every item.
	 */
	public static double getPersonAll(List<CalculatorResult> resultList) {
		double result = 0;
		for (CalculatorResult item : resultList) {
			result += item.getPersonalAmount();
		}
		return result;
	}

	public static double getSsAll(List<CalculatorResult> resultList) {
		double result = 0;
		for (CalculatorResult item : resultList)
			if (item.getType() != 6) {
				result += item.getPersonalAmount();
				result += item.getCompanyAmount();
			}
		return result;
	}

	public static double getTotalAll(List<CalculatorResult> resultList) {
		double result = 0;
		for (CalculatorResult item : resultList) {
			result += item.getPersonalAmount();
			result += item.getCompanyAmount();
		}

		return result;
	}

	public double getBaseAmount() {
		return baseAmount;
	}

	public double getCompanyAmount() {
		return companyAmount;
	}

	public String getCompanyRate() {
		return companyRate;
	}

	public double getPersonalAmount() {
		return personalAmount;
	}

	public String getPersonalRate() {
		return personalRate;
	}

	public String getTitle() {
		return title;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public int getType() {
		return type;
	}

	public void setBaseAmount(double baseAmount) {
		this.baseAmount = baseAmount;
	}

	public void setCompanyAmount(double companyNA) {
		this.companyAmount = companyNA;
	}

	public void setCompanyRate(String company) {
		this.companyRate = company;
	}

	public void setPersonalAmount(double personalNA) {
		this.personalAmount = personalNA;
	}

	public void setPersonalRate(String personal) {
		this.personalRate = personal;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setType(int type) {
		this.type = type;
	}

}
