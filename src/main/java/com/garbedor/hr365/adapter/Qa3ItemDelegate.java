/*
 * Binds QA3 entries to rows of item_qa3, the layout named by the ContentLayout annotation, by
 * writing each entry's title into the row. createHolder wraps the inherited rootView in an
 * AnswerHolder that looks up the title and answer views. bindView casts both the holder and the
 * data before filling the title.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.QA3;
import com.garbedor.hr365.ui.base.ContentLayout;

@ContentLayout(R.layout.item_qa3)
public class Qa3ItemDelegate extends BaseListAdapter {

    public Qa3ItemDelegate(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object data, int position) {
        AnswerHolder holder = (AnswerHolder) viewHolder;
        // The cast requires every list item to be a QA3; any other type throws ClassCastException.
        QA3 qa3 = (QA3) data;
        holder.titleView.setText(qa3.getTitle());
    }

    @Override
    protected ViewHolder createHolder() {
        return new AnswerHolder(rootView);
    }

    class AnswerHolder extends ViewHolder {
        View rootView;

        /**
         * Looks up the title bar, title text, arrow icon, answer container and answer text once,
         * when the row's holder is created.
         */
        public AnswerHolder(View convertView) {
            rootView = convertView;

            titleLayout = (RelativeLayout) findView(R.id.rl_title);
            titleView = (TextView) findView(R.id.tv_title);
            arrowView = (ImageView) findView(R.id.iv_right_flex);

            answerLayout = (LinearLayout) findView(R.id.ll_answer);
            answerView = (TextView) findView(R.id.tv_answer_content);
        }

        RelativeLayout titleLayout;
        TextView titleView;
        ImageView arrowView;

        LinearLayout answerLayout;
        TextView answerView;
    }
}
