/*
 * Binds Article rows for a list built on BaseListAdapter. Each row shows the title, an optional
 * image loaded through Universal Image Loader, one tag view per tag, a formatted date and a marker
 * that appears only for articles flagged nice. BaseListAdapter inflates article_list_item, sets
 * rootView and calls createHolder before the first bindView, so the findView lookups in
 * createHolder resolve against the row just inflated.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Tag;
import com.garbedor.hr365.api.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ArticleListAdapter extends BaseListAdapter {

    public ArticleListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.article_list_item;
    }

    @Override
    protected void bindView(final ViewHolder viewHolder, Object item, int position) {
        Article data = (Article) item;
        final ArticleHolder holder = (ArticleHolder) viewHolder;
        holder.title.setText(data.getTitle());
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            // Rows are recycled, so the listener blanks the image with a transparent drawable as
            // soon as loading starts; without it the previous row's picture would stay visible
            // until the new one arrives.
            ImageLoader.getInstance().displayImage(data.getImageUrl(), holder.image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.image.setImageResource(R.drawable.transparent);
                }
            });
            holder.image.setVisibility(View.VISIBLE);
        } else {
            // An empty or null URL hides the image, so the row collapses to text only.
            holder.image.setVisibility(View.GONE);
        }

        // Old tag views are removed before one view is added per tag through ViewUtils.setTag.
        // When the tag list is null, the row shows no tags.
        holder.tags.removeAllViews();
        if (null != data.getTags()) {
            for (int i = 0; i < data.getTags().size(); i++) {
                Tag t = data.getTags().get(i);
                ViewUtils.setTag(context, holder.tags, t.getName());
            }
        }
        // fastjson serialises the date as a quoted JSON string, 12 characters for a yyyy-MM-dd
        // value; substring(1, length - 1) drops the two quotes and leaves the 10-character date.
        String date = JSON.toJSONStringWithDateFormat(data.getAddDt(), "yyyy-MM-dd");
        holder.date.setText(date.substring(1, date.length() - 1));
        if (data.isNice()) {
            holder.niceTag.setVisibility(View.VISIBLE);
        } else {
            holder.niceTag.setVisibility(View.GONE);
        }
    }

    @Override
    protected ViewHolder createHolder() {
        ArticleHolder holder = new ArticleHolder();
        holder.title = (TextView) findView(R.id.tv_title);
        holder.date = (TextView) findView(R.id.tv_date);
        holder.image = (ImageView) findView(R.id.iv_image);
        holder.niceTag = findView(R.id.v_nice_tag);
        holder.tags = (LinearLayout) findView(R.id.ll_tags);
        return holder;
    }

    /**
     * Narrows the return type for callers; the cast assumes every item handed to refresh or
     * loadMore is an Article.
     */
    @Override
    public Article getItem(int position) {
        return (Article) super.getItem(position);
    }

    class ArticleHolder extends ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView image;
        public LinearLayout tags;
        public View niceTag;
    }
}
