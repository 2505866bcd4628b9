/*
 * Shows payment options, each with a name, a comment and a select icon whose image mirrors the
 * option's flag. Tapping an icon calls setCheckedType, which rewrites every flag and redraws so
 * that all icons follow. getCheckedType and getCheckedTypes read the flags back, and refresh swaps
 * in a new list.
 */
package com.garbedor.hr365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of payment types in which at most one item is marked selected. The selection
 * flag is stored on the Option objects, not in the adapter.
 */
public class PaymentTypeAdapter2 extends BaseAdapter {

    private Context context;

    /**
     * Holds the caller's Option objects themselves, not copies, so changing a flag here also
     * changes it for any other code holding those objects.
     */
    private List<Option> items = null;

    public PaymentTypeAdapter2(Context context) {
        this.context = context;
        items = new ArrayList<Option>();
    }

    /**
     * Returns the first selected option in list order, or null when none is selected. Several
     * options can be selected only if refresh brought them in already flagged.
     */
    public Option getCheckedType() {
        for (Option paymentType : items) {
            if (paymentType.isSelect()) {
                return paymentType;
            }
        }
        return null;
    }

    /**
     * Every item whose isSelect is set, in list order; empty when nothing is selected.
     */
    public List<Option> getCheckedTypes() {
        List<Option> checked = new ArrayList<Option>();
        for (Option paymentType : items) {
            if (paymentType.isSelect()) {
                checked.add(paymentType);
            }
        }
        return checked;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Option getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PaymentTypeHolder holder;
        if (convertView == null) {
            holder = new PaymentTypeHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.payment_type_select_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_type_name);
            holder.commentView = (TextView) convertView
                    .findViewById(R.id.tv_comment);
            holder.selectView = (ImageView) convertView
                    .findViewById(R.id.btn_select_type);
            convertView.setTag(holder);
        } else {
            holder = (PaymentTypeHolder) convertView.getTag();
        }

        Option paymentType = items.get(position);
        holder.nameView.setText(paymentType.getName());
        holder.commentView.setText(paymentType.getComment());

        // The listener is replaced on each bind, so a recycled row selects its current position,
        // not the one it was first built for.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckedType(position);
            }
        });

        // Both branches set the image, because a recycled row may still show the other state.
        if (paymentType.isSelect()) {
            holder.selectView.setImageResource(R.drawable.ic_selected);
        } else {
            holder.selectView.setImageResource(R.drawable.ic_unselected);
        }
        return convertView;
    }

    /**
     * Replaces the contents with the given options and keeps whatever flags they already carry.
     */
    public void refresh(List<Option> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setCheckedType(int position) {
        // Selects only the item at position and clears all others; for example, position 2 of 4
        // leaves only index 2 selected. A position outside the list clears every flag.
        for (int i = 0; i < items.size(); i++) {
            Option paymentType = items.get(i);
            if (position == i) {
                paymentType.setSelect(true);
            } else {
                paymentType.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    class PaymentTypeHolder {
        TextView nameView;
        TextView commentView;
        ImageView selectView;
    }
}
