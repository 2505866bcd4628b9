/*
 * Adds a context field that points at the activity itself; it is set in onCreate after the
 * parent's setup, so it stays null before that.
 */
package com.garbedor.hr365;

import android.app.Activity;
import android.os.Bundle;

/**
 * BaseFragment2 (a FragmentActivity with title bar helpers) that also names itself context.
 */
public class BaseTitleActivity extends BaseFragment2 {

	public Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}
}
