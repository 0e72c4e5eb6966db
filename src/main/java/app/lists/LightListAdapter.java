/*
 * Shows a list of WifiEvent entries as cards showing their names, optionally under a header that
 * holds a connect button, and sends clicks to two separate listeners. onClick recognises the
 * header button by its id. Any other clicked view is treated as a card, and its tag, set to the
 * row index in onBindLoaded, selects the WifiEvent passed to OnLightActionListener. The list is
 * copied on construction and again in setLights, and getLoadedCount reports its size.
 */
package app.lists;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.WifiEvent;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class LightListAdapter extends StatefulAdapter implements View.OnClickListener {

    private List<WifiEvent> lights = new ArrayList<>();
    /**
     * Obtained by casting the application context, so the app's Application class must be
     * GlobalData or the constructor throws ClassCastException.
     */
    private GlobalData app = null;
    private OnLightActionListener itemListener = null;

    private OnHeaderButtonListener headerListener = null;
    private Context context;

    public LightListAdapter(Context context, List<WifiEvent> lights, boolean hasHeader) {
        super(new ListItemConfig.Builder(R.layout.list_item_1)
                .setHeaderLayout(R.layout.list_header_button)
                .build());
        this.context = context;
        this.app = (GlobalData) this.context.getApplicationContext();
        this.lights.clear();
        this.lights.addAll(lights);
        // The header with the connect button is shown only when hasHeader is true; without it the
        // list holds only light cards.
        setHeaderShown(hasHeader);
    }

    /**
     * Replaces the copied list in place; the visible cards and their tags stay as last bound until
     * the list is bound again.
     */
    public void setLights(List<WifiEvent> lights) {
        this.lights.clear();
        this.lights.addAll(lights);
    }

    public WifiEvent getLight(int position) {
        // Out-of-range indices return null instead of throwing. For example, with three lights
        // both -1 and 3 give null.
        if ((position < 0) || (position >= lights.size())) {
            return null;
        }
        return lights.get(position);
    }


    public void setHeaderListener(OnHeaderButtonListener headerListener) {
        this.headerListener = headerListener;
    }

    public void setItemListener(OnLightActionListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public int getLoadedCount() {
        return lights.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View header) {
        return new LightButtonHolder(header);
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(View lightCard) {
        return new LightHolder(lightCard);
    }

    @Override
    public void onClick(View view) {
        // The header button is checked first; every other view that reaches this handler is
        // assumed to be a card carrying an Integer tag.
        if (view.getId() == R.id.twoPane_btnConnect) {
            if (headerListener != null) {
                headerListener.onHeaderButtonClicked();
            }
        } else {
            // The tag holds the index written at the card's last bind, and that index is read
            // against the current contents of lights.
            int position = (int) view.getTag();
            WifiEvent light = lights.get(position);
            if (itemListener != null) {
                // Only cards are wired here, so the view id passed is always the card id.
                itemListener.onLightAction(light, position, view.getId());
            }
        }
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        LightButtonHolder headerHolder = (LightButtonHolder) holder;
        // The header button shares this adapter's onClick and is told apart there by its id.
        LightButtonHolder.getButton(headerHolder).setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindLoaded(final RecyclerView.ViewHolder holder, int position) {
        LightHolder lightHolder = (LightHolder) holder;
        WifiEvent light = lights.get(position);
        lightHolder.name.setText(light.name);
        lightHolder.card.setOnClickListener(this);
        // The row index is stored on the card so onClick can map the click back to a WifiEvent
        // without keeping a reference to the holder.
        lightHolder.card.setTag(position);
    }

    public interface OnLightActionListener {
        void onLightAction(WifiEvent lightState, int position, int viewId);
    }

    /**
     * Fired when the header's connect button is tapped; it carries no position.
     */
    public interface OnHeaderButtonListener {
        void onHeaderButtonClicked();
    }

    /**
     * Wraps the header view and keeps its connect button for binding.
     */
    public static class LightButtonHolder extends RecyclerView.ViewHolder {
        // Header with the connect button
        private Button button = null;

        public LightButtonHolder(View v) {
            super(v);
            button = (Button) v.findViewById(R.id.twoPane_btnConnect);
        }

        static Button getButton(LightButtonHolder holder) {
            return holder.button;
        }
    }

    /**
     * The fields are public and read directly by onBindLoaded rather than through accessors.
     */
    public static class LightHolder extends RecyclerView.ViewHolder {

        public CardView card = null;
        public TextView name = null;

        LightHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card);
            name = (TextView) v.findViewById(R.id.label);
        }
    }
}
