/*
 * Shows one editable time value in a list: a header with two labels and a single input row, where
 * the text field drives a readable summary below it. The constructor fills inputText from the
 * starting value and computes summary once. After that, each edit stores the new text, notifies
 * the optional ValueListener, and recomputes summary through formatSummary. formatSummary uses
 * useMinutes to choose between the millisecond parser and the tenths-of-a-second parser. Both
 * parsers write only the shared summary field, and the bind methods copy that field into the
 * views.
 */
package app.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StatefulAdapter;
import app.adapter.ListItemConfig;

import de.dravilix.all4hue.R;

import java.util.Locale;

public class TimeInputAdapter extends StatefulAdapter {

    private Context context;
    /**
     * Display text derived from inputText by formatSummary; the constructor sets it so the first
     * bind already has a value.
     */
    private String summary = "";
    /**
     * Raw field text, kept current by the watcher so a rebind restores what the user typed.
     */
    private String inputText = "";
    private int adapterId;
    private ValueListener listener = null;
    private String title;
    private String caption;
    /**
     * Chooses how inputText is read: true parses milliseconds, false parses tenths of a second.
     */
    private boolean useMinutes;

    public TimeInputAdapter( Context context, String title, String caption, int value, int adapterId, boolean minutes ){
        super( new ListItemConfig.Builder(R.layout.time_input_layout)
                .setHeaderLayout(R.layout.input_label_view)
                .build());
        this.context = context;
        this.adapterId=adapterId;
        this.title = caption ;      // Just swap labels ...
        this.caption = title;
        this.useMinutes = minutes;

        // A negative starting value means the field starts empty; with useMinutes that shows the
        // no-span text, otherwise the tenths parser reports the empty text as illegal.
        if( value < 0 ){
            this.inputText = "";
        }else{
            this.inputText = String.format( Locale.ROOT, "%d", value );
        }
        formatSummary( inputText );
        setHeaderShown(true);
    }

    @Override
    public boolean isSelectable(int position) {
        return true;
    }

    public void setListener( ValueListener listener ){
        this.listener = listener;
    }

    @Override
    public int getLoadedCount() {
        // Exactly one input row is shown below the header.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new LabelHolder( view );
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new InputHolder( view );
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        LabelHolder viewHolder = (LabelHolder)holder;
        // Set labels
        if( viewHolder.getTitleView() != null ){
            viewHolder.getTitleView().setText( title );
        }
        // An empty caption hides the whole value row; the next bind sets it visible again because
        // holders are reused.
        if( caption.length() == 0 ){
            viewHolder.getRow().setVisibility( View.GONE );
            return;
        }
        viewHolder.getRow().setVisibility( View.VISIBLE );
        viewHolder.getValueView().setText( caption );
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        InputHolder viewHolder = (InputHolder)holder;
        // Bind input field
        viewHolder.getInputField().setText( inputText );
        viewHolder.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is stored first so that refreshSummary, which reads it back through
                // getInputText, formats the new value.
                inputText = s.toString();
                if( listener != null ){
                    // The view id passed is always the input field id, so a shared listener tells
                    // adapters apart by adapterId.
                    listener.onValueChanged( getAdapterId(), R.id.time_in_milliseconds, s.toString() );
                }
                refreshSummary( getInputText() );
                // The summary view is updated in place from the watcher, without rebinding the
                // row.
                viewHolder.getSummaryView().setText( getSummary() );
            }
        });
        viewHolder.getSummaryView().setText( summary );
    }

    private void formatSummary( String msText ){
        if( useMinutes ){
            formatMillis( msText );
        }else{
            formatTenths( msText );
        }
    }

    private void formatMillis( String msText ){
        // Only the millisecond path has a separate message for an empty field.
        if( msText.length() == 0 ){
            summary = context.getString( R.string.time_no_span_defined );
            return;
        }
        int ms = -1;
        // Text that does not parse leaves ms at -1, and the range check below turns that into the
        // illegal-interval message.
        try {
            ms = Integer.parseInt( msText );
        }catch( Exception e ){
        }
        // The accepted range is 0 to 20,000,000 ms inclusive.
        if( ms < 0 || ms > 20000000 ){
            summary = context.getString( R.string.time_illegal_interval );
            return;
        }
        // Below one second the raw milliseconds are shown; up to and including 60,000 ms the value
        // is cut to whole seconds, e.g. 2500 shows 2.
        if( ms < 1000 ){
            summary = String.format( context.getString( R.string.time_millisecond_span ), ms );
        }else if( ms <= 60 * 1000 ){
            summary = String.format( context.getString( R.string.time_second_span ), (int)(0.001 * ms) );
        }else{
            // As every minute is 60 seconds this display format is correct
            int minutes = ms / ( 60 * 1000 );
            // Beyond a minute the value splits into whole minutes and leftover seconds as a float,
            // e.g. 90000 gives 1 minute and 0.001 × 30000 = 30.0 seconds.
            summary = String.format(context.getString( R.string.time_minute_span ),
                    minutes, 0.001F*( ms - 60 * 1000 * minutes ) );
        }
    }

    private void formatTenths( String tenthsText ){
        // There is no empty-text branch here, so an empty or unparsable field stays at -1 and is
        // reported as illegal.
        int tenths = -1;
        try {
            tenths = Integer.parseInt( tenthsText );
        }catch( Exception e ){
        }
        // Valid tenths run from 0 to 65535 inclusive.
        if( tenths < 0 || tenths > 65535 ){
            summary = context.getString( R.string.time_illegal_interval );
            return;
        }
        // Values under ten become milliseconds, e.g. 5 shows 500; up to 600 tenths the value
        // becomes whole seconds, e.g. 125 gives (int)12.5 = 12.
        if( tenths < 10 ){
            summary = String.format( context.getString( R.string.time_millisecond_span ), 100 * tenths );
        }else if( tenths <= 60 * 10 ){
            summary = String.format( context.getString( R.string.time_second_span ), (int)(0.1 * tenths) );
        }else{
            // As every minute is 60 seconds this display format is correct
            int minutes = tenths / ( 60 * 10 );
            // E.g. 750 tenths gives 1 minute and 0.1 × 150 = 15.0 seconds.
            summary = String.format(context.getString( R.string.time_minute_span ),
                    minutes, 0.1F*( tenths - 60 * 10 * minutes ) );
        }
    }


    private void refreshSummary( String msText ){
        formatSummary( msText );
    }

    private String getSummary(){
        return summary;
    }

    private String getInputText(){
        return this.inputText;
    }

    private int getAdapterId(){
        return this.adapterId;
    }

    /**
     * Called after every edit with this adapter's id, the input field id and the full current
     * text.
     */
    public interface ValueListener {
        void onValueChanged( int adapterId, int viewId, String text );
    }

    /**
     * Header views; onBindHeader checks titleView for null but uses row and valueView without a
     * check.
     */
    public static class LabelHolder extends RecyclerView.ViewHolder{

        private TextView titleView = null;
        private TextView valueView = null;
        private LinearLayout row = null;

        public LabelHolder( View view ){
            super( view );
            this.titleView = view.findViewById( R.id.view_title );
            this.valueView = view.findViewById( R.id.content_title );
            this.row = view.findViewById( R.id.title_row );
        }



        public LinearLayout getRow(){
            return this.row;
        }

        public TextView getValueView(){
            return this.valueView;
        }

        public TextView getTitleView(){
            return this.titleView;
        }

    }

    /**
     * Holds the time field and its summary line for the single loaded row.
     */
    public static class InputHolder extends RecyclerView.ViewHolder {

        private EditText inputField = null;
        private TextView summaryView = null;

        public InputHolder( View view ){
            super( view );
            this.inputField = view.findViewById( R.id.time_in_milliseconds );
            this.summaryView = view.findViewById( R.id.view_description );
        }

        public EditText getInputField(){
            return this.inputField;
        }

        public TextView getSummaryView(){
            return this.summaryView;
        }

    }

}
