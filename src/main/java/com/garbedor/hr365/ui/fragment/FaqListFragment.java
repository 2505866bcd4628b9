/*
 * Loads pages of FAQ entries for one page type and FAQ category through DataApi, and passes each
 * response to the base list fragment's requestSuccess as Faq items. The base class decides when to
 * call getList and which page it asks for, and getAdapter supplies the FaqAdapter that renders the
 * rows. While the list scrolls, each change of the first visible row posts a QaScrollUDEvent with
 * the scroll direction. Tapping a row opens that entry's URL in FaqWebDetailActivity.
 */
package com.garbedor.hr365.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.FaqAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.QaScrollUDEvent;
import com.garbedor.hr365.ui.FaqWebDetailActivity;
import com.garbedor.hr365.ui.base.BaseListFragment;
import com.garbedor.hr365.util.EventBusUtil;

public class FaqListFragment extends BaseListFragment {
	private int faqType;
	private int pageType;

	/**
	 * The values are written straight into fields rather than into the fragment's arguments, so
	 * they are not kept if Android recreates the fragment through its no-argument constructor.
	 */
	public static FaqListFragment getInstance(int pageType, int type) {
		FaqListFragment faqListFragment = new FaqListFragment();
		faqListFragment.pageType = pageType;
		faqListFragment.faqType = type;
		return faqListFragment;
	}

	@Override
	protected String getPageName() {
		// The category is part of the page name, so each category is reported on its own; for
		// example, type 3 gives "fragment_faq_3".
		return "fragment_faq_" + faqType;
	}

	@Override
	protected BaseListAdapter getAdapter() {
		return new FaqAdapter(context);
	}

	@Override
	protected void getList() {
		DataApi.getInstance(context).getQAList(page, pageType, faqType,
				new ResultCallback() {
					@Override
					public void onSuccess(Result result) {
						requestSuccess(result,Faq.class );
					}
				});
	}
	@Override
	protected void init() {
		super.init();
		// Only category 99 shows the loading dialog as soon as the fragment starts.
		if (faqType == 99) {
			loadingDialog.show();
		}
	}

	/**
	 * First visible index from the previous scroll callback. It starts at 0 to match a fresh list
	 * scrolled to the top.
	 */
	private int lastFirstVisibleItem = 0;

	@Override
	public void initView(View view) {
		super.initView(view);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Ignores callbacks that arrive before any rows are laid out.
				if (listView.getChildCount() > 0) {
					if (firstVisibleItem != lastFirstVisibleItem) {
						// A larger first index means the content moved up. Going from 4 to 6 posts
						// QaScrollUDEvent(true), and going from 6 to 4 posts false. An unchanged
						// index posts nothing, so an event fires once per row boundary and not on
						// every scroll callback.
						if (firstVisibleItem > lastFirstVisibleItem) {
							Log.v("onScroll...", "向上滑动");
							EventBusUtil.sendEvent(new QaScrollUDEvent(true));
						} else {
							Log.v("onScroll...", "向下滑动");
							EventBusUtil.sendEvent(new QaScrollUDEvent(false));
						}
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem is only called with an index below the adapter's count; the list can report
		// other positions.
		if (position < adapter.getCount()) {
			Faq faq = (Faq) adapter.getItem(position);
			FaqWebDetailActivity.startBrowser(faq.getUrl(), "faq", faq,context);
		}
	}
}
