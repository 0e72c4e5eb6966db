/*
 * Presents a header with a title, subtitle and action button above two editable text rows, each
 * with a label and value taken from parallel lists. Button clicks go through onClick to the
 * ActionListener, and every edit in a row is forwarded with that row's position to the
 * ValueChangeListener. The adapter does not record edits itself; a rebind shows only what was last
 * written through setValue or the constructor. values and labels are copied into new lists, so
 * later additions to the caller's lists are not seen.
 */
package app.sensors.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

import java.util.ArrayList;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

public class SensorEditAdapter extends StatefulAdapter implements View.OnClickListener {
    private Context context = null;

    /**
     * Called after every text change in a row; value is the row's full current text, not just the
     * change.
     */
    public interface ValueChangeListener {
        void onValueChanged(int position, String value);
    }
    public interface ActionListener {
        void onActionClick();
    }


    private ActionListener actionListener = null;
    private ValueChangeListener valueChangeListener = null;

    private String title = "";
    private String subtitle = "";
    /**
     * Parallel to labels and indexed by row position; both need at least two entries because
     * getLoadedCount reports two rows.
     */
    private ArrayList values = new ArrayList();
    private ArrayList labels = new ArrayList();

    public SensorEditAdapter(
            Context context,
            String subtitle,
            String title,
            ArrayList values,
            ArrayList labels)
    {
        super(new ListItemConfig
                .Builder(R.layout.row_edit)
                .setHeaderLayout(R.layout.header_action).build());

        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.values.addAll(values);
        this.labels.addAll(labels);

        this.setHeaderShown(true);
    }


    @Override
    public boolean isSelectable(int position) { return true; }

    /**
     * Replaces a row's stored text without redrawing it; the row shows it on its next bind.
     * position must index an existing entry.
     */
    public void setValue(int position, String value) {
        this.values.set(position, value);
    }
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
    public void setValueChangeListener(ValueChangeListener listener) {
        valueChangeListener = listener;
    }


    @Override
    public int getLoadedCount() {
        // Fixed at two rows, so values and labels are read at positions 0 and 1.
        return 2;
    }


    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View itemView) {
        return new ActionViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View itemView) {
        return new EditViewHolder(itemView);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the header button is registered with this listener, in onBindHeader; other ids are
        // ignored.
        if(id == R.id.button) {
            if(this.actionListener != null) {
                this.actionListener.onActionClick();
            }
            return;
        }
    }


    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        ActionViewHolder vh = (ActionViewHolder) holder;

        vh.getTitleView().setText(this.title);
        vh.getSubtitleView().setText(this.subtitle);
        // Each header bind replaces the button's listener with this adapter, so there is only one
        // click listener on it.
        vh.getButton().setOnClickListener(this);
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, final int position) {
        EditViewHolder vh = (EditViewHolder) holder;
        // Detach the previous binding's watcher before setText below; otherwise setText would fire
        // it, reporting the old row's position with the new row's text, and watchers would pile up
        // on a recycled EditText.
        if(vh.watcher != null) {
            vh.getEditText().removeTextChangedListener(vh.watcher);
        }

        vh.getLabelView().setText((CharSequence) labels.get(position));
        vh.getEditText().setText((CharSequence) values.get(position));
        vh.getEditText().setHint("");

        // The watcher is kept on the holder so the next bind can detach it; position is captured
        // as final, which stays correct because the row count never changes.
        vh.getEditText().addTextChangedListener(vh.watcher = new TextWatcher() {
            @Override public void beforeTextChanged(
                    CharSequence s, int start, int count, int after
            ) {}

            @Override public void onTextChanged(
                    CharSequence s, int start, int before, int count
            ) {}

            // Runs on every keystroke and on setText calls made while this watcher is attached.
            @Override public void afterTextChanged(Editable editable) {
                if(valueChangeListener != null) {
                    valueChangeListener.onValueChanged(position, editable.toString());
                }
            }
        });
    }


    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private Button button = null;


        public ActionViewHolder(View view) {
            super(view);

            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            titleView = (TextView) view.findViewById(R.id.title);
            button = (Button) view.findViewById(R.id.button);
        }


        public Button getButton() {
            return this.button;
        }
        public TextView getSubtitleView() {
            return this.subtitleView;
        }
        public TextView getTitleView() {
            return this.titleView;
        }
    }

    public static class EditViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView = null;
        private EditText editText = null;
        /**
         * The watcher currently attached to editText, or null before the holder's first bind.
         */
        private TextWatcher watcher = null;


        public EditViewHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.label);
            editText = (EditText) view.findViewById(R.id.value);
        }


        public TextView getLabelView() {
            return this.labelView;
        }
        public EditText getEditText() {
            return this.editText;
        }
    }
}
