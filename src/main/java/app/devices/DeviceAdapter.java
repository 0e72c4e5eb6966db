/*
 * Shows one card per behavior instance, binding its title, type and enabled state, and leaves the
 * header empty. setDevices copies the caller's list into the adapter's own list. onBindLoaded
 * stores each row's position as the tag of its buttons. The shared onClick reads that tag back,
 * looks the instance up and hands it, with the position and the clicked view's id, to the action
 * listener. setDevices sends no change notification of its own.
 */
package app.devices;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListItemConfig;
import app.adapter.StatefulAdapter;
import app.hue.ui.BehaviorInstance;

import de.dravilix.all4hue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of the bridge's behavior instances (light switches) with on/off toggle and menu buttons.
 */
public class DeviceAdapter extends StatefulAdapter implements View.OnClickListener {

    public interface DeviceSelectListener {
        void onPageChanged(int position);
    }

    public interface DeviceActionListener {
        void onDeviceAction(BehaviorInstance device, int position, int viewId);
    }

    /**
     * Looks the card's views up once per holder. Detail, toggle, actions and details may be
     * missing from the layout, which is why binding checks each of them for null.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView name, detail;
        final CompoundButton toggle;
        final View actions, details;
        DeviceHolder(View v) {
            super(v);
            name = v.findViewById(R.id.txt_name);
            detail = v.findViewById(R.id.txt_detail);
            toggle = v.findViewById(R.id.btnActive);
            actions = v.findViewById(R.id.btnActions);
            details = v.findViewById(R.id.btnDetails);
        }
    }

    /**
     * Adapter-owned copy of the instances; the positions given to bind and stored in view tags
     * index into this list.
     */
    private final ArrayList<BehaviorInstance> items = new ArrayList<>();
    private DeviceSelectListener selectListener = null;
    private DeviceActionListener actionListener = null;

    public DeviceAdapter(Context context, List devices, List groups) {
        super(new ListItemConfig.Builder(R.layout.item_card_device).build());
        setDevices(devices);
    }

    /**
     * Replaces the contents in place instead of keeping the caller's list, so later changes to
     * that list do not reach the adapter.
     */
    public void setDevices(List devices) {
        items.clear();
        items.addAll(devices);
    }

    public void setSelectListener(DeviceSelectListener listener) {
        selectListener = listener;
    }

    public void setActionListener(DeviceActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getLoadedCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new app.adapter.ItemAdapter.PlaceholderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        return new DeviceHolder(view);
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer position written in onBindLoaded, unboxed here.
        int position = (int) view.getTag();
        if (actionListener != null) actionListener.onDeviceAction(items.get(position), position, view.getId());
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onBindLoaded(RecyclerView.ViewHolder holder, int position) {
        DeviceHolder h = (DeviceHolder) holder;
        BehaviorInstance item = items.get(position);
        h.name.setText(item.title);
        if (h.detail != null) h.detail.setText(item.type);
        if (h.toggle != null) h.toggle.setChecked(item.enabled);
        // Toggle, actions and details share this adapter as listener and carry the same position
        // tag, so onClick tells them apart only by view id. The toggle is wired as a click
        // listener, not a checked-change listener.
        for (View v : new View[]{h.toggle, h.actions, h.details}) {
            if (v == null) continue;
            v.setTag(position);
            v.setOnClickListener(this);
        }
    }
}
