package app.hue.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.RedGreenSwitch;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.effects.HueEffect;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Lists HueEffect items below a title header. The item layout is chosen by the caller, but it must
 * contain the ids looked up in EffectViewHolder.
 */
public class HueEffectAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;
    private List effects = new ArrayList();
    private GlobalData globalData = null;
    private String title = "";
    private String subtitle = "";
    private OnEffectSelectedListener listener = null;

    /**********************************************************************************************************************
     * Constructor for HueEffectAdapter
     *
     * @param itemLayout:   layout resource used for the effect items
     *
     */
    public HueEffectAdapter(Context context, String subtitle, String title, List effects, int itemLayout) {
        super(new ListItemConfig.Builder(itemLayout)
                .setHeaderLayout(R.layout.list_item_title)
                .build());

        this.context = context;

        // The application object must be a GlobalData, or this cast throws ClassCastException.
        globalData = (GlobalData) context.getApplicationContext();

        this.title = title;
        this.subtitle = subtitle;

        // The effects are copied into this adapter's own list. updateEffects replaces them later.
        this.effects.clear();
        this.effects.addAll(effects);

        this.setHeaderShown(true);
    }


    /**********************************************************************************************************************
     * Interface
     * OnEffectSelectedListener:    Interface to communicate with activity
     *
     */
    public interface OnEffectSelectedListener {
        /**
         * action is the id of the tapped view (icon, text container or toggle), so the receiver
         * can tell which part was hit. position is the index in the effect list.
         */
        void onEffectSelected(HueEffect effect, int position, int action);
    }

    /**********************************************************************************************************************
     * Class
     * TitleViewHolder:     View Holder class for the title view
     *
     */
    /*
     * class: TitleViewHolder
     * purpose: Helper class for handling & controlling all required views for the header of the details view
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;      // pointer to the view for the title TextView
        private TextView subtitleView = null;   // pointer to the view for the subtitle TextView

        public TitleViewHolder(View itemView) {
            super(itemView);

            subtitleView = (TextView) itemView.findViewById(R.id.list_subtitle);
            titleView = (TextView) itemView.findViewById(R.id.list_title);
        }
    }

    /**********************************************************************************************************************
     * Class
     * EffectViewHolder:    View Holder class for the Hue Effect item view
     *
     */
    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView name = null;
        private TextView description = null;
        private ImageView icon = null;
        private View toggleRow = null;
        private LinearLayout container = null;
        private RedGreenSwitch toggle = null;


        EffectViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.effect_name);
            description = (TextView) itemView.findViewById(R.id.effect_description);
            icon = (ImageView) itemView.findViewById(R.id.effect_icon);
            toggleRow = itemView.findViewById(R.id.effect_toggle_row);
            container = (LinearLayout) itemView.findViewById(R.id.effect_texts_container);
            toggle = (RedGreenSwitch) itemView.findViewById(R.id.effect_toggle);
        }
    }

    /**********************************************************************************************************************
     * Private method
     * roundBitmap: Creates a copy of a bitmap with rounded corners
     *
     * @param bitmap:       Original bitmap
     * @param radius:       amount of corner radius
     *
     */
    private static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        Bitmap rbmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rbmp);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so only the mask drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        // The color of the mask does not matter; SRC_IN uses only its alpha.
        paint.setColor(Color.WHITE);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded mask is opaque, which cuts off
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source and destination rectangles are the same, so the bitmap is drawn unscaled.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return rbmp;
    }

    /**********************************************************************************************************************
     * Public method
     * updateEffects: Replace the list of effects shown by this adapter
     *
     * @param effects:      List of Hue effects
     *
     */
    public void updateEffects(List effects) {
        // Only replaces the list. The caller must trigger a rebind for the rows to change.
        this.effects.clear();
        this.effects.addAll(effects);
    }

    /**********************************************************************************************************************
     * Public method
     * setOnEffectSelectedListener:   Set a custom OnEffectSelectedListener to communicate with the activity
     *
     * @param listener:     OnEffectSelectedListener
     *
     */
    public void setOnEffectSelectedListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    /**********************************************************************************************************************
     * Public method
     * getItemCount:       Return the number of items shown by this view
     *
     */
    @Override
    public int getLoadedCount() {
        return effects.size();
    }

    /**********************************************************************************************************************
     * Protected method
     * onCreateHeaderViewHolder:    Initializes a header view for the layout
     *
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new TitleViewHolder(view);
    }

    /**********************************************************************************************************************
     * Protected method
     * onCreateItemViewHolder:      Initializes the row view (and its elements) for the layout
     *
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new EffectViewHolder(view);
    }

    /**********************************************************************************************************************
     * Overridden method from View.OnClickListener
     * onClick:     On tapping onto an effect item, the OnEffectSelectedListener is triggered with the id of the tapped view,
     *              so that what kind of action should be triggered is decided by the application
     * @param v:    View of the item that the user interacted with
     *
     */
    @Override
    public void onClick(View v) {
        // Every clickable view gets its row index as tag during binding. A view without that tag
        // would throw when unboxed here.
        int indexOfItem = (Integer) v.getTag();
        HueEffect effect = (HueEffect) this.effects.get(indexOfItem);
        // Passing the view id lets the receiver tell icon, text and toggle taps apart.
        if (listener != null) listener.onEffectSelected(effect, indexOfItem, v.getId());
    }

    /**********************************************************************************************************************
     * Protected method
     * onBindHeaderViewHolder:      Used to set values and configuration for the header view
     *
     */
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        TitleViewHolder holder1 = (TitleViewHolder) holder;

        titleOf(holder1).setText(title);
        // Unlike the other adapters, the subtitle is always shown, even when empty.
        subtitleOf(holder1).setText(subtitle);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        EffectViewHolder holder1 = (EffectViewHolder) holder;

        HueEffect effect = (HueEffect) this.effects.get(position);

        // Set tag and add click listeners to the different elements of the preset
        iconOf(holder1).setTag(position);
        // The icon, text container and toggle all share this adapter as click listener and carry
        // the same row index.
        iconOf(holder1).setOnClickListener(this);

        containerOf(holder1).setTag(position);
        containerOf(holder1).setOnClickListener(this);

        toggleOf(holder1).setTag(position);
        toggleOf(holder1).setOnClickListener(this);

        nameOf(holder1).setText(effect.title);
        descriptionOf(holder1).setText(effect.description);
        // The toggle state comes from the effect on every bind, because recycled holders keep the
        // previous row's state.
        toggleOf(holder1).setChecked(effect.isRunning());

        // The radius comes from a dimension resource and is already in pixels.
        float radius = this.context.getResources().getDimension(R.dimen.media_item_corner_radius);
        // A new bitmap is decoded and rounded on every bind. imageResId must refer to a decodable
        // bitmap resource, because roundBitmap needs a non-null bitmap.
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), effect.iconRes);
        iconOf(holder1).setImageBitmap(roundBitmap(icon, radius));
    }

    private RedGreenSwitch toggleOf(EffectViewHolder holder) {
        return holder.toggle;

    }

    private TextView titleOf(HueEffectAdapter.TitleViewHolder holder) {
        return holder.titleView;
    }

    private TextView subtitleOf(HueEffectAdapter.TitleViewHolder holder) {
        return holder.subtitleView;
    }

    private TextView nameOf(EffectViewHolder holder) {
        return holder.name;
    }

    private TextView descriptionOf(EffectViewHolder holder) {
        return holder.description;
    }

    private LinearLayout containerOf(EffectViewHolder holder) {
        return holder.container;
    }

    private ImageView iconOf(EffectViewHolder holder) {
        return holder.icon;
    }
}
