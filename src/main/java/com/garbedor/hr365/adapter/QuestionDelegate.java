/*
 * Renders Question rows from question_item: title, content, date, status text, an expert avatar, a
 * marker for new items and a strip of tag labels built in code. createHolder looks up the row
 * views into a QuestionHolder, and bindView refills them for each position. setHasClicked clears a
 * question's new flag and redraws, so its marker disappears on the next bind.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Expert;
import com.garbedor.hr365.entity.Question;
import com.garbedor.hr365.entity.Tag;
import com.garbedor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class QuestionDelegate extends BaseListAdapter {

    public QuestionDelegate(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.question_item;
    }

    @Override
    public Question getItem(int position) {
        // Narrows the inherited item to Question; an entry of another type throws
        // ClassCastException.
        return (Question) items.get(position);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object data, int position) {
        QuestionHolder holder = (QuestionHolder) viewHolder;
        Question question = (Question) data;

        // Visibility is set in both branches because rows are reused.
        if (question.isNew()) {
            holder.newTipView.setVisibility(View.VISIBLE);
        } else {
            holder.newTipView.setVisibility(View.GONE);
        }
        holder.titleView.setText(question.getTitle());
        holder.contentView.setText(question.getContent());
        holder.dateView.setText(question.getDateStr());
        holder.statusView.setText(question.getStatusDesc());

        Expert expert = question.getExpert();
        // INVISIBLE rather than GONE keeps the avatar's space, so rows with and without an expert
        // avatar share the same layout.
        if (expert != null && !TextUtils.isEmpty(expert.getUserAvatar())) {
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(expert.getUserAvatar(), holder.avatarView);
        } else {
            holder.avatarView.setVisibility(View.INVISIBLE);
        }
        // Old tag views are removed first because the row may be recycled. Without this, tags
        // from earlier binds would pile up. Tags are rebuilt only when getTags is non-null.
        holder.tagsLayout.removeAllViews();
        if (question.getTags() != null) {
            for (int i = 0; i < question.getTags().size(); i++) {
                Tag tag = question.getTags().get(i);
                // Each tag gets a new TextView with a 15 px right margin, 10 sp text, 2 px padding
                // on every side, and centered main-color text over the tag background drawable.
                TextView tagView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 15;
                tagView.setLayoutParams(params);
                tagView.setTextSize(10);
                tagView.setPadding(2, 2, 2, 2);
                tagView.setText(tag.getName());
                tagView.setGravity(Gravity.CENTER);
                tagView.setTextColor(context.getResources().getColor(R.color.main_color));
                tagView.setBackgroundResource(R.drawable.ic_tag_bg);
                holder.tagsLayout.addView(tagView);
            }
        }
    }

    @Override
    protected ViewHolder createHolder() {
        // All view lookups happen once per new row; bindView only reads these fields afterwards.
        QuestionHolder holder = new QuestionHolder();
        holder.titleView = (TextView) findView(R.id.tv_title);
        holder.contentView = (TextView) findView(R.id.tv_content);
        holder.dateView = (TextView) findView(R.id.tv_date);
        holder.statusView = (TextView) findView(R.id.tv_status);
        holder.tagsLayout = (LinearLayout) findView(R.id.ll_tags);
        holder.avatarView = (CircleImageView) findView(R.id.iv_avatar);
        holder.newTipView = findView(R.id.v_new_tip);
        return holder;
    }

    /**
     * Clears the new flag on the item at position and redraws, which hides its marker on the next
     * bind.
     */
    public void setHasClicked(int position) {
        ((Question) items.get(position)).setIsNew(false);
        notifyDataSetChanged();
    }

    class QuestionHolder extends ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView dateView;
        TextView statusView;
        LinearLayout tagsLayout;
        CircleImageView avatarView;

        View newTipView;
    }
}
