/*
 * Binds Expert rows showing avatar, star level, name and description, reusing holders built by
 * BaseListAdapter. createHolder looks views up directly on rootView, which BaseListAdapter sets to
 * the newly inflated row right before calling it.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Expert;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AskedExpertAdapter extends BaseListAdapter {

    public AskedExpertAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.asked_expert_item;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object item, int position) {
        Expert data = (Expert) item;
        AskedExpertHolder holder = (AskedExpertHolder) viewHolder;
        if (!TextUtils.isEmpty(data.getIcon())) {
            ImageLoader.getInstance().displayImage(data.getIcon(), holder.avatar);
        } else {
            // Cancelling first matters on a recycled row: a load still pending for an earlier
            // expert would otherwise finish later and overwrite the default header image.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setImageResource(R.drawable.ic_def_user_header_sm);
        }
        // Levels 3 and 4 get their own star image; level 5 and every other value, including 0 or
        // negatives, show the five-star image.
        if (3 == data.getLevel()) {
            holder.level.setImageResource(R.drawable.ic_star_no_bg_3);
        } else if (4 == data.getLevel()) {
            holder.level.setImageResource(R.drawable.ic_star_no_bg_4);
        } else if (5 == data.getLevel()) {
            holder.level.setImageResource(R.drawable.ic_star_no_bg_5);
        } else {
            holder.level.setImageResource(R.drawable.ic_star_no_bg_5);
        }
        holder.name.setText(data.getName());
        holder.desc.setText(data.getDescription());
    }

    @Override
    protected ViewHolder createHolder() {
        AskedExpertHolder holder = new AskedExpertHolder();
        holder.name = (TextView) rootView.findViewById(R.id.tv_name);
        holder.desc = (TextView) rootView.findViewById(R.id.tv_desc);
        holder.avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
        holder.level = (ImageView) rootView.findViewById(R.id.iv_level);
        return holder;
    }

    /**
     * Holds the four views of one asked_expert_item row; it is stored as the row's tag, so the
     * lookups run once per inflation.
     */
    class AskedExpertHolder extends ViewHolder {
        TextView name;
        TextView desc;
        ImageView avatar;
        ImageView level;
    }
}
