/*
 * Feeds a list of experts into list rows, each showing a name, a description, an avatar loaded
 * with Universal Image Loader and a star badge for the level. getView reuses a recycled row
 * through the holder stored in its tag and inflates a new row only when none is given. refresh
 * replaces the whole backing list and rebinds the rows.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Expert;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list owned by the adapter; refresh copies the caller's items into it instead of
	 * keeping the caller's list.
	 */
	private List<Expert> experts = null;

	public ExpertAdapter(Context context) {
		this.context = context;
		experts = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return experts.size();
	}

	@Override
	public Expert getItem(int position) {
		return experts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpertViewHolder holder;
		// A new row is inflated without a parent, and its views are found once and cached in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ExpertViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_level);

			convertView.setTag(holder);
		} else {
			holder = (ExpertViewHolder) convertView.getTag();
		}

		Expert expert = experts.get(position);
		// Only a non-empty icon URL is loaded. Otherwise the image view is cleared.
		if(!TextUtils.isEmpty(expert.getIcon())){
			ImageLoader.getInstance().displayImage(expert.getIcon(), holder.avatarImage);
		}else{
			// Cancelling the pending load keeps an earlier request for this recycled row from
			// replacing the default image.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
			holder.avatarImage.setImageResource(R.drawable.ic_def_user_header_sm);
		}
		// Levels 3 and 4 get their own star images; level 5 and every other value show the
		// five-star image.
		if(expert.getLevel() == 3){
			holder.levelImage.setImageResource(R.drawable.ic_star_3);
		}else if(expert.getLevel() == 4){
			holder.levelImage.setImageResource(R.drawable.ic_star_4);
		}else if(expert.getLevel() == 5){
			holder.levelImage.setImageResource(R.drawable.ic_star_5);
		}else{
			holder.levelImage.setImageResource(R.drawable.ic_star_5);
		}
		holder.nameText.setText(expert.getName());
		holder.descText.setText(expert.getDescription());

		return convertView;
	}

	/**
	 * Clears the list and then copies l, so later changes to l do not reach the adapter; l must
	 * not be null.
	 */
	public void refresh(List<Expert> l) {
		experts.clear();
		experts.addAll(l);
		notifyDataSetChanged();
	}

	class ExpertViewHolder {
		TextView nameText;
		TextView descText;
		ImageView avatarImage;
		ImageView levelImage;
	}
}
