/*
 * Shows Crouton banners built from inflated layouts, each placed inside the activity's
 * R.id.ll_msg_viewgroup container. Every variant follows the same steps: inflate a layout, fill in
 * the text and any icon, wire the buttons, apply a duration Configuration, then show it. The
 * variants that return the Crouton let the caller hide it early. Durations passed in are seconds
 * and are turned into milliseconds for the Configuration.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ToastHelper {


	public static Crouton showToast(Activity activity, String msg, int duration, View.OnClickListener listener) {
		// The duration is given in seconds, so 3 becomes 3000 ms.
		Configuration conf = new Configuration.Builder().setDuration(duration * 1000).build();
		final View view = activity.getLayoutInflater().inflate(R.layout.msg_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_msg);
		tv.setText(msg);
		// The caller's listener only handles btn_go; btn_close is wired below to hide this banner.
		view.findViewById(R.id.btn_go).setOnClickListener(listener);

		final Crouton toast = Crouton.make(activity, view, R.id.ll_msg_viewgroup);
		toast.setConfiguration(conf);
		toast.show();

		// The close button is wired after the Crouton exists, because the anonymous listener
		// captures the final toast reference.
		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast.hide();
			}
		});

		return toast;
	}


	/**
	 * Shows the update_process_dialog layout as a banner with no text and no listeners, so only
	 * its timeout or the returned Crouton can end it.
	 */
	public static Crouton showProcessToast(Activity activity, int duration) {
		Configuration conf = new Configuration.Builder().setDuration(duration * 1000).build();
		final View view = activity.getLayoutInflater().inflate(R.layout.update_process_dialog, null);
		Crouton toast = Crouton.make(activity, view, R.id.ll_msg_viewgroup);
		toast.setConfiguration(conf);
		toast.show();
		return toast;
	}


	public static Crouton showToast(Activity activity, String msg, int icon, int duration, View.OnClickListener listener) {
		Configuration conf = new Configuration.Builder().setDuration(duration * 1000).build();
		final View view = activity.getLayoutInflater().inflate(R.layout.customer_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_msg);
		tv.setText(msg);
		view.findViewById(R.id.btn_go).setOnClickListener(listener);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

		// An icon id of 0 means no icon, and GONE removes the ImageView from the layout instead of
		// leaving empty space.
		if (icon != 0) {
			ivIcon.setImageResource(icon);
		} else {
			ivIcon.setVisibility(View.GONE);
		}

		final Crouton toast = Crouton.make(activity, view, R.id.ll_msg_viewgroup);
		toast.setConfiguration(conf);
		toast.show();

		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast.hide();
			}
		});

		return toast;
	}

	/**
	 * Uses a fixed 4000 ms with no icon, does not wire btn_go or btn_close, and returns nothing,
	 * so the caller cannot hide it early.
	 */
	public static void showToast(Activity activity, String msg) {
		Configuration conf = new Configuration.Builder().setDuration(4000).build();
		final View view = activity.getLayoutInflater().inflate(R.layout.customer_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_msg);
		tv.setText(msg);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		ivIcon.setVisibility(View.GONE);
		final Crouton toast = Crouton.make(activity, view, R.id.ll_msg_viewgroup);
		toast.setConfiguration(conf);
		toast.show();
	}

}
