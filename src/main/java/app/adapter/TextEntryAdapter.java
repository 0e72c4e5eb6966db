/*
 * Shows one editable text field with a clear button beneath a header that holds a title and an
 * optional subtitle. The adapter is the field's TextWatcher: after each edit it stores the new
 * text and reports it to a TextChangeListener along with adapterId. It is also the clear button's
 * click listener, but it only notifies a ClearListener, leaving that listener to empty or change
 * the text. The clear button's background is tinted with tintColor on every bind.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;

public class TextEntryAdapter extends StatefulAdapter implements View.OnClickListener, TextWatcher {
    private Context context;
    private int tintColor;
    private int adapterId;
    private String text;
    private String title;
    private String subtitle;

    private TextChangeListener textListener = null;
    private ClearListener clearListener = null;

    /**
     * Note the argument order: subtitle comes before title.
     */
    public TextEntryAdapter(Context context, String subtitle, String title, String text,
                            int tintColor, int adapterId) {
        super(new ListItemConfig.Builder(R.layout.list_selectable_layout)
                .setHeaderLayout(R.layout.list_base_header)
                .build());

        this.context = context;
        this.tintColor = tintColor;
        // Passed back with every text change so a shared listener can tell these adapters apart.
        this.adapterId = adapterId;

        this.title = title;
        this.subtitle = subtitle;
        this.text = text;

        setHeaderShown(true);
    }

    // --- method implementation ---

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    /**
     * Takes effect only when the row is bound again.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    public void setTextListener(TextChangeListener listener) {
        this.textListener = listener;
    }

    @Override
    public void afterTextChanged (Editable s) {
        // Storing the text keeps it when the view is rebound, since onBindLoaded fills the field
        // from this field.
        text = s.toString();
        // The id passed is always R.id.entry_item_input, so a listener shared by several of these
        // adapters tells them apart by adapterId.
        if (textListener != null)
            textListener.onTextEdited(adapterId, R.id.entry_item_input, s.toString());
    }


    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    }

    @Override
    public int getLoadedCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new TitleHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new EditHolder(view);
    }

    @Override
    public void onClick(View v) {
        // The adapter does not empty the field itself, and a click with no ClearListener does
        // nothing.
        if (v.getId() == R.id.clear_input_button && clearListener != null)
            clearListener.onClearClicked();
    }

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder viewHolder) {
        TitleHolder h = (TitleHolder) viewHolder;

        TitleHolder.getTitleView(h).setText(title);

        // An empty subtitle hides the whole container; the subtitle must not be null, because
        // length() is called on it.
        if (subtitle.length() == 0)
            TitleHolder.getContainer(h).setVisibility(View.GONE);
        else {
            TitleHolder.getContainer(h).setVisibility(View.VISIBLE);
            TitleHolder.getSubtitle(h).setText(subtitle);
        }

    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder viewHolder, int position) {
        EditHolder h = (EditHolder) viewHolder;

        // The text is set before this watcher is added, so filling a fresh holder is not reported
        // as an edit.
        EditHolder.getEditText(h).setText(text);
        EditHolder.getEditText(h).addTextChangedListener(this);

        EditHolder.getClearButton(h).setOnClickListener(this);
        // mutate() gives the button its own drawable state, so the tint does not spread to other
        // views sharing the same background. The button must have a background.
        EditHolder.getClearButton(h).getBackground().mutate().setTint(tintColor);

    }

    // --- nested classes ---

    public interface ClearListener {
        /**
         * Fires on clear button clicks and carries no id or text.
         */
        public abstract void onClearClicked();
    }

    public interface TextChangeListener {
        /**
         * content is the whole field text after the edit, not only the changed part.
         */
        public abstract void onTextEdited(int adapterId, int viewId, String content);
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private TextView subtitleView = null;
        private LinearLayout container = null;

        public TitleHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.subtitleView = view.findViewById(R.id.subtitle);
            this.container = view.findViewById(R.id.container);
        }

        // --- accessors ---

        static LinearLayout getContainer(TitleHolder h) { return h.container; }
        static TextView getSubtitle(TitleHolder h) { return h.subtitleView; }
        static TextView getTitleView(TitleHolder h) { return h.titleView; }
    }

    /**
     * Both views are used without null checks, so the item layout must contain
     * R.id.entry_item_input and R.id.clear_input_button.
     */
    public static class EditHolder extends RecyclerView.ViewHolder {
        private EditText editText = null;
        private View clearButton = null;

        public EditHolder(View view) {
            super(view);

            this.editText = view.findViewById(R.id.entry_item_input);
            this.clearButton = view.findViewById(R.id.clear_input_button);
        }

        // --- accessors ---

        static View getClearButton(EditHolder h) { return h.clearButton; }
        static EditText getEditText(EditHolder h) { return h.editText; }
    }

}
