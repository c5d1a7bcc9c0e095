/*
 * Binds a list of UserInfo records to fixed-height grid cells. Each cell shows an avatar, a
 * half-width nickname and an optional icon chosen by the user's status. getView reuses recycled
 * cells through a ViewHolder stored in the view tag, then rebinds every field so nothing from the
 * previous row survives. Tapping an avatar starts FriendInfoActivity for that user through
 * openFriendInfo, unless that user is the one signed in to the app.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.FriendInfoActivity;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.UserInfo;
import com.mt.wbl.android.util.DensityUtil;
import com.mt.wbl.android.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backs getCount and getView. It is held by reference, so the caller's later changes to the
     * list show up once the view is told to refresh.
     */
    private List<UserInfo> users;
    private LayoutInflater inflater = null;
    private ItemDao itemDao;

    public GroupAdapter(Context context, List<UserInfo> users) {
        this.users = users;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemDao = new ItemDao(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, so callers get an Integer index rather than the
        // UserInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo info = users.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_group, null);
            holder = new ViewHolder();
            holder.nickname = (TextView) convertView.findViewById(R.id.group_name);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.group_avatar);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupAdapter.ViewHolder) convertView.getTag();
        }

        // An avatar held as the literal text "null" means none is set. Otherwise the key is
        // appended to the avatar host with a query asking for width and height 80, and the default
        // avatar shows while it loads.
        if (!info.getAvatar().equals("null")) {
            Picasso.with(this.context)
                    .load("http://avatar.example/" + info.getAvatar() + "?imageView2/1/w/80/h/80")
                    .placeholder(R.drawable.default_avatar).into(holder.avatar);
        } else {
            // Loading the drawable through Picasso, rather than setting it directly, also replaces
            // any pending network load that a recycled cell still has on this ImageView.
            Picasso.with(this.context)
                    .load(R.drawable.default_avatar).into(holder.avatar);
        }
        holder.nickname.setText(Tools.toHalfWidth(info.getNickname()));
        // A fresh listener is set on every bind and replaces the one from the cell's previous row,
        // so a click acts on the info captured for this position.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only open the info page for other users
                if (!WBLApplication.getInstance().getUsername().equals(info.getUqid())) {
                    openFriendInfo(info);
                }
            }
        });

        // Status 0 hides the icon, 1 shows the male drawable and any other value shows the female
        // one. Every branch sets visibility because recycled cells keep their last state.
        if (info.getStatus() == 0) {
            holder.statusIcon.setVisibility(View.GONE);
        } else if (info.getStatus() == 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.male);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.female);
        }

        // Sets each cell to the parent's width and a height of DensityUtil.dip2px(context, 70).
        // This is applied on every call, so new and recycled cells come out the same size.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 70)));
        return convertView;
    }

    class ViewHolder {
        CircleImageView avatar;
        TextView nickname;
        ImageView statusIcon;
    }

    /**
     * Passes the user's uqid as the "uqid" extra and starts FriendInfoActivity from the adapter's
     * context.
     */
    final void openFriendInfo(UserInfo info) {
        Intent intent = new Intent(this.context, FriendInfoActivity.class);
        intent.putExtra("uqid", info.getUqid());
        context.startActivity(intent);
    }
}
