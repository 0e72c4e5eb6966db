/*
 * Shows history entries in a RecyclerView, one row per entry with its date and time, a status
 * label and a details hint. The constructor copies the given list once. onCreateViewHolder
 * inflates a row and caches its text views in a ViewHolder. onBindViewHolder then fills those
 * views from the entry at that position through bindLogEntry.
 */
package app.hue.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import model.HistoryEntry;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogAdapter extends RecyclerView.Adapter {


    /**
     * Caches the row's three text views so that rebinding a recycled row does not repeat the
     * findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView=null;
        public TextView messageView=null;
        public TextView detailView=null;

        ViewHolder(View itemView) {
            super(itemView);

            timeView=(TextView) itemView.findViewById(R.id.txtTime);
            messageView=(TextView) itemView.findViewById(R.id.txtLogMessage);
            detailView=(TextView) itemView.findViewById(R.id.txtDetails);
        }

    }


    private ArrayList items=new ArrayList();
    private Context context=null;
    private GlobalData globalData=null;

    /**
     * The entries are copied into this adapter's own list, so later changes to the caller's list
     * do not appear. The context's application must be GlobalData, or the cast throws.
     */
    public LogAdapter(Context context, ArrayList items)
    {
        super();

        this.items.clear();
        this.items.addAll(items);

        this.context=context;
        this.globalData=(GlobalData) context.getApplicationContext();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView parent) {
        super.onAttachedToRecyclerView(parent);
    }

    private String getLabelForStatus(int i_status)
    {
        String status;

        // Status 0 gives the information label, 1 the warning label and 101 the communication
        // error label. Any other value, including negatives, gives the generic error label.
        switch (i_status)
        {
            case 0:
                status=globalData.getString(R.string.label_information);
                break;

            case 1:
                status=globalData.getString(R.string.label_warning);
                break;

            case 101:
                status=globalData.getString(R.string.label_commmunication_error);
                break;

            default:
                status=globalData.getString(R.string.label_error);
                break;
        }

        return status;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        bindLogEntry((ViewHolder) holder, position);
    }

    public void bindLogEntry(ViewHolder holder,int position)
    {
        HistoryEntry entry=(HistoryEntry) items.get(position);


        String time=DateFormat.getDateTimeInstance().format(new Date(entry.timestamp));

        String description=globalData.getString(R.string.message_no_details);

        // Any nonzero result switches the hint to the details message. The status label comes from
        // the entry's request field, not from its result.
        if(entry.result!=0)
            description=globalData.getString(R.string.message_details);


        holder.timeView.setText(time);
        holder.messageView.setText(getLabelForStatus(entry.request));
        holder.detailView.setText(description);
    }


    @Override
    public LogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.overview_log_entry, parent, false);

        ViewHolder viewHolder=new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
