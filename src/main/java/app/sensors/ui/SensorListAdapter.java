/*
 * Lists sensors as cards under an optional header and routes taps on a card's content area, toggle
 * switch or action area to one SensorClickListener, together with the row position and the id of
 * the tapped view. The three constructors differ in where the header text comes from, the header
 * layout, the footer and the stored Bridge; each copies the given list and sorts it by natural
 * ordering. onBindLoaded fills each card from a MySensor: name, icon, label, battery level, detail
 * text and switch state, tinted with the global theme color and greyed for disabled or low-battery
 * sensors. Views a row layout lacks are found as null and skipped only where the code checks for
 * them.
 */
package app.sensors.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.RedGreenSwitch;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SensorListAdapter extends StatefulAdapter implements View.OnClickListener {
    /**
     * viewId tells the receiver which part of the card was tapped: the content layout, the toggle
     * switch or the action layout.
     */
    public interface SensorClickListener {
        void onSensorClick(MySensor sensor, int position, int viewId);
    }


    private Context context = null;
    private GlobalData data = null;
    private Bridge group = null;
    /**
     * Also checked in onBindLoaded, where the row_scene layout hides the badge icon.
     */
    private int layoutId;

    private String header = "";
    /**
     * Empty unless the footer constructor is used; shown only when the header layout has a footer
     * view.
     */
    private String footer = "";

    private SensorClickListener listener = null;
    private List sensors = new ArrayList();


    public SensorListAdapter(
            Context context,
            String header,
            List sensors,
            int layoutId)
    {
        super(new ListItemConfig
                .Builder(layoutId)
                .setHeaderLayout(R.layout.header_simple)
                .build());

        this.context = context;
        this.layoutId = layoutId;
        this.data = (GlobalData) context.getApplicationContext();
        this.header = header;
        this.group = null;

        // Copying before sorting leaves the caller's list order untouched; positions given to the
        // listener refer to this sorted copy, and the elements must be Comparable.
        this.sensors.clear();
        this.sensors.addAll(sensors);
        Collections.sort(this.sensors);

        // An empty header string hides the header row entirely.
        this.setHeaderShown(header.length() > 0);
    }

    public SensorListAdapter(
            Context context,
            Bridge group,
            List sensors,
            int textId,
            int layoutId)
    {
        super(new ListItemConfig
                .Builder(layoutId)
                .setHeaderLayout(R.layout.header_simple)
                .build());

        this.context = context;
        this.layoutId = layoutId;
        this.data = (GlobalData) context.getApplicationContext();
        // The string resource is resolved to text once, here.
        this.header = context.getString(textId);
        this.group = group;

        this.sensors.clear();
        this.sensors.addAll(sensors);
        Collections.sort(this.sensors);

        this.setHeaderShown(true);
    }

    /**
     * Only this constructor fills footer and uses the header_sensors layout.
     */
    public SensorListAdapter(
            Context context,
            Bridge group,
            List sensors,
            int headerId,
            int footerId,
            int layoutId)
    {
        super(new ListItemConfig
                .Builder(layoutId)
                .setHeaderLayout(R.layout.header_sensors)
                .build());

        this.context = context;
        this.layoutId = layoutId;
        this.data = (GlobalData) context.getApplicationContext();
        this.header = context.getString(headerId);
        this.footer = context.getString(footerId);
        this.group = group;

        this.sensors.clear();
        this.sensors.addAll(sensors);
        Collections.sort(this.sensors);

        this.setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int position) {
        // Rows are selectable only when the list holds exactly one sensor; with zero or two or
        // more, none is.
        return this.sensors.size() == 1;
    }

    public void setListener(SensorClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getLoadedCount() {
        return sensors.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new HeaderViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new SensorViewHolder(itemView);
    }


    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        HeaderViewHolder vh = (HeaderViewHolder) holder;

        vh.getTitleView().setText(this.header);

        // The subtitle is looked up under R.id.footer and is null in header layouts without that
        // view.
        if(vh.getSubtitleView() != null) {
            vh.getSubtitleView().setText(this.footer);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SensorViewHolder vh = (SensorViewHolder) holder;

        MySensor s = (MySensor) this.sensors.get(position);

        // Adjust the card's layout params when it sits in a flexbox layout
        if(vh.getCard().getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) vh.getCard().getLayoutParams();
            // Grow 1 lets cards on the same flex line share leftover width; the params are set
            // back so the view applies the change.
            lp.setFlexGrow(1.0F);
            vh.getCard().setLayoutParams(lp);
        }

        // Each clickable view carries the row position as its tag, which onClick reads back; a
        // view must be tagged before it is clickable.
        vh.getContentLayout().setTag(position);
        vh.getContentLayout().setOnClickListener(this);

        vh.getToggleSwitch().setTag(position);
        vh.getToggleSwitch().setOnClickListener(this);


        vh.getNameView().setText(s.name);
        vh.getIconView().setImageResource(s.getIconDrawable());
        vh.getDescriptionView().setText(s.getLabel(this.context));


        // Enabled sensors use the theme color and disabled ones are greyed; MULTIPLY tints the
        // icon while keeping its shape and shading.
        int iconTint = data.getThemeColor();

        if(!s.enabled) {
            iconTint = context.getResources().getColor(R.color.ringSlightlyGrey);
        }

        vh.getIconView().setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);


        if(vh.getBadgeIcon() != null) {
            // Scene rows hide the badge and never wire the action area; other layouts show the
            // badge and wire the action layout if present, but only when the badge view exists.
            if(this.layoutId == R.layout.row_scene) {
                vh.getBadgeIcon().setVisibility(View.GONE);

            } else {
                vh.getBadgeIcon().setVisibility(View.VISIBLE);

                if(vh.getActionLayout() != null) {
                    vh.getActionLayout().setTag(position);
                    vh.getActionLayout().setOnClickListener(this);
                }
            }
        }


        if(vh.getPercentView() != null && vh.getPercentIcon() != null) {
            // A negative level means no reading: the text shows the update action and the icon
            // hides. E.g. 3 shows "3%" in grey, 40 shows "40%" in the theme color; Locale.ROOT
            // keeps the digits independent of the device locale.
            if(s.batteryLevel >= 0) {
                vh.getPercentView().setText(String.format(Locale.ROOT, "%d%%", s.batteryLevel));
                vh.getPercentIcon().setVisibility(View.VISIBLE);

                if(s.batteryLevel < 5) {
                    vh.getPercentView().setTextColor(context.getResources().getColor(R.color.ringSlightlyGrey));
                    vh.getPercentIcon().setColorFilter(context.getResources().getColor(R.color.ringSlightlyGrey));

                } else {
                    vh.getPercentView().setTextColor(data.getThemeColor());
                    vh.getPercentIcon().setColorFilter(data.getThemeColor());
                }

            } else {
                vh.getPercentView().setText(data.getString(R.string.action_update));
                vh.getPercentIcon().setVisibility(View.GONE);
                vh.getPercentView().setTextColor(data.getThemeColor());
            }
        }


        String status = s.getDetailText(context);

        // A null detail text hides the status line so it takes no space.
        if(status != null) {
            vh.getStatusView().setVisibility(View.VISIBLE);
            vh.getStatusView().setText(status);

        } else {
            vh.getStatusView().setVisibility(View.GONE);
        }

        // The switch reflects reachability, not the enabled flag used for the icon tint.
        vh.getToggleSwitch().setChecked(s.reachable);
    }
    
    
    @Override
    public void onClick(View v) {
        v.getId();
        // The tag set in onBindLoaded is an Integer unboxed here, so only tagged views may use
        // this listener; the position indexes the sorted copy.
        int position = (int) v.getTag();
        MySensor sensor = (MySensor) this.sensors.get(position);

        if(this.listener != null) {
            this.listener.onSensorClick(sensor, position, v.getId());
        }
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;

        
        public HeaderViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.footer);
        }


        public TextView getTitleView() {
            return this.titleView;
        }
        public TextView getSubtitleView() {
            return this.subtitleView;
        }
    }


    /**
     * Every layout passed to this adapter must contain card, container, rgswitch, name, icon,
     * description and id views, since those are used without null checks; the badge, action and
     * percent views may be absent.
     */
    public static class SensorViewHolder extends RecyclerView.ViewHolder {
        private CardView card = null;
        private TextView nameView = null;
        private TextView descriptionView = null;
        private TextView statusView = null;
        private ImageView iconView = null;
        private View rowDivider = null;

        private LinearLayout contentLayout = null;
        private LinearLayout actionLayout = null;
        private ImageView badgeIcon = null;
        private TextView percentView = null;
        private ImageView percentIcon = null;

        private RedGreenSwitch toggleSwitch = null;


        SensorViewHolder(View view) {
            super(view);

            card = (CardView) view.findViewById(R.id.card);
            rowDivider = view.findViewById(R.id.row_divider);

            nameView = (TextView) view.findViewById(R.id.name);
            // The view found under R.id.id holds the sensor's detail text.
            statusView = (TextView) view.findViewById(R.id.id);
            iconView = (ImageView) view.findViewById(R.id.icon);
            descriptionView = (TextView) view.findViewById(R.id.description);

            contentLayout = (LinearLayout) view.findViewById(R.id.container);
            actionLayout = (LinearLayout) view.findViewById(R.id.id_7f0b00a7);
            badgeIcon = (ImageView) view.findViewById(R.id.badge_icon);

            // Optional, if non-available in a layout, the view will remain null
            percentView = (TextView) view.findViewById(R.id.percent);
            percentIcon = (ImageView) view.findViewById(R.id.percent_icon);
            toggleSwitch = (RedGreenSwitch) view.findViewById(R.id.rgswitch);
        }


        public CardView getCard() { return this.card; }
        public ImageView getBadgeIcon() { return this.badgeIcon; }
        public ImageView getIconView() { return this.iconView; }
        public ImageView getPercentIcon() {  return this.percentIcon; }
        public LinearLayout getActionLayout() { return this.actionLayout; }
        public LinearLayout getContentLayout() { return this.contentLayout; }
        public RedGreenSwitch getToggleSwitch() { return this.toggleSwitch; }
        public TextView getDescriptionView() { return this.descriptionView; }
        public TextView getPercentView() {  return this.percentView; }
        public TextView getNameView() { return this.nameView; }
        public TextView getStatusView() { return this.statusView; }
    }
}
