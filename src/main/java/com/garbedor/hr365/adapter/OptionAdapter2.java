/*
 * Single-choice option list in which each Option carries its own selected flag, and rows draw a
 * checked or unchecked icon and name colour from that flag. Because selection lives in the Option
 * objects, it survives row recycling, and setCheckedOption leaves exactly one flag set for an
 * in-range index.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Option;

import java.util.List;

public class OptionAdapter2 extends BaseListAdapter {

    public OptionAdapter2(Context context) {
        super(context);
    }

    /**
     * 默认选择指定下标的选项
     *
     * @param checkedIndex
     */
    public OptionAdapter2(Context context, List<Option> data, int checkedIndex) {
        super(context);
        // The caller's list becomes the adapter's items by reference, so flags set here are
        // visible through the caller's Option objects too.
        this.items = data;
        // With 3 options, index 2 marks the last one and index 3 marks none, leaving every option
        // in its prior state.
        if (checkedIndex <= items.size() - 1) {
            Option option = (Option) items.get(checkedIndex);
            option.setSelect(true);
        }
    }

    /**
     * 设置当前选中项
     *
     * @param index
     */
    public void setCheckedOption(int index) {
        for (int i = 0; i < items.size(); i++) {
            Option option = (Option) items.get(i);
            // Every other option is cleared, so an index outside 0..size-1 leaves none selected.
            if (index == i) {
                option.setSelect(true);
            } else {
                option.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_buyss_option;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Object data, int position) {
        OptionHolder holder = (OptionHolder) viewHolder;
        Option option = (Option) data;

        holder.name.setText(option.getName());
        holder.comment.setText("*" + option.getComment());

        // Only the icon and the name colour differ between the two states; background and comment
        // colours are the same in both branches.
        if (option.isSelect()) {
            holder.selectIcon.setImageResource(R.drawable.checked);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.name.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.comment.setTextColor(context.getResources().getColor(R.color.text_hint));
        } else {
            holder.selectIcon.setImageResource(R.drawable.uncheck);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.name.setTextColor(context.getResources().getColor(R.color.text_main));
            holder.comment.setTextColor(context.getResources().getColor(R.color.text_hint));
        }
    }

    @Override
    protected ViewHolder createHolder() {
        OptionHolder holder = new OptionHolder();
        // The whole row is kept so bindView can set its background.
        holder.itemView = rootView;
        holder.name = (TextView) rootView.findViewById(R.id.tv_name);
        holder.selectIcon = (ImageView) rootView.findViewById(R.id.btn_select_payment_type);
        holder.comment = (TextView) rootView.findViewById(R.id.tv_comment);
        return holder;
    }

    class OptionHolder extends ViewHolder {
        View itemView;
        TextView name;
        ImageView selectIcon;
        TextView comment;
    }
}
