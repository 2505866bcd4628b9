/*
 * Lets the user pick an insured city, a household-registration city and a product option for a new
 * order. Picking the insured city fetches its details and then its option list. Once both the
 * option list and accountCityId are known, refreshOptions splits the options into buyable ones in
 * the main list and unbuyable ones behind a footer that opens a bottom dialog. One city picker
 * popup serves both city fields, and selectMode records which field the next pick fills. The next
 * button checks both cities and posts the OrderData, plus the checked option, on the event bus; a
 * non-landing city opens a web page instead.
 */
package com.garbedor.hr365.ui.buyss;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OptionAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.OrderData;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.DisplayUtil;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.cityselect.CityPickerHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择参保城市、户口城市和产品
 */
@ContentLayout(R.layout.fragment_select_city_option)
public class SelectProductCityFragment extends BaseNoInitDataFragment {
    TextView cityTitle;
    TextView accountCityTitle;
    OrderData orderData;
    /**
     * Null when CityConfigLoader returns no cities, so both click handlers check it before
     * showing.
     */
    PopupWindow cityPopup;
    ListView optionList;
    OptionAdapter optionAdapter;
    OptionAdapter otherOptionAdapter;
    /**
     * Whole option list of the current insured city, replaced on each successful load;
     * localOptions and otherOptions are created on the first partition and then cleared and
     * reused.
     */
    List<Option> options;
    List<Option> localOptions;//可购买列表
    List<Option> otherOptions;//不可购买列表
    Customer customer;
    /**
     * Insured city id, 0 until city info or the option list arrives; compared with accountCityId
     * for the local-only and other-city-only rules.
     */
    int cityId;
    /**
     * 0 means no household city yet, which stops loadOptions from partitioning.
     */
    int accountCityId;
    View selectView;
    View accountSelectView;
    View noOptionView;
    View hideOptionView;
    AlertDialog optionDialog;
    /**
     * Set by onClick just before the popup opens and read by the picker callback to route the
     * picked city.
     */
    int selectMode = 0; // 0:选择参保城市  1：选择户口所在城市
    /**
     * Makes the window styling in showHideOptionDialog run once, after the first show.
     */
    boolean dialogInitialized = false;

    /**
     * Stores the raw response bytes under AppConfig2's pay-config version; a failed request saves
     * nothing.
     */
    private void loadPayConfig() {
        DataApi.getInstance(context).getPayConfig(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                PayConfig config = new PayConfig();
                config.saveData(response, AppConfig2.getPayConfigVer());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable
                    error) {

            }
        });
    }

    private void loadCityInfo(City city) {
        loadingDialog.show();
        // Title, main list and footer are cleared before the request so the previous city's data
        // is not shown while loading.
        cityTitle.setText("");
        optionAdapter.clear();
        noOptionView.setVisibility(View.GONE);
        DataApi.getInstance(context).getCityInfo(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                loadingDialog.dismiss();
                // This parsed city shadows the parameter, so the server's copy is the one stored
                // in orderData and later checked by submitCity.
                City city = JsonUtils.parseObject(result.getData(), City.class);
                if (objectNotNull(city)) {
                    cityTitle.setText(city.getName());
                    cityId = city.getCityId();
                    optionAdapter.setCityId(cityId);
                    loadOptions(city);
                    orderData.setCity(city);
                }
            }
        });
    }

    /**
     * 显示创建订单页面的客户信息数据
     */
    private void applyCustomer(Customer customer) {
        // Without a customer the household city is chosen by hand, so its selector is shown and
        // clickable; with one, the customer's registered city fills the field and the selector is
        // locked.
        if (objectIsNull(customer)) {
            selectView.setVisibility(View.VISIBLE);
            accountSelectView.setClickable(true);
        } else {
            accountSelectView.setClickable(false);
            selectView.setVisibility(View.INVISIBLE);
            accountCityTitle.setText(customer.getRprCity());
            accountCityId = customer.getRprCityId();
            orderData.setCustomer(customer);
            // Partitions now only if options are already loaded; otherwise loadOptions does it
            // when they arrive, because accountCityId is now non-zero.
            if (listNotEmpty(options)) {
                refreshOptions();
            }
        }
    }

    private void loadOptions(City city) {
        // A missing or non-landing city gets no option request; a RefreshEvent with code 7 is
        // posted and options keeps its earlier value.
        if (objectIsNull(city) || !city.isLanding()) {
            EventBusUtil.sendEvent(new RefreshEvent(7));
            return;
        }
        api.getOptionList(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    // cityId is overwritten with the server's city_id, which is what the partition
                    // rules then compare against.
                    cityId = result.getDataInt("city_id");
                    String listData = result.getDataStr("list");
                    options = JSON.parseArray(listData, Option.class);
                    // Partition waits for a household city; applyCustomer or the picker callback
                    // run it otherwise.
                    if (accountCityId != 0) {
                        refreshOptions();
                    }
                }
            }
        });
    }

    private void loadCustomer() {
        // The host must be a CreateOrderStepsActivity, or this cast throws.
        customer = ((CreateOrderStepsActivity) getActivity()).getCustomer();
        applyCustomer(customer);
    }

    /**
     * 刷新列表数据
     */
    private void refreshOptions() {
        if (!listNotEmpty(options)) {
            // INVISIBLE hides the list but keeps its space.
            optionList.setVisibility(View.INVISIBLE);
            return;
        }
        if (options.size() == 0) {
            optionList.setVisibility(View.GONE);
        } else {
            optionList.setVisibility(View.VISIBLE);
            if (objectIsNull(localOptions)) {
                localOptions = new ArrayList<>();
                otherOptions = new ArrayList<>();
            }
            localOptions.clear();
            otherOptions.clear();
            // Example: an allowed local-only option goes to the buyable list when accountCityId
            // 101 equals cityId 101, and to the other list when accountCityId is 202;
            // other-city-only options do the reverse, unrestricted allowed options are always
            // buyable, and disallowed ones always go to the other list.
            for (Option option : options) {
                if (option.isAllowBuy()) {
                    if (option.isOnlyLocalCityBuy()) {
                        if (accountCityId == cityId) {
                            localOptions.add(option);
                        } else {
                            otherOptions.add(option);
                        }
                    } else if (option.isOnlyOtherCityBuy()) {
                        if (accountCityId != cityId) {
                            localOptions.add(option);
                        } else {
                            otherOptions.add(option);
                        }
                    } else {
                        localOptions.add(option);
                    }
                } else {
                    otherOptions.add(option);
                }
            }
            optionAdapter.refresh(localOptions);
            if (cityId != 0) {
                optionAdapter.setCityId(cityId);
            }
            // Each refresh resets the check to the first buyable option, so changing the household
            // city drops an earlier choice.
            optionAdapter.setCheckedOption(0);
            // The footer appears only when some option is unbuyable; tapping it opens the dialog
            // listing them.
            if (otherOptions.size() == 0) {
                noOptionView.setVisibility(View.GONE);
            } else {
                noOptionView.setVisibility(View.VISIBLE);
                otherOptionAdapter.refresh(otherOptions);
            }
        }
    }

    @Override
    protected void init() {
        orderData = new OrderData();
        // A fresh OrderData with code 0 is created per fragment init, and the pay config request
        // starts here.
        orderData.setCode(0);
        loadPayConfig();
    }

    @Override
    protected void initView(View view) {
        loadingDialog = AppUtils.createLoadingDialog(context, "正在获取城市数据..");
        otherOptionAdapter = new OptionAdapter(context);
        $(R.id.btn_next);
        $(R.id.ll_city_select);
        noOptionView = inflate(R.layout.can_not_select_option);
        noOptionView.setVisibility(View.GONE);
        noOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideOptionDialog();
            }
        });
        accountSelectView = $(R.id.ll_account_city_select);
        optionList = (ListView) $(R.id.lv_list);
        // The footer is added before setAdapter, which older Android ListView versions require.
        optionList.addFooterView(noOptionView);
        optionAdapter = new OptionAdapter(context);
        optionAdapter.showCheckBtn(true);
        optionList.setAdapter(optionAdapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added, so position indexes the buyable list directly.
                optionAdapter.setCheckedOption(position);
            }
        });
        cityTitle = (TextView) $T(R.id.tv_city_title);
        selectView = $T(R.id.v_select);
        accountCityTitle = (TextView) $T(R.id.tv_account_city_title);
        // The picker is built before loadCustomer, and it may already start the insured-city
        // request.
        initCityPicker();
        loadCustomer();
    }

    private void initCityPicker() {
        List<City> cities = CityConfigLoader.getAllCity();
        City city = getLocationCity();
        // The located city is preselected only when its id is in the configured list; the located
        // City object, not the list entry, is passed to loadCityInfo.
        if (listNotEmpty(cities) && objectNotNull(city)) {
            for (City city1 : cities) {
                if (city1.getCityId() == city.getCityId()) {
                    loadCityInfo(city);
                    break;
                }
            }
        }
        // Without configured cities no popup is created and cityPopup stays null.
        if (!listNotEmpty(cities)) {
            return;
        }
        CityPickerHelper cityPicker = new CityPickerHelper(context);
        cityPopup = cityPicker.setCityHelperWithoutHot();
        cityPicker.setAllCities(cities);
        cityPicker.OnCitySelectListener(new CityPickerHelper.CitySelectedListener() {
            @Override
            public void onSelected(City city) {
                Logger.log("get..onSelected.city=" + city.getCityId());
                cityPopup.dismiss();
                // Mode 0 reloads insured city info and options; otherwise the pick becomes the
                // household city, is passed to the host activity and options are partitioned again
                // against it.
                if (selectMode == 0) {
                    loadCityInfo(city);
                } else {
                    accountCityTitle.setText(city.getName());
                    accountCityId = city.getCityId();
                    ((CreateOrderStepsActivity) getActivity()).setAccountCity(city);
                    refreshOptions();
                }
            }
        });
    }

    private void submitCity() {
        // Both checks read the shown titles; the insured title is set in the same branch as
        // orderData.setCity, so a non-empty title means orderData has a city.
        if (TextUtils.isEmpty(cityTitle.getText())) {
            showToast("请选择参保城市");
            return;
        }
        if (TextUtils.isEmpty(accountCityTitle.getText())) {
            showToast("请选择户口城市");
            return;
        }
        City city = orderData.getCity();
        // A non-landing city skips ordering and opens a mobile page carrying the city id.
        if (!city.isLanding()) {
            String qrUrl = Urls.mobileBaseUrl + "page/personal_info_submitted?cityId=" + city.getCityId();
            BrowserActivity.startBrowser(qrUrl, context);
            return;
        }
        Option option = null;
        // Only cities with products set a payment type, taken from the checked option's id.
        if (city.isHasProduct()) {
            option = optionAdapter.getCheckedOption();
            orderData.setPaymentTypeId(option.getId());
            Logger.log("send option!");
        }
        // OrderData is posted before the option, and the option is tagged with the insured city id
        // first.
        EventBusUtil.sendEvent(orderData);
        if (objectNotNull(option)) {
            option.setCityId(city.getCityId());
            EventBusUtil.sendEvent(option);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_city_select:
                // Mode is set before the popup opens so the callback fills the insured city.
                selectMode = 0;
                if (objectNotNull(cityPopup)) {
                    cityPopup.showAtLocation(
                            getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_next:
                submitCity();
                break;
            case R.id.ll_account_city_select://选择户口城市
                Logger.log("ll_account_city_select clicked");
                // Mode 1 makes the picker callback fill the household city.
                selectMode = 1;
                if (objectNotNull(cityPopup)) {
                    cityPopup.showAtLocation(
                            getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    public void showHideOptionDialog() {
        // The dialog and its list are built on the first call only; later list updates come from
        // refreshOptions through the shared otherOptionAdapter.
        if (objectIsNull(hideOptionView)) {
            optionDialog = new AlertDialog.Builder(context).create();
            hideOptionView = inflate(R.layout.hide_option_dialog);
            $(hideOptionView, R.id.btn_close)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionDialog.dismiss();
                        }
                    });
            ListView otherOptionList = (ListView) hideOptionView.findViewById(R.id.lv_other_options);
            otherOptionList.setAdapter(otherOptionAdapter);
            otherOptionAdapter.refresh(otherOptions);
        }
        // Content, animation and bottom gravity are applied after the first show, because an
        // AlertDialog installs its own layout when first shown and would replace earlier content.
        optionDialog.show();
        if (!dialogInitialized) {
            Window window = optionDialog.getWindow();
            window.setWindowAnimations(R.style.mAlertDialogAnimation);
            window.setContentView(hideOptionView);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full screen width in pixels with wrapped height, so the panel spans the bottom edge.
            params.width = DisplayUtil.getDisplayManager(context).widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialogInitialized = true;
        }
    }
}
