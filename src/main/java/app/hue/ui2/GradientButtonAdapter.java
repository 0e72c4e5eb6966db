package app.hue.ui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.ArrayList;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**********************************************************************************************************************
 * class: GradientButtonAdapter
 * purpose: Adapter for displaying a clickable card with a gradient background
 *
 */
public class GradientButtonAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;
    private OnActionListener listener = null;

    private String title = "";
    private String subtitle;
    private ArrayList<Integer> colors = new ArrayList<>();

    /*******************************************************************************************************************
     * Constructor for GradientButtonAdapter
     *
     */
    public GradientButtonAdapter(Context context, String subtitle, String title, ArrayList<Integer> colors) {
        super(new ListItemConfig.Builder(R.layout.list_item_gradient_button)
                .setHeaderLayout(R.layout.list_item_title)
                .build());

        this.context = context;
        this.title = title;
        this.subtitle = subtitle;

        // The colors are copied into this adapter's own list. Later changes to the caller's list
        // have no effect unless updateColors is called.
        this.colors.clear();
        this.colors.addAll(colors);

        this.setHeaderShown(true);
    }

    /*******************************************************************************************************************
     * Interface
     * OnActionListener:    Interface to communicate with activity
     *
     */
    public interface OnActionListener {
        void onAction();
    }

    /*******************************************************************************************************************
     * Class
     * HeaderViewHolder:    View Holder class for the header view
     *
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title = null;
        private TextView subtitle = null;
        private LinearLayout container = null;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.list_title);
            subtitle = (TextView) itemView.findViewById(R.id.list_subtitle);
            container = (LinearLayout) itemView.findViewById(R.id.list_texts_container);
        }
    }

    /*******************************************************************************************************************
     * Class
     * CardViewHolder:      View Holder class for the gradient card view
     *
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardView card = null;
        public View background = null;
        public TextView actionLabel = null;

        CardViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.gradient_area);
            background = itemView.findViewById(R.id.gradient_bg);
            actionLabel = (TextView) itemView.findViewById(R.id.gradient_label);
        }
    }


    /*******************************************************************************************************************
     * Public method
     * isEnabled:       Check if an item for a specific view type is enabled
     *
     */
    @Override
    public boolean isSelectable(int itemViewType) {
        return true;    // everything is enabled in this case
    }

    /**
     * Only replaces the stored list. The gradient is rebuilt in onBindItemViewHolder, so the card
     * changes only after the item is bound again.
     */
    public void updateColors(ArrayList<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /*******************************************************************************************************************
     * Public method
     * setOnActionListener:   Set a custom OnActionListener to communicate with the activity
     *
     * @param listener:     OnActionListener
     *
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
    /*******************************************************************************************************************
     * Public method
     * getItemCount:        Return the number of items shown by this view
     *
     */
    @Override
    public int getLoadedCount() {
        // A single card is shown below the header.
        return 1;
    }

    /*******************************************************************************************************************
     * Protected method
     * onCreateHeaderViewHolder:    Initializes a header view for the layout
     *
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /*******************************************************************************************************************
     * Protected method
     * onCreateItemViewHolder:      Initializes the row view (and its elements) for the layout
     *
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new CardViewHolder(view);
    }

    /*******************************************************************************************************************
     * Overridden method from View.OnClickListener
     * onClick:     On tapping the gradient card, the OnActionListener is triggered,
     *              so that what kind of action should be triggered is decided by the application
     * @param v:    View of the item that the user interacted with
     *
     */
    @Override
    public void onClick(View v) {
        // Any tap on the card triggers the action. The view id and tag are not examined, so the
        // listener decides what to do.
        if(listener != null) listener.onAction();
    }

    /*******************************************************************************************************************
     * Protected method
     * onBindHeaderViewHolder:      Used to set values and configuration for the header view
     *
     */
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        GradientButtonAdapter.HeaderViewHolder holder1 = (GradientButtonAdapter.HeaderViewHolder) holder;

        holder1.title.setText(title);
        // subtitle has no default value, so the constructor must not receive null or this call
        // throws. An empty subtitle hides the text container.
        if(subtitle.length() == 0) {
            holder1.container.setVisibility(View.GONE);
        } else {
            holder1.container.setVisibility(View.VISIBLE);
            holder1.subtitle.setText(subtitle);
        }
    }

    /*******************************************************************************************************************
     * Protected method
     * onBindItemViewHolder:    Used to set values and configuration for the gradient card
     *
     */
    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder holder1 = (CardViewHolder) holder;

        holder1.card.setTag(position);
        // The adapter itself is the click listener for the card.
        holder1.card.setOnClickListener(this);

        // A new drawable is built from the current colors on every bind, which is how updateColors
        // becomes visible.
        Drawable d = createGradient(colors);
        holder1.background.setBackground(d);
        holder1.actionLabel.setText(context.getString(R.string.calculate_points));
    }

    /*******************************************************************************************************************
     * Private method
     * createGradient:  Helper method to create a gradient background for a view based on a list of colors
     *
     * @param colors:       List of colors the gradient should contain
     *
     */
    private Drawable createGradient(ArrayList<Integer> colors) {
        GradientDrawable gradient;
        int icolors[];

        // A single color is doubled so the drawable gets two equal stops. For example, {c} becomes
        // {c, c} and gives a uniform fill.
        if(colors.size() == 1) {
            // special handling if only one color has been supplied:
            // use this color for both ends of the gradient
            icolors = new int[2];
            for(int n = 0; n < icolors.length; n++) icolors[n] = colors.get(0);
            // With LEFT_RIGHT, the first color is at the left edge and the last at the right.
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, icolors);
        } else {
            // convert array to int[] as this is expected by the constructor
            icolors = new int[colors.size()];
            // Unboxing each Integer; a null entry would throw here.
            for(int i = 0; i < colors.size(); i++) icolors[i] = colors.get(i);
            gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, icolors);
        }

        // RECTANGLE keeps the plain rectangular fill; the card provides any rounding.
        gradient.setShape(GradientDrawable.RECTANGLE);
        return gradient;
    }
}
