/*
 * Lists the user's customers in a pull-to-refresh list, with an add-customer footer. customerPage
 * is both the paging argument for DataApi.getCustomerList and the object the response is merged
 * into. initView wires the adapter, footer and refresh handler, then runs the first load. Each
 * load parses the result data into Page<Customer> and pushes its list to the adapter. requestEnd,
 * an override of the base class hook, stops the refresh indicator.
 */
package com.garbedor.hr365.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.CustomerAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.widget.TitleBar;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class GetCustomersActivity extends BaseRequestActivity {
	CustomerAdapter adapter;
    Page<Customer> customerPage;
    PtrClassicFrameLayout ptrFrame;
	@Override
	public int getViewRes() {
		return R.layout.activity_get_customers;
	}

	@Override
	protected void initView() {
		((TitleBar) $(R.id.v_title)).setTitle("\u9009\u62e9\u53c2\u4fdd\u4eba");
		ListView listView = (ListView) $(R.id.lv_list);
		adapter = new CustomerAdapter(context);
		
	
		
		listView.setAdapter(adapter);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.add_customer_btn, null);
		// The footer is inflated without a parent and added as the list's last row.
		listView.addFooterView(view);
		customerPage = new Page<Customer>();
        customerPage.initPage();
		
  	  ptrFrame = (PtrClassicFrameLayout) $(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The page state is reset with initPage before reloading, so a pull requests from
                // the initial state.
                customerPage.initPage();
                loadCustomers();
            }
        });
        
        
		
		loadCustomers();
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private void loadCustomers() {
        DataApi.getInstance(context).getCustomerList(customerPage, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // Results only go on when checkResult passes. The TypeReference keeps the Customer
                // type for fastjson's generic parsing.
                if (checkResult(result, true)) {
                    TypeReference<Page<Customer>> type = new TypeReference<Page<Customer>>() {};
                    Page<Customer> page = JSON.parseObject(result.getData(), type);
                        // A null page leaves the list as it was. Otherwise the response is merged
                        // into customerPage and the adapter shows its list.
                        if (page != null) {
                            customerPage.initPage(page);
                            adapter.refresh(customerPage.getList());
                        } 
                    
                }
            }
        });
    }
	
	@Override
	public void requestEnd(){
		// Ends the pull-to-refresh animation whenever the base class reports that a request has
		// ended.
		ptrFrame.refreshComplete();
	}
	

}
