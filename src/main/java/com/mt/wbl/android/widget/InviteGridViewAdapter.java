/*
 * Supplies grid cells for a list of Item records, reusing recycled cells through a ViewHolder kept
 * in the view tag. Each cell's text comes from the item's content. getItem returns the Item and
 * getItemId returns the position.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.entity.Item;

import java.util.List;

public class InviteGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Item> items;

    public InviteGridViewAdapter(Context context, List<Item> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the cell's child views, looked up once at inflation so later binds can reuse them.
     */
    static class ViewHolder {
        TextView name;
        CircleImageView avatar;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_select, null);
            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.grid_name);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.grid_avatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled cells alike, so the text always matches the current position.
        holder.name.setText(items.get(position).getContent());
        return convertView;
    }
}
