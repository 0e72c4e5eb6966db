/*
 * Binds a list of lights to a RecyclerView with one header row and one card row per light, through
 * the StatefulAdapter base, which uses createHeaderHolder and onBindHeader for the header and
 * createItemHolder and onBindLoaded for each of the getLoadedCount rows. Each bound control is
 * tagged with its row position and has this adapter as its click, slider-release or touch
 * listener; onClick and onRelease read the tag back, look up the LightInfo in items and pass it to
 * whichever of the four optional listeners is set. When built with a Group, the header acts as a
 * collapsible accordion, and getLoadedCount returns zero while the group is not shown. Row colors
 * come from the light's on state, color and brightness plus theme colors read from the
 * application-level GlobalData.
 */
package app.lamps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import app.hue.ui.Group;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MySlider;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LampListAdapter extends StatefulAdapter implements
        View.OnClickListener, MySlider.SliderReleaseListener, MySlider.SliderTouchListener
{
    /**
     * Used for string and drawable lookups while binding; every constructor also casts its
     * application context to GlobalData.
     */
    private Context context;
    /**
     * Raw list whose elements are cast to LightInfo everywhere; each row position is an index into
     * it.
     */
    private List items = new ArrayList<>();
    private GlobalData globalData = null;
    /**
     * Set only by the first constructor; when it is set, the header switches to accordion mode and
     * getLoadedCount can hide the rows.
     */
    private Group group = null;
    /**
     * Title and subtitle are shown only by the non-group branch of onBindHeader.
     */
    private String title = "";
    private String subtitle = "";


    /**
     * All four listeners are optional; each dispatch checks for null, so an event with no listener
     * set is dropped.
     */
    private ItemClickListener itemClickListener = null;
    private BrightnessListener brightnessListener = null;
    private ActionListener actionListener = null;
    private HeaderClickListener headerClickListener = null;

    /**
     * Receives the light, its row position and the id of the clicked view, so one callback serves
     * the switch, slider layout, switch layout and badge icon.
     */
    public interface ItemClickListener {
        public void onItemClick(LightInfo light, int pos, int buttonId);
    }

    /**
     * The value is the slider value at release, reported once per release rather than during the
     * drag.
     */
    public interface BrightnessListener {
        public void onBrightnessChanged(LightInfo light, int value);
    }

    /**
     * The id is positive_button or negative_button from the non-group header.
     */
    public interface ActionListener {
        public void onButtonClicked(int id);
    }

    /**
     * Fired by the group header's menu button; the adapter is passed so the receiver can reach its
     * group through getGroup.
     */
    public interface HeaderClickListener {
        public void onHeaderClick(LampListAdapter adapter, int buttonId);
    }

    /**
     * Holds the header layout's views; any of them may be null when the chosen layout lacks that
     * id, which is why onBindHeader checks each one before use.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private ImageView iconView = null;
        private ImageButton menuButton = null;
        private Button positiveButton = null;
        private Button negativeButton = null;

        public ItemHolder(View itemView) {
            super(itemView);

            subtitleView = itemView.findViewById(R.id.textTitle);
            iconView = itemView.findViewById(R.id.imageHeader);
            menuButton = itemView.findViewById(R.id.headerButton);
            titleView = itemView.findViewById(R.id.textTitle);
            subtitleView = itemView.findViewById(R.id.textSubtitle);
            positiveButton = itemView.findViewById(R.id.positive_button);
            negativeButton = itemView.findViewById(R.id.negative_button);
        }

        static Button getNegativeButton(ItemHolder holder) {
            return holder.negativeButton;
        }

        static Button getPositiveButton(ItemHolder holder) {
            return holder.positiveButton;
        }

        static ImageButton getMenuButton(ItemHolder holder) {
            return holder.menuButton;
        }

        static ImageView getIconView(ItemHolder holder) {
            return holder.iconView;
        }

        static TextView getTitleView(ItemHolder holder) {
            return holder.titleView;
        }

        static TextView getSubtitleView(ItemHolder holder) {
            return holder.subtitleView;
        }
    }

    /**
     * Holds the views of one light card; the switch, slider, switch layout, expand icon, badge
     * icon, value view and status view are null-checked when bound, since a row layout need not
     * provide them all.
     */
    public static class SliderHolder extends RecyclerView.ViewHolder {
        private CardView card = null;
        private View container = null;
        private TextView nameView = null;
        private TextView valueView = null;
        private ImageView colorIcon = null;
        private MySlider slider = null;
        private LinearLayout sliderLayout = null;
        private ImageView expandIcon = null;
        private LinearLayout switchLayout = null;
        private Switch toggleSwitch = null;
        private ImageView iconImage = null;
        private TextView statusView = null;

        public SliderHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.cardView);
            container = itemView.findViewById(R.id.container);
            nameView = itemView.findViewById(R.id.textName);
            colorIcon = itemView.findViewById(R.id.imageColor);
            valueView = itemView.findViewById(R.id.textValue);

            slider = itemView.findViewById(R.id.slider);
            sliderLayout = itemView.findViewById(R.id.sliderLayout);
            expandIcon = itemView.findViewById(R.id.expandIcon);

            switchLayout = itemView.findViewById(R.id.switchLayout);
            toggleSwitch = itemView.findViewById(R.id.toggleSwitch);
            iconImage = itemView.findViewById(R.id.imageIcon);
            statusView = itemView.findViewById(R.id.textStatus);
        }

        static View getContainer(SliderHolder holder) {
            return holder.container;
        }

        static CardView getCard(SliderHolder holder) {
            return holder.card;
        }

        static LinearLayout getSwitchLayout(SliderHolder holder) {
            return holder.switchLayout;
        }

        static ImageView getExpandIcon(SliderHolder holder) {
            return holder.expandIcon;
        }

        static ImageView getColorIcon(SliderHolder holder) {
            return holder.colorIcon;
        }

        static TextView getValueView(SliderHolder holder) {
            return holder.valueView;
        }

        static LinearLayout getSliderLayout(SliderHolder holder) {
            return holder.sliderLayout;
        }

        static TextView getNameView(SliderHolder holder) {
            return holder.nameView;
        }

        static ImageView getIconImage(SliderHolder holder) {
            return holder.iconImage;
        }

        static MySlider getSlider(SliderHolder holder) {
            return holder.slider;
        }

        static Switch getToggleSwitch(SliderHolder holder) {
            return holder.toggleSwitch;
        }

        static TextView getStatusView(SliderHolder holder) {
            return holder.statusView;
        }
    }

    /**
     * Orders lights by name with String.compareTo, which compares by UTF-16 code units, so the
     * order is case-sensitive; a null name throws NullPointerException.
     */
    public class NameComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            return compareByName((LightInfo) o, (LightInfo) t1);
        }

        public int compareByName(LightInfo o1, LightInfo o2) {
            return o1.name.compareTo(o2.name);
        }
    }

    /**
     * Group constructor: the header is always shown, and the caller picks both the row and header
     * layouts. The list's contents are copied into items, so later changes to the caller's list
     * are not seen.
     */
    public LampListAdapter(Context context, Group group, List list, int resource, int headerLayout) {
        super(new ListItemConfig.Builder(resource).setHeaderLayout(headerLayout).build());
        this.context = context;
        globalData = (GlobalData) context.getApplicationContext();
        this.group = group;
        this.items.clear();
        this.items.addAll(list);
        this.setHeaderShown(true);
    }

    /**
     * Uses the fixed light row and lamp header layouts; group stays null, so the header shows the
     * title, the subtitle and the two action buttons.
     */
    public LampListAdapter(Context context, String title, String subtitle, List list, boolean isGroup) {
        super(new ListItemConfig.Builder(R.layout.list_item_light).setHeaderLayout(R.layout.list_header_lamps).build());
        this.context = context;
        globalData = (GlobalData) context.getApplicationContext();
        this.items.clear();
        this.items.addAll(list);
        this.title = title;
        this.subtitle = subtitle;
        this.setHeaderShown(true);
    }

    /**
     * The header is shown only when the subtitle is non-empty; a null subtitle throws at length().
     */
    public LampListAdapter(Context context, String subtitle, List list, int resource) {
        super(new ListItemConfig.Builder(resource).setHeaderLayout(R.layout.list_header).build());
        this.context = context;
        globalData = (GlobalData) context.getApplicationContext();
        this.items.clear();
        this.items.addAll(list);
        this.subtitle = subtitle;
        this.setHeaderShown(subtitle.length() > 0);
    }

    /**
     * Every position is selectable exactly when the list holds one light; with two lights, for
     * example, this returns false for every position.
     */
    @Override
    public boolean isSelectable(int pos) {
        return items.size() == 1;
    }

    /**
     * Re-sorts by name after each insert, so items stay in name order; setItems keeps the caller's
     * order instead.
     */
    public void addItem(LightInfo item) {
        items.add(item);
        Collections.sort(items, new NameComparator());
    }

    public Group getGroup() {
        return group;
    }

    public void setItems(List list) {
        items.clear();
        items.addAll(list);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setBrightnessListener(BrightnessListener listener) {
        brightnessListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onTouchState(MySlider slider, boolean intouch) {

    }

    /**
     * The slider's tag is the row position written by onBindLoaded; it selects the light whose
     * brightness is reported.
     */
    @Override
    public void onRelease(MySlider slider, int value) {
        if (brightnessListener != null) {
            int index = (int) slider.getTag();
            LightInfo light = (LightInfo) items.get(index);
            brightnessListener.onBrightnessChanged(light, value);
        }
    }

    /**
     * Returning zero while the group is collapsed leaves only the header visible.
     */
    @Override
    public int getLoadedCount() {
        if (getGroup() != null && !getGroup().shown) {     // close collapsable list
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Header rows use ItemHolder and light rows use SliderHolder; onBindHeader and onBindLoaded
     * cast to these types.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View v) {
        return new ItemHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View v) {
        return new SliderHolder(v);
    }

    /**
     * Header buttons are told apart by view id. Any other view is expected to carry the Integer
     * position tag set in onBindLoaded, and that tag selects the light passed to the item
     * listener.
     */
    @Override
    public void onClick(View view) {
        int pos = 0;

        switch (view.getId()) {
            case R.id.positive_button:
            case R.id.negative_button:
                if (actionListener != null) {
                    actionListener.onButtonClicked(view.getId());
                }
                break;
            case R.id.headerButton:
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick(this, view.getId());
                }
                break;
            default:
                pos = (Integer) view.getTag();
                LightInfo light = (LightInfo) items.get(pos);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(light, pos, view.getId());
                }
                break;
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ItemHolder h = (ItemHolder) holder;

        // With a group, the header shows the group name and icon and a menu button; without one,
        // it shows title, subtitle and action buttons.
        if (getGroup() != null) {       // Collapsable Header (Accordion)
            if (ItemHolder.getTitleView(h) != null) {
                if (group.shown)
                    ItemHolder.getTitleView(h).setText(group.name);
                else {
                    // While collapsed, the title is the lbl_show_lamps format string filled with
                    // the group name; Locale.ROOT keeps the formatting independent of the device
                    // locale.
                    String title = String.format(Locale.ROOT, context.getString(R.string.lbl_show_lamps), group.name);
                    ItemHolder.getTitleView(h).setText(title);
                }
            }

            if (ItemHolder.getMenuButton(h) != null && ItemHolder.getIconView(h) != null) {
                // The menu button and the group's own icon appear only when the group lists at
                // least one light; a null or empty lightIds hides the menu and shows the
                // empty-group icon.
                if (group.lightIds != null && group.lightIds.size() > 0) {
                    ItemHolder.getMenuButton(h).setVisibility(View.VISIBLE);
                    ItemHolder.getMenuButton(h).setOnClickListener(this);
                    ItemHolder.getIconView(h).setImageResource(group.iconRes);
                } else {
                    ItemHolder.getMenuButton(h).setVisibility(View.GONE);
                    ItemHolder.getIconView(h).setImageResource(R.drawable.vd_group_empty);
                }

                // MULTIPLY multiplies each icon pixel by the theme color, so white pixels take the
                // theme color and transparent pixels stay transparent when that color is opaque.
                ItemHolder.getIconView(h).setColorFilter(globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
            }

        } else {
            if (ItemHolder.getSubtitleView(h) != null)
                ItemHolder.getSubtitleView(h).setText(title);

            if (ItemHolder.getTitleView(h) != null)
                ItemHolder.getTitleView(h).setText(subtitle);

            if (ItemHolder.getPositiveButton(h) != null)
                ItemHolder.getPositiveButton(h).setOnClickListener(this);

            if (ItemHolder.getNegativeButton(h) != null)
                ItemHolder.getNegativeButton(h).setOnClickListener(this);
        }
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        SliderHolder h = (SliderHolder) holder;
        LightInfo item = (LightInfo) items.get(position);

        // Lets each card grow to fill spare space in its flexbox line; layout params from other
        // layout managers are left untouched.
        if (SliderHolder.getCard(h).getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            FlexboxLayoutManager.LayoutParams layoutParams = (FlexboxLayoutManager.LayoutParams)SliderHolder.getCard(h).getLayoutParams();
            layoutParams.setFlexGrow(1f);
            SliderHolder.getCard(h).setLayoutParams(layoutParams);
        }

        if (SliderHolder.getToggleSwitch(h) != null) {
            SliderHolder.getToggleSwitch(h).setTag(position);
            SliderHolder.getToggleSwitch(h).setOnClickListener(this);
        }

        // The slider layout and the container both get the position tag, but only the slider
        // layout gets this adapter as its click listener.
        SliderHolder.getSliderLayout(h).setTag(position);

        SliderHolder.getSliderLayout(h).setOnClickListener(this);
        SliderHolder.getContainer(h).setTag(position);

        // Slider
        if (SliderHolder.getSlider(h) != null) {
            SliderHolder.getSlider(h).setTag(position);

            SliderHolder.getSlider(h).setReleaseListener(this);
            SliderHolder.getSlider(h).setTouchListener(this);
            SliderHolder.getSlider(h).setValue(item.state.getBrightness());

            // The slider is enabled only for a light that reports a brightness and is on; a light
            // without a brightness hides the slider with INVISIBLE, which keeps its space in the
            // row.
            SliderHolder.getSlider(h).setEnabled(item.state.isBrightnessSet() && item.state.isOn());
            if (!item.state.isBrightnessSet())
                SliderHolder.getSlider(h).setVisibility(View.INVISIBLE);
            else
                SliderHolder.getSlider(h).setVisibility(View.VISIBLE);
        }

        SliderHolder.getNameView(h).setText(item.name);

            // Lights with neither effect nor alert show the plain icon and hide the badge;
            // otherwise a badge is placed over a notch cut into the icon.
            if (!item.hasEffect() && !item.hasAlert()) {
            SliderHolder.getColorIcon(h).setImageResource(item.iconId);

            if (SliderHolder.getIconImage(h) != null)
                SliderHolder.getIconImage(h).setVisibility(View.INVISIBLE);

        } else {
            Drawable colorDrawable = ContextCompat.getDrawable(context, item.iconId);
            // Alert takes priority over effect when a light has both.
            int badgeId = item.hasAlert() ? R.drawable.vd_lights_alert_bg : R.drawable.vd_lights_effect_bg;
            // Renders the icon into an ARGB bitmap at its intrinsic size, so the drawable must
            // report a positive width and height.
            Bitmap result = Bitmap.createBitmap(colorDrawable.getIntrinsicWidth(), colorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);

            colorDrawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
            colorDrawable.draw(mCanvas);

            // Cut out a circle for the badge
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT erases the destination pixels under the drawn shape, leaving a transparent
            // hole instead of painting a color.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // The circle's center is at three quarters of the width and height, with a radius of a
            // quarter of the width; for a 48 by 48 icon that is center (36, 36) and radius 12,
            // touching the right and bottom edges.
            mCanvas.drawCircle(mCanvas.getWidth() * 0.75f, mCanvas.getHeight() * 0.75f, mCanvas.getWidth() * 0.25f, mPaint);

            SliderHolder.getColorIcon(h).setImageBitmap(result);
            SliderHolder.getIconImage(h).setVisibility(View.VISIBLE);
            SliderHolder.getIconImage(h).setImageResource(badgeId);
            SliderHolder.getIconImage(h).setTag(position);
            SliderHolder.getIconImage(h).setOnClickListener(this);
        }

        // Light Background
        Drawable bgDrawable = item.createDrawable(
                globalData, globalData.getThemeBackground()
        );
        SliderHolder.getContainer(h).setBackgroundDrawable(bgDrawable);

        // Theme colors
        int lightColor = item.getColor();
        int backgroundColor = 0;
        int itemTextColor = 0;
        int itemIconColor = 0;
        int statusTextColor = 0;

        // A light that is on gets its own color, darkened, as the background, with white text,
        // icons and status.
        if (item.state.isOn()) {
            float[] hsv = new float[3];
            Color.colorToHSV(lightColor, hsv);
            hsv[2] *= GlobalData.getHighAlpha();
            // Brightness 0 to 255 scales the HSV value by 0.6 to 1.0: 255 keeps it, 0 gives 0.6
            // times, and 128 gives about 0.80 times. The float cast keeps the division from
            // truncating to zero.
            hsv[2] *= 0.6f + (float)item.state.getBrightness() / 255 * 0.4f;

            backgroundColor = Color.HSVToColor(hsv);
            itemTextColor = 0xffffffff;
            itemIconColor = 0xffffffff;
            statusTextColor = 0xffffffff;
        } else {
            // item is OFF

            backgroundColor = globalData.getThemeBackground();
            itemTextColor = globalData.getThemeColor();
            itemIconColor = itemTextColor;
            statusTextColor = globalData.getThemeAccent();
        }

        if (SliderHolder.getToggleSwitch(h) != null) {
            SliderHolder.getToggleSwitch(h).setChecked(item.state.isOn());

            // A ColorStateList uses the first state set that matches, so hovered wins over pressed
            // and pressed over checked, and the empty set is the fallback for every other state.
            int[][] thumbStates = new int[][] {
                    new int[] { android.R.attr.state_hovered },
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_checked },
                    new int[] { }
            };
            int[] thumbColors = new int[] {
                    Color.RED,
                    globalData.getResources().getColor(R.color.switch_thumb_off),
                    Color.WHITE,
                    globalData.getThemeColor()
            };

            ColorStateList thumbList = new ColorStateList(thumbStates, thumbColors);
            SliderHolder.getToggleSwitch(h).setThumbTintList(thumbList);

            // The checked track uses the row background darkened by the low-alpha factor, so it
            // keeps the light's hue.
            float[] hsv = new float[3];
            Color.colorToHSV(backgroundColor, hsv);
            hsv[2] *= GlobalData.getLowAlpha();
            int switchColor = Color.HSVToColor(hsv);

            int[][] trackStates = new int[][] {
                    new int[] { android.R.attr.state_hovered },
                    new int[] { android.R.attr.state_pressed },
                    new int[] { android.R.attr.state_checked },
                    new int[] { }
            };
            int[] trackColors = new int[] {
                    Color.RED,
                    globalData.getResources().getColor(R.color.switch_thumb_off),
                    switchColor,
                    globalData.getThemeColor()
            };
            ColorStateList trackList = new ColorStateList(trackStates, trackColors);
            SliderHolder.getToggleSwitch(h).setTrackTintList(trackList);
        }

        // The expand icon is tinted before the unreachable override below, so it keeps the on/off
        // color while the other icons take the unreachable color.
        if (SliderHolder.getSwitchLayout(h) != null && SliderHolder.getExpandIcon(h) != null) {
            SliderHolder.getSwitchLayout(h).setTag(position);
            SliderHolder.getSwitchLayout(h).setOnClickListener(this);
            SliderHolder.getExpandIcon(h).setColorFilter(itemIconColor, PorterDuff.Mode.MULTIPLY);
        }

        // Unreachable lights override only the icon color; text and status colors keep their
        // on/off values.
        if (!item.state.isReachable()) {
            itemIconColor = context.getResources().getColor(R.color.unreachable_item_icon);
        }

        SliderHolder.getColorIcon(h).setColorFilter(itemIconColor, PorterDuff.Mode.MULTIPLY);

        SliderHolder.getNameView(h).setTextColor(itemTextColor);

        // details of light
        if (SliderHolder.getValueView(h) != null) {
            SliderHolder.getValueView(h).setText(item.modelName);
            SliderHolder.getValueView(h).setTextColor(itemTextColor);
        }

        // The badge is tinted only when visible, that is, when this bind set it up for an effect
        // or alert.
        if (SliderHolder.getIconImage(h) != null && SliderHolder.getIconImage(h).getVisibility() == View.VISIBLE) {

            SliderHolder.getIconImage(h).setColorFilter(itemIconColor, PorterDuff.Mode.MULTIPLY);
        }

        if (SliderHolder.getStatusView(h) != null) {
            SliderHolder.getStatusView(h).setTextColor(statusTextColor);
        }
    }
}
