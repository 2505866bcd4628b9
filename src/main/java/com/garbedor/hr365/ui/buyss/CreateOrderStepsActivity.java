/*
 * Runs the multi-page flow for buying social insurance in a pager that cannot be swiped, gathering
 * city, customer and payment type into one OrderData and then creating the order on the server.
 * Posted OrderData events drive it: code 0 stores the first page's choices and moves forward, and
 * code 3 copies the final details and submits either a product order or a no-product order.
 * stepHistory records visited pages, so both the title bar back button and system back return to
 * the previous page, finishing when none is left or on page 3. A created order leads to payment or
 * to an order-submitted page, and the activity closes.
 */
package com.garbedor.hr365.ui.buyss;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OrderPagerAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.OrderData;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.HasCustomer;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.garbedor.hr365.ui.base.BaseTitleActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.NoScrollViewPager;
import com.garbedor.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentLayout(R.layout.activity_creater_order_steps)
public class CreateOrderStepsActivity extends BaseTitleActivity {

    public NoScrollViewPager viewPager;
    public TitleBar titleBar;
    @SuppressWarnings("unused")
    private boolean hasCustomer;
    /**
     * Accumulates the order across pages: the customer from the intent, then city, customer and
     * payment type from the code 0 event, and the remaining fields copied in by the code 3 event.
     */
    private OrderData orderData;
    /**
     * Set only by applyCity; the code 3 branch and handleCreatedOrder read it, so a code 0 event
     * carrying a city must come first.
     */
    private City city;
    private Order order;
    private City accountCity;
    /**
     * True while a create request is in flight; further submit events are dropped until the
     * response arrives.
     */
    private boolean creatingOrder = false;
    private Fragment currentFragment;
    /**
     * Stack of visited page indexes, seeded with page 0. Example: visiting pages 0, 1, 2 gives [0,
     * 1, 2]; back then shows page 1 and leaves [0, 1].
     */
    private List<Integer> stepHistory = new ArrayList<>();

    /**
     * A null city is ignored, keeping the previous one in both the field and orderData.
     */
    private void applyCity(City city) {
        if (!objectIsNull(city)) {
            this.city = city;
            orderData.setCity(city);
            Logger.log("get city info is :" + orderData.getCity().getName());
        }
    }

    private void applyCustomer(Customer customer) {
        if (!objectIsNull(customer)) {
            orderData.setCustomer(customer);
            Logger.log("get customer info is :" + orderData.getCustomer().getName());
        }
    }

    /**
     * 订单创建成功后：城市支持支付时跳转PayOrderActivity，否则打开订单已提交页面
     */
    private void handleCreatedOrder(Order order) {
        // Analytics and the order-list refresh event fire before the branch, so both the paying
        // and non-paying routes record the order.
        AnalyticsEvents.createOrder(context, order);
        EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
        if (city.isEnablePay()) {
            EventBusUtil.sendEvent(order);
            PayOrderActivity.start(context, order);
            finish();
        } else {
            BrowserActivity.startBrowser(Urls.mobileBaseUrl + "page/orderssubmitted/" + order.getUid(), context);
            finish();
        }
    }

    /**
     * Pushes the page and moves to it with animation, then posts RefreshEvent code 7; the empty
     * check re-seeds page 0 so back still has a page to return to.
     */
    private void openStep(int position) {
        Logger.log("position is:" + position);
        if(stepHistory.isEmpty())
            stepHistory.add(0);
        stepHistory.add(position);
        viewPager.setCurrentItem(position);
        EventBusUtil.sendEvent(new RefreshEvent(7));
    }

    /**
     * Same as openStep but without the page animation and without posting RefreshEvent code 7.
     */
    private void openStepWithoutAnim(int position) {
        Logger.log("position is:" + position);
        if(stepHistory.isEmpty())
            stepHistory.add(0);
        stepHistory.add(position);
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Shows the second-to-last page in stepHistory without animation and pops the current one;
     * with a single entry it finishes instead. Example: [0, 2] shows page 0 and leaves [0]; one
     * more back finishes.
     */
    private void goBack() {
        if (!stepHistory.isEmpty()) {
            if (stepHistory.size() == 1) {
                finish();
            } else {
                Logger.log("stepList.get(position)=" + stepHistory.get(stepHistory.size() - 2));
                viewPager.setCurrentItem(stepHistory.get(stepHistory.size() - 2), false);
                if (stepHistory.size() != 1)
                    stepHistory.remove(stepHistory.size() - 1);
            }
        }
    }

    /**
     * Used for cities without products: success always opens the order-submitted page with no
     * payment step; failure toasts the server message and posts REFRESH_ORDER_REQUEST_FAIL.
     */
    private void submitOrderNoProduct() {
        Logger.log("call create order no produce!!");
        if (!creatingOrder) {
            creatingOrder = true;
            DataApi.getInstance(context).createOrderNoProduct(orderData.getOrderNoProductPostData(),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            // Cleared before the result check so another submit event can retry
                            // after a failed attempt.
                            creatingOrder = false;
                            if (result.isResult()) {
                                order = JSON.parseObject(result.getData(), Order.class);
                                AnalyticsEvents.createOrder(context, order);
                                BrowserActivity.startBrowser(Urls.mobileBaseUrl + "page/orderssubmitted/" + order.getUid(), context);
                                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                                finish();
                            } else {
                                showToast(result.getMsg());
                                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_REQUEST_FAIL));
                            }
                        }
                    });

        }
    }

    /**
     * Creates a product order under the current customer's uid, so orderData must already hold a
     * customer. Success continues in handleCreatedOrder; failure toasts and posts
     * REFRESH_ORDER_REQUEST_FAIL.
     */
    private void submitOrder() {
        if (!creatingOrder) {
            creatingOrder = true;
            DataApi.getInstance(context).createOrder(orderData.getOrderPostData(), getCustomer().getUid(),
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            creatingOrder = false;
                            if (result.isResult()) {
                                order = JSON.parseObject(result.getData(), Order.class);
                                handleCreatedOrder(order);
                            } else {
                                showToast(result.getMsg());
                                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_REQUEST_FAIL));
                            }
                        }
                    });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // 触碰非EditText区域收起键盘
        // Only ACTION_DOWN can hide the keyboard; other actions go to the window first and then to
        // onTouchEvent, the same order Activity uses by default.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The focused view is non-null here because isShouldHideInput returns false
                    // for null, so its window token can be used.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public City getAccountCity() {
        return accountCity;
    }

    /**
     * Reads from orderData rather than the city field; applyCity sets both together.
     */
    public City getCity() {
        return orderData.getCity();
    }

    public Customer getCustomer() {
        return orderData.getCustomer();
    }

    @Override
    public void initView() {// 设置开始
        // Seeds page 0 so that back pressed on the first page finishes the activity.
        stepHistory.add(0);
        orderData = new OrderData();
        applyCustomer((Customer) getSerializableExtra("customer"));
        loadingDialog = AppUtils.createLoadingDialog(context, "创建订单..");
        titleBar = getTitleBar();
        titleBar.setTitle("买社保");
        // The title bar back button follows the same rules as onBackPressed.
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the detail fragment's onBackPressed returns true, it has handled back and
                // nothing more happens; otherwise page 3 finishes and other pages step back.
                if (currentFragment != null && currentFragment instanceof OrderDetailInfoFragment) {
                    if (((OrderDetailInfoFragment)currentFragment).onBackPressed()) {
                    } else if (viewPager.getCurrentItem() != 3) {
                        goBack();
                    } else {
                        finish();
                    }
                } else if (viewPager.getCurrentItem() != 3) {
                    goBack();
                } else {
                    finish();
                }
            }
        });
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        // Keeps pages up to three positions from the current one alive, so pages 0 to 3 keep their
        // state while the flow moves between them.
        viewPager.setOffscreenPageLimit(3);
        // Swiping is off, so pages change only through openStep, openStepWithoutAnim and goBack.
        viewPager.setNoScroll(true);
        final OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                titleBar.showTvRightButton(false);
                // Tracks the fragment for back handling; the right button is hidden on every page
                // change and shown again only on page 3.
                currentFragment = adapter.getItem(position);
                switch (position) {
                    case 0:
                        titleBar.setTitle("买社保");
                        titleBar.showTvRightButton(false);
                        break;
                    case 1:
                        titleBar.setTitle("买社保");
                        break;
                    case 2:
                        titleBar.setTitle("买社保");
                        break;
                    case 3: // 订单信息
                        titleBar.setTitle("订单详情");
                        titleBar.showTvRightButton(true);
                        // The pay-later button only closes the flow.
                        titleBar.setRightButton("稍后支付", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 选择了稍后支付,关闭当前页面
                                finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns true only for a focused EditText touched outside its window bounds. Example: a field
     * at left 40, top 200, 300 wide and 80 high covers x 40–340 and y 200–280; a touch at (100,
     * 250) gives false, one at (100, 400) gives true. Edge touches count as outside because the
     * comparisons are strict.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same rules as the title bar back button: a detail fragment may consume back, page 3
        // finishes, and other pages step back through stepHistory.
        if (currentFragment != null && currentFragment instanceof OrderDetailInfoFragment) {
            if (((OrderDetailInfoFragment)currentFragment).onBackPressed()) {
            } else if (viewPager.getCurrentItem() != 3) {
                goBack();
            } else {
                finish();
            }
        } else if (viewPager.getCurrentItem() != 3) {
            goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The parameter shadows the field; posted data is merged into this.orderData. Code 0 records
     * city, customer and payment type, then opens page 1 with animation for cities with products,
     * or page 2 without animation otherwise. Code 3 copies the final fields and submits the
     * matching kind of order.
     */
    public void onEvent(OrderData orderData) {
        switch (orderData.getCode()) {
            case 0:
                applyCity(orderData.getCity());
                // A code 0 event without a customer keeps the one passed in the intent.
                if (objectNotNull(orderData.getCustomer())) {
                    applyCustomer(orderData.getCustomer());
                }
                this.orderData.setPaymentTypeId(orderData.getPaymentTypeId());
                if (city.isHasProduct()) {
                    openStep(1);
                } else {
                    openStepWithoutAnim(2);
                }
                break;
            case 3:
                Logger.log("GET_ORDER_INFO.city.isHasProduct()=" + city.isHasProduct() + ",creatingOrder=" + creatingOrder);
                this.orderData.copyInfo(orderData);
                if (city.isHasProduct()) {
                    submitOrder();
                } else {
                    submitOrderNoProduct();
                }
                break;
        }
    }

    /**
     * Any CloseActivity event closes the whole flow.
     */
    public void onEvent(CloseActivity closeActivity) {
        finish();
    }

    public void onEvent(HasCustomer hasCustomer) {
        this.hasCustomer = true;
    }

    /**
     * Stored only for callers of getAccountCity; nothing in this class reads it.
     */
    public void setAccountCity(City accountCity) {
        this.accountCity = accountCity;
    }

}
