/*
 * Binds FAQ entries to rows with a title and a line of tag labels, using BaseListAdapter's holder
 * flow: createHolder finds the two views and bindView fills them for each Faq.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Tag;
import com.garbedor.hr365.api.ViewUtils;

public class FaqAdapter extends BaseListAdapter {
	LayoutInflater inflater;
	
	public FaqAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.qa_list_item;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, Object item, int position) {
		FaqViewHolder holder = (FaqViewHolder) viewHolder;
		Faq faq = (Faq) item;
		holder.titleText.setText(faq.getTitle());
		// Old tag views are removed before new ones are added, because rows are reused. A null tag
		// list leaves the container empty.
		holder.tagContainer.removeAllViews();
		if(faq.getTags() != null){
			for(int i = 0; i < faq.getTags().size(); i++){
				Tag tag = faq.getTags().get(i);
				// Each tag name is added to the container through ViewUtils.setTag, in list order.
				ViewUtils.setTag(context, holder.tagContainer, tag.getName());
			}
		}
	}

	@Override
	protected ViewHolder createHolder() {
		FaqViewHolder holder = new FaqViewHolder();

		holder.titleText = (TextView) findView(R.id.tv_qa_title);
		holder.tagContainer = (LinearLayout) findView(R.id.ll_info_tags);

		return holder;
	}
	
	

	class FaqViewHolder extends ViewHolder {
		public TextView titleText;
		public LinearLayout tagContainer;
	}

	/**
	 * Narrows the return type so callers get a Faq without casting; the stored item must be a Faq
	 * or the cast fails.
	 */
	@Override
	public Faq getItem(int position) {
		return (Faq) items.get(position);
	}
}
