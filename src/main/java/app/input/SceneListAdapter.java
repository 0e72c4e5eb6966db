package app.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;
import app.hue.ui.Group;
import model.Scene;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a scene list with an optional header. Item views share this adapter as click and
 * long-click listener, and the clicked item is found through the position stored in each view's
 * tag.
 */
public class SceneListAdapter extends StatefulAdapter
                              implements View.OnClickListener, View.OnLongClickListener {

    // A basic view holder for header elements (titles, subtitles, icons..)
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView subtitleView = null;
        private TextView titleView = null;
        private ImageView iconView = null;
        private ImageButton actionButton = null;

        /**
         * Each view is looked up by id and may be absent from a given header layout, so bindHeader
         * checks every one for null before using it.
         */
        public SimpleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.header_title);           // can be NULL
            subtitleView = itemView.findViewById(R.id.header_subtitle);     // can be NULL
            iconView = itemView.findViewById(R.id.header_icon);             // can be NULL
            actionButton = itemView.findViewById(R.id.card_action_button);  // can be NULL
        }
    }

    // A complex view holder with optional elements
    public static class ExtendedViewHolder extends RecyclerView.ViewHolder {
        private View backgroundView = null;
        private CardView card = null;
        private TextView titleView = null;
        private ImageView iconView = null;
        private ImageView checkView = null;
        private TextView subtitleView = null;
        private ViewGroup container = null;
        private ImageView secondIcon = null;
        private ImageView modeIcon = null;
        private ImageView statusIcon = null;
        private View divider = null;
        private TextView hintView = null;

        /**
         * Views missing from the layout stay null. bindItem null-checks most of them but uses
         * card, container, titleView and backgroundView directly, so every item layout must
         * provide those four.
         */
        ExtendedViewHolder(View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.card_background);   // can be NULL
            card = itemView.findViewById(R.id.card);                        // can be NULL
            container = itemView.findViewById(R.id.main_content);           // can be NULL
            titleView = itemView.findViewById(R.id.card_title);             // can be NULL
            iconView = itemView.findViewById(R.id.card_icon);               // can be NULL
            checkView = itemView.findViewById(R.id.card_text_icon);         // can be NULL
            subtitleView = itemView.findViewById(R.id.card_subtitle);       // can be NULL
            secondIcon = itemView.findViewById(R.id.card_icon2);            // can be NULL
            statusIcon = itemView.findViewById(R.id.card_text_icon2);       // can be NULL
            modeIcon = itemView.findViewById(R.id.card_second_icon);        // can be NULL
            divider = itemView.findViewById(R.id.card_divider);             // can be NULL
            hintView = itemView.findViewById(R.id.hint_txt);                // can be NULL
        }
    }

    // The click listener callback interface
    public interface OnItemClickListener {
        /**
         * viewId tells which view was clicked (card content, second icon, mode icon or check
         * mark), so one callback serves all of them.
         */
        public void onItemClick(Scene scene, int position, int viewId);
    }

    // The long click listener callback interface
    public interface OnItemLongClickListener {
        public void onItemLongClick(Scene scene, int position, int viewId);
    }

    // global data and context
    private Context context = null;
    private GlobalData globalData = null;

    // header, subtitle or the title of the list
    private Group header = null;
    private String title = "";
    private String subtitle = "";

    // item list and layout
    private List<Scene> items = new ArrayList<>();
    private int layoutId = 0;
    /**
     * 0 leaves the mode icon untouched, 1 shows on/off icons, and any other positive value shows
     * radio button icons.
     */
    private int displayMode = 0;

    // true, if the collapsed item layout is used (the divider is hidden completely)
    private boolean collapsed = false;

    // item click and long click listener
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    // adapter constructor with a custom item layout and without header
    public SceneListAdapter(Context context, int itemLayoutId, List<Scene> items) {
        // A header layout is configured but the header is disabled. collapsed stays false.
        super(new ListItemConfig.Builder(itemLayoutId).
             setHeaderLayout(R.layout.list_item_simple).
             build());

        // remember context and global data
        this.context = context;
        // The cast requires the application context to be a GlobalData instance.
        this.globalData = (GlobalData) context.getApplicationContext();

        // remember item layout
        this.layoutId = itemLayoutId;
        this.header = null;
        this.title = "";
        this.subtitle = "";

        // store items
        this.items.clear();
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen. A null list throws.
        this.items.addAll(items);

        // disable header
        setHeaderShown(false);
    }

    // adapter constructor with a group header
    public SceneListAdapter(Context context, Group header, List<Scene> items, int itemLayoutId, int headerId) {
        // Only this constructor sets collapsed. It is set when the collapsed item layout is
        // passed, so an unused divider is removed instead of kept as blank space.
        super(new ListItemConfig.Builder(itemLayoutId).
             setHeaderLayout(headerId).
             build());
        // check layout
        if (itemLayoutId == R.layout.list_item_scene_collapsed)
            collapsed = true;

        // remember context and global data
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();

        // remember item layout and header
        this.layoutId = itemLayoutId;
        this.header = header;
        this.title = "";
        this.subtitle = "";

        // store items
        this.items.clear();
        this.items.addAll(items);

        // enable header
        setHeaderShown(true);
    }

    // adapter constructor with the default layouts and without header
    public SceneListAdapter(Context context, List<Scene> items) {
        super(new ListItemConfig.Builder(R.layout.list_item_room).
             setHeaderLayout(R.layout.list_item_simple).
             build());

        // remember context and global data
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();

        // remember item layout
        this.layoutId = R.layout.list_item_room;
        this.title = "";
        this.subtitle = "";

        // store items
        this.items.clear();
        this.items.addAll(items);

        // disable header
        setHeaderShown(false);
    }

    // Extended adapter constructor with custom header
    public SceneListAdapter(Context context, String title, String subtitle, List<Scene> items) {
        super(new ListItemConfig.Builder(R.layout.list_item_room).
                setHeaderLayout(R.layout.list_item_simple).
                build());

            // remember context and global data
            this.context = context;
            this.globalData = (GlobalData) context.getApplicationContext();

            // remember item layout and texts
            this.layoutId = R.layout.list_item_room;
            // title and subtitle must not be null because their lengths are read. The header is
            // shown only if at least one of them is non-empty.
            this.title = title;
            this.subtitle = subtitle;

            // store items
            this.items.clear();
            this.items.addAll(items);

            // enable header
            setHeaderShown(((title.length() > 0) || (subtitle.length() >0)));
        }

    // same as the constructor, but with only a subtitle and without header image
    public SceneListAdapter(Context context, String subtitle, List<Scene> items, int itemLayoutId) {
        // Uses the card title header layout. The subtitle must not be null, and the header is
        // enabled only when it is non-empty.
        super(new ListItemConfig.Builder(itemLayoutId).
                setHeaderLayout(R.layout.list_item_card_title).
                build());

        // remember context and global data
        this.context = context;
        this.globalData = (GlobalData) context.getApplicationContext();

        // remember item layout and texts
        this.layoutId = R.layout.list_item_room;
        this.title = "";
        this.subtitle = subtitle;

        // store items
        this.items.clear();
        this.items.addAll(items);

        // enable header, if subtitle text is present
        setHeaderShown(subtitle.length() > 0);
    }

    // true, if the list contains exactly one item
    @Override
    public boolean isSelectable(int position) {
        // The position is ignored, so the answer depends only on the list size.
        return items.size() == 1;
    }

    // helper method to add a new item to the list
    public void addItem(Scene item) {
        items.add(item);
    }

    // reset the active flag of all items
    public void clearSelection()
    {
        // Only resets the flags. Mode icons show the change when their items are bound again.
        for (int i=0; i<items.size(); i++)
            ((Scene)items.get(i)).active = false;
    }

    // set one of the display modes of the list apdater
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    // store new items
    public void setItems(List<Scene> items) {
        // Replaces the contents in place. Position tags on bound views still refer to the old
        // contents until those views are rebound.
        this.items.clear();
        this.items.addAll(items);
    }

    // return one item of the list
    public Scene getItem(int location)
    {
        // An out-of-range index returns null instead of throwing.
        if ((location >= 0) && (location < items.size()))
            return items.get(location);
        else
            return null;
    }

    // long click support
    public void setLongClickListener(OnItemLongClickListener clickListener) {
        this.longClickListener = clickListener;
    }

    // click support
    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    //create simple view holder
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new SimpleViewHolder(itemView);
    }

    //create extended view holder
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new ExtendedViewHolder(itemView);
    }

    //------------------------------------------------------------------
    //simple header to display the list title or subtitle
    //------------------------------------------------------------------
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        // The cast relies on the header holder coming from createSimpleHolder.
        SimpleViewHolder item = (SimpleViewHolder) holder;

        // draw list and card title
        if (item.titleView != null) {
            // Title order: explicit title, then the group name, otherwise the title view is
            // hidden.
            if (title.length() == 0) {
                // no title .. use the header name, if available
                if (header == null)
                    item.titleView.setVisibility(View.GONE);
                else
                    item.titleView.setText(header.name);
            }
            else
                item.titleView.setText(title);
        }

        // draw the card subtitle
        if (item.subtitleView != null) {
            if (subtitle.length() == 0)
                item.subtitleView.setVisibility(View.GONE);
            else
                item.subtitleView.setText(subtitle);
        }

        // draw header image
        if ((item.iconView != null) && (header != null)) {
            // MULTIPLY with the card text color tints the group icon to match the theme.
            item.iconView.setImageResource(header.iconRes);
            item.iconView.setColorFilter(globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
        }
    }


    //------------------------------------------------------------------
    //content view holder to display items of the list
    //------------------------------------------------------------------
    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        // -1 is 0xFFFFFFFF, opaque white.
        ExtendedViewHolder item = (ExtendedViewHolder) holder;
        int fontColor = -1;

        // get the current scene
        final Scene scene = items.get(position);

        // in case this is a flexbox layout, update the layout parameters of the card
        if (item.card.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            // set the layout params
            FlexboxLayoutManager.LayoutParams pars = (FlexboxLayoutManager.LayoutParams) item.card.getLayoutParams();
            // The layout params are changed in place and then set again so the card picks up the
            // change.
            pars.setFlexGrow(1.0f);
            item.card.setLayoutParams(pars);
        }

        // initialize click listeners
        item.container.setTag(position);
        // The position tag is what onClick and onLongClick read back, so every view given this
        // adapter as listener must also be tagged.
        item.container.setOnClickListener(this);
        item.container.setOnLongClickListener(this);

        // click support for the second icon
        if (item.secondIcon != null) {
            item.secondIcon.setTag(position);
            item.secondIcon.setOnClickListener(this);
        }

        // click support for the mode icon
        if (item.modeIcon != null) {
            item.modeIcon.setTag(position);
            item.modeIcon.setOnClickListener(this);
        }

        // create list element texts
        item.titleView.setText(scene.name);

        // set the item icon
        if (item.iconView != null) {
            item.iconView.setTag(position);
            if (scene.hasGroupLights() && (item.checkView != null)) {
                // get the icon drawable (use the scene's own icon, if possible)
                Drawable drw;
                // For type 2 scenes, sortIndex is used as a drawable resource id. If the lookup
                // throws, the default group icon is used.
                if (scene.type == 2) {
                    try {
                        drw = context.getResources().getDrawable(scene.sortIndex);
                    }
                    catch (Exception exc) {
                        drw = context.getResources().getDrawable(R.drawable.ic_all_groups);}
                }
                else
                    drw = context.getResources().getDrawable(R.drawable.ic_all_groups);

                // draw the drawable into a bitmap
                Bitmap bmp = Bitmap.createBitmap(drw.getIntrinsicWidth(), drw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                // The drawable is rendered at its intrinsic size, e.g. a 48 x 48 px bitmap for a
                // 48 x 48 icon.
                Canvas cvs = new Canvas(bmp);
                drw.setBounds(0, 0, cvs.getWidth(), cvs.getHeight());
                drw.draw(cvs);

                // remove a circle from the image
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // DST_OUT clears the pixels under the circle. For 48 x 48 the centre is (36, 36)
                // with radius 12, so the hole touches the right and bottom edges and the check
                // mark shows through it. The radius comes from the width only.
                cvs.drawCircle(0.75f*cvs.getWidth(), 0.75f*cvs.getHeight(), 0.25f*cvs.getWidth(), paint);

                // set the open (transparent) icon and show the check mark
                item.iconView.setImageBitmap(bmp);
                // The check mark gets its tag and click listener only in this branch. Otherwise it
                // is made INVISIBLE, which keeps its space in the layout.
                item.checkView.setVisibility(View.VISIBLE);
                item.checkView.setImageResource(R.drawable.check);
                item.checkView.setTag(position);
                item.checkView.setOnClickListener(this);
            }
            else {
                // get the scene icon
                if (scene.type == 2)
                    item.iconView.setImageResource(scene.sortIndex);
                else
                    item.iconView.setImageResource(R.drawable.ic_all_groups);

                // hide the check mark
                if (item.checkView != null)
                    item.checkView.setVisibility(View.INVISIBLE);
            }
        }

        // set the subtitle text
        if (item.subtitleView != null) {
            // summary of the scene lights
            if (scene.lights != null)
                item.subtitleView.setText(scene.getSummary(context));
            else {
                // These two scene ids have no lights but show the settings text. The ids are
                // compared ignoring case.
                if (scene.sceneId.equalsIgnoreCase("PFHS_ALL_ON") || scene.sceneId.equalsIgnoreCase("PFHS_ALL_OFF"))
                    item.subtitleView.setText(context.getString(R.string.text_settings));
                else
                    item.subtitleView.setText(context.getString(R.string.text_undefined));
            }
        }

        // in case the mode should be displayed, set the text line mode icon
        if ((displayMode > 0) && (item.modeIcon != null)) {
            // Active scenes get the on or checked icon, inactive scenes the off or unchecked icon.
            if (scene.active) {
                if (displayMode == 1)
                    item.modeIcon.setImageResource(R.drawable.ic_turn_on);
                else
                    item.modeIcon.setImageResource(R.drawable.ic_radio_button_checked);
            }
            else {
                if (displayMode == 1)
                    item.modeIcon.setImageResource(R.drawable.ic_turn_off);
                else
                    item.modeIcon.setImageResource(R.drawable.ic_radio_button_unchecked);
            }
        }

        // use a gradient as background, if possible
        GradientDrawable gradient = null;

        // in case we have a group, get the background from the group style
        if (scene.group != null)
            gradient = Scene.createGradient(context, scene.group.entries, -1, -1, false, false);

        // No group .. try to find a color light from the scene lights to create a gradient background
        else if ((scene.lights != null) && (scene.lights.length > 0)) {
            // A group's fill colors take precedence. Light colors are used only if at least one
            // color light exists, otherwise the theme colors apply.
            if (scene.hasColorLight())
                gradient = Scene.createGradient(context, scene.lights, -1, -1, false, false);
        }

        // in case a gradient is available, apply it and use 'white' as color for the text fields
        if (gradient != null) {
            item.backgroundView.setBackgroundDrawable(gradient);
            fontColor = -1;
        }
        else {
            // set background according to the theme colors
            item.backgroundView.setBackgroundColor(globalData.getThemeSurface());
            // Without a gradient, text and icons use the theme's card text color instead of white.
            fontColor = globalData.getThemeColor();
        }

        // in case a divider view is available
        if (item.divider != null)
        {
            // show only for grouped lights
            if (scene.hasGroupLights()) {
                // This branch dereferences scene.group, so hasGroupLights() must only be true when
                // a group is set.
                item.divider.setVisibility(View.VISIBLE);

                // assign the divider a round background matching the group gradient
                GradientDrawable rect = Scene.createGradient(context, scene.group.extras, -1, -1, false, true);
                float radius = context.getResources().getDimension(R.dimen.round_button_size);
                float stroke = context.getResources().getDimension(R.dimen.list_divider);
                rect.setCornerRadius(radius);
                // The stroke width is truncated to whole pixels and drawn in white (-1).
                rect.setStroke((int) stroke, -1);

                // apply the background to the divider view
                item.divider.setBackgroundDrawable(rect);
            }
            else
            {
                // if there are no grouped lights, set the visibility of the divider according to the layout
                if (collapsed)
                    item.divider.setVisibility(View.GONE);
                else
                    item.divider.setVisibility(View.INVISIBLE);
            }
        }

        // apply the font color
        if (item.iconView != null)
            item.iconView.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        // Visibility was decided earlier in this bind, so that step must come before this check. A
        // hidden check mark keeps its previous filter.
        if ((item.checkView != null) && (item.checkView.getVisibility() == View.VISIBLE))
            item.checkView.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        if (item.modeIcon != null)
            item.modeIcon.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        // titleView is used without a null check, like card and container.
        item.titleView.setTextColor(fontColor);

        if (item.subtitleView != null)
            item.subtitleView.setTextColor(fontColor);

        // show the status icon only for package scenes
        if (item.statusIcon != null) {
            // GONE removes the status icon's space entirely for scenes that are not package
            // scenes.
            if (scene.isPackageScene()) {
                item.statusIcon.setVisibility(View.VISIBLE);
                item.statusIcon.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
            }
            else
                item.statusIcon.setVisibility(View.GONE);
        }

        // update hint text color
        if (item.hintView != null)
            item.hintView.setTextColor(fontColor);
    }


    //------------------------------------------------------------------
    // click handling
    //------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // get clicked scene
        if (view.getId() != R.id.card_checkbox) {
            // The tag is unboxed as an Integer, so an untagged view throws here. Views with the
            // card_checkbox id are ignored.
            int clickPosition = (Integer) view.getTag();
            Scene clickedItem = items.get(clickPosition);

            // click event
            if (this.clickListener != null)
                this.clickListener.onItemClick(clickedItem, clickPosition, view.getId());
        }
    }


    //------------------------------------------------------------------
    // long click support
    //------------------------------------------------------------------
    @Override
    public boolean onLongClick(View view) {
        // get clicked scene
        if (view.getId() != R.id.card_checkbox) {
            int clickPosition = (Integer) view.getTag();
            Scene clickedItem = items.get(clickPosition);

            // long click event
            if (this.longClickListener != null)
                this.longClickListener.onItemLongClick(clickedItem, clickPosition, view.getId());

            // Returning true consumes the long click. Returning false for card_checkbox lets other
            // handling run.
            return true;
        }
        else
            return false;
    }
}
