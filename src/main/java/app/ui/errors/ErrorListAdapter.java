/*
 * Shows LogEntry errors as cards under an optional header row, through StatefulAdapter. The
 * constructor copies the entries, sorts them by LogEntry's natural ordering, and shows the header
 * only when isExpandable is true. onClick sends header button presses to the RetryListener by
 * button id. Card taps are located through the position tag set in onBindLoaded and go to the
 * ErrorActionListener.
 */
package app.ui.errors;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.hue.ui.LogEntry;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

/**
 * Presents error messages in a <code>RecyclerView</code>
 */
public class ErrorListAdapter
    extends StatefulAdapter
    implements View.OnClickListener
{
    /**
     * Used to turn an entry's category into a card title.
     */
    private Context context;
    private String headerText;
    /**
     * The adapter's own copy of the entries; positions given to listeners index into it.
     */
    private List<LogEntry> errors = new ArrayList<>();
    private ErrorActionListener actionListener = null;
    private RetryListener retryListener = null;

    /**
     * Constructor
     */
    public ErrorListAdapter(Context context, String headerText,
                            List<LogEntry> errorsList, boolean isExpandable) {
        super(  new ListItemConfig.Builder (R.layout.errorcard_view)
                .setHeaderLayout(R.layout.button_error_header)
                .build());

        this.headerText = headerText;
        this.context = context;
        this.errors.clear();
        this.errors.addAll(errorsList);
        // Uses LogEntry's natural ordering.
        Collections.sort(this.errors);
        this.setHeaderShown(isExpandable);
    }

    /**
     * @param position The position of the item in the group.
     * @return true if the list holds exactly one entry
     */
    @Override
    public boolean isSelectable(int position) {
        return errors.size() == 1;
    }

    @Override
    public int getLoadedCount() {
        return errors.size();
    }

    /**
     * Update the contents
     */
    public void setErrors(List<LogEntry> errorsList) {
        // Replaces the entries in the given order; unlike the constructor, this method does not
        // sort them.
        this.errors.clear();
        this.errors.addAll(errorsList);
    }

    /**
     * Set the click listener
     * @param actionListener null allowed to disarm
     */
    public void setActionListener(ErrorActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Set the click listener for the header buttons
     * @param retryListener null allowed to disarm
     */
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }


    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View v) {
        return new ButtonRowHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View v) {
        return new ErrorHolder(v);
    }

    //
    // User clicked on a button or an error
    //
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Header buttons are recognised by id and carry no position tag; the id tells the listener
        // which button was pressed.
        if ((id == R.id.button_dismiss) || (id == R.id.button_retry)) {
            // a button was pressed
            if (retryListener != null) {
                retryListener.onRetry(id);
            }
        }
        else {
            // Card taps carry the bound position as their tag.
            int pos = (int) v.getTag();
            LogEntry logEntry = errors.get(pos);

            if (actionListener != null) {
                actionListener.onErrorAction(logEntry, pos, v.getId());
            }
        }
    }


    /**
     * Only the dismiss button is wired and the retry button is hidden, so from this header onRetry
     * receives the dismiss id.
     */
    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ((ButtonRowHolder)holder).dismissButton.setOnClickListener(this);
        ((ButtonRowHolder)holder).retryButton.setVisibility(View.GONE);
        ((ButtonRowHolder)holder).messageView.setText(headerText);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        ErrorHolder holder_ = (ErrorHolder) holder;
        LogEntry logEntry = errors.get(position);

        // Tag and listener are set again on each bind because holders are recycled.
        holder_.card.setTag(position);
        holder_.card.setOnClickListener(this);
        holder_.titleView.setText(LogEntry.describeCode(context, logEntry.category));
        // Locale.ROOT makes number formatting independent of the device locale; code 42 with
        // message "timeout" renders as "Error 42: timeout".
        holder_.messageView.setText(String.format(Locale.ROOT,
                "Error %1$d: %2$s", logEntry.code, logEntry.message));
        // The detail line shows the entry's time as formatted by LogEntry.
        holder_.detailView.setText(logEntry.getFormattedTime());
    }



    //<editor-fold defaultstate="collapsed" desc="some classes">

    public interface ErrorActionListener {
        /**
         * pos indexes the adapter's list; id is the tapped view's id.
         */
        void onErrorAction(LogEntry error, int pos, int id);
    }

    public interface RetryListener {
        /**
         * id is the id of the header button that was pressed.
         */
        void onRetry(int id);
    }

    /**
     * Data Holder:
     * <p>
     * list header
     */
    public static class ButtonRowHolder
            extends RecyclerView.ViewHolder
    {
        private Button dismissButton = null;
        private Button retryButton = null;
        private TextView messageView = null;

        public ButtonRowHolder(View v) {
            super(v);
            this.dismissButton = (Button) v.findViewById(R.id.button_dismiss);
            this.retryButton = (Button) v.findViewById(R.id.button_retry);
            this.messageView = (TextView) v.findViewById(R.id.header_text);
        }
    }

    /**
     * Data Holder:
     * <p>
     * presents the error content (list item)
     */
    public static class ErrorHolder
            extends RecyclerView.ViewHolder
    {
        CardView card = null;
        TextView titleView = null;
        TextView messageView = null;
        TextView detailView = null;
        ImageView iconView = null;

        public ErrorHolder(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.color_card);
            this.titleView = (TextView) v.findViewById(R.id.text_color_name);
            this.messageView = (TextView) v.findViewById(R.id.message_text);
            this.detailView = (TextView) v.findViewById(R.id.detail_text);
            this.iconView = (ImageView) v.findViewById(R.id.image_error_icon);
        }
    }

    //</editor-fold>

}
