/*
 * Shows a single row built from a title, an optional text button, an optional icon button and an
 * optional detail line, and passes clicks on either button to one ButtonListener as the clicked
 * view's id. The constructor used picks the item layout and fixes which parts may appear. The
 * first leaves detail empty and hides the icon button, the second keeps the icon button in
 * list_info_action, and the third lets the caller decide. The click handlers read actionListener
 * only when clicked, so setActionListener may be called before or after binding.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

/**
 * A single row with a title, an optional action button, an optional icon button and an optional
 * detail line. Every constructor calls setHeaderShown(false), so EmptyHolder carries nothing.
 */
public class ActionRowAdapter extends StatefulAdapter {
    private Context context;
    /**
     * Stays null until setActionListener is called; clicks that arrive while it is null are
     * dropped.
     */
    private ButtonListener actionListener = null;
    private int iconId;
    private String title;
    /**
     * Used as the action button's label, not as a second text line. An empty string hides the
     * button, and it must not be null because onBindLoaded calls length() on it.
     */
    private String subtitle;
    /**
     * An empty string hides the detail view; like subtitle, it must not be null.
     */
    private String detail;
    private boolean hideIcon;

    /**
     * Detail is set to "" and hideIcon to true, so only the title and the action button can
     * appear.
     */
    public ActionRowAdapter(Context context, String title, String subtitle, int iconId) {
        super(new ListItemConfig.Builder(R.layout.list_info_layout)
                .setHeaderLayout(R.layout.list_detail_header)
                .build());

        this.context = context;
        this.iconId = iconId;
        this.subtitle = subtitle;
        this.detail = "";
        this.title = title;
        this.hideIcon = true;

        setHeaderShown(false);
    }

    /**
     * The detail argument comes first here, and hideIcon is false, so the icon button gets its
     * click handler on every bind.
     */
    public ActionRowAdapter(Context context, String detail, String title, String subtitle, int iconId) {
        super(new ListItemConfig.Builder(R.layout.list_info_action)
                .setHeaderLayout(R.layout.list_detail_header)
                .build());

        this.context = context;
        this.iconId = iconId;
        this.subtitle = subtitle;
        this.detail = detail;
        this.title = title;
        this.hideIcon = false;

        setHeaderShown(false);
    }

    /**
     * Uses the same layout as the first constructor, but the caller supplies the detail text and
     * whether the icon button is hidden.
     */
    public ActionRowAdapter(Context context, String detail, String title, String subtitle, int iconId, boolean hideIcon) {
        super(new ListItemConfig.Builder(R.layout.list_info_layout)
                .setHeaderLayout(R.layout.list_detail_header)
                .build());

        this.context = context;
        this.iconId = iconId;
        this.subtitle = subtitle;
        this.detail = detail;
        this.title = title;
        this.hideIcon = hideIcon;

        setHeaderShown(false);
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

     public void setActionListener(ButtonListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getLoadedCount() {
        // The adapter reports exactly one loaded row, so onBindLoaded works from the fields alone
        // and never uses the position.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new EmptyHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new ActionHolder(view);
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
        EmptyHolder h = (EmptyHolder) viewHolder;
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
        ActionHolder h = (ActionHolder) viewHolder;

        // For example, subtitle "Edit" shows the button labelled Edit, while subtitle "" sets it
        // to GONE and attaches no handler.
        ActionHolder.getTitle(h).setText(title);

        if (subtitle.length() == 0)
            ActionHolder.getActionButton(h).setVisibility(View.GONE);
        else {

            ActionHolder.getActionButton(h).setVisibility(View.VISIBLE);
            ActionHolder.getActionButton(h).setText(subtitle);

            // Both handlers pass v.getId(): R.id.action_button here and R.id.btn_more below. That
            // id is the only way the shared listener tells the two buttons apart.
            ActionHolder.getActionButton(h).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onButtonClicked(v.getId());
                }
            });

        }

        // When the icon is not hidden, this branch only attaches the click handler and leaves the
        // visibility as it is.
        if (hideIcon)
            ActionHolder.getIconButton(h).setVisibility(View.GONE);
        else {

            ActionHolder.getIconButton(h).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) actionListener.onButtonClicked(v.getId());
                }
            });

        }

        // The detail view is looked up by id and can be null in a layout that lacks it, so it is
        // checked before use. The other three views have no such check and must exist in the
        // layout.
        if (ActionHolder.getDetail(h) != null) {
            if (detail.length() > 0) {
                ActionHolder.getDetail(h).setText(detail);
                ActionHolder.getDetail(h).setVisibility(View.VISIBLE);
            }

            else
                ActionHolder.getDetail(h).setVisibility(View.GONE);

        }

    }

    // --- nested classes ---

    public interface ButtonListener {
        /**
         * Receives the id of the clicked view, not a row position.
         */
        public abstract void onButtonClicked(int id);
    }

    /**
     * Holds the header view without looking anything up; onBindHeader only casts to it.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);

        }
    }

    public static class ActionHolder extends RecyclerView.ViewHolder {
        private ImageButton iconButton = null;
        private Button actionButton = null;
        private TextView title = null;
        private TextView detail = null;

        public ActionHolder(View view) {
            super(view);

            this.detail = view.findViewById(R.id.action_detail);
            this.title = view.findViewById(R.id.action_title);
            this.iconButton = view.findViewById(R.id.btn_more);
            this.actionButton = view.findViewById(R.id.action_button);
        }

        // --- accessors ---

        static Button getActionButton(ActionHolder h) { return h.actionButton; }
        static ImageButton getIconButton(ActionHolder h) { return h.iconButton; }
        static TextView getTitle(ActionHolder h) { return h.title; }
        static TextView getDetail(ActionHolder h) { return h.detail; }
    }

}
