/*
 * Runs a multi-page self-service social-insurance flow in a ViewPager that the user cannot swipe,
 * so only code moves between pages. Step results arrive as SelfServiceData events on the default
 * EventBus, and the event's code names the step just finished. onEvent copies that step's fields
 * into this activity's own SelfServiceData, then jumps forward; the jump can skip pages depending
 * on the customer's status and whether the chosen city has a product. After the last step it
 * submits the collected data as an order, with or without a product. Events are received from
 * onStart until onDestroy.
 */
package com.dravivex.hr.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseTitleActivity;
import com.dravivex.hr.a.StepsPagerAdapter;
import com.dravivex.hr.b.AccountManager;
import com.dravivex.hr.b.ApiClient;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.Customer;
import com.dravivex.hr.entity.Order;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.entity.msgevent.CloseActivity;
import com.dravivex.hr.entity.msgevent.HasCustomer;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.LogUtil;
import com.dravivex.widget.NoScrollViewPager;
import com.dravivex.widget.TitleBar;

import de.greenrobot.event.EventBus;

public class SelfServiceStepsActivity extends BaseTitleActivity {
    /**
     * These fields are public, so code outside this class can reach the title bar and the
     * accumulated data; selfServiceData is the single holder that every step copies its fields
     * into.
     */
    public TitleBar titleBar;
    public Order order;
    public SelfServiceData selfServiceData;

    NoScrollViewPager viewPager;
    /**
     * Set only when step 0 is handled, and read by steps 1 to 3 to choose page jumps and the order
     * request, so step 0 must arrive before any later step.
     */
    City city;
    boolean hasCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_self_service_steps);
        selfServiceData = new SelfServiceData();

        loadingDialog = AppUtils.createLoadingDialog( context,"创建订单.." );
        titleBar = (TitleBar) findViewById( R.id.v_title );
        titleBar.setTitle("选择参保城市");
        titleBar.setLeftButton( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                finish();
            }
        } );
        viewPager = (NoScrollViewPager)findViewById( R.id.pager );
        // With swiping disabled, pages change only through setCurrentItem in onEvent, so the user
        // cannot reach a page the step logic would skip.
        viewPager.setNoScroll( true );
        StepsPagerAdapter pagerAdapter = new StepsPagerAdapter( getSupportFragmentManager() );
        viewPager.setAdapter( pagerAdapter );
        viewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled( int i, float v, int i2 ) {

            }

            @Override public void onPageSelected( int i ) {
            }

            @Override public void onPageScrollStateChanged( int i ) {


            }
        } );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
    }

    public void onEvent( SelfServiceData selfServiceData ) {
        // the code tells which step of the flow has just been completed
        switch ( selfServiceData.getCode() ) {
            case 0:{
                this.selfServiceData.setCity( selfServiceData.getCity() );
                this.selfServiceData.setRecommendPhoneNo( selfServiceData.getRecommendPhoneNo() );
                LogUtil.log( "get city info is :" + this.selfServiceData.getCity().getName() );
                city =  selfServiceData.getCity();
                viewPager.setCurrentItem( viewPager.getCurrentItem() + 1);

            }
            break;
            case 1:{
                Customer customer = selfServiceData.getCustomer();
                this.selfServiceData.setCustomer( customer );
                LogUtil.log( "get customer info is :" + this.selfServiceData.getCustomer().getName() );
                // A pending customer goes to the next page. Otherwise the city decides: +3 with a
                // product and +2 without. For example, from index 1 a customer with status 3 lands
                // on index 4 when the city has a product and on index 3 when it does not.
                if ( isCustomerPending( customer ) )
                    viewPager.setCurrentItem( viewPager.getCurrentItem() + 1 );
                else if( city.isHasProduct() ){
                    viewPager.setCurrentItem( viewPager.getCurrentItem() + 3 );
                } else {
                    viewPager.setCurrentItem( viewPager.getCurrentItem() + 2 );
                }

            }
            break;
            case 2:{
                // With a product the jump is +2 instead of +1, the same one-page extra skip that
                // step 1 makes for that city.
                if(city.isHasProduct()){
                    viewPager.setCurrentItem( viewPager.getCurrentItem() + 2 );
                }else{
                    viewPager.setCurrentItem( viewPager.getCurrentItem() + 1 );
                }
            }
            break;
            case 3:{
                // The final step copies the remaining form data first, so the post data built by
                // either submit method includes it.
                this.selfServiceData.copyInfo( selfServiceData );
                if(city.isHasProduct()){
                    submitOrder();
                }else{
                    submitOrderNoProduct();
                }

            }
            break;
            default:
                break;
        }
    }

    private boolean isCustomerPending( Customer customer ) {
        // Statuses 3 and 4 are the only values treated as not pending; every other status,
        // including unexpected ones, counts as pending.
        if ( customer.getStatus() == 4 || customer.getStatus() == 3 ) {
            return false;
        }
        return true;
    }

    public void onEvent( CloseActivity closeActivity ) {
        this.finish();
    }

    public void onEvent( HasCustomer customer ) {
        this.hasCustomer = true;
    }

    @Override public void onStart() {
        super.onStart();
        // The flow registers here but unregisters only in onDestroy, so events still arrive while
        // it is stopped behind another activity. The isRegistered check keeps a repeated onStart
        // from registering twice.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }

    private void submitOrderNoProduct() {
        // Sends the no-product order data; on success it shows a toast and finishes without
        // opening order tracking.
        ApiClient.getInstance( context ).createOrderNoProduct( selfServiceData.getOrderNoProductPostData(),
                new APIResponseHandler<CreateOrderResponse>() {
                    @Override public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override public void onFailure( Throwable error, String content ) {
                        super.onFailure( error, content );
                    }

                    @Override public void onSuccess( CreateOrderResponse response ) {
                        ToastUtil.showShortToast("订单创建成功");
                        threadExit();
                        finish();
                    }
                } );
    }

    private void submitOrder() {
        // On success the new order goes to OrderTrackActivity as a serializable extra under
        // "orderInfo", a login event is posted when an account is logged in, and this screen
        // closes. Failures go only to the base handler, so the flow stays on its current page.
        ApiClient.getInstance( context ).createOrder( selfServiceData.getOrderPostData(),
                new APIResponseHandler<CreateOrderResponse>() {
                    @Override public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override public void onFailure( Throwable error, String content ) {
                        super.onFailure( error, content );
                    }

                    @Override public void onSuccess( CreateOrderResponse response ) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable( "orderInfo", response.data.order );
                        startActivity( OrderTrackActivity.class, bundle );
                        threadExit();

                        ToastUtil.showShortToast("订单创建成功");
                        if ( AccountManager.hasLogin() ) {
                            UserLoginEvent loginEvent = new UserLoginEvent();
                            loginEvent.setLogin( true );
                            EventBus.getDefault().post( loginEvent );
                            ToastUtil.showShortToast("订单创建成功");
                        }
                        finish();
                    }
                } );
    }

    @Override protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause( this );
    }

    @Override protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume( this );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back is intercepted to ask for confirmation. Returning true stops the default handling
        // that would close the flow at once, and only the dialog's OK button finishes it.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Dialog dialog = AppUtils.createConfrmDialog( context, "确定退出自助缴社保流程?",
                    new AppUtils.ResponseCallback() {
                        @Override public void onOkResponse() {
                            finish();
                        }

                        @Override public void onCancelResponse() {

                        }
                    } );
            dialog.show();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
}
