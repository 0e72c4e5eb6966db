package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import model.Scene;

/**
 * Adapter section for a card of the content view.
 * The header of the section provides a simple title, the subtitle is optional.
 *
 */
public class CardSectionAdapter extends StatefulAdapter implements View.OnClickListener {

    /**
     * ViewHolder for the list's header layout.
     */
    public static class CardTitleViewHolder extends RecyclerView.ViewHolder {

        //holder widgets
        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        /**
         * View holder for the header card.
         *
         * @param itemView  RecyclerView inflated itemView.
         */
        public CardTitleViewHolder(View itemView) {
            super(itemView);

            //connect widgets
            titleView = itemView.findViewById(R.id.TXT_TITLE);
            subtitleView = itemView.findViewById(R.id.TXT_SUBTITLE);
            this.container = itemView.findViewById(R.id.LAY_HEADER);
        }
    }

    /**
     * Listener for card clicks.
     */
    public interface CardClickHandler {

        /**
         * Respond to user tapping the card.
         */
        void onCardClicked();
    }

    /**
     * View holder to carry the scene's card layout.
     * Have no members but the group widgets and additionally a separator widget,
     *  required to set the background color.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder{
        public CardView card = null;
        public View background = null;
        public TextView label = null;

        /**
         * ViewHolder for color card items.
         *
         * @param itemView RecyclerView inflated itemView.
         */
        CardViewHolder(View itemView) {
            super(itemView);

            //find widgets in the hierarchy
            card = itemView.findViewById(R.id.CRD_CARD);
            // All three widgets are used in bindItem without null checks, so the item layout must
            // contain them.
            this.background = itemView.findViewById(R.id.VIW_DIVIDER);
            label = itemView.findViewById(2131428122);
        }
    }

    //dynamic members
    private Context context = null;
    private GlobalData appData = null;

    //texts
    private String title = "";
    private String subtitle = "";
    private CardClickHandler clickHandler = null;

    //information held
    private Scene card = null;



    /**
     * Constructor to instantiate the adapter's data sources and UI layout references.
     *
     * @param context   Context to connect with the data.
     * @param header    Subtitle text below the title or empty.
     * @param footer    Title text of the header.
     * @param data      Card to be presented in the lists.
     */
    public CardSectionAdapter(Context context, String header, String footer, Scene data) {
        // The header argument becomes the subtitle and footer becomes the title. The header is
        // always shown.
        super(new ListItemConfig.Builder(R.layout.list_item_card_color_header)
                .setHeaderLayout(R.layout.list_header_title)
                .build());

        //connect to the data
        this.context = context;
        // The application object must be a GlobalData, or this cast throws ClassCastException.
        this.appData = (GlobalData)context.getApplicationContext();

        //set title and subtitle
        this.title = footer;
        this.subtitle = header;

        //get card data
        this.card = data;

        //show header
        setHeaderShown(true);
    }

    /**
     * Overide to allow item selection on all items.
     *
     * @param position
     * @return
     */
    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    
    /**
     * Update card data.
     *
     * @param data     New card to be displayed.
     */
    public void setCard(Scene data) {
        // null is allowed. bindItem then shows the default new-scene label on the plain app
        // background.
        card = data;
    }

    /**
     * Register the handler for card activation callbacks.
     *
     * @param handler  Handler object for card clicks.
     */
    public void setClickHandler(CardClickHandler handler) {
        clickHandler = handler;
    }

    @Override
    public int getLoadedCount() {
        // Always exactly one card row, even when no scene is set.
        return 1;
    }

    /**
     * Implementation of the parent's RecyclerView header view creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the title of the color card.
     *  Connects the widgets of the layout with the holder fields.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new CardTitleViewHolder(itemView);
    }

    /**
     * Implementation of the parent's RecyclerView card view creation.
     *
     * @param itemView The inflate RecyclerView Element.
     *
     * @return View holder for the color card.
     *  Connects the widgets of the layout with the holder fields.
     */
    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new CardViewHolder(itemView);
    }

    /**
     * Intercept clicks on cards.
     *
     * @param view  Clicked RecyclerView card view instance.
     */
    @Override
    public void onClick(View view) {

        //forward if handler has been registered
        if (clickHandler != null) {
            // No index is passed on, since this section holds a single card.
            clickHandler.onCardClicked();
        }
    }



    /**
     * Title card binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindHeader(final RecyclerView.ViewHolder holder) {

        //get widget reference and set with constructor given style
        CardTitleViewHolder header = (CardTitleViewHolder) holder;
        header.titleView.setText(title);

        //hide subtitle on empty text
        if (subtitle.length() == 0) {
            // An empty subtitle hides its whole container.
            header.container.setVisibility(View.GONE);
        } else {

            //show and fill the container
            header.container.setVisibility(View.VISIBLE);
            header.subtitleView.setText(subtitle);
        }
    }

    /**
     * Scene card binding.
     *
     * @param holder    Reference the holder from onCreateViewHolder.
     */
    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int adapterIndex) {

        //get synonym for readability
        CardViewHolder card1 = (CardViewHolder)holder;

        //the click listener for the card
        card1.card.setTag(adapterIndex);
        card1.card.setOnClickListener(this);

        //use the default scene name if no scene is given
        String label = context.getString(R.string.LBL_SCENE_NEW);
        if (card != null) {
            label = card.name;
        }
        card1.label.setText(label);

        //handle gradient
        int inverseColor = Color.WHITE;
        // Text is white on a gradient. The plain background gets the app's foreground colour
        // instead.
        GradientDrawable drawable = null;
        // A scene group's colours take precedence over the scene's own lights. The lights gradient
        // is only used when at least one light has colour.
        if (card != null && card.group != null) {
            drawable = Scene.createGradient(context, card.group.entries,
                                                -1, -1, false, false);
        } else if (card != null && card.lights != null && card.lights.length > 0 && card.hasColorLight()) {

            //create gradient
            drawable = Scene.createGradient(context, card.lights, -1, -1, false, false);
        }
        if (drawable != null) {

            //set the gradient's drawable (null when the group has no colours)
            card1.background.setBackgroundDrawable(drawable);
        } else {

            //set global background color
            card1.background.setBackgroundColor(appData.getThemeBackground());
            inverseColor = appData.getThemeColor();
        }
        card1.label.setTextColor(inverseColor);
    }
}
