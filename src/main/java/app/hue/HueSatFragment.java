/*
 * A wizard page that shows one entry of pageData.selectedLights at a time, with a single marker on
 * a hue and saturation control and a brightness bar. The previous and next buttons move position
 * through the selection, and select() redraws the counter label, marker and bar for that entry.
 * Dragging the marker sends a new color; a short drag near the origin counts as a tap and toggles
 * power, as does the counter button; releasing the bar sends brightness. An entry with an empty
 * lightId is sent as a group command using pageData.groupId; otherwise it is sent to that light by
 * lightId.
 */
package app.hue;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.hue.ui.Group;
import app.hue.ui.HsvColorPicker;
import d2.LightInfo;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.HueSatSelection;

import java.util.Locale;

public class HueSatFragment extends BasePageFragment
    implements HueSatSelection.DragStoppedListener,
               HueSatSelection.DragStartedListener,
               View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View  view = null;
    private HueSatSelection hueSatSelection = null;
    private SeekBar seekBar = null;
    private ImageButton nextButton = null;
    private ImageButton prevButton = null;
    private Button counterButton = null;

    // Keep track of currently selected light(s)
    int position = 0;
    
    private int touchX = -1;
    private int touchY = -1;
    /**
     * A value of -1 means no drag start was recorded; onDragStopped only measures duration and
     * decides on a tap when this is above -1.
     */
    private long touchTime = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDragStarted(int markerIndex) {
        // If the control has no marker at this index, nothing is recorded, so the following stop
        // cannot count as a tap.
        HsvColorPicker cp = hueSatSelection.getMarker(markerIndex);
        if (cp != null) {
            touchX = cp.getTarget().x;
            touchY = cp.getTarget().y;
            touchTime = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.hue_sat_selection_fragment, container, false);

        // Buttons
        prevButton = (ImageButton)view.findViewById(R.id.fgmt_prev_button);
        prevButton.setOnClickListener(this);
        nextButton = (ImageButton)view.findViewById(R.id.fgmt_next_button);
        nextButton.setOnClickListener(this);
        counterButton = (Button)view.findViewById(R.id.fgmt_counter_button);
        counterButton.setOnClickListener(this);

        hueSatSelection = (HueSatSelection)view.findViewById(R.id.hueSatSelector);
        hueSatSelection.setOnMarkerDragStopped(this);
        hueSatSelection.setOnMarkerDragStarted(this);

        seekBar = (SeekBar)view.findViewById(R.id.brightnessBar);
        seekBar.setOnSeekBarChangeListener(this);

        // Only one marker is added, so index 0 is the marker that select() relabels.
        hueSatSelection.addMarker("", "",
                                   6381921,
                                   true, false, 0, -1, 1, true);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean allowsSkip() {
        return false;
    }

    @Override
    public boolean allowsEdit() {
        return true;
    }
    
    
    @Override
    public void resetPosition() {
        // Returns to the first entry and redraws it. With a non-empty selection, select() writes
        // to counterButton, so this must run after onCreateView.
        position = 0;
        select();

    }

    
    /**
     * Flips the cached on flag first, then sends the new value as a group switch for
     * pageData.groupId. It does not redraw; callers follow it with select().
     */
    public void toggleCurrentItem() {
        if (position >= pageData.selectedLights.size()) return;
        LightInfo s = (LightInfo) pageData.selectedLights.get(position);

        s.state.setOn(!s.state.isOn());
        
        Group.sendSwitchGroup(pageData.bridgeIp, pageData.bridgeMac, pageData.bridgeName,
                             this.context, pageData.groupId, s.state.isOn(), "", 0);
    }
    
    /**
     * Same toggle as toggleCurrentItem, but it sends the new on flag to the single light named by
     * lightId.
     */
    public void toggleCurrentItemWithValue() {
        if (position >= pageData.selectedLights.size()) return;
        LightInfo s = (LightInfo) pageData.selectedLights.get(position);

        s.state.setOn(!s.state.isOn());
        
        LightInfo.sendEnabled(pageData.bridgeIp, pageData.bridgeMac, pageData.bridgeName,
                          this.context, s.lightId, s.state.isOn(), "", 0);
    }
    
    public void select() {
        // Returns early when the selection is empty or position is past its end.
        if (position >= pageData.selectedLights.size()) return;
        LightInfo s = (LightInfo) pageData.selectedLights.get(position);
        int color = s.getColor();
        int brightness = s.state.getBrightness();
        boolean _isOn = s.state.isOn();
        
        // Compile the label
        String label = String.format(Locale.ROOT, "%s (%d/%d)",
                                     s.name, position+1, pageData.selectedLights.size());
        counterButton.setText(label);


        String strOnOff = _isOn ? "On" : "Off";
        hueSatSelection.updateMarkerLabel(0, color, strOnOff, true, _isOn);

        seekBar.setProgress(brightness);
        // The bar is disabled while the entry is off, so brightness cannot be sent then.
        seekBar.setEnabled(_isOn);
    }

    @Override
    public void onDragStopped(int markerIndex, int x, int dragId, int lastQueuedDragId) {
        if (position >= pageData.selectedLights.size()) return;
        HsvColorPicker cp = hueSatSelection.getMarker(markerIndex);
        boolean tap = false;

        // A short drag close to the anchor counts as a tap
        if (cp != null && touchTime>-1) {
            Point anchor = cp.getAnchor();
            // d is the squared distance of the marker's anchor from (0, 0), so the limit of 50 is
            // a radius of about 7 units. For example, an anchor at (5, 4) gives 41 and counts as a
            // tap if released within 500 ms; one at (5, 5) gives 50 and does not.
            long d = (anchor.x * anchor.x + anchor.y*anchor.y);
            long t = System.currentTimeMillis()-touchTime;
            tap = d < 50 && t < 500;
            // Clearing the start values means a later stop without a new start cannot count as a
            // tap.
            touchX = -1;
            touchY = -1;
            touchTime = -1;
        }
        LightInfo s = (LightInfo) pageData.selectedLights.get(position);

        // An empty lightId marks an entry that stands for the whole group.
        if (s.lightId.length() == 0) {
            if (!tap) {
                // The value from dragId is stored through setColorFromTemp and sent unchanged; the
                // early return skips select(), so the label is not redrawn after a color drag.
                s.setColorFromTemp(dragId);
                Group.sendColor(pageData.bridgeIp, pageData.bridgeMac, pageData.bridgeName,
                                  this.context, pageData.groupId, dragId, "", 0);
                return;
            }else {
                // A tap toggles power and then falls through to select() to show the new on or off
                // state.
                toggleCurrentItem();
            }
        } else {
            if (!tap) {
                s.setColorFromTemp(dragId);
                LightInfo.sendColorFromTemp(pageData.bridgeIp, pageData.bridgeMac,
                                        pageData.bridgeName, this.context,
                                        s.lightId, dragId, "", 0, "");
                return;
            }else {
                toggleCurrentItemWithValue();
            }
        }
        select();
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.fgmt_prev_button:
            // At the first entry the previous button does nothing.
            if (position <= 0) return;
            position--;
            select();

            break;
        case R.id.fgmt_next_button:
            // The last index is size - 1; with an empty selection that is -1, so position 0 never
            // advances.
            if (position >= pageData.selectedLights.size()-1) return;
            position++;
            select();
            break;
        case R.id.fgmt_counter_button:
            if (position >= pageData.selectedLights.size()) return;
            LightInfo s = (LightInfo) pageData.selectedLights.get(position);
            if (s.lightId.length() == 0) {
                toggleCurrentItem();
            }else {
                toggleCurrentItemWithValue();
            }
            // Redraws after the toggle so the marker label and the bar's enabled state match the
            // new on flag.
            select();
            
            break;
        }
        
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.brightnessBar) {
            if (position >= pageData.selectedLights.size()) return;
            int brightness = seekBar.getProgress();
            LightInfo s = (LightInfo) pageData.selectedLights.get(position);

            // Updates the cached state so select() shows this value when the user returns to this
            // entry.
            s.state.setBrightness(brightness);

            if (s.lightId.length() == 0) {
                Group.sendBrightness(pageData.bridgeIp, pageData.bridgeMac,
                                     pageData.bridgeName, this.context,
                                     pageData.groupId, brightness, "", 0);
            } else {
                LightInfo.sendBrightness(pageData.bridgeIp, pageData.bridgeMac,
                                     pageData.bridgeName, this.context,
                                     s.lightId, brightness, "", 0);
            }
        }
    }
}
