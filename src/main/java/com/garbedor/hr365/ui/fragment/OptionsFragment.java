/*
 * Shows the account-opening payment types for the city chosen earlier in the
 * SelfServiceStepsActivity flow, plus a second list of other options, and hands the user's choices
 * back to that activity. onCreateView caches the activity, city id and customer, then starts a
 * load; loadOptions fills the adapter and reveals the sliding panel only when the list is not
 * empty. The next button writes the checked types and the other option into the activity's
 * serviceData and advances the flow, while a RefreshEvent with code 7 re-reads the city and
 * customer and reloads.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OptionAdapter;
import com.garbedor.hr365.adapter.PaymentTypeAdapter2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.core.MyJsonResponeHandler;
import com.garbedor.hr365.entity.BaseJsonObj;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.ptr.PtrListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OptionsFragment extends BaseFragment {

    PtrListView optionsListView;
    PaymentTypeAdapter2 optionsAdapter;
    OptionAdapter otherOptionsAdapter;
    int cityId;
    SelfServiceStepsActivity selfServiceActivity;
    Customer customer;

    List<Option> paymentTypes = new ArrayList<Option>();
    List<Option> selectedPaymentTypes = new ArrayList<Option>();
    View dragView;
    SlidingUpPanelLayout slidingPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_options, container, false);
        Logger.log("OptionsFragment onCreateView");
        // These are cached only on the first view creation; after that, city and customer change
        // only through a code 7 event. The activity's city must be non-null here because its id is
        // read at once.
        if (selfServiceActivity == null) {
            selfServiceActivity = (SelfServiceStepsActivity) getActivity();
            cityId = selfServiceActivity.serviceData.getCity().getCityId();
            customer = selfServiceActivity.serviceData.getCustomer();
        }

        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Stays hidden until a load returns at least one payment type.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        dragView = rootView.findViewById(R.id.ll_view);
        slidingPanel.setDragView(dragView);


        optionsListView = (PtrListView) rootView.findViewById(R.id.lv_list);
        optionsListView.setNoDivider();
        optionsListView.setNoSelector();
        // PaymentTypeAdapter2 always shows its check button.
        optionsAdapter = new PaymentTypeAdapter2(activity);
        optionsListView.setAdapter(optionsAdapter);

        // Pull-to-refresh reloads the same city, and each load replaces the list.
        optionsListView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadOptions(cityId);
            }
        });

        ListView otherOptionsListView = (ListView) rootView.findViewById(R.id.lv_other_options);
        otherOptionsAdapter = new OptionAdapter(activity);
        otherOptionsListView.setAdapter(otherOptionsAdapter);

        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Option> list = optionsAdapter.getCheckedTypes();
                // The customer is checked before the selection, so a missing customer is reported
                // even when nothing is checked.
                if (customer == null) {
                    showToast("请返回购买流程，选择或添加服务对象");
                    return;
                }
                if (list.size() == 0) {
                    showToast("请选择开户类型");
                    return;
                }

                selfServiceActivity.serviceData.setOptions(list);
                selfServiceActivity.serviceData.setOtherOption(otherOptionsAdapter.getCheckedOption());
                selfServiceActivity.nextPage(false);
            }
        });

        // The dialog is also handed to the response handler created in loadOptions.
        loadingDialog.show();
        loadOptions(cityId);
        return rootView;
    }

    /**
     * Used for the first load, for pull-to-refresh and for code 7 events, each time with the city
     * id to query.
     */
    private void loadOptions(int cityId) {
        DataApi.getInstance(activity).getOptionList(cityId, new MyJsonResponeHandler<Option>(Option.class, activity, loadingDialog) {
            @Override
            public void onSuccess(int statusCode, BaseJsonObj<Option> response) {
                super.onSuccess(statusCode, response);
                if (response.isSuccess()) {
                    // Each load replaces the whole option list. refreshComplete runs only when the
                    // response succeeds.
                    // The data object carries the payment types under "list".
                    paymentTypes = JSON.parseArray(JSON.parseObject(response.getEntityJson()).getString("list"), Option.class);
                    optionsAdapter.refresh(paymentTypes);

                    if (optionsAdapter.getCount() > 0) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }

                    optionsListView.refreshComplete();
                } else {
                    showResponseError(response);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onPageStart(activity, "fragment_option");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(activity, "fragment_option");
    }

    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 7) {
            if (selfServiceActivity != null) {
                cityId = selfServiceActivity.serviceData.getCity().getCityId();
                customer = selfServiceActivity.serviceData.getCustomer();
                loadOptions(cityId);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
