// Replacement of the app's API server for tests and the start: products, rates, bases and the fee arithmetic.
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;

import java.util.Locale;

/**
 * ic/{city}/info/lite (entity.InfoLite), ic/{city}/{option}/rate_and_base_amount (rate_list, base_list),
 * ic/{city}/{option}/calc (result_list). Fees follow the app's own rule (ui.fragment.SetOrderInfoFragment):
 * per insurance type, base clamped to that type's min..max, times (company + personal) rate, plus the
 * fixed company_n + personal_n, rounded to cents; type 6 is the housing fund.
 */
final class RateApi {

    static final int FUND = 6;

    private RateApi() {
    }

    static void register() {
        on("GET", "ic/{city}/info/lite", RateApi::infoLite);
        on("GET", "ic/{city}/{option}/rate_and_base_amount", RateApi::rates);
        on("GET", "ic/{city}/{option}/calc", RateApi::calc);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The [min, max] base of an insurance type. */
    static int[] base(JSONObject product, int type) {
        JSONArray b = product.getJSONObject("bases").getJSONArray(type == FUND ? "fund" : "ss");
        return new int[]{b.getIntValue(0), b.getIntValue(1)};
    }

    static int clamp(int value, int[] minMax) {
        return Math.max(minMax[0], Math.min(minMax[1], value));
    }

    /** Monthly amount of one rate row [type, company, personal, company_n, personal_n] on a base. */
    static double monthly(JSONArray rate, int base) {
        return round2(base * (rate.getDoubleValue(1) + rate.getDoubleValue(2)) + rate.getDoubleValue(3) + rate.getDoubleValue(4));
    }

    static String title(State s, int type) {
        for (JSONObject t : s.seedList("insurance_types")) {
            if (t.getIntValue("type") == type) {
                return t.getString("title");
            }
        }
        return "";
    }

    /** The option (entity.Option) of the product, or null. */
    static JSONObject option(JSONObject product, int optionId) {
        for (Object o : product.getJSONArray("options")) {
            if (((JSONObject) o).getIntValue("id") == optionId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** entity.SelectMonth list: 1 to 12 months at the product's monthly service charge. */
    static JSONArray serviceCharges(JSONObject product) {
        JSONArray list = new JSONArray();
        double charge = product.getDoubleValue("service_charge");
        for (int n = 1; n <= 12; n++) {
            JSONObject m = new JSONObject(true);
            m.put("id", product.getIntValue("id") * 100 + n);
            m.put("cnt_month", n);
            m.put("charge", charge);
            m.put("desc", n + "个月");
            m.put("month_desc", n + "个月");
            m.put("sc_desc", String.format(Locale.ROOT, "服务费%.2f元/月", charge));
            m.put("total_charge", round2(charge * n));
            list.add(m);
        }
        return list;
    }

    /** Month count of a service-charge id of this product, or 0. */
    static int months(JSONObject product, int serviceChargeId) {
        int n = serviceChargeId - product.getIntValue("id") * 100;
        return n >= 1 && n <= 12 ? n : 0;
    }

    /**
     * entity.CreateOrderDetailInfo: monthly amounts per type (calc_amount_list), and per month count
     * the totals (order_amount_list) with the red-packet deduction taken off.
     */
    static JSONObject budget(State s, JSONObject product, int ssBase, boolean hasFund, int fundBase, double deduction) {
        JSONArray bases = new JSONArray();
        double ss = 0;
        double fund = 0;
        for (Object o : product.getJSONArray("rates")) {
            JSONArray rate = (JSONArray) o;
            int type = rate.getIntValue(0);
            boolean isFund = type == FUND;
            int b = isFund ? (hasFund ? clamp(fundBase, base(product, type)) : 0) : clamp(ssBase, base(product, type));
            double amount = isFund && !hasFund ? 0 : monthly(rate, b);
            if (isFund) {
                fund += amount;
            } else {
                ss += amount;
            }
            JSONObject row = new JSONObject(true);
            row.put("type", type);
            row.put("title", title(s, type));
            row.put("base_amount", b);
            row.put("amount", amount);
            row.put("is_show", true);
            bases.add(row);
        }
        JSONArray infos = new JSONArray();
        for (Object o : serviceCharges(product)) {
            JSONObject m = (JSONObject) o;
            int n = m.getIntValue("cnt_month");
            double ins = round2(ss * n);
            double fundTotal = round2(fund * n);
            double service = m.getDoubleValue("total_charge");
            double ded = Math.min(deduction, ins + fundTotal + service);
            JSONObject info = new JSONObject(true);
            info.put("cnt_month", n);
            info.put("desc", n + "个月");
            info.put("insurance_charge", ins);
            info.put("housing_fund_charge", fundTotal);
            info.put("service_charge", service);
            info.put("deduction", ded);
            info.put("pay_charge", round2(ins + fundTotal + service - ded));
            info.put("pay_charge_without_housing_fund", round2(ins + service - Math.min(deduction, ins + service)));
            infos.add(info);
        }
        JSONObject d = new JSONObject(true);
        d.put("calc_amount_list", bases);
        d.put("order_amount_list", infos);
        d.put("month_insurance_amount", round2(ss));
        d.put("month_housing_amount", round2(fund));
        return d;
    }

    private static JSONObject infoLite(Req r) {
        State s = ApiServer.state;
        int cityId = r.argInt(1);
        JSONObject p = s.product(cityId);
        if (p == null) {
            return fail("该城市暂未开通服务");
        }
        JSONArray options = new JSONArray();
        for (Object o : p.getJSONArray("options")) {
            JSONObject opt = (JSONObject) ((JSONObject) o).clone();
            opt.put("allow_buy", true);
            opt.put("cityId", cityId);
            options.add(opt);
        }
        JSONObject d = new JSONObject(true);
        d.put("id", p.getIntValue("id"));
        d.put("city", s.cityName(cityId));
        d.put("city_id", cityId);
        d.put("name", s.cityName(cityId) + "社保代缴");
        d.put("desc", p.getString("desc"));
        d.put("end_date_desc", p.getString("end_date_desc"));
        d.put("min_pay_desc", p.containsKey("rates") ? budget(s, p, 0, false, 0, 0).getDoubleValue("month_insurance_amount") : 0);
        d.put("service_charge_desc", p.getDoubleValue("service_charge"));
        d.put("service_charge_list", serviceCharges(p));
        d.put("force_buy_housing_fund", p.getBooleanValue("force_buy_housing_fund"));
        d.put("can_this_month_started", p.getBooleanValue("can_this_month_started"));
        d.put("started_month", p.getIntValue("started_month"));
        d.put("list", options);
        return ok(d);
    }

    /** The product of a city that has rates and this option, or null. */
    private static JSONObject ratedProduct(Req r) {
        JSONObject p = ApiServer.state.product(r.argInt(1));
        return p == null || !p.containsKey("rates") || option(p, r.argInt(2)) == null ? null : p;
    }

    /** entity.CalculatorRate list (rates as decimal strings) and the bases (min/max per type). */
    private static JSONObject rateData(State s, JSONObject p) {
        JSONArray rates = new JSONArray();
        JSONArray bases = new JSONArray();
        for (Object o : p.getJSONArray("rates")) {
            JSONArray rate = (JSONArray) o;
            int type = rate.getIntValue(0);
            JSONObject row = new JSONObject(true);
            row.put("type", type);
            row.put("title", title(s, type));
            row.put("company", rate.getBigDecimal(1).toPlainString());
            row.put("personal", rate.getBigDecimal(2).toPlainString());
            row.put("company_n", rate.getDoubleValue(3));
            row.put("personal_n", rate.getDoubleValue(4));
            rates.add(row);
            int[] mm = base(p, type);
            JSONObject b = new JSONObject(true);
            b.put("type", type);
            b.put("min", mm[0]);
            b.put("max", mm[1]);
            bases.add(b);
        }
        JSONObject d = new JSONObject(true);
        d.put("rate_list", rates);
        d.put("base_list", bases);
        return d;
    }

    private static JSONObject rates(Req r) {
        JSONObject p = ratedProduct(r);
        return p == null ? fail("该城市暂不支持计算") : ok(rateData(ApiServer.state, p));
    }

    /** entity.CalculatorResult per type on the income (social security) and housing_fund_amount (0: none). */
    private static JSONObject calc(Req r) {
        State s = ApiServer.state;
        JSONObject p = ratedProduct(r);
        if (p == null) {
            return fail("该城市暂不支持计算");
        }
        int income = r.qInt("income", 0);
        int fundBase = r.qInt("housing_fund_amount", 0);
        JSONArray results = new JSONArray();
        for (Object o : p.getJSONArray("rates")) {
            JSONArray rate = (JSONArray) o;
            int type = rate.getIntValue(0);
            if (type == FUND && fundBase == 0) {
                continue;
            }
            int b = clamp(type == FUND ? fundBase : income, base(p, type));
            double company = round2(b * rate.getDoubleValue(1) + rate.getDoubleValue(3));
            double personal = round2(b * rate.getDoubleValue(2) + rate.getDoubleValue(4));
            JSONObject row = new JSONObject(true);
            row.put("type", type);
            row.put("title", title(s, type));
            row.put("base_amount", b);
            row.put("company_amount", company);
            row.put("personal_amount", personal);
            row.put("company_rate", String.format(Locale.ROOT, "%.2f%%", rate.getDoubleValue(1) * 100));
            row.put("personal_rate", String.format(Locale.ROOT, "%.2f%%", rate.getDoubleValue(2) * 100));
            row.put("total_amount", round2(company + personal));
            results.add(row);
        }
        JSONObject d = rateData(s, p);
        d.put("result_list", results);
        return ok(d);
    }
}
