/*
 * Lists the week entries of a smart scene under a header whose add button raises onAddClick. Each
 * ScheduleGroup becomes one card. Its recurrence bit mask turns into a comma-separated list of
 * short weekday names, and its DayTime entries into a list of times or the sunset label. Both
 * lines are drawn in the theme colours from GlobalData. Tapping a card passes the entry, its
 * position and the card view's id to the edit listener. setItems copies the list in place and
 * starts no refresh itself.
 */
package app.input;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import app.hue.ui.DayTime;
import app.hue.ui.ScheduleGroup;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Week entries of a smart scene (weekdays plus timeslots) with an add button in the header.
 */
public class SceneItemAdapter extends StatefulAdapter {

    public interface SceneItemEditListener {
        void onEditItem(ScheduleGroup weekItem, int itemPosition, int itemType);
    }

    public interface SceneItemSelectListener {
        void onAddClick();
    }

    private final Context context;
    private final GlobalData globalData;
    private final ArrayList<ScheduleGroup> items = new ArrayList<>();
    private SceneItemEditListener editListener = null;
    private SceneItemSelectListener selectListener = null;

    public SceneItemAdapter(Context context, List<ScheduleGroup> items) {
        super(new ListItemConfig.Builder(R.layout.list_item_room)
                .setHeaderLayout(R.layout.list_item_schedule_title)
                .build());
        this.context = context;
        // The application context must be a GlobalData instance, otherwise this cast throws
        // ClassCastException.
        this.globalData = (GlobalData) context.getApplicationContext();
        this.items.addAll(items);
        setHeaderShown(true);
    }

    public void setItems(List<ScheduleGroup> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setEditListener(SceneItemEditListener listener) {
        this.editListener = listener;
    }

    public void setSelectListener(SceneItemSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View v) {
        // Anonymous holders are enough because both bind methods look their views up through
        // itemView on every bind.
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View v) {
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.header_title)).setText(R.string.list_schedule_title);
        ((TextView) holder.itemView.findViewById(R.id.header_subtitle)).setText(R.string.list_schedule_hint);
        ((Button) holder.itemView.findViewById(R.id.schedule_add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) selectListener.onAddClick();
            }
        });
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, final int position) {
        final ScheduleGroup item = items.get(position);
        View v = holder.itemView;

        // weekdays: bit 0x40 is monday ... 0x01 is sunday
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder days = new StringBuilder();
        // i counts from Monday (i = 0, bit 0x40) to Sunday (i = 6, bit 0x01). Monday to Saturday
        // map to names[i + 2] and Sunday to names[1]. Example: recurrence 0x41 sets the bits for i
        // = 0 and i = 6, so the title reads "Mon, Sun" in an English locale. A recurrence of 0
        // leaves the title empty.
        for (int i = 0; i < 7; i++) {
            if ((item.recurrence & (0x40 >> i)) != 0) {
                if (days.length() > 0) days.append(", ");
                days.append(names[i == 6 ? 1 : i + 2]);
            }
        }
        StringBuilder times = new StringBuilder();
        // item.items is untyped, so every element must be a DayTime or the cast throws. Fixed
        // times are zero-padded with Locale.ROOT whatever the device locale: 7 hours and 5 minutes
        // give "07:05".
        for (Object o : item.items) {
            DayTime t = (DayTime) o;
            if (times.length() > 0) times.append(", ");
            times.append(t.type == DayTime.TimeType.SUNSET ? context.getString(R.string.text_sunset)
                    : String.format(Locale.ROOT, "%02d:%02d", t.hours, t.minutes));
        }

        int fontColor = globalData.getThemeColor();
        v.findViewById(R.id.card_background).setBackgroundColor(globalData.getThemeSurface());
        TextView title = v.findViewById(R.id.card_title);
        title.setText(days);
        title.setTextColor(fontColor);
        TextView subtitle = v.findViewById(R.id.card_subtitle);
        subtitle.setText(times);
        subtitle.setTextColor(fontColor);
        ImageView icon = v.findViewById(R.id.card_icon);
        icon.setImageResource(R.drawable.ic_all_groups);
        icon.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        v.findViewById(R.id.card_second_icon).setVisibility(View.GONE);
        // Captures this bind's item and position. The listener sits on the card view, so the
        // itemType handed to onEditItem is always R.id.card.
        v.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editListener != null) editListener.onEditItem(item, position, view.getId());
            }
        });
    }
}
