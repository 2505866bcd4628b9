/*
 * Shows a swipeable new-feature guide by placing UpdateGuidePagerAdapter's pages in a ViewPager.
 * goNext moves forward one page, and the back key is intercepted so that leaving needs
 * confirmation in a dialog.
 */
package com.garbedor.hr365.ui;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.UpdateGuidePagerAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseTitleActivity;

/**
 * 新功能引导页
 */
public class UpdateGuideActivity extends BaseTitleActivity {


    ViewPager pager;

    @Override
    public int getViewRes() {
        return R.layout.activity_update_guide;
    }

    @Override
    protected void initView() {
        pager = (ViewPager) $(R.id.pager);
        UpdateGuidePagerAdapter pagerAdapter = new UpdateGuidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(
                pagerAdapter
        );
    }

    @Override
    public void requestSuccess(Result result, Class... clz) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Moves to the next page.
     */
    public void goNext() {
        // ViewPager clamps the index to the adapter's last page, so calling this on the final page
        // leaves the pager where it is.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed by returning true, so the default back action never runs; the screen
        // finishes only when the dialog's confirm button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.createConfirmDialog(UpdateGuideActivity.this.context, "确定退出应用?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }
            ).show();
            result = true;
        } else {
            // Every other key goes to the normal activity handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
