package de.dravilix.all4hue.components;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.hue.ui.AppUtils;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sets a bridge schedule. count selects the mode: 0 disabled, 1 enabled, 2 countdown. There is no
 * file import or export.
 */
public class MyActionTimer extends MyAction implements Serializable {

    public String scheduleId = "";
    public int duration = 60;    // countdown in seconds


    /**
     * Apply action: set the schedule state on the bridge.
     * @param context    context
     * @param showHint   show results of applying?
     */
    @Override
    public void apply(final Context context, final boolean showHint) {

        GlobalData appdata = (GlobalData)context.getApplicationContext();
        Bridge bridge = appdata.findBridgeByMac(description);

        if (bridge != null) {

            // Any count above 0 enables the schedule, including countdown mode.
            boolean active = (count > 0);

            // -1 means no duration is sent. Only countdown mode with a positive duration passes
            // one, so count 2 with duration 0 sends -1.
            int d = -1;
            if (count == 2) {
                if (duration > 0) d = duration;
            }

            (new HueClient(context, bridge.getSettings().supportsHttps()))
                    .setSchedule(bridge.getSettings().getSerialNumber(), bridge.getSettings().getPort(), bridge.getSettings().getAppKey(), scheduleId, active, d, new StatusCallback() {
                        /**
                         * Bridge API result.
                         * @param action    name of processed action from Bridge API result
                         * @param status    0: success
                         * @param message   error message (if any)
                         */
                        @Override
                        public void onStatus(String action, int status, String message) {
                            if (showHint) {
                                String s = context.getString(status == 0 ? R.string.switch_on_hint : R.string.switch_failed_hint);
                                AppUtils.showShortToast(context, s);
                            }
                        }
                    });
        }
    }


    /**
     * Get action item.
     * @return    action item.
     */
    @Override
    public String getType() {
        return identifier;
    }


    /**
     * Get resource ID for action to be used for styling the action in the lists.
     * @return  drawable ID
     */
    @Override
    public int getKind() {  return R.drawable.ic_timer_list; }


    /**
     * Get icon for item.
     * @param context    context
     * @param iconSize   size for icon
     * @return           icon
     */
    @Override
    public Drawable getIcon(Context context, int iconSize) {
        return (MyAction.createIcon(context, color));
    }


    /**
     * Get formatted value.
     * @param apiRoot   API path segment after "/api/" (may be empty)
     * @return          formatted value
     */
    @Override
    public String formatValue(String apiRoot) {

        if (apiRoot.length() > 0) apiRoot = "/api/" + apiRoot;

        String body;
        // Values of count other than 0 or 1 behave like countdown, as in getSummary.
        switch (count) {
            case 0: body = "\"status\": \"disabled\"";
                    break;
            case 1: body = "\"status\": \"enabled\"";
                    break;
            case 2:
            default:String time;
                    // Only the time-of-day fields are formatted, in the default time zone, so the
                    // current date does not matter. s[0..2] are used as hours, minutes and
                    // seconds: {1, 2, 5} gives "PT01:02:05". HH only covers 0–23.
                    SimpleDateFormat dateformat = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
                    Date date = new Date();
                    int[] s = AppUtils.splitDuration(duration);
                    date.setHours(s[0]);
                    date.setMinutes(s[1]);
                    date.setSeconds(s[2]);
                    time = dateformat.format(date);
                    body = "\"status\": \"enabled\", \"localtime\": \"" + time + "\"";
                    break;
        }

        // With apiRoot "user" and scheduleId "7" the address is "/api/user/schedules/7".
        return String.format("{ \"address\": \"%1$s/schedules/%2$s\", \"method\": \"PUT\", \"body\": { %3$s } }", apiRoot, scheduleId, body);
    }


    /**
     * Get short summary.
     * @param context   context
     * @return          summary
     */
    @Override
    public String getSummary(Context context) {
        switch (count) {
            case 0: return context.getString(R.string.timer_summary_disabled);
            case 1: return context.getString(R.string.timer_summary_enabled);
            case 2:
            default:    return context.getString(R.string.timer_summary_countdown);
        }
    }


    /**
     * Set action item.
     * @param value       action item
     */
    @Override
    public void setValue(String value) {
        identifier = value;
    }


    /**
     * Set values from imported file: <U>not used here.</U>
     * @param context   context
     * @param tokens    list of tokens
     */
    @Override
    public void addTo(Context context, List tokens) {
    }


    /**
     * Start the object: <U>not used here.</U>
     * @param context   context
     */
    @Override
    public void start(Context context) {

    }


    /**
     * Save the action parameters: <U>not used here.</U>
     * @param context         context
     * @param outputStream    binary output stream
     */
    @Override
    public void save(Context context, FileOutputStream outputStream)  {

    }


    /**
     * Constructor: constructs the object from a schedule.
     * @param context         context
     * @param id              schedule ID
     * @param formatted       friendly name
     * @param active          mode: 0 disabled, 1 enabled, 2 countdown
     */
    public MyActionTimer(Context context, String id, String formatted, int active) {

        super();

        name = context.getString(R.string.action_timer);
        scheduleId = id;            // schedule ID of the timer
        identifier = formatted;     // friendly name for person view
        // duration keeps its default of 60 seconds in this constructor.
        count = active;
    }


    /**
     * Constructor: constructs the object from a schedule.
     * @param context         context
     * @param id              schedule ID
     * @param formatted       friendly name
     * @param active          mode: 0 disabled, 1 enabled, 2 countdown
     * @param seconds_left    countdown duration in seconds
     */
    public MyActionTimer(Context context, String id, String formatted, int active, int seconds_left) {

        super();

        name = context.getString(R.string.action_timer);
        scheduleId = id;            // schedule ID of the timer
        duration = seconds_left;    // time to run (seconds)
        identifier = formatted;     // friendly name for person view
        count = active;
    }

}
