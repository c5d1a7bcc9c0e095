/*
 * Binds a list of Item entries, each either a section title or a contact, into contact_cell_header
 * rows. A title row shows only its text and is reported as disabled by isEnabled. A contact row
 * shows a nickname, an avatar loaded with Picasso behind a default placeholder, and a signature.
 * Missing avatar and signature values arrive as the literal string "null". setItems swaps in a new
 * list and redraws the rows.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.entity.Item;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private List<Item> items;
	private LayoutInflater inflater;
	
	public ContactAdapter(Context context, List<Item> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder kept as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_cell_header, null);
			
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.alpha_view);
			holder.dividerView = (View)convertView.findViewById(R.id.alpha_divider);
			holder.avatar = (CircleImageView)convertView.findViewById(R.id.avatar);
			holder.contentView = (TextView)convertView.findViewById(R.id.nick_view);
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.content_view);
			holder.signView = (TextView)convertView.findViewById(R.id.sign_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set the visibility of both parts, because a recycled view may last have
		// shown the other kind of row.
		if (items.get(position).isTitle()) {
			holder.contentLayout.setVisibility(View.GONE);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(items.get(position).getContent());
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.GONE);
			holder.contentView.setText(items.get(position).getContent());
			if (items.get(position).getAvatar().equals("null")) {
				// A load still under way for the row this view showed before would overwrite it.
				Picasso.with(context).cancelRequest(holder.avatar);
				holder.avatar.setImageResource(R.drawable.default_avatar);
			} else {
				Picasso.with(context).load("http://media-cdn.example/" + items.get(position).getAvatar() + "?imageView2/1/w/80/h/80").placeholder(R.drawable.default_avatar).into(holder.avatar);
			}
			if (items.get(position).getSign().equals("null")) {
				// Shows fixed placeholder signature text when the contact has none.
				holder.signView.setText("这个人很懒");
			} else {
				holder.signView.setText(items.get(position).getSign());
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView signView;
		CircleImageView avatar;
		View dividerView;
		RelativeLayout contentLayout;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Title rows act as section headers and cannot be clicked or selected; every other row
		// falls back to BaseAdapter's default.
		if (items.get(position).isTitle()) {
			return false;
		}
		
		return super.isEnabled(position);
	}
	
	/**
	 * The adapter keeps the caller's list reference, so any later change to that list needs
	 * notifyDataSetChanged as well.
	 */
	public void setItems(List<Item> items) { 
        this.items = items; 
        notifyDataSetChanged(); 
    }

}
