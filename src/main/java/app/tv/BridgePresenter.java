/*
 * Base leanback presenter for bridge cards: its final view-holder callbacks create a card through
 * createCardView, cast each item to BridgeCardData for bindCard, and hand the card to
 * onUnbindCard. Card and info-area colors are read once from resources in the constructor.
 */
package app.tv;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import app.ui.colors.BridgeCardData;
import de.dravilix.all4hue.R;

/**
 * Common bridge card presenter
 */

public abstract class BridgePresenter extends Presenter {
    /**
     * Set in the constructor; 0 only before then.
     */
    protected int cardColor = 0;
    protected int infoColor = 0;

    private final Context context;

    protected abstract BaseCardView createCardView();

    public abstract void bindCard(BridgeCardData item, BaseCardView cardView);
    public void onUnbindCard(BaseCardView cardView) {
        // Nop
    }

    public BridgePresenter(Context context) {
        this.context = context;

        // Get colors from resources
        infoColor = context.getResources().getColor(R.color.TvBackground);
        cardColor = context.getResources().getColor(R.color.TvCardColor);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Throws ClassCastException if the adapter holds items that are not BridgeCardData.
        BridgeCardData data = (BridgeCardData) item;
        BaseCardView cardView = (BaseCardView) viewHolder.view;
        bindCard(data, cardView);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Subclasses must return a BaseCardView, because binding and unbinding cast holder views
        // to it.
        BaseCardView cardView = createCardView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindCard((BaseCardView) viewHolder.view);
    }
}
