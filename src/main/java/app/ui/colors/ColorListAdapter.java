/*
 * Binds a header row and one card per BridgeCardData into a RecyclerView, using the header and
 * item layouts given to StatefulAdapter. The constructor copies the given list. onBindLoaded
 * stores each card's position as the view tag, and onClick and onLongClick read it back to look up
 * the item and forward it to the ColorClickListener. The header icon and the card colors come from
 * the theme values held by the application's GlobalData.
 */
package app.ui.colors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Color cards for a FlexboxLayoutManager (items can grow).
 * <p>
 * (data is fed by an external list of items)
 */
public class ColorListAdapter
        extends StatefulAdapter
        implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * The adapter's own copy of the entries; positions passed to the listener index into this
     * list, so later changes to the caller's list do not show up here.
     */
    private List<BridgeCardData> items = new ArrayList<>();

    /**
     * Used to resolve card titles, descriptions, text colors and backgrounds.
     */
    private Context context;
    private GlobalData globalData = null;

    /**
     * Header text, applied together with iconRes in onBindHeader.
     */
    private String title = "";
    private int iconRes = 0;

    private ColorClickListener listener = null;

    /**
     * Constructor
     */
    public ColorListAdapter(Context context, List<BridgeCardData> colorsList,
                            String title, int iconRes) {
        super( new ListItemConfig.Builder (R.layout.color_card_flexbox)
                .setHeaderLayout(R.layout.colorlist_header)
                .build());

        this.context = context;
        // The application context must be a GlobalData instance, otherwise this cast throws
        // ClassCastException.
        this.globalData = (GlobalData) context.getApplicationContext();

        this.title = title;
        this.iconRes = iconRes;

        items.clear();
        items.addAll(colorsList);

        this.setHeaderShown(true);   // allow header
    }

    /**
     * @param position The position of the item in the group.
     * @return always false for color cards
     */
    @Override
    public boolean isSelectable(int position) {
        return false;
    }

    /**
     * Set the click listener
     * @param listener null allowed to disarm
     */
    public void setListener(ColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ColorHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Presses on the action button are ignored; every other view that reaches here is expected
        // to carry an Integer position tag.
        if (v.getId() == R.id.button_action)
            return;
        // The tag holds the bound position, set in onBindLoaded.
        int pos = (int) v.getTag();
        BridgeCardData card = items.get(pos);

        if (listener != null) {
            listener.onItemClick(card, pos, v.getId());
        }
    }

    /**
     * Long click passes the card with its screen position and size to the listener
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.button_action)
            return false;

        int pos = (int) v.getTag();
        BridgeCardData card = items.get(pos);

        // The order is x, y, width, height; x and y come from getLocationOnScreen, so they are
        // absolute screen coordinates, not coordinates relative to the parent.
        int pos_x_y_w_h[] = new int[4];
        int xy_pos[] = new int[2];
        v.getLocationOnScreen(xy_pos);
        pos_x_y_w_h[0] = xy_pos[0];
        pos_x_y_w_h[1] = xy_pos[1];
        pos_x_y_w_h[2] = v.getWidth();
        pos_x_y_w_h[3] = v.getHeight();

        // Without a listener the long click is reported as not handled.
        if (listener != null) {
            return listener.onItemLongClick(card, pos, v.getId(), pos_x_y_w_h);
        }
        else {
            return false;
        }
    }

    /**
     * The header's action button is hidden, so only the title and the theme-tinted icon show.
     */
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ((HeaderHolder) holder).titleView.setText(this.title);
        ((HeaderHolder) holder).iconView.setImageResource(this.iconRes);

        // change aspect according to the GUI style
        ((HeaderHolder) holder).iconView.setColorFilter(globalData.getThemeColor(), PorterDuff.Mode.MULTIPLY);
        ((HeaderHolder) holder).actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ColorHolder holder_ = (ColorHolder) holder;
        BridgeCardData card = items.get(position);
        Drawable colorCircle;

        FlexboxLayoutManager.LayoutParams itemlayoutLp;
        // A flex grow of 1 lets each card stretch to share the leftover row width under
        // FlexboxLayoutManager; with other layout params the card is left unchanged.
        if (holder_.card.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
            itemlayoutLp =
                    (FlexboxLayoutManager.LayoutParams) holder_.card.getLayoutParams();
            itemlayoutLp.setFlexGrow(1.0f);
            holder_.card.setLayoutParams(itemlayoutLp);
        }

        // The position tag and both listeners are set again on every bind because holders are
        // recycled across positions.
        holder_.card.setTag(position);
        holder_.card.setOnClickListener(this);
        holder_.card.setOnLongClickListener(this);

        // text and icon color of the card
        int fgColor = card.getTextColor(context, globalData.getThemeColor());

        // Name, code text and type icon all use the foreground color computed from the card and
        // the theme color; the icon is tinted with MULTIPLY.
        holder_.nameView.setText(card.getTitle(context));
        String cmykString = card.getDescription(context);
        holder_.codeView.setText(cmykString);
        holder_.nameView.setTextColor(fgColor);
        holder_.codeView.setTextColor(fgColor);
        holder_.imageView.setImageResource(card.getIconResource());
        holder_.imageView.setColorFilter(fgColor , PorterDuff.Mode.MULTIPLY);

        // set the color circle
        colorCircle = card.getBackground(context, globalData.getThemeBackground());
        // The swatch background comes from the card and is based on the theme background.
        holder_.swatch.setBackgroundDrawable(colorCircle);
    }

    //<editor-fold defaultstate="collapsed" desc="some classes">

    public interface ColorClickListener {
        /**
         * pos indexes the adapter's own list; id is the clicked view's id.
         */
        void onItemClick(BridgeCardData card, int pos, int id);
        /**
         * xywh holds screen x, y, width and height; the return value becomes onLongClick's handled
         * flag.
         */
        boolean onItemLongClick(BridgeCardData card, int pos, int id, int xywh[]);
    }

    /**
     * Views of the colorlist_header layout, filled in onBindHeader.
     */
    public static class HeaderHolder
            extends RecyclerView.ViewHolder
    {
        private TextView     titleView  = null;
        private ImageView    iconView   = null;
        private ImageButton  actionButton  = null;

        public HeaderHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.text_listname);
            this.iconView  = (ImageView) v.findViewById(R.id.icon_listtype);
            this.actionButton = (ImageButton) v.findViewById(R.id.switch_lightlist_offon);
        }
    }

    /**
     * Views of one color card; card receives the position tag and both click listeners.
     */
    public static class ColorHolder
            extends RecyclerView.ViewHolder
    {
        private CardView     card  = null;
        private View         swatch  = null;
        private TextView     nameView  = null;
        private TextView     codeView  = null;
        private ImageView    imageView  = null;

        ColorHolder(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.color_card);
            this.swatch = v.findViewById(R.id.color_swatch);
            this.nameView  = (TextView) v.findViewById(R.id.text_color_name);
            this.codeView  = (TextView) v.findViewById(R.id.text_color_code);
            this.imageView = (ImageView) v.findViewById(R.id.image_color_type);
        }
    }

    //</editor-fold>

}
