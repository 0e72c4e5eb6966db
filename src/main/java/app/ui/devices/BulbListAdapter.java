/*
 * RecyclerView adapter that shows a header row and then one row per Group, drawn from a private
 * copy of the caller's list. The StatefulAdapter base gets its item and header layouts in the
 * constructor and calls back through getLoadedCount, the create*Holder methods and the onBind*
 * methods. The adapter registers itself as click listener on the header buttons and on each card.
 * onClick sends button ids to OnButtonClickListener and card clicks, resolved through the position
 * tag set at bind time, to OnItemClickListener. Each row's state image depends on selectionMode,
 * selectedPosition and the Group's changed flag.
 */
package app.ui.devices;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import app.hue.ui.Group;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class BulbListAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Holds copies of the caller's elements, filled by the constructors and setItems, so later
     * edits to the caller's list are not seen. Entries are cast to Group when read.
     */
    private List items = new ArrayList();
    /**
     * Supplies the theme color used to tint row icons. The application object must be a
     * GlobalData, or the constructor's cast throws ClassCastException.
     */
    private GlobalData appData = null;
    private OnItemClickListener itemClickListener = null;
    private OnButtonClickListener buttonClickListener = null;
    private SelectionListener selectionListener = null;
    /**
     * -1 marks no row. Outside selection mode, the row whose index equals this value shows
     * radio_on.
     */
    private int selectedPosition = -1;
    private String title = "";
    private String subtitle = "";
    private String buttonText = "";
    private boolean selectionMode = false;

    public interface OnItemClickListener {
        void onItemClick(Group item, int position, int viewId);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int viewId);
    }

    public interface SelectionListener {
    }

    /**
     * detailView may be null when the item layout lacks bulb_details, and onBindLoaded checks for
     * that. card, nameView, iconView and stateView are used unchecked, so every item layout must
     * contain those ids.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView card = null;
        TextView nameView = null;
        TextView detailView = null;
        ImageView iconView = null;
        ImageView stateView = null;

        public ItemViewHolder(View view) {
            super(view);
            this.card = (CardView) view.findViewById(R.id.bulb_card);
            this.nameView = (TextView) view.findViewById(R.id.bulb_name);
            this.iconView = (ImageView) view.findViewById(R.id.bulb_icon);
            this.stateView = (ImageView) view.findViewById(R.id.bulb_state);
            this.detailView = (TextView) view.findViewById(R.id.bulb_details);
        }
    }

    /**
     * onBindHeader null-checks titleView and both buttons but always uses container and
     * subtitleView. A custom header layout must therefore provide bulb_header_container, and
     * header_subtitle whenever a subtitle is set.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button primaryButton = null;
        private Button secondaryButton = null;
        private LinearLayout container = null;

        public ActionViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.header_text);
            this.subtitleView = (TextView) view.findViewById(R.id.header_subtitle);
            this.container = (LinearLayout) view.findViewById(R.id.bulb_header_container);
            this.primaryButton = (Button) view.findViewById(R.id.header_button);
            this.secondaryButton = (Button) view.findViewById(R.id.header_button2);
        }
    }

    /**
     * The subtitle argument comes before the title. Neither may be null, since onBindHeader reads
     * subtitle.length().
     */
    public BulbListAdapter(Context context, List items, String headerSubtitle, String headerTitle) {
        super(new ListItemConfig.Builder(R.layout.bulb_item).setHeaderLayout(R.layout.bulb_header).build());
        this.context = context;
        this.appData = (GlobalData) context.getApplicationContext();
        this.title = headerTitle;
        this.subtitle = headerSubtitle;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(true);
    }

    /**
     * Like the first constructor, but with a caller-chosen header layout.
     */
    public BulbListAdapter(Context context, List items, String headerSubtitle, String headerTitle, int layoutResId) {
        super(new ListItemConfig.Builder(R.layout.bulb_item).setHeaderLayout(layoutResId).build());
        this.context = context;
        this.appData = (GlobalData) context.getApplicationContext();
        this.title = headerTitle;
        this.subtitle = headerSubtitle;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(true);
    }

    /**
     * Uses a caller-chosen item layout with the default header layout.
     */
    public BulbListAdapter(Context context, List items, String headerSubtitle, String headerTitle, int itemLayoutResId, boolean flag) {
        super(new ListItemConfig.Builder(itemLayoutResId).setHeaderLayout(R.layout.bulb_header).build());
        this.context = context;
        this.appData = (GlobalData) context.getApplicationContext();
        this.title = headerTitle;
        this.subtitle = headerSubtitle;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int position) {
        // The result ignores position. Every row is selectable only when exactly one Group is
        // loaded, and with 0 or 2 items none is.
        return this.items.size() == 1;
    }

    /**
     * Replaces the contents in place and sends no change notification, so the caller has to
     * refresh the view.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public Group getItem(int position) {
        // Out-of-range positions such as -1 or size() return null instead of throwing.
        if (position >= 0 && position < this.items.size()) {
            return (Group) this.items.get(position);
        }
        return null;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
    }

    @Override
    public int getLoadedCount() {
        // Counts only Group rows. The header is turned on separately through setHeaderShown in the
        // constructors.
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new ActionViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ActionViewHolder actionHolder = (ActionViewHolder) holder;
        if (actionHolder.titleView != null) {
            actionHolder.titleView.setText(this.title);
        }
        // An empty subtitle hides the whole container with GONE, so it takes no space.
        if (this.subtitle.length() == 0) {
            actionHolder.container.setVisibility(View.GONE);
        } else {
            actionHolder.container.setVisibility(View.VISIBLE);
            actionHolder.subtitleView.setText(this.subtitle);
        }
        if (actionHolder.primaryButton != null) {
            // An empty buttonText leaves the button's layout text in place.
            if (this.buttonText.length() > 0) {
                actionHolder.primaryButton.setText(this.buttonText);
            }
            // Both buttons share this adapter as listener, and onClick tells them apart by view
            // id.
            actionHolder.primaryButton.setOnClickListener(this);
        }
        if (actionHolder.secondaryButton != null) {
            actionHolder.secondaryButton.setOnClickListener(this);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Group group = (Group) this.items.get(position);
        // The tag is reset on every bind because a recycled holder can move to a different
        // position. onClick reads it back to find the Group.
        itemHolder.card.setTag(Integer.valueOf(position));
        itemHolder.card.setOnClickListener(this);
        itemHolder.nameView.setText(group.name);
        itemHolder.iconView.setImageResource(group.iconRes);
        itemHolder.iconView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
        if (itemHolder.detailView != null) {
            String detailText;
            // Type 1 shows the color label and type 3 the color temperature label. Any other
            // value, such as 0 or 2, falls back to the control label.
            switch (group.type) {
                case 1:
                    detailText = this.context.getString(R.string.text_bulbtype_color);
                    break;
                case 3:
                    detailText = this.context.getString(R.string.text_bulbtype_color_temp);
                    break;
                default:
                    detailText = this.context.getString(R.string.text_bulbtype_ctrl);
                    break;
            }
            itemHolder.detailView.setText(detailText);
        }
        // selectionMode takes precedence. In that mode every row shows a check, and
        // check_on_change when changed is set. Otherwise, with selectedPosition 2, row 2 shows
        // radio_on and rows 0 and 1 show check_off.
        int stateRes = R.drawable.check_off;
        if (this.selectionMode) {
            stateRes = group.changed ? R.drawable.check_on_change : R.drawable.check_on;
        } else if (this.selectedPosition == position) {
            stateRes = R.drawable.radio_on;
        }
        itemHolder.stateView.setImageResource(stateRes);
        itemHolder.stateView.setColorFilter(appData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Clicks on either header button are dropped when no button listener is set.
        if (viewId == R.id.header_button || viewId == R.id.header_button2) {
            if (this.buttonClickListener != null) {
                this.buttonClickListener.onButtonClick(viewId);
                return;
            }
            return;
        }
        // Any other clicked view is taken to be a bound card. Its Integer tag gives the index, and
        // its own id (bulb_card) is forwarded to the listener.
        int position = ((Integer) view.getTag()).intValue();
        Group item = (Group) this.items.get(position);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(item, position, view.getId());
        }
    }
}
