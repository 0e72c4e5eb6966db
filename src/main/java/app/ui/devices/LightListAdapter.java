/*
 * Binds a list of Group objects into RecyclerView cards, with an optional section header,
 * colouring each card from the group's state and passing taps and slider releases to listeners the
 * caller sets. StatefulAdapter builds holders through createHeaderHolder and createItemHolder,
 * fills them through onBindHeader and onBindLoaded, and learns the row count from getLoadedCount.
 * onBindLoaded stores each row's position as an Integer tag on its clickable views and slider.
 * onClick and onRelease read that tag back to find the Group in items. Theme colours and resources
 * come from the application object, which must be a GlobalData.
 */
package app.ui.devices;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;

import app.hue.ui.Group;

import com.google.android.flexbox.FlexboxLayoutManager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySlider;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click, slider-release and slider-touch listener for every bound
 * view, so all rows report through the methods below.
 */
public class LightListAdapter extends StatefulAdapter implements View.OnClickListener, MySlider.SliderReleaseListener, MySlider.SliderTouchListener {
    /**
     * Holds Group instances, cast on each read. The same list object is kept for the adapter's
     * lifetime; only its contents are replaced.
     */
    private List items = (List) (new ArrayList());
    private Context context;
    /**
     * Set in every constructor by casting the application context; supplies theme surface, colour,
     * accent and resources for binding.
     */
    private GlobalData globalData = null;
    /**
     * Only the first constructor fills title; the others put their text in subtitle, so it lands
     * in the header's subtitle view.
     */
    private String title = null;
    private String subtitle = null;
    /**
     * Each listener is optional; while it is null, the matching event is dropped.
     */
    private LightListAdapter.ItemClickListener itemClickListener = null;
    private LightListAdapter.BrightnessListener brightnessListener = null;
    private LightListAdapter.ButtonListener buttonListener = null;

    @Override
    public boolean isSelectable(int position) {
        // With exactly one item, every position is selectable; with zero or several items, none
        // is.
        return this.items.size() == 1;
    }

    public void setItems(List items) {
        // Copies the references into the existing list, so later changes to the caller's list do
        // not reach the adapter.
        this.items.clear();
        this.items.addAll(items);
    }

    public void setBrightnessListener(LightListAdapter.BrightnessListener listener) {
        this.brightnessListener = listener;
    }

    public void setItemClickListener(LightListAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setButtonListener(LightListAdapter.ButtonListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public void onTouchState(MySlider slider, boolean state) {
    }

    @Override
    public void onRelease(MySlider slider, int brightness) {
        // The slider's tag is the row position set in onBindLoaded. For example, releasing row 3's
        // slider at 200 calls the listener with items.get(3) and 200.
        if (this.brightnessListener != null) {
            Object tag = slider.getTag();
            Object group = this.items.get(((Integer) tag).intValue());
            this.brightnessListener.onBrightnessChanged((Group) group, brightness);
        }

    }

    @Override
    public int getLoadedCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return (RecyclerView.ViewHolder) (new LightListAdapter.TextViewHolder(itemView));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return (RecyclerView.ViewHolder) (new LightListAdapter.LightViewHolder(itemView));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header buttons have no position tag, so they are recognised by id first and reported
        // as just that id; returning here keeps them off the item path below.
        if (id == R.id.btnThird || id == R.id.btnFirst || id == R.id.btnSecond) {
            LightListAdapter.ButtonListener listener = this.buttonListener;
            if (listener != null) listener.onButtonClicked(id);
            return;
        }

        // Any other click comes from a row's toggle, card or slider row, each tagged with its
        // position in onBindLoaded. The tapped view's id is passed as the action so the listener
        // can tell which part was hit.
        Object tag = view.getTag();
        int position = ((Integer) tag).intValue();
        Object group = this.items.get(position);
        LightListAdapter.ItemClickListener alistener = this.itemClickListener;
        if (alistener != null) alistener.onItemAction((Group) group, position, view.getId());
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        // Each constructor uses a different header layout, so any of these views can be absent and
        // is checked before use. Both buttons route to onClick, which forwards their id to
        // buttonListener.
        LightListAdapter.TextViewHolder tvHolder = (TextViewHolder) holder;
        if (LightListAdapter.TextViewHolder.getTitleView(tvHolder) != null) LightListAdapter.TextViewHolder.getTitleView(tvHolder).setText((CharSequence) title);
        if (LightListAdapter.TextViewHolder.getSubtitleView(tvHolder) != null) LightListAdapter.TextViewHolder.getSubtitleView(tvHolder).setText((CharSequence) subtitle);
        if (LightListAdapter.TextViewHolder.getFirstButton(tvHolder) != null) LightListAdapter.TextViewHolder.getFirstButton(tvHolder).setOnClickListener((View.OnClickListener) this);
        if (LightListAdapter.TextViewHolder.getSecondButton(tvHolder) != null) LightListAdapter.TextViewHolder.getSecondButton(tvHolder).setOnClickListener((View.OnClickListener) this);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        // Wires listeners and position tags on the row's views, then picks background, icon and
        // text colours from whether the group is locked and fills the views with them.
        LightViewHolder itemHolder = (LightViewHolder) holder;
        Object groupObject = this.items.get(position);
        Group group = (Group) groupObject;
        int bgColor;
        float hsv[];
        float rgb[];
        float v2;
        float hsv2[];
        // Only under a flexbox layout manager: grow factor 1 makes the cards in a row stretch to
        // share the free space.
        if(LightViewHolder.getCardView(itemHolder).getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            Object param = LightViewHolder.getCardView(itemHolder).getLayoutParams();
            FlexboxLayoutManager.LayoutParams params = (FlexboxLayoutManager.LayoutParams) param;
            params.setFlexGrow(1.0f);
            LightViewHolder.getCardView(itemHolder).setLayoutParams(params);
        }

        if(LightViewHolder.getToggle(itemHolder) != null) {
            LightViewHolder.getToggle(itemHolder).setTag(Integer.valueOf(position));
            LightViewHolder.getToggle(itemHolder).setOnClickListener(this);
        }

        // The card, background, name and icon views are used without null checks, so every item
        // layout must contain them.
        LightViewHolder.getCardView(itemHolder).setTag(Integer.valueOf(position));
        LightViewHolder.getCardView(itemHolder).setOnClickListener(this);
        LightViewHolder.getBackgroundView(itemHolder).setTag(Integer.valueOf(position));

        if(LightViewHolder.getSlider(itemHolder) != null) {
            LightViewHolder.getSlider(itemHolder).setTag(Integer.valueOf(position));
            LightViewHolder.getSlider(itemHolder).setReleaseListener(this);
            LightViewHolder.getSlider(itemHolder).setTouchListener(this);
            // The slider starts at the group's brightness; a change reaches the listener only
            // through onRelease.
            LightViewHolder.getSlider(itemHolder).setValue(group.brightness);
            LightViewHolder.getSlider(itemHolder).setEnabled(group.locked);
        }

        LightViewHolder.getNameView(itemHolder).setText((CharSequence)group.name);
        LightViewHolder.getIconView(itemHolder).setImageResource(group.iconRes);
        int displayColor = group.getDisplayColor();
        int iconColor = 0;
        int textColor = 0;
        int alternateTextColor = 0;
        if(group.locked) {
            // hsv, rgb and hsv2 are the same array, so the two scalings compound: value ×
            // highAlpha × brilliance. Brilliance runs from 0.6 at brightness 0 to 1.0 at 255;
            // brightness 128 gives about 0.80. Text, icon and alternate text use -1, which is
            // opaque white.
            hsv = new float[3];
            Color.colorToHSV(displayColor, hsv);
            v2 = hsv[2];
            v2 *= GlobalData.getHighAlpha();
            hsv[2] = v2;
            rgb = hsv;
            alternateTextColor = -1;
            float brilliance = 0.6f + 0.4f * ((float)group.brightness / 255.0f);
            hsv2 = rgb;
            rgb[2] = rgb[2] * brilliance;
            bgColor = Color.HSVToColor(hsv2);
            textColor = -1;
            iconColor = -1;
        } else {
            // Without the lock the card takes theme surface, theme colour and accent, whatever the
            // group's own colour.
            int bg = globalData.getThemeSurface();
            textColor = globalData.getThemeColor(); // icon and name color
            bgColor = bg;
            alternateTextColor = globalData.getThemeAccent(); // alternate text color
            iconColor = textColor;
        }

        if(LightViewHolder.getToggle(itemHolder) != null) {
            // ColorStateList picks the first state set that matches, so hovered wins over pressed,
            // pressed over checked. The empty set comes last and is the default for the unchecked
            // thumb.
            LightViewHolder.getToggle(itemHolder).setChecked(group.locked);
            int rgb4[] = new int[4];
            int[][] states = new int[][]{new int[]{android.R.attr.state_hovered}, {android.R.attr.state_pressed}, {android.R.attr.state_checked}, new int[0]};
            rgb4[0] = Color.rgb(255, 0, 0); // hovered state
            rgb4[1] = globalData.getResources().getColor(R.color.onTint);  // pressed state
            rgb4[2] = Color.WHITE;
            rgb4[3] = globalData.getThemeColor();
            LightViewHolder.getToggle(itemHolder).setThumbTintList(new ColorStateList(states, rgb4));
            // The checked track is the card background with its HSV value scaled by the low-alpha
            // factor, so it follows the group's colour.
            float rgb2[] = new float[3];
            Color.colorToHSV(bgColor, rgb2);
            rgb2[2] *= GlobalData.getLowAlpha();

            int currColor = Color.HSVToColor(rgb2);
            int rgb3[] = new int[4];
            rgb3[0] = Color.rgb(255, 0, 0); // hovered state
            rgb3[1] = globalData.getResources().getColor(R.color.onTint);  // pressed state
            rgb3[2] = currColor;
            rgb3[3] = globalData.getThemeColor();
            LightViewHolder.getToggle(itemHolder).setTrackTintList(new ColorStateList(states, rgb3));
        }

        LightViewHolder.getBackgroundView(itemHolder).setBackgroundColor(bgColor);
        // The slider row is wired only when it and the secondary icon are both present; tapping it
        // goes through onClick like the card.
        if (LightViewHolder.getSliderRow(itemHolder) != null && LightViewHolder.getSecondaryIcon(itemHolder) != null) {
            LightViewHolder.getSliderRow(itemHolder).setTag(Integer.valueOf(position));
            LightViewHolder.getSliderRow(itemHolder).setOnClickListener(this);
            LightViewHolder.getSecondaryIcon(itemHolder).setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }

        // MULTIPLY tints the drawable by iconColor, so a white icon takes on that colour.
        LightViewHolder.getIconView(itemHolder).setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        LightViewHolder.getNameView(itemHolder).setTextColor(textColor);
        if (LightViewHolder.getDetailView(itemHolder) != null) {
            // The group with id "0" shows the all-lights string instead of its summary.
            if (group.id.equals("0")) LightViewHolder.getDetailView(itemHolder).setText((CharSequence)context.getString(R.string.group_all_lights));
            else LightViewHolder.getDetailView(itemHolder).setText((CharSequence)group.summary);
            LightViewHolder.getDetailView(itemHolder).setTextColor(alternateTextColor);
        }

        if (LightViewHolder.getValueView(itemHolder) != null) LightViewHolder.getValueView(itemHolder).setTextColor(alternateTextColor);

    }

    /**
     * Card layout with the title header; the header shows only for a non-empty title, and a null
     * title would throw.
     */
    public LightListAdapter(Context context, String title, String subtitle, List items, boolean singleitem) {
        super(new app.adapter.ListItemConfig.Builder(R.layout.app_list_card).setHeaderLayout(R.layout.app_list_section_title).build());
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();
        this.title = title;
        this.subtitle = subtitle;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(this.title.length() > 0);
    }

    /**
     * The text goes to subtitle, and the header shows only when it is non-empty.
     */
    public LightListAdapter(Context context, String title, List items, int listItemLayout) {
        super(new app.adapter.ListItemConfig.Builder(listItemLayout).setHeaderLayout(R.layout.app_list_section).build());
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();
        this.subtitle = title;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(this.subtitle.length() > 0);
    }

    public LightListAdapter(Context context, String title, List items, int listItemLayout, boolean singleitem) {
        super(new app.adapter.ListItemConfig.Builder(listItemLayout).setHeaderLayout(R.layout.app_list_section).build());
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();
        this.subtitle = title;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(this.subtitle.length() > 0);
    }

    /**
     * Uses the group header layout and always shows the header, even with empty text.
     */
    public LightListAdapter(Context context, String title, List items, boolean singleitem, int listItemLayout) {
        super(new app.adapter.ListItemConfig.Builder(listItemLayout).setHeaderLayout(R.layout.app_list_section_group).build());
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();
        this.subtitle = title;
        this.items.clear();
        this.items.addAll(items);
        setHeaderShown(true);
    }

    /**
     * findViewById gives null for ids missing from the inflated layout, so optional fields stay
     * null and onBindLoaded checks them before use.
     */
    public static class LightViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView = null;
        private View backgroundView = null;
        private TextView nameView = null;
        private TextView detailView = null;
        private ImageView iconView = null;
        private MySlider slider = null;
        private ImageView secondaryIcon = null;
        private LinearLayout sliderRow = null;
        private Switch toggle = null;
        private TextView valueView = null;

        /**
         * Static accessors give the adapter read access to the private view fields.
         */
        static View getBackgroundView(LightViewHolder holder) { return holder.backgroundView; }
        static CardView getCardView(LightViewHolder holder) { return holder.cardView; }
        static TextView getDetailView(LightViewHolder holder) { return holder.detailView; }
        static ImageView getIconView(LightViewHolder holder) { return holder.iconView; }
        static TextView getNameView(LightViewHolder holder) { return holder.nameView; }
        static MySlider getSlider(LightViewHolder holder) { return holder.slider; }
        static ImageView getSecondaryIcon(LightViewHolder holder) { return holder.secondaryIcon; }
        static LinearLayout getSliderRow(LightViewHolder holder) { return holder.sliderRow; }
        static Switch getToggle(LightViewHolder holder) { return holder.toggle; }
        static TextView getValueView(LightViewHolder holder) { return holder.valueView; }

        public LightViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.cardView);
            this.backgroundView = itemView.findViewById(R.id.container);
            this.nameView = itemView.findViewById(R.id.textName);
            this.detailView = itemView.findViewById(R.id.textValue);
            this.iconView = itemView.findViewById(R.id.imageColor);
            this.slider = itemView.findViewById(R.id.slider);
            this.sliderRow = itemView.findViewById(R.id.switchLayout);
            this.secondaryIcon = itemView.findViewById(R.id.expandIcon);
            this.toggle = itemView.findViewById(R.id.toggleSwitch);
            this.valueView = itemView.findViewById(R.id.textValue);
        }
    }

    /**
     * Looks up title, subtitle and two buttons; any of them can be null, depending on which header
     * layout was inflated.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button firstButton = null;
        private Button secondButton = null;

        static Button getFirstButton(TextViewHolder holder) { return holder.firstButton; }
        static Button getSecondButton(TextViewHolder holder) { return holder.secondButton; }
        static TextView getSubtitleView(TextViewHolder holder) { return holder.subtitleView; }
        static TextView getTitleView(TextViewHolder holder) { return holder.titleView; }

        public TextViewHolder(View itemView) {
            super(itemView);
            this.subtitleView = itemView.findViewById(R.id.text_subtitle);
            this.titleView = itemView.findViewById(R.id.text_title);
            this.firstButton = itemView.findViewById(R.id.btnFirst);
            this.secondButton = itemView.findViewById(R.id.btnSecond);
        }
    }

    /**
     * Called once per slider release with the row's Group and the released value.
     */
    public interface BrightnessListener {
        void onBrightnessChanged(Group g, int brightness);
    }

    public interface ButtonListener {

        /**
         * Receives the view id of the header button that was clicked.
         */
        void onButtonClicked(int tag);
    }

    public interface ItemClickListener {
        /**
         * Receives the row's Group, its position and the id of the tapped view as the action.
         */
        void onItemAction(Group g, int tag, int action);
    }

}
