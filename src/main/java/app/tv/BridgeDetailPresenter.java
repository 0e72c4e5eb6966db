/*
 * Presents bridge entries as larger leanback image cards whose title and description can show up
 * to twelve lines. Binding copies the item's texts, background and icon into the card, and
 * long-presses are left unhandled. Both constructors accept a DetailMarker but never use it.
 */
package app.tv;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;

import app.ui.colors.BridgeCardData;
import de.dravilix.all4hue.R;

/**
 * Bridge card with longer description and help
 */

public class BridgeDetailPresenter extends BridgePresenter {

    /**
     * Callback interface, currently without methods
     */
    public interface DetailMarker {
    }

    // Size definition
    private int cardWidth = 0;
    /**
     * Filled from the big card dimensions; 0 until loadDimens runs.
     */
    private int cardHeight = 0;

    /**
     * Create card presenter
     *
     * @param context context
     */
    public BridgeDetailPresenter(final Context context, final DetailMarker unused) {
        // The delegated constructor already loads the dimensions, so they are read twice with the
        // same result.
        this(context, R.style.TvIconCardTheme, null);
        loadDimens(context);
    }

    /**
     * Create card presenter
     *
     * @param context context
     * @param style   card theme
     */
    public BridgeDetailPresenter(final Context context, final int style, final DetailMarker unused) {
        super(new ContextThemeWrapper(context, style));
        loadDimens(context);
    }

    private void loadDimens(final Context context) {
        // Card dimension
        cardWidth = (int) context.getResources().getDimension(R.dimen.card_big_width);
        cardHeight = (int) context.getResources().getDimension(R.dimen.card_big_height);
    }

    @Override
    public void bindCard(final BridgeCardData item, final BaseCardView cardView) {
        bindContent(item, (ImageCardView) cardView);
    }

    /**
     * Binds content to card
     */
    public void bindContent(final BridgeCardData item, final ImageCardView cardView) {
        cardView.setTag(item);

        // Set more lines of text
        TextView text = cardView.findViewById(R.id.title_text);
        // The limit is raised before the text is set so long text wraps; if the card layout has no
        // view with this id, findViewById returns null and this line throws NullPointerException.
        text.setMaxLines(12);
        cardView.setTitleText(item.getTitle(cardView.getContext()));

        text = cardView.findViewById(R.id.content_text);
        // The description gets the same 12-line limit and the same id requirement.
        text.setMaxLines(12);
        cardView.setContentText(item.getDescription(cardView.getContext()));

        cardView.setBackground(item.getBackground(cardView.getContext(), cardColor));
        cardView.setMainImage(cardView.getContext().getDrawable(item.getIconResource()));
        cardView.setMainImageDimensions(cardWidth, cardHeight);
        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // infoColor and cardColor come from BridgePresenter's resource lookup.
        cardView.setInfoAreaBackgroundColor(infoColor);

        // Long press is not handled
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false on every long-press leaves it unhandled by this card.
                return false;
            }
        });

    }

    /**
     * Creates card type
     */
    @Override
    protected ImageCardView createCardView() {
        // Uses the themed context so the card follows the style passed to the constructor.
        return new ImageCardView(getContext());
    }
}
