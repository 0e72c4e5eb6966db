/*
 * Shows sensors as tappable cards under a title header, marking each with a filled or empty circle
 * icon chosen from the sensor's dirty flag. A tap on a card passes the sensor, its position and
 * the view id to the SensorClickListener; the adapter never sets dirty itself, so the marks change
 * only when the flag is changed elsewhere and the rows are bound again. clearSelection resets
 * every flag, and setAltIcons switches between two icon pairs. The constructor sorts its copy of
 * the list, while setSensors copies in the given order.
 */
package app.sensors.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SensorSelectionAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;
    private GlobalData data = null;
    /**
     * true uses the green check and plain circle pair, false the shadowed dot pair.
     */
    private boolean useAltIcons = true;

    private String title = "";
    private String subtitle = "";

    private SensorClickListener listener = null;
    private List sensors = new ArrayList();


    public interface SensorClickListener {
        void onSensorClick(MySensor sensor, int position, int viewId);
    }


    public SensorSelectionAdapter(
            Context context,
            String title,
            String subtitle,
            List sensors)
    {
        super(new ListItemConfig
                .Builder(R.layout.row_sensor_alt)
                .setHeaderLayout(R.layout.header_text)
                .build());

        this.context = context;
        this.data = (GlobalData) context.getApplicationContext();
        this.title = title;
        this.subtitle = subtitle;

        this.sensors.clear();
        this.sensors.addAll(sensors);
        // Sorting a copy leaves the caller's order intact; positions reported on click refer to
        // this sorted copy.
        Collections.sort(this.sensors);

        this.setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int position) { return this.sensors.size() == 1; }

    /**
     * Resets the flag on the shared MySensor objects, so holders of the same objects see it too;
     * rows show the change only after a rebind, which this method does not trigger.
     */
    public void clearSelection() {
        for(int i = 0; i < this.sensors.size(); i++) {
            ((MySensor) this.sensors.get(i)).dirty = false;
        }
    }
    public void setAltIcons(boolean enabled) {
        this.useAltIcons = enabled;
    }
    /**
     * Unlike the constructor this does not sort, and it does not refresh the view.
     */
    public void setSensors(List sensors) {
        this.sensors.clear();
        this.sensors.addAll(sensors);
    }

    public void setListener(SensorClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getLoadedCount() {
        return this.sensors.size();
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

        vh.getTitleView().setText(this.title);
        vh.getSubtitleView().setText(this.subtitle);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SensorViewHolder vh = (SensorViewHolder) holder;

        MySensor s = (MySensor) this.sensors.get(position);


        // Only the card is clickable; its tag carries the position that onClick reads back.
        vh.card.setTag(position);
        vh.card.setOnClickListener(this);


        vh.nameView.setText(s.name);
        vh.iconView.setImageResource(s.getIconDrawable());
        vh.iconView.setColorFilter(data.getThemeColor(), PorterDuff.Mode.MULTIPLY);


        // E.g. alternate icons with dirty true gives circle_checked_green_bold; both false gives
        // circle_dot_shadow.
        int id = 0;

        if(this.useAltIcons) {
            if(s.dirty) { id = R.drawable.circle_checked_green_bold; }
            else { id = R.drawable.circle; }

        } else {
            if(s.dirty) { id = R.drawable.circle_dot_shadow_on; }
            else { id = R.drawable.circle_dot_shadow; }
        }

        vh.toggleIcon.setImageResource(id);
        // The marker uses the same theme tint as the sensor icon.
        vh.toggleIcon.setColorFilter(data.getThemeColor(), PorterDuff.Mode.MULTIPLY);
    }


    @Override
    public void onClick(View v) {
        // Views reaching this listener are always cards tagged in onBindLoaded, so the Integer tag
        // is present.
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

            titleView = (TextView) view.findViewById(R.id.subtitle);
            subtitleView = (TextView) view.findViewById(R.id.title);
        }


        public TextView getTitleView() {
            return this.titleView;
        }
        public TextView getSubtitleView() {
            return this.subtitleView;
        }
    }


    /**
     * Fields are package-visible and read directly by the outer adapter instead of through
     * getters.
     */
    public static class SensorViewHolder extends RecyclerView.ViewHolder {
        CardView card = null;
        TextView nameView = null;
        ImageView iconView = null;
        ImageView toggleIcon = null;


        SensorViewHolder(View view) {
            super(view);

            card = (CardView) view.findViewById(R.id.select_card);
            nameView = (TextView) view.findViewById(R.id.select_name);
            iconView = (ImageView) view.findViewById(R.id.select_icon);
            toggleIcon = (ImageView) view.findViewById(R.id.toggle_icon);
        }
    }
}
