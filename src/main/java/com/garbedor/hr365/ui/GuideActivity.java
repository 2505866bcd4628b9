/*
 * Shows the guide screens in a ViewPager fed by GuidePagerAdapter, and asks for confirmation
 * before the back key closes it.
 */
package com.garbedor.hr365.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.garbedor.hr365.BaseFragment2;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.GuidePagerAdapter;
import com.garbedor.hr365.api.AppUtils;

public class GuideActivity extends BaseFragment2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed because true is returned. The activity only finishes when the
		// dialog is confirmed; the dialog itself is dismissed first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.createConfirmDialog(activity, "\u786e\u5b9a\u9000\u51fa\u5e94\u7528?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
