/*
 * Lists LightInfo entries as cards beneath a header that holds a title, an optional subtitle block
 * and up to two buttons. The adapter itself is the click listener for every clickable view it
 * binds. Header button clicks go to ActionListener as the button id. Clicks on a card or icon
 * carry the row position in their tag and go to ItemActionListener with the matching LightInfo and
 * the view id. Each card shows the light's name, an icon tinted by its color and brightness when
 * on, and a status icon chosen from its modified and reachable flags.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySlider;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter2 extends StatefulAdapter implements View.OnClickListener, MySlider.SliderReleaseListener {
    private Context context;
    private GlobalData globalData = null;
    /**
     * The adapter's own copy of the entries. The constructor and setItems both clear it and add
     * the caller's entries, so later adds or removes on the caller's list do not change it, though
     * the LightInfo objects themselves are shared.
     */
    private List<LightInfo> items = new ArrayList<>();
    private ItemActionListener itemListener = null;
    private ActionListener actionListener = null;
    private SelectionListener selectionListener = null;

    private String buttonText = "";
    private String title;
    private String subtitle;

    public SelectableListAdapter2(Context context, List<LightInfo> itemList, String title, String subtitle) {
        super(new ListItemConfig.Builder(R.layout.list_light_layout)
                .setHeaderLayout(R.layout.list_base_header)
                .build());
        // The title argument lands in the title field and the subtitle argument in subtitle.
        // bindHeaderHolder puts title into the title view and hides the container when subtitle is
        // empty.
        this.title = title;
        this.subtitle = subtitle;

        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();

        this.items.clear();
        // addAll throws NullPointerException on a null list, so itemList must not be null.
        this.items.addAll(itemList);
        setHeaderShown(true);


    }

    @Override
    public boolean isSelectable(int position) {
        // Ignores position: every row is selectable when exactly one item is loaded and none is
        // otherwise. For example, three items give false for all positions.
        return items.size() == 1;
    }

    /**
     * Only replaces the stored entries; no refresh call is made here.
     */
    public void setItems(List<LightInfo> itemList) {
        this.items.clear();
        this.items.addAll(itemList);
    }

    public LightInfo getItem(int position) {
        // Out-of-range positions give null instead of throwing. For example, with two items,
        // getItem(2) and getItem(-1) both return null.
        if (position < 0 || position >= items.size()) return null;
        else return items.get(position);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    // --- interface implementation ---

    @Override
    public void onRelease (MySlider slider, int buttonNbr) {}

    // --- method implementation ---

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new ButtonHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemHolder(view);
    }

    @Override
    public void onClick(View v) {
        int position = 0;

        switch (v.getId()) {
            // Both header buttons share one path and are told apart only by the id passed on.
            case R.id.btn_create:
            case R.id.btn_second:
                if (actionListener != null) actionListener.onButtonClick(v.getId());
                break;

            default:
                // every other clickable view carries its item position as tag
                position = (int) v.getTag();
                // The listener receives the card or icon id, so it can tell a card tap from an
                // icon tap on the same row.
                LightInfo light = items.get(position);

                if (itemListener != null)
                    itemListener.onItemAction(light, position, v.getId());

                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
        ButtonHolder h = (ButtonHolder) viewHolder;

        // Only the title and the two buttons are null-checked, so a header layout may omit them
        // but must contain R.id.container and R.id.subtitle.
        if (ButtonHolder.getTitle(h) != null)
            ButtonHolder.getTitle(h).setText(title);

        if (subtitle.length() == 0)
            ButtonHolder.getContainer(h).setVisibility(View.GONE);
        else {
            ButtonHolder.getContainer(h).setVisibility(View.VISIBLE);
            ButtonHolder.getSubtitle(h).setText(subtitle);
        }

        if (ButtonHolder.getFirstButton(h) != null) {
            // The first button's label comes from buttonText, which starts as an empty string.
            ButtonHolder.getFirstButton(h).setText(buttonText);
            ButtonHolder.getFirstButton(h).setOnClickListener(this);
        }

        if (ButtonHolder.getSecondButton(h) != null)
            ButtonHolder.getSecondButton(h).setOnClickListener(this);

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder h = (ItemHolder) viewHolder;
        LightInfo light = items.get(position);

        // The card and icon are both tagged and listened to, so clicks on either reach the default
        // branch of onClick. The selection indicator gets a tag but no listener here.
        h.card.setTag(position);
        h.card.setOnClickListener(this);

        h.selectionIndicator.setTag(position);

        h.title.setText(light.name);

        h.icon.setTag(position);
        h.icon.setImageResource(light.iconId);
        h.icon.setOnClickListener(this);

        // modified takes precedence over reachable: a light with modified true and reachable false
        // still shows status_on.
        if (light.modified) h.statusIcon.setImageResource(R.drawable.status_on);
        else if (light.reachable) h.statusIcon.setImageResource(R.drawable.status_available);
        else h.statusIcon.setImageResource(R.drawable.status_unavailable);
        h.statusIcon.setColorFilter(globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY);

        h.title.setTextColor(globalData.getThemeColor());

        // Lights that are off keep the theme color on their icon.
        int iconColor = globalData.getThemeColor();

        if (light.state.isOn()) {
            float[] hsv = new float[3];
            // Hue and saturation come from the light's color; only the value channel is replaced
            // below.
            Color.colorToHSV(light.getColor(), hsv);

            // Brightness is mapped to a value from 0.5 to 1.0 and then scaled by 0.75. For
            // example, 254 gives 1.0 then 0.75, 127 gives 0.5, then 0.75, then 0.5625, and 0 gives
            // 0.375.
            float brightness = light.state.getBrightness() / 254f;
            hsv[2] = brightness * 0.5f + 0.5f;

            hsv[2] = (float) (hsv[2] * 0.75);
            iconColor = Color.HSVToColor(hsv);
        }

        // MULTIPLY combines this color with the icon drawable's own pixels rather than replacing
        // them.
        h.icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

    }

    // --- nested classes ---

    public interface SelectionListener {

    }

    public interface ItemActionListener {
        /**
         * id is the clicked view's id, either R.id.card_view or R.id.icon.
         */
        public abstract void onItemAction(LightInfo light, int position, int id);
    }

    public interface ActionListener {
        public abstract void onButtonClick(int id);
    }

    /**
     * Any of these fields is null when the header layout lacks the matching id.
     */
    public static class ButtonHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private TextView subtitle = null;
        private Button firstButton = null;
        private Button secondButton = null;
        private LinearLayout container = null;

        public ButtonHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.container = view.findViewById(R.id.container);
            this.firstButton = view.findViewById(R.id.btn_create);
            this.secondButton = view.findViewById(R.id.btn_second);
        }

        // --- accessors ---

        static Button getFirstButton(ButtonHolder h) { return h.firstButton; }
        static LinearLayout getContainer(ButtonHolder h) { return h.container; }
        static TextView getSubtitle(ButtonHolder h) { return h.subtitle; }
        static Button getSecondButton(ButtonHolder h) { return h.secondButton; }
        static TextView getTitle(ButtonHolder h) { return h.title; }

    }

    /**
     * The fields are package-private and read directly by onBindLoaded. It uses all five without
     * null checks, so the item layout must contain each id.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        CardView card = null;
        View selectionIndicator = null;
        TextView title = null;
        ImageView icon = null;
        ImageView statusIcon = null;

        public ItemHolder(View view) {
            super(view);

            this.card = view.findViewById(R.id.card_view);
            this.selectionIndicator = view.findViewById(R.id.selectionIndicator);
            this.title = view.findViewById(R.id.item_label);
            this.icon = view.findViewById(R.id.icon);
            this.statusIcon = view.findViewById(R.id.status_icon);
        }
    }

}
