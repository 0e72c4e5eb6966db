package app.input;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import app.hue.ui.DayTime;
import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Schedule list with an always-enabled header containing an add button. Each entry shows its time
 * plus the name and colors of the scene whose group key matches its source.
 */
public class ScheduleListAdapter extends StatefulAdapter {

    // A holder for header items
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button addButton = null;

        /**
         * Views may be null here, but bindHeader uses all three without checks, so the header
         * layout must contain them.
         */
        public AddViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header_title);        // can be NULL
            subtitleView = itemView.findViewById(R.id.header_subtitle);  // can be NULL
            addButton = itemView.findViewById(R.id.schedule_add_button); // can be NULL
        }
    }

    // A holder for items
    public static class SunTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView = null;
        private TextView nameView = null;
        private ImageView iconView = null;
        private ImageView badgeView = null;
        private CardView card = null;
        private View backgroundView = null;

        /**
         * bindItem uses every view except timeView's siblings' null state unchecked, so the item
         * layout must contain all six.
         */
        public SunTimeViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.card_title);           // can be NULL
            nameView = itemView.findViewById(R.id.card_subtitle);        // can be NULL
            iconView = itemView.findViewById(R.id.card_icon);            // can be NULL
            badgeView = itemView.findViewById(R.id.card_second_icon);    // can be NULL
            card = itemView.findViewById(R.id.card);                     // can be NULL
            backgroundView = itemView.findViewById(R.id.card_background); // can be NULL
        }
    }

    // The click listener callback interface
    public interface OnTimeClickListener {
        public void onTimeClick(DayTime time, int position, int viewId);
    }

    // The add listener callback
    public interface OnAddClickListener {
        public void onAddClick();
    }

    // global data and context
    private Context context = null;
    private GlobalData globalData = null;

    // item list and scene list
    private ArrayList<DayTime> items = new ArrayList<>();
    private ArrayList<Scene> sceneItems = new ArrayList<>();

    // item click and add listener
    private OnTimeClickListener timeListener = null;
    private OnAddClickListener addListener = null;

    // adapter constructor
    public ScheduleListAdapter(Context context, List<DayTime> items, ArrayList<Scene> sceneItems) {
        // The scene list is copied and used only for key lookups in bindItem.
        super(new ListItemConfig.Builder(R.layout.list_item_room).
             setHeaderLayout(R.layout.list_item_schedule_title).
             build());

        // remember context and global data
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();

        // store items
        this.items.clear();
        this.items.addAll(items);

        // store scene list
        this.sceneItems.clear();
        this.sceneItems.addAll(sceneItems);

        // enable header
        setHeaderShown(true);
    }

    // select the scene where the key matches
    private Scene findSceneByKey(String key) {
        // Returns the first scene whose group key matches ignoring case, or null. Scenes without a
        // group never match, and a null key never matches because equalsIgnoreCase(null) is false.
        Scene result = null;

        for (int i=0; i<sceneItems.size(); i++) {
            Scene current = sceneItems.get(i);
            if ((current.group != null) && (current.group.code.equalsIgnoreCase(key))) {
                result = current;
                break;
            }
        }

        return result;
    }

    // return time string
    private String formatTime(Context ctx, DayTime time) {
        // Locale.ROOT keeps ASCII digits regardless of the device locale. The format string
        // receives hours, minutes and seconds in that order.
        String result;

        // Sunset is shown as fixed text. Every other type is shown as a clock time.
        if (time.type == DayTime.TimeType.SUNSET)
            result = ctx.getString(R.string.text_sunset);
        else {
            // get the time string
            result = String.format(Locale.ROOT, ctx.getString(R.string.time_text), time.hours, time.minutes, time.seconds);
        }

        return result;
    }

    // true, if the list contains exactly one item
    @Override
    public boolean isSelectable(int position) {return items.size() == 1;}

    // store new items
    public void setItems(List<DayTime> items) {
        // Replaces the entries in place. The scene list is left unchanged.
        this.items.clear();
        this.items.addAll(items);
    }

    // store new add listener
    public void setAddListener(OnAddClickListener newListener) {
        this.addListener = newListener;
    }

    // store new time listener
    public void setTimeListener(OnTimeClickListener newListener) {
        this.timeListener = newListener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    //create add view holder
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {return new ScheduleListAdapter.AddViewHolder(itemView);}

    //create time view holder
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new ScheduleListAdapter.SunTimeViewHolder(itemView);
    }

    //------------------------------------------------------------------
    //show new button and schedule hints
    //------------------------------------------------------------------
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        // A new add listener is attached on every bind. addListener is read at click time, so a
        // listener set later still takes effect.
        AddViewHolder item = (AddViewHolder) holder;

        // add persistent text items
        item.titleView.setText(context.getString(R.string.list_schedule_title));
        item.subtitleView.setText(context.getString(R.string.list_schedule_hint));

        // add click listener to the button
        item.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add event to the listener
                if (addListener != null) addListener.onAddClick();
            }
        });
    }

    //------------------------------------------------------------------
    //show the timer items in the list
    //------------------------------------------------------------------
    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SunTimeViewHolder item = (SunTimeViewHolder) holder;
        int fontColor = -1;

        // get the current scheduler item
        final DayTime time = items.get(position);

        // initialize click listener
        item.card.setTag(position);
        // The listener captures this bind's time and position. The card tag is not read by it.
        item.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click event
                if (timeListener != null)
                    timeListener.onTimeClick(time, position, view.getId());
            }
        });

        // find the associated scene
        Scene scene = findSceneByKey(time.source);

        // get scene name and background
        String sceneName = "";
        // The name stays empty when no scene matches, and the theme colors are used.
        GradientDrawable gradient = null;

        // in case we have a scene, get the background from the scene style
        if (scene != null) {
            sceneName = scene.name;

            if (scene.group != null)
                gradient = Scene.createGradient(context, scene.group.entries, -1, -1, false, false);
            else if ((scene.lights != null) && (scene.lights.length > 0)) {
                if (scene.hasColorLight())
                    gradient = Scene.createGradient(context, scene.lights, -1, -1, false, false);
            }
        }

        // in case a gradient is available, apply it and use 'white' as color for the text fields
        if (gradient != null) {
            // -1 is 0xFFFFFFFF, so text and icon are white on the scene gradient.
            item.backgroundView.setBackgroundDrawable(gradient);
            fontColor = -1;
        }
        else {
            // set background according to the theme colors
            item.backgroundView.setBackgroundColor(globalData.getThemeSurface());
            fontColor = globalData.getThemeColor();
        }

        // set scheduler time and apply the font color
        item.timeView.setText(formatTime(context, time));
        item.timeView.setTextColor(fontColor);

        // set scene name into the item and apply the font color
        item.nameView.setText(sceneName);
        item.nameView.setTextColor(fontColor);

        // use the default icon and apply the font color
        item.iconView.setImageResource(R.drawable.ic_all_groups);
        // Every entry uses the default group icon, and the badge is always hidden.
        item.iconView.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        // Hide badge
        item.badgeView.setVisibility(View.GONE);
    }
}
