/*
 * Lists HueRule items as cards under a header with a title, a subtitle and an action button. The
 * constructor copies and sorts the given list and records referenceDate, against which each card's
 * age since its last trigger is measured in whole days. This adapter is the single click listener
 * for all cards: each card carries its position as a tag, and onClick uses that tag to look up the
 * rule and pass it to the ItemListener. The header button reports only to the ButtonListener.
 * Items are stored untyped and cast to HueRule on every bind and click, so the list must hold only
 * HueRule objects.
 */
package app.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import app.hue.ui.HueRule;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemListAdapter extends StatefulAdapter
    implements View.OnClickListener
{

    private Context context;
    /**
     * Private copy of the caller's list; the constructor and setItems clear and refill it instead
     * of keeping the caller's reference.
     */
    private List items = new ArrayList();
    private GlobalData globalData = null;
    private ItemListener listener = null;
    private ButtonListener callback = null;
    private String title = "";
    private String subtitle = "";
    private String footer = "";
    /**
     * Selects filled icons when true and ring icons when false in onBindLoaded.
     */
    private boolean active = true;      // List of active or disabled items
    /**
     * Set once at construction, so the shown ages do not advance while the adapter lives.
     */
    private Date referenceDate = null;

    public ItemListAdapter(Context context, String title, String subtitle, String footer, List items ){
        super(new ListItemConfig.Builder(R.layout.list_item_view)
                .setHeaderLayout(R.layout.list_header_view)
                .build());
        this.context = context;
        // The application context is cast to GlobalData, which supplies the theme color for both
        // icon tints.
        this.globalData = (GlobalData)context.getApplicationContext();
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.items.clear();
        this.items.addAll( items );
        this.referenceDate = new Date();
        // Sorting uses the items' natural order, so they must be mutually comparable; setItems
        // keeps the given order.
        Collections.sort(this.items);
        setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int position) {
        // Rows are selectable only when the list holds exactly one item.
        return items.size() == 1 ;
    }

    public void setItems(List items ){
        this.items.clear();
        this.items.addAll( items );
    }

    public void setCallback( ButtonListener listener ){
        this.callback = listener;
    }

    public void setListener( ItemListener listener ){
        this.listener = listener;
    }

    @Override
    public int getLoadedCount(){
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderHolder( view );
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemHolder( view );
    }

    @Override
    public void onClick(View view) {
        // Identify the resource id of the clicked element
        int resource = view.getId();
        // Retrieve the corresponding item from the list
        int position = (int)view.getTag();
        HueRule rule = (HueRule) items.get( position );
        // Check if a listener is set for the events
        if( this.listener != null ){
            // The clicked view's id is passed as the resource argument; for card taps it is the
            // card's id.
            this.listener.onItemClicked( rule, position, view.getId() );
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        HeaderHolder viewHolder = (HeaderHolder)holder;
        viewHolder.getTitleView().setText( title );
        viewHolder.getSubtitleView().setText( subtitle );
        viewHolder.getActionButton().setText( footer );
        // A new listener is attached on every header bind; it reports only the clicked view's id.
        viewHolder.getActionButton().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( callback != null ){
                    callback.onButtonClicked( v.getId() );
                }
            }
        });
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder)holder;
        HueRule rule = (HueRule)items.get( position );
        // Bind view actions
        viewHolder.card.setTag( position );
        viewHolder.card.setOnClickListener( this );
        // Bind text views
        viewHolder.nameView.setText( rule.name );
        // Rules with no last-triggered date keep the never-used text.
        String note = context.getString( R.string.rule_never_used );
        Date lastTriggered = rule.getLastTriggered();
        if( lastTriggered != null ){
            // Whole days come from truncating division of the millisecond gap, e.g. 36 hours gives
            // 1, and a trigger after referenceDate gives a negative count rounded toward zero.
            long days = ( referenceDate.getTime() - lastTriggered.getTime() ) / (24L*60L*60L*1000L );
            note = String.format(Locale.ROOT, context.getString( R.string.list_days_ago ), days );
        }
        viewHolder.ageView.setText( note );
        viewHolder.iconView.setImageResource( R.drawable.ic_hexagon_icon );
        viewHolder.iconView.setColorFilter( globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY );
        int icon;
        // Four icons cover active or disabled combined with pending or not; pending shows an info
        // symbol in either style.
        if( active ) {
            if (rule.pending) {
                icon = R.drawable.ic_circle_info;
            } else {
                icon = R.drawable.ic_circle_ok;
            }
        } else {
            if (rule.pending) {
                icon = R.drawable.ic_ring_info;
            } else {
                icon = R.drawable.ic_ring_disabled;
            }
        }
        viewHolder.stateIcon.setImageResource( icon );
        viewHolder.stateIcon.setColorFilter( globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY );
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder{

        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button actionButton = null;

        public HeaderHolder( View view ){
            super( view );
            this.titleView = view.findViewById( R.id.content_title );
            this.subtitleView = view.findViewById( R.id.view_title );
            this.actionButton = view.findViewById( R.id.list_button_action );
        }

        public TextView getTitleView(){
            return this.titleView;
        }

        public TextView getSubtitleView(){
            return this.subtitleView;
        }

        public Button getActionButton(){
            return this.actionButton;
        }

    }

    /**
     * Fields are package-visible and read directly by onBindLoaded; the age text goes into the
     * view with id view_controlls.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder{

        CardView card = null;
        TextView nameView = null;
        TextView ageView = null;
        ImageView iconView = null;
        ImageView stateIcon = null;

        ItemHolder( View view ){
            super( view );
            card = view.findViewById( R.id.list_item_card );
            nameView = view.findViewById( R.id.sensor_item );
            iconView = view.findViewById( R.id.content_icon );
            stateIcon = view.findViewById( R.id.item_light_icon );
            ageView = view.findViewById( R.id.view_controlls );
        }

    }

    /**
     * resource is the id of the tapped view.
     */
    public interface ItemListener{
        void onItemClicked( HueRule rule, int position, int resource );
    }

    public interface ButtonListener{
        void onButtonClicked( int resource );
    }

}
