/*
 * Presents bridge entries as standard-size leanback image cards, created with the themed context
 * that BridgePresenter keeps. Binding fills the title, description, background and icon from the
 * item, and a long-press goes to an optional listener together with the bound item.
 */
package app.tv;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;

import app.ui.colors.BridgeCardData;
import de.dravilix.all4hue.R;

/**
 * Bridge card
 */
public class BridgeCardPresenter extends BridgePresenter {

    /**
     * Callback on long press
     */
    public interface CardLongClickListener {
        /**
         * Returning true marks the long-press as consumed; the id passed in is the card view's id,
         * not the item index.
         */
        boolean onCardLongClick(int id, BridgeCardData item);
    }

    // Size definition
    private int cardWidth = 0;
    /**
     * Both sizes stay 0 until loadDimens runs in a constructor.
     */
    private int cardHeight = 0;

    // Callback for long-press
    private CardLongClickListener listener = null;

    /**
     * Create card presenter
     * @param context context
     */
    public BridgeCardPresenter(final Context context, CardLongClickListener listener) {
        this(context, R.style.TvIconCardTheme, null);
        // Needed because the delegated constructor stores null; without this assignment
        // long-presses would never reach the listener.
        this.listener = listener;
        loadDimens(context);
    }

    /**
     * Create card presenter
     * @param context context
     * @param style card theme
     */
    public BridgeCardPresenter(final Context context, final int style, final CardLongClickListener listener) {
        super(new ContextThemeWrapper(context, style));
        this.listener = listener;
        loadDimens(context);
    }

    /**
     * getDimension returns pixels as a float and the cast truncates, so 170.6 becomes 170.
     */
    private void loadDimens(final Context context) {
        // Card dimension
        cardWidth = (int) context.getResources().getDimension(R.dimen.card_width);
        cardHeight = (int) context.getResources().getDimension(R.dimen.card_height);
    }

    @Override
    public void bindCard(final BridgeCardData item, final BaseCardView cardView) {
        bindContent(item, (ImageCardView) cardView);
    }

    /**
     * Binds content to card
     */
    public void bindContent(final BridgeCardData item, final ImageCardView card) {
        card.setTag(item);
        card.setTitleText(item.getTitle(card.getContext()));
        card.setContentText(item.getDescription(card.getContext()));
        card.setBackground(item.getBackground(card.getContext(), cardColor));
        card.setMainImage(card.getContext().getDrawable(item.getIconResource()));
        // FIT_CENTER scales the icon to fit these bounds while keeping its aspect ratio.
        card.setMainImageDimensions(cardWidth, cardHeight);
        card.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        card.setInfoAreaBackgroundColor(infoColor);

        // Long-press listener
        card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the result is false, so the long-press stays unhandled.
                if (listener != null) {
                    return listener.onCardLongClick(v.getId(), item);
                }
                return false;
            }
        });
    }

    /**
     * Creates card type
     */
    @Override
    protected ImageCardView createCardView() {
        // Built with the themed context, so the card takes the style chosen in the constructor.
        return new ImageCardView(getContext());
    }
}
