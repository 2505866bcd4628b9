/*
 * Describes one contribution-rate line for the calculator, bound by fastjson; getList turns the
 * "rate_list" data of a Result into a list. Each rate is carried both as a string (company,
 * personal) and as a number (company_n, personal_n).
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CalculatorRate {
	private String company;
	@JSONField(name = "company_n")
	private double companyN;
	private String personal;
	@JSONField(name = "personal_n")
	private double personalN;
	private String title;
	private int type;

	public static List<CalculatorRate> getList(Result result) {
		return JSON.parseArray(result.getDataStr("rate_list"),
				CalculatorRate.class);
	}

	public String getCompany() {
		return company;
	}

	public double getCompanyN() {
		return companyN;
	}

	/**
	 * Parses the company string on each call, so "0.08" gives 0.08. A null string throws
	 * NullPointerException and non-numeric text throws NumberFormatException; getPersonalVal works
	 * the same way on personal.
	 */
	public double getCompanyVal() {
		return Double.valueOf(getCompany());
	}

	public String getPersonal() {
		return personal;
	}

	public double getPersonalN() {
		return personalN;
	}

	public double getPersonalVal() {
		return Double.valueOf(getPersonal());
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyN(double companyN) {
		this.companyN = companyN;
	}

	public void setPersonal(String personal) {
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
