/*
 * Shows share targets as an icon and a name per row, from a list the caller supplies at
 * construction. The list is held as given in a public field, so changes made to it through that
 * field appear only after notifyDataSetChanged is called.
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
import com.garbedor.hr365.entity.ShowShare;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    Context context;
    public ArrayList<ShowShare> shares;

    public ShareAdapter(Context context, ArrayList<ShowShare> shares) {
        this.context = context;
        this.shares = shares;
    }

    @Override
    public int getCount() {
        return shares.size();
    }

    @Override
    public ShowShare getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareHolder holder;
        if (null == convertView) {
            holder = new ShareHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_share_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.btn_icon);
            convertView.setTag(holder);
        } else {
            holder = (ShareHolder) convertView.getTag();
        }

        ShowShare data = shares.get(position);

        holder.name.setText(data.getName());
        // getIcon is read as a drawable resource id, not as an image address.
        holder.icon.setImageResource(data.getIcon());

        return convertView;
    }

    class ShareHolder {
        public ImageView icon;
        public TextView name;
    }
}
