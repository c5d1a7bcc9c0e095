/*
 * Renders a flat list of Item records in which some entries are section titles and the rest are
 * contacts that can be marked as selected. Every row inflates one layout holding both a title view
 * and a content block, and getView shows one and hides the other according to isTitle. Selected
 * rows get a highlight background and a visible selection avatar and mark. isEnabled turns off
 * clicks on title rows, and setItems swaps the whole list and asks the view to redraw.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.entity.Item;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InviteContactAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Item> items;

    public InviteContactAdapter(Context context, List<Item> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView titleView;
        View divider;
        CircleImageView avatar;
        TextView name;
        RelativeLayout contentLayout;
        TextView sign;
        CircleImageView selectAvatar;
        ImageView selectMark;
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
            convertView = inflater.inflate(R.layout.item_contact_list, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
            holder.sign = (TextView) convertView.findViewById(R.id.sign);
            holder.selectAvatar = (CircleImageView) convertView.findViewById(R.id.select_avatar);
            holder.selectMark = (ImageView) convertView.findViewById(R.id.select_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both visibilities are set in each branch because a recycled row may last have shown the
        // other kind of entry.
        if (items.get(position).isTitle()) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(items.get(position).getContent());
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            holder.name.setText(items.get(position).getContent());
            // A sign stored as the literal text "null" is replaced with a fixed placeholder
            // phrase.
            if (items.get(position).getSign().equals("null")) {
                holder.sign.setText("这个人很懒");
            } else {
                holder.sign.setText(items.get(position).getSign());
            }
            if (items.get(position).getAvatar().equals("null")) {
                // A load still under way for the row this view showed before would overwrite it.
                Picasso.with(this.context).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.drawable.default_avatar);
            } else {
                Picasso.with(this.context)
                        .load("http://avatar.example/" + items.get(position).getAvatar() + "?imageView2/1/w/80/h/80")
                        .placeholder(R.drawable.default_avatar).into(holder.avatar);
            }
        }

        // Selection is applied to title and contact rows alike. Both branches set the background
        // and the overlay visibility, so a recycled row never keeps the previous row's selected
        // look.
        if (items.get(position).getSelect()) {
            convertView.setBackgroundResource(R.color.selected);
            holder.selectAvatar.setVisibility(View.VISIBLE);
            holder.selectMark.setVisibility(View.VISIBLE);
        } else {
            convertView.setBackgroundResource(R.color.background_normal);
            holder.selectAvatar.setVisibility(View.GONE);
            holder.selectMark.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows report disabled, so the list treats them as headers that cannot be clicked.
        // Other rows defer to BaseAdapter, which enables every position by default.
        if (items.get(position).isTitle()) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * Replaces the backing list by reference and calls notifyDataSetChanged. The list then asks
     * the new data for fresh rows, counts and enabled states.
     */
    public void setItems(List<Item> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
