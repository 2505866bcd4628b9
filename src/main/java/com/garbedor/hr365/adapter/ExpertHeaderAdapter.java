/*
 * Shows expert avatars in a header strip where one item, chosen through setCurrentPosition, is
 * enlarged to 1.2 times and fully opaque while the others stay at normal size and partly faded.
 * Item size is fixed once from the screen width in the constructor. getView either loads the
 * avatar with Universal Image Loader and applies size and highlight in its callbacks, or applies
 * them directly to the default image when the expert has no icon. setCurrentPosition triggers a
 * rebind so every visible item updates.
 */
package com.garbedor.hr365.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Expert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ExpertHeaderAdapter extends BaseAdapter {
	private Context context;
	private List<Expert> experts = null;
	/**
	 * Index of the highlighted expert; it starts at 0, so the first item is highlighted until a
	 * position is set.
	 */
	private int currentPosition;
	
	int imageWidth;
	int itemWidth;
	int itemHeight;

	public ExpertHeaderAdapter(Context context) {
		this.context = context;
		experts = new ArrayList<>();
		// Display width in pixels, read only here, so the sizes below are computed once per
		// adapter.
		imageWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// Leaves 80 pixels on each side and splits the rest into four, then makes the height 1.4
		// times that; with a 1080 pixel screen, width is (1080 - 160) / 4 = 230 and height is
		// (int) 322.0 = 322.
		itemWidth = (imageWidth - 80 * 2) / 4;
		itemHeight = (int) (itemWidth * 1.4);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ExpertHeaderViewHolder holder;
		if (convertView == null) {
			holder = new ExpertHeaderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expert_header_item, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ExpertHeaderViewHolder) convertView.getTag();
		}

		Expert expert = experts.get(position);
		// Sizing and highlighting happen in the load callbacks, and an expert with an empty
		// icon gets them directly with the default image.
		if(!TextUtils.isEmpty(expert.getIcon())){
			ImageLoader.getInstance().displayImage(expert.getIcon(), holder.avatarImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Scale is reset to 1 before the checks, so the current item always animates
					// from 1 to 1.2 and other items stay at 1 without an animation.
					holder.avatarImage.setScaleX(1f);
					holder.avatarImage.setScaleY(1f);
					// The current item is enlarged and opaque, the others shrink back and fade
					if(currentPosition == position){
						if(holder.avatarImage.getScaleX() != 1.2f){
							ObjectAnimator bouncer = ObjectAnimator.ofPropertyValuesHolder(holder.avatarImage,
									PropertyValuesHolder.ofFloat("ScaleX", 1f, 1.2f),
									PropertyValuesHolder.ofFloat("ScaleY", 1f, 1.2f));
							bouncer.setDuration(200);
							bouncer.start();
						}
						// The highlighted avatar gets an opaque white background and full alpha
						// 255; the others get a transparent background and alpha 153, about 60
						// percent.
						holder.avatarImage.setBackgroundColor(Color.parseColor("#ffffffff"));
						holder.avatarImage.setImageAlpha(255);
					}else{
						if(holder.avatarImage.getScaleX() != 1f){
							ObjectAnimator bouncer = ObjectAnimator.ofPropertyValuesHolder(holder.avatarImage,
									PropertyValuesHolder.ofFloat("ScaleX", 1.2f, 1f),
									PropertyValuesHolder.ofFloat("ScaleY", 1.2f, 1f));
							bouncer.setDuration(200);
							bouncer.start();
						}
						
						holder.avatarImage.setBackgroundColor(Color.parseColor("#00ffffff"));
						holder.avatarImage.setImageAlpha(153);
					}
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The avatar is made square, with the item height as both sides, before the
					// image is shown.
					holder.avatarImage.getLayoutParams().width = itemHeight;
					holder.avatarImage.getLayoutParams().height = itemHeight;
				}
			});
		} else {
			// The pending load is cancelled so an earlier request for this recycled view cannot
			// replace the default image; the highlight is then applied at once, without animation.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatarImage);
			holder.avatarImage.setImageResource(R.drawable.ic_def_user_header_sm);
			holder.avatarImage.getLayoutParams().width = itemHeight;
			holder.avatarImage.getLayoutParams().height = itemHeight;
			float scale = currentPosition == position ? 1.2f : 1f;
			holder.avatarImage.setScaleX(scale);
			holder.avatarImage.setScaleY(scale);
			holder.avatarImage.setBackgroundColor(Color.parseColor(currentPosition == position ? "#ffffffff" : "#00ffffff"));
			holder.avatarImage.setImageAlpha(currentPosition == position ? 255 : 153);
		}

		return convertView;
	}

	public void refresh(List<Expert> l) {
		experts.clear();
		experts.addAll(l);
		notifyDataSetChanged();
	}
	
	/**
	 * Rebinds all rows so the new item is enlarged and the previously highlighted one shrinks
	 * back.
	 */
	public void setCurrentPosition(int position){
		currentPosition = position;
		notifyDataSetChanged();
	}

	class ExpertHeaderViewHolder {
		ImageView avatarImage;
	}
}
