/*
 * One list section of alarms or timers for ItemAdapter, with an optional title header that can
 * carry an add button. Rows show each schedule's name, time and description, and can show a switch
 * and a menu. Row views carry their position as a tag, so a single onClick can pass the tapped
 * Schedule and view id to whichever listener is set.
 */
package app.alarms;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import app.hue.ui.Schedule;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of alarms or timers (Schedule) with an optional title header.
 */
public class AlarmListAdapter extends StatefulAdapter implements View.OnClickListener {

    public interface ScheduleListener {
        void onScheduleAction(Schedule schedule, int position, int viewId);
    }

    public interface ScheduleItemListener {
        void onItemAction(Schedule schedule, int position, int viewId);
        void onAddButtonClick(int viewId);
    }

    /**
     * addButton may be missing from the header layout, so onBindHeader checks it for null.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View addButton;
        HeaderHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txt_title);
            addButton = v.findViewById(R.id.id_7f0b01a1);
        }
    }

    /**
     * time, detail, toggle, menu and container may be missing from the row layout and are checked
     * for null where they are used, while name is required.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name, time, detail;
        final CompoundButton toggle;
        final View menu, container;
        ItemHolder(View v) {
            super(v);
            container = v.findViewById(R.id.CRD_CARD);
            name = v.findViewById(R.id.txt_name);
            time = v.findViewById(R.id.txt_count);
            detail = v.findViewById(R.id.txt_detail);
            toggle = v.findViewById(R.id.rgswitch);
            menu = v.findViewById(R.id.id_7f0b00a7);
        }
    }

    private final Context context;
    private final String title;
    private final ArrayList<Schedule> items = new ArrayList<>();
    /**
     * alarms picks the time format, showToggle whether the switch is shown, and grow whether rows
     * stretch in a flexbox list.
     */
    private final boolean alarms, showToggle, grow;
    private ScheduleListener scheduleListener = null;
    private ScheduleItemListener itemListener = null;

    /** Section with a title; timers tells timers from alarms. */
    public AlarmListAdapter(Context context, String title, List items, boolean timers, boolean showToggle) {
        // Passes !timers as alarms. The header shows only when title is not empty.
        this(context, title, items, !timers, showToggle, true, R.layout.layout_7f0e0181);
    }

    public AlarmListAdapter(Context context, String title, List items, boolean alarms, boolean showToggle, boolean grow, int layoutId) {
        // The header layout is always registered; setHeaderShown then decides whether the header
        // row takes a position.
        super(new ListItemConfig.Builder(layoutId).setHeaderLayout(R.layout.item_schedule_header).build());
        this.context = context;
        // A null title becomes empty, which hides the header.
        this.title = title == null ? "" : title;
        this.alarms = alarms;
        this.showToggle = showToggle;
        this.grow = grow;
        setSchedules(items);
        setHeaderShown(this.title.length() > 0);
    }

    /** Section of the schedule screen: a header with the add button, then the alarms or timers. */
    public AlarmListAdapter(Context context, List items, boolean alarmMode) {
        // Always has a non-empty title, so this form always shows the header.
        this(context, context.getString(alarmMode ? R.string.title_activity_alarms_all : R.string.title_activity_timers_all),
                items, alarmMode, true, true, R.layout.layout_7f0e0181);
    }

    public void setSchedules(List schedules) {
        // The schedules are copied, so later changes to the caller's list only show after another
        // setSchedules.
        items.clear();
        items.addAll(schedules);
    }

    public int getScheduleCount() {
        return items.size();
    }

    public void setScheduleListener(ScheduleListener listener) {
        scheduleListener = listener;
    }

    public void setScheduleItemListener(ScheduleItemListener listener) {
        itemListener = listener;
    }

    @Override
    public boolean isSelectable(int position) {
        // Rows count as selectable only while the section holds exactly one schedule.
        return items.size() == 1;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemHolder(view);
    }

    @Override
    public void onClick(View view) {
        // The add button carries no position tag, so it is handled before the tag is read.
        if (view.getId() == R.id.id_7f0b01a1) {
            if (itemListener != null) itemListener.onAddButtonClick(view.getId());
            return;
        }
        // The tag was written in onBindLoaded. Because holders are recycled, it is rewritten on
        // every bind and always matches the current row.
        int position = (int) view.getTag();
        Schedule schedule = items.get(position);
        // An item listener takes precedence; the schedule listener is told only when no item
        // listener is set.
        if (itemListener != null)
            itemListener.onItemAction(schedule, position, view.getId());
        else if (scheduleListener != null)
            scheduleListener.onScheduleAction(schedule, position, view.getId());
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        HeaderHolder h = (HeaderHolder) holder;
        if (h.title != null) h.title.setText(title);
        if (h.addButton != null) {
            // The add button shows only while an item listener is there to receive its tap.
            h.addButton.setVisibility(itemListener != null ? View.VISIBLE : View.GONE);
            h.addButton.setOnClickListener(this);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ItemHolder h = (ItemHolder) holder;
        Schedule s = items.get(position);
        // A flexbox row with grow set stretches to fill leftover space on its line; other layout
        // params are left as they are.
        if (grow && h.itemView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) h.itemView.getLayoutParams();
            lp.setFlexGrow(1.0f);
            h.itemView.setLayoutParams(lp);
        }
        h.name.setText(s.name);
        // Alarms with an absolute time show as "HH:mm"; everything else uses the schedule's own
        // format, chosen by passing "".
        if (h.time != null) h.time.setText(alarms && s.isAbsoluteTime() ? s.formatTime(context, "HH:mm") : s.formatTime(context, ""));
        if (h.detail != null) h.detail.setText(s.getDescription(context));
        // Card, switch and menu each report their own view id with the same position.
        for (View v : new View[]{h.container, h.toggle, h.menu}) {
            if (v == null) continue;
            v.setTag(position);
            v.setOnClickListener(this);
        }
        if (h.toggle != null) {
            h.toggle.setVisibility(showToggle ? View.VISIBLE : View.GONE);
            // setChecked does not fire the click listener, so binding does not report an action.
            h.toggle.setChecked(s.active);
        }
    }
}
