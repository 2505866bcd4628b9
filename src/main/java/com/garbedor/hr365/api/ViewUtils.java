/*
 * Holds static view helpers: typed findViewById wrappers that can also attach a click listener, a
 * temporary click lock, lookup of a ContentLayout annotation, a small tag label, toasts, and a
 * bottom-anchored option picker dialog. The picker inflates its own layout, sizes its list from
 * the option count, and wires row clicks to update the adapter, notify the caller and close the
 * dialog.
 */
package com.garbedor.hr365.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OptionAdapter2;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.ui.base.ContentLayout;

import java.util.List;

public class ViewUtils {
	/***
	 * 根据资源layout.xml文件，find view 如果该view非AbsListView或其子类 ,则为其添加点击事件处理对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $(Activity resources,
			int viewId, View.OnClickListener listener) {
		// The cast is unchecked, so a mismatched T only fails at the caller's assignment, and a
		// missing id yields null, which fails at setOnClickListener whenever a listener is passed.
		T view = $T(resources, viewId);
		// List views are skipped because AdapterView subclasses throw when setOnClickListener is
		// called on them.
		if (null != listener && !(view instanceof AbsListView)) {
			view.setOnClickListener(listener);
		}
		return view;
	}

	/***
	 * 根据资源layout.xml文件，find view 如果该view非AbsListView或其子类 ,则为其添加点击事件处理对象
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $(View resources,
			int viewId, OnClickListener listener) {
		T view = (T) resources.findViewById(viewId);
		if (null != listener && !(view instanceof AbsListView)) {
			view.setOnClickListener(listener);
		}
		return view;
	}

	/***
	 * 根据资源layout.xml文件和id find view
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $T(Activity resources, int viewId) {
		return (T) resources.findViewById(viewId);
	}

	/***
	 * 根据资源layout.xml文件和id find view
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $T(View resources, int viewId) {
		return (T) resources.findViewById(viewId);
	}

	/**
	 * 延迟点击
	 * 
	 * @param view
	 * @param delay
	 *            ms
	 */
	public static void delayedClick(final View view, long delay) {
		// Clicks are blocked at once and the Runnable re-enables them on the view's thread after
		// delay milliseconds.
		view.setClickable(false);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setClickable(true);

			}
		}, delay);
	}

	/**
	 * 获取对象类上 {@link ContentLayout} 注解的 layout.xml 资源ID，没有则返回0
	 */
	public static int getContentViewRes(Object object) {
		// Returns 0 when the class has no ContentLayout annotation or the lookup throws, so
		// callers must treat 0 as "no layout".
		int contentViewRes = 0;
		try {
			ContentLayout contentLayout = object.getClass().getAnnotation(
					ContentLayout.class);
			if (null != contentLayout) {
				contentViewRes = contentLayout.value();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentViewRes;

	}
	
	public static void setTag(Context context, ViewGroup parentView, String tag) {
		TextView tagView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin and padding values are raw pixels, while setTextSize(11) uses scaled pixels
		// by default.
		params.rightMargin = 15;
		tagView.setLayoutParams(params);
		tagView.setTextSize(11);
		tagView.setPadding(2, 2, 2, 2);
		tagView.setText(tag);
		tagView.setGravity(Gravity.CENTER);
		tagView.setTextColor(context.getResources()
				.getColor(R.color.tag_color));
		parentView.addView(tagView);
	}
	
	public static void showCenterToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public static void showSelectSSTypeDialog(final Activity activity,
			List<Option> list, int checkedIndex,
			final OnItemClickListener itemListener) {
		final OptionAdapter2 adapter;
		// Rejects a null or empty list with a NullPointerException before any dialog is created.
		if (list == null || list.size() == 0) {
			throw new NullPointerException("list不能为空！");
		}
		final AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
				.create();
		// The dialog is shown before its window content is replaced; if the activity is finishing
		// it is never shown, but it is still configured below.
		if (!activity.isFinishing()) {
			mAlertDialog.show();
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.dialog_select_ss_type,
				null);
		final ListView contentList = $(contentView, R.id.list,
				null);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentList.getLayoutParams();
		// Each row is counted as 80dp plus 0.5dp between neighbours, e.g. 3 options give 3*80dp +
		// 2*0.5dp = 241dp, converted to pixels.
		layoutParams.height = list.size() * (AppUtils.dip2px(activity, 80))
				+ (list.size() - 1) * (AppUtils.dip2px(activity, 0.5f));
		contentList.setAdapter(adapter = new OptionAdapter2(activity, list,
				checkedIndex));
		contentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions below the adapter count are handled; any other click leaves the
				// dialog open.
				if (position < adapter.getCount()) {
					// The check mark is moved first, then the caller's listener runs, and the
					// dialog closes last.
					adapter.setCheckedOption(position);
					if (itemListener != null) {
						itemListener.onItemClick(parent, view, position, id);
					}
					mAlertDialog.cancel();
				}
			}
		});
		Window window = mAlertDialog.getWindow();
		// Clearing this flag lets the custom content receive soft keyboard input, which the dialog
		// window would otherwise block.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(contentView);
		// The window spans the full device width and slides from the bottom using the given
		// animation style.
		window.getAttributes().width = AppUtils.getDeviceWidth(activity);
		window.setWindowAnimations(R.style.mAlertDialogAnimation);
		window.setGravity(Gravity.BOTTOM);

	}
	
	/**
	 * Null or empty messages are ignored, as in showCenterToast, so no blank toast appears.
	 */
	public static void showToast(Context context, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
