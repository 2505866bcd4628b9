/*
 * Lets the user pick an existing customer from a paged list or enter a new one in a form that
 * starts hidden. The shared "next" button sends each tap to the form handler or the list handler,
 * depending on which layout is visible. submitCustomer checks the inputs in a fixed order, builds
 * a JSON body and calls createCustomer. A city arrives through a GetCity event and is accepted
 * only while awaitingCity is set. A RefreshEvent with code 1 reloads the list from the first page.
 * postCustomerEvent publishes a chosen customer as SelfServiceData with code 1.
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.CustomerAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.Customer;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.entity.msgevent.GetCity;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.IdCardValidator;
import com.dravivex.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

public class CustomerInfoFragment extends BaseFragment {
    View infoLayout;
    PtrListView listView;
    CustomerAdapter customerAdapter;
    Page<Customer> page;
    TextView cityTitle;
    City selectedCity;

    EditText usernameInput;

    EditText phoneInput;

    EditText idCardInput;
    RadioButton cityRadio;
    // 身份证号校验器
    IdCardValidator validator;

    public Customer customer;
    boolean isLoading2 = false;
    boolean isRefreshing = false;
    /**
     * 是否等待选择城市
     */
    boolean awaitingCity = false;

    /**
     * One instance is reused for every post, so subscribers receive the same object each time.
     */
    SelfServiceData selfServiceData = new SelfServiceData();

    boolean isSubmitting = false;

    /**
     * The checks stop at the first failure and show only that one message; for example, an empty
     * name is reported even when every other field is empty as well.
     */
    final void submitCustomer() {
        String usernameString = usernameInput.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        String idcardNumber = idCardInput.getText().toString();

        if (TextUtils.isEmpty(usernameString)) {
            showMessage("姓名为空");
        } else if (!AppUtils.isAllChinese(usernameString)) {
            showMessage("请输入正确姓名");
        } else if (usernameString.length() < 2) {
            // Only names of two or more characters get past this check; this one failure shows a
            // toast instead of a message.
            showToast("请输入正确姓名");
        } else if (TextUtils.isEmpty(idcardNumber)) {
            showMessage("身份证号为空");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showMessage("手机号为空");
        } else if (selectedCity == null) {
            showMessage("请选择户口城市");
        } else if (!validator.verify(idcardNumber)) {
            // The validator supplies the text that says why the ID number was rejected.
            showMessage(validator.getCodeError());
        } else if (!AppUtils.checkMobile(phoneNumber)) {
            showMessage("手机号码格式不正确");
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rpr_city_id", selectedCity.getCityId());
            jsonObject.put("mobile_phone_no", phoneNumber);
            jsonObject.put("idcard", idcardNumber);
            // Only the name goes through ApiClient.encode; the other values are sent exactly as
            // typed.
            jsonObject.put("name", ApiClient.encode(usernameString));
            // rpr_type is 1 when the city radio button is checked and 0 otherwise.
            if (cityRadio.isChecked()) {
                jsonObject.put("rpr_type", 1);
            } else {
                jsonObject.put("rpr_type", 0);
            }
            // Fields that this form does not collect are sent as 0 or as empty strings.
            jsonObject.put("recommend_code", 0);
            jsonObject.put("recommend_mobile_phone_no", "");
            jsonObject.put("photo", "");
            jsonObject.put("idcard_photo_front", "");
            jsonObject.put("idcard_photo_contrary", "");
            // The keyboard is hidden before the request is sent.
            AppUtils.hideKb(activity);
            ApiClient.getInstance(activity).createCustomer(
                    jsonObject.toJSONString(), new CreateCustomerCallback(this));
        }
    }

    private void initViews(View v) {
        validator = new IdCardValidator();
        cityTitle = (TextView) v.findViewById(R.id.tv_city_title);
        v.findViewById(R.id.ll_city_select).setOnClickListener(
                new CityClickListener(this));
        usernameInput = (EditText) v.findViewById(R.id.et_username);
        phoneInput = (EditText) v.findViewById(R.id.et_phone_number);
        idCardInput = (EditText) v.findViewById(R.id.et_id_card);
        cityRadio = (RadioButton) v.findViewById(R.id.rb_city);
        RadioButton countryRadio = (RadioButton) v.findViewById(R.id.rb_country);
        cityRadio.setOnCheckedChangeListener(new CityCheckedChangeListener(this, countryRadio));

        // Both handlers are made once; the wrapper below picks one on each tap by checking whether
        // the form layout is showing.
        final View.OnClickListener infoNextListener = new CustomerInfoNextClickListener(this);
        final View.OnClickListener listNextListener = new CustomerNextClickListener(this);
        // initViews runs after the listener is set in onCreateView, so this wrapper replaces it on
        // the same button.
        v.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoNextListener.onClick(view);
                } else {
                    listNextListener.onClick(view);
                }
            }
        });
    }

    /**
     * The code and the customer are written to the shared instance before it is posted.
     */
    private void postCustomerEvent(Customer customer) {
        selfServiceData.setCode(1);
        selfServiceData.setCustomer(customer);
        EventBus.getDefault().post(selfServiceData);
    }


    final void loadCustomers() {
        ApiClient.getInstance(activity).getCustomerList(page,
                new CustomerListCallback(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_customer_info,
                container, false);

        // This listener is replaced when initViews runs further down.
        view.findViewById(R.id.btn_next).setOnClickListener(
                new CustomerNextClickListener(this));
        infoLayout = view.findViewById(R.id.ll_info);
        // The form starts hidden, so the first tap on "next" goes to the list handler.
        infoLayout.setVisibility(View.GONE);
        listView = (PtrListView) view.findViewById(R.id.lv_list);
        customerAdapter = new CustomerAdapter(activity);
        listView.setAdapter(customerAdapter);
        listView.setOnItemClickListener(new CustomerItemClickListener(this));
        listView.setRefresh(new CustomerRefreshListener(this));

        listView.setLoadMore(new CustomerLoadMoreListener(this));
        listView.setNoDivider();
        customerAdapter.setShowSelectBtn(true);
        // page must exist before loadCustomers runs, because the request reads it.
        page = new Page<>();
        initViews(view);
        loadCustomers();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(final GetCity city) {
        // A GetCity event is ignored unless a city is awaited, so a city picked elsewhere cannot
        // overwrite this one; the flag is cleared after one city is accepted.
        if (awaitingCity) {
            selectedCity = city.getCity();
            cityTitle.setText(selectedCity.getName());
            awaitingCity = false;
        }
    }

    public void onEvent(final RefreshEvent refreshEvent) {
        // Only code 1 reloads, and it starts again from the first page.
        if (refreshEvent.getCode() == 1) {
            page.initPage();
            loadCustomers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
