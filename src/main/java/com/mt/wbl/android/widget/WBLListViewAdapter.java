/*
 * Supplies a sticky-header list. It shows one header for the whole list, holding the selected
 * day's weekday and date and an icon that opens MiActivity. Below it are the day's activities or a
 * single placeholder row. The row type comes from the list: null gives type 2
 * (having_checked_item), empty gives type 0 (no_checked_item), and anything else gives type 1 rows
 * filled through ViewHolder. setActivities and setSelectedDay replace the data and tell the list.
 * headerHolder is null until getHeaderView has run, and setSelectedDay needs it.
 */
package com.mt.wbl.android.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.MiActivity;
import com.mt.wbl.android.entity.DayActivity;
import com.mt.wbl.android.widget.CalendarView.materialcalendarview.CalendarDay;
import com.mt.wbl.android.widget.StickyListHeadersListView.StickyListHeadersAdapter;

import java.util.Calendar;
import java.util.List;

public class WBLListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    Context context;
    private List<DayActivity> activities;
    private LayoutInflater inflater;
    private boolean hasHeader = false;
    private CalendarDay selectedDay;
    /**
     * Holder of the header most recently bound, kept so setSelectedDay can update its date text
     * directly.
     */
    private HeaderViewHolder headerHolder;


    public WBLListViewAdapter(Context context, List<DayActivity> activities, CalendarDay day) {
        this.context = context;
        this.activities = activities;
        inflater = LayoutInflater.from(context);
        selectedDay = day;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            headerHolder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.listview_header, parent, false);
            headerHolder.iconView = (ImageView) convertView.findViewById(R.id.listview_header_icon);
            headerHolder.dateView = (TextView) convertView.findViewById(R.id.listview_header_date);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (WBLListViewAdapter.HeaderViewHolder) convertView.getTag();
        }

        headerHolder.dateView.setText(formatDate(selectedDay));
        // A new listener is set on each bind; it starts MiActivity from the adapter's context.
        headerHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MiActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setSelectedDay(CalendarDay day) {
        selectedDay = day;
        // Updates the shown header at once, then invalidates the list so it redraws.
        headerHolder.dateView.setText(formatDate(day));
        notifyDataSetInvalidated();
    }

    private String formatDate(CalendarDay day) {
        Calendar calendar = day.getCalendar();
        String week = "";
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 maps it to 0–6, matching
        // 周日 to 周六. Example: a Friday with getMonth() 2 and getDay() 17 gives "周五/3月17日".
        switch (calendar.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                week = "周日";
                break;
            case 1:
                week = "周一";
                break;
            case 2:
                week = "周二";
                break;
            case 3:
                week = "周三";
                break;
            case 4:
                week = "周四";
                break;
            case 5:
                week = "周五";
                break;
            case 6:
                week = "周六";
                break;
        }
        return week + "/" + (day.getMonth() + 1) + "月" + day.getDay() + "日";
    }

    @Override
    public long getHeaderId(int position) {
        // Every row shares header id 0, so a single header stays pinned over the whole list.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One type for each state: 0 empty list, 1 activity row, 2 null list.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (activities == null) {
            return 2;
        } else {
            return activities.size() == 0 ? 0 : 1;
        }
    }


    @Override
    public int getCount() {
        // A null or empty list still reports one row, so the placeholder layout is shown.
        return (activities == null || activities.size() == 0) ? 1 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        // The placeholder row has no item and returns null.
        return (activities == null || activities.size() == 0) ? null : activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        int type = getItemViewType(position);
        // Types 0 and 2 are inflated fresh even when a recycled view is offered. Only type 1
        // reuses its view, through the holder stored as its tag.
        if (convertView == null) {
            switch (type) {
                case 0:

                    convertView = View.inflate(context, R.layout.no_checked_item, null);
                    break;
                case 1:

                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.chose_date_layout, null);

                    holder.dateView = (TextView) convertView.findViewById(R.id.chose_date_date);
                    holder.titleView = (TextView) convertView.findViewById(R.id.chose_date_title);

                    convertView.setTag(holder);
                    break;
                case 2:
                    convertView = View.inflate(context, R.layout.having_checked_item, null);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    convertView = View.inflate(context, R.layout.no_checked_item, null);
                    break;
                case 1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 2:
                    convertView = View.inflate(context, R.layout.having_checked_item, null);
                    break;
            }
        }

        switch (type) {
            case 1:
                // Only type 1 rows are filled with data. Their count equals activities.size(), so
                // position indexes the list directly.
                DayActivity activity = activities.get(position);
                holder.dateView.setText(activity.getDate());
                holder.titleView.setText(activity.getTitle());
                break;
        }
        return convertView;
    }

    public void setActivities(List<DayActivity> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    /**
     * Caches the two text views of an activity row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView dateView;
        TextView titleView;
    }

    static class HeaderViewHolder {
        ImageView iconView;
        TextView dateView;
    }

}
