package de.dravilix.all4hue.components;

import android.content.Context;
import android.content.Intent;

import app.hue.ui.ButtonEvent;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Base class for the sensors of a bridge
 *
 */
public abstract class MySensor implements Serializable, Comparable<MySensor> {
    public String name = "";
    public String sensorId = "";
	public String id = "";
    public String type = "";
    public String modelId = "";
    public String manufacturer = "";
    public String softwareVersion = "";
    public String uniqueId = "";
    public String shortUniqueId = "";
    public Date lastUpdated = null;
    public String lastUpdatedText = "";
    /**
     * Stays -1 unless a subclass constructor stores a reported battery level.
     */
    public int batteryLevel = -1;
    public boolean reachable = true;
    public boolean enabled = true;
    public boolean pending = false;
    public boolean dirty = false;
    /**
     * Holds one list per rule. describeControl and hasRules expect each inner list to hold
     * ButtonEvent objects. Null means no rules are loaded.
     */
    public ArrayList rules = null;

    /** returns a key string to distinguish sensors of the same physical device
     * @param uniqueId the unique id reported by the device
     * @return the first 23 characters of the unique id or an empty string if it is shorter
     */
	private String truncateUniqueId(String uniqueId) {
	    // we expect the unique id to look like this
        // 0          1 1       2
        // 01234567890123456789012345
        // 00:17:88:01:03:74:ee:03-02-FC00-0020
        if(uniqueId.length() < 23) return "";
		// A 23-character id is returned whole. A longer one is cut to the leading part of the
		// layout above, e.g. "00:17:88:01:03:74:ee:03". A null id throws NullPointerException.
		return uniqueId.substring(0, 23);
	}

	/** Returns the icon resource by model and type
     * @param modelType Type of the model
	 * @param modelId the model
	 * @param subtype the subtype for clip controls
	 * @return the resource of the icon
	 */
	public static int getIconResource(String modelType, String modelId, String subtype) {
		// Default icon when no branch matches. modelId must not be null. modelType and subtype are
		// only read in some branches, so a null there fails only when that branch is reached.
		int res = R.drawable.ic_baseline_emoji_objects_24;
		// Order matters: the ZGPSwitch test combined with modelType must stay before the plain
		// ZGPSwitch test. Likewise the CLIPGenericStatus test with subtype must stay before the
		// plain one. Otherwise the more specific icon is never chosen.
		if(modelId.equalsIgnoreCase("Daylight"))
			res = R.drawable.ic_hue_daylight;
		else if(modelId.equalsIgnoreCase("ZGPSwitch") && modelType.equalsIgnoreCase("ZGPSWITCH"))
		    res = 2131231345;
		else if(modelId.equalsIgnoreCase("ZLLRelativeRotary"))
			res = 2131231342;
        else if(modelId.equalsIgnoreCase("ZGPSwitch"))
            res = R.drawable.ic_hue_hueswitch;
		else if(modelId.equalsIgnoreCase("ZLLSwitch")) {
			// Inside the ZLLSwitch branch the choice depends on modelType. Any type not listed
			// falls back to the hue switch icon.
			if(modelType.equalsIgnoreCase("RWL020"))
				res = R.drawable.ic_hue_dimswitch;
			else if(modelType.equalsIgnoreCase("RWL021"))
				res = R.drawable.ic_hue_dimswitch;
            else if(modelType.equalsIgnoreCase("RWL022"))
                res = R.drawable.ic_hue_dimswitch;
			else if(modelType.equalsIgnoreCase("ROM001"))
				res = R.drawable.ic_hue_importrect;
			else if(modelType.equalsIgnoreCase("Z3-1BRL"))
				res = 2131231342;
            else
                res = R.drawable.ic_hue_hueswitch;
		} else if(modelId.equalsIgnoreCase("ZLLPresence"))
			res = R.drawable.ic_hue_motion;
        else if(modelId.equalsIgnoreCase("ZLLLightLevel"))
            res = R.drawable.ic_baseline_wb_sunny_24;
        else if(modelId.equalsIgnoreCase("ZLLTemperature"))
            res = R.drawable.ic_baseline_thermostat_2;
        else if(modelId.equalsIgnoreCase("CLIPGenericStatus") && subtype.equalsIgnoreCase("PFHS-LIGHT-STATE")) {
            res = R.drawable.ic_lightstate_icon;
        } else if(modelId.equalsIgnoreCase("CLIPGenericStatus"))
            res = R.drawable.ic_clip_status_icon;
        else if(modelId.equalsIgnoreCase("CLIPGenericFlag"))
            res = R.drawable.ic_baseline_check_circle_outline_24;
		return res;
	}

	/** Set the value of a sensor given by name
	
	@param broadcast - Intent broadcast when result comes in
	*/
	public static void sendSetValue(String ipAddr, String username, String mac, Context context, String name, boolean value, String broadcast, int messageType) {
		// Each send method only queues a command for ServiceBridgeCommand and returns at once.
		// EXTRA_COMMAND selects the operation, and the result comes back later as a broadcast with
		// the given action. The extra keys must match what the service reads.
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		// Every send method sets this same flag and the same IP, username and MAC extras.
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 153);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		// This command addresses the sensor by name, not by id.
		cmd.putExtra("EXTRA_NAME", name);
		cmd.putExtra("EXTRA_VALUE", value);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
        cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}

	/** Set name offset
	 * @param ipAddr IPAddress of bridge
	 * @param username Api access key
	 * @param name Sensor's name
	 * @param offset New offset
	 * @param broadcast Intent broadcast when result comes in
	 * @param messageType Passed through
	 */
	public static void sendSetNameOffset(String ipAddr, String username, String mac, Context context, String name, int offset, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 52);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		// Also addresses the sensor by name. The offset uses EXTRA_OFFSET, the same key as
		// sendSetThreshold and sendSetSensorOffset.
		cmd.putExtra("EXTRA_NAME", name);
		cmd.putExtra("EXTRA_OFFSET", offset);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}
	
	/** Deletes the sensor on the bridge (command 46, DELETE /sensors/<id>)

	@param broadcast - Intent broadcast when result comes in
	*/
	public static void sendDeleteSensor(String ipAddr, String username, String mac, Context context, 
								String sensorId, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 46);

		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		// Uses EXTRA_SENSOR_ID, unlike the name-based commands above.
		cmd.putExtra("EXTRA_SENSOR_ID", sensorId);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}

    /** Set enabled-state.
     *
     * @param ipAddr IPAddress of bridge
     * @param username Api access key
     * @param id Id of sensor to change
     * @param enabled New state of "enabled" flag
     * @param broadcast Broadcast to send result to
     * @param messageType Type of message to send. Passed through
     */
	public static void sendSetEnabled(String ipAddr, String username, String mac, Context context,
                                      String id,  boolean enabled, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 156);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_ENABLED", enabled);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}  /* sendSetEnabled() */

    /** Set enabled-state of a switch port.
     *
     * @param ipAddr IPAddress of bridge
     * @param port Port of bridge
     * @param username Api access key
     * @param id Id of sensor to change
     * @param enabled New state of "enabled" flag
     * @param broadcast Broadcast to send result to
     * @param messageType Type of message to send. Passed through
     */
    public static void sendSetPortEnabled(String ipAddr, int port, String username, String mac, Context context,
                                       String id, boolean enabled, String broadcast, int messageType) {
        Intent cmd = new Intent(context, ServiceBridgeCommand.class);
        cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cmd.putExtra("EXTRA_COMMAND", 157);
        cmd.putExtra("EXTRA_SENSOR_ID", id);
        cmd.putExtra("EXTRA_ENABLED", enabled);
        cmd.putExtra("EXTRA_BROADCAST", broadcast);
        cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
        cmd.putExtra("EXTRA_IP", ipAddr);
        // Only this command carries EXTRA_PORT in addition to the bridge address.
        cmd.putExtra("EXTRA_PORT", port);
        cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
        context.startService(cmd);
    }  /* sendSetPortEnabled() */

    /** Set sensor threshold value
	 * @param ipAddr IPAddress of bridge
	 * @param username Api access key
	 * @param id Id of sensor to change
	 * @param threshold New threshold
	 * @param offset New offset
	 * @param broadcast Intent broadcast when result comes in
	 * @param messageType Passed through
	 */
	public static void sendSetThreshold(String ipAddr, String username, String mac, Context context,
										String id,
										final int threshold,
										final int offset,
										String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 47);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_THRESHOLD", threshold);
		cmd.putExtra("EXTRA_OFFSET", offset);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}  /* sendSetThreshold() */

	/** Set ambience sensor sun offsets
	 */
	public static void sendSetSunOffsets(final String ipAddr, final String username, final String mac, final Context context,
												 final String id,
												 final String longitude,
												 final String latitude,
												 final int sunsetOffset, final int sunriseOffset,
												 final String broadcast, final int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 49);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		// Latitude and longitude are sent as the strings given. The parameter order is longitude
		// before latitude and sunset before sunrise, so callers passing them positionally must
		// keep that order.
		cmd.putExtra("EXTRA_LATITUDE", latitude);
		cmd.putExtra("EXTRA_LONGITUDE", longitude);
		cmd.putExtra("EXTRA_SUNRISE_OFFSET", sunriseOffset);
		cmd.putExtra("EXTRA_SUNSET_OFFSET", sunsetOffset);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}  /* sendSetSunOffsets() */

	/** Set the flag value of a sensor
	*/
	public static void sendSetFlag(String ipAddr, String username, String mac, Context context, String id, boolean flag, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 154);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		// The flag travels under EXTRA_VALUE, the same key sendSetValue uses for its boolean.
		cmd.putExtra("EXTRA_VALUE", flag);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}

	/** Set sensor offset value
	 * @param ipAddr IPAddress of bridge
	 * @param username Api access key
	 * @param id Id of sensor to change
	 * @param offset New offset
	 * @param broadcast Intent broadcast when result comes in
	 * @param messageType Passed through
	 */
	public static void sendSetSensorOffset(String ipAddr, String username, String mac, Context context, String id,
										   final int offset, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 48);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_OFFSET", offset);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}  /* sendSetSensorOffset() */

	/** Set sensor threshold value
	 * @param ipAddr IPAddress of bridge
	 * @param username Api access key
	 * @param id Id of sensor to change
	 * @param threshold New threshold
	 * @param broadcast Intent broadcast when result comes in
	 * @param messageType Passed through
	 */
	public static void sendSetSensorThreshold(String ipAddr, String username, String mac, Context context, String id,
											  final int threshold, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 50);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_THRESHOLD", threshold);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}  /* sendSetSensorThreshold() */

	/** Rename sensor
	
	@param broadcast - Intent broadcast when result comes in
	*/
	public static void sendRenameSensor(String ipAddr, String username, String mac, Context context, String id, String newname, String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 51);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_NAME", newname);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}

	/** Reset sensor
	 */
	public static void sendResetSensor(String ipAddr, String username, String mac, Context context, String id,
                                       String broadcast, int messageType) {
		Intent cmd = new Intent(context, ServiceBridgeCommand.class);
		cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cmd.putExtra("EXTRA_COMMAND", 155);
		cmd.putExtra("EXTRA_BROADCAST", broadcast);
		cmd.putExtra("EXTRA_SENSOR_ID", id);
		cmd.putExtra("EXTRA_MESSAGETYPE", messageType);
		cmd.putExtra("EXTRA_IP", ipAddr);
		cmd.putExtra("EXTRA_USERNAME", username);
        cmd.putExtra("EXTRA_MAC", mac);
		context.startService(cmd);
	}

	/**
	 * Leaves every field at its default, so shortUniqueId stays empty.
	 */
	public MySensor() {
	}

    /** Constructor
     *
     * @param name
     * @param sensorId
     * @param type
     * @param modelId
     * @param manufacturer
     * @param softwareVersion
     * @param uniqueId
     * @param reachable
     */
	public MySensor(String name, String sensorId, String type,
	                String modelId, String manufacturer, String softwareVersion, String uniqueId, boolean reachable) {
		this.name = name;
        this.sensorId = sensorId;

		this.type = type;
		this.modelId = modelId;
		this.manufacturer = manufacturer;
		this.softwareVersion = softwareVersion;
		this.uniqueId = uniqueId;
		this.reachable = reachable;
		// Derived last, from the uniqueId argument. A uniqueId shorter than 23 characters gives an
		// empty shortUniqueId. This constructor does not set the id field.
		this.shortUniqueId = truncateUniqueId(uniqueId);
	}

    public abstract String getValueText(Context context);
    public abstract String getLabel(Context context);
    public abstract String getDetailText(Context context);
    public abstract int getIconDrawable();
    /** Value to use for sorting display order. Lower comes before higher
     * @return The sort value
     */
    abstract public int getSortOrder();

    /** The type of sensor is supported by this app
     * @return true to indicate support
     */
    abstract public boolean isSupported();

    /** Parse lastUpdated date/time
     *
     * Will clear lastUpdated if input date is empty or can not be parsed.
     */
    protected void parseLastUpdated() {
        // Cleared first so a failed or empty parse never leaves an older timestamp in place.
        // lastUpdatedText must not be null.
        lastUpdated = null;
        if(lastUpdatedText.length() > 0) {
            final TimeZone utc = TimeZone.getTimeZone("UTC");
            // A new format is made per call because SimpleDateFormat is not thread-safe.
            // Locale.ROOT keeps parsing independent of the device language, and the text is read
            // as UTC. parse() stops after the seconds, so trailing text is ignored.
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            format.setTimeZone(utc);
            try {
                // Any parse failure is swallowed and leaves lastUpdated null.
                lastUpdated = format.parse(lastUpdatedText);
            } catch (Exception e) {
            }
        }
    }

    /** Get description for a control
     * The loaded rules are scanned for a button event with the given control id.
     * If such an event is found its label and description are returned,
     * otherwise an empty string is returned.
     *
     * @param controlId The numeric control id
     * @return The description stored for that control
     */
    public String describeControl(Context context, int controlId) {
        // Each inner element is cast to ButtonEvent, so any other type throws ClassCastException.
        // The first event whose value equals controlId wins.
        if(rules != null)
            for(Object rule : rules)
                for(Object n: (ArrayList) rule) {
                    ButtonEvent be = (ButtonEvent) n;
                    if(be.getValue() == controlId)
                        return String.format(Locale.ROOT, "%s %s", be.getLabel(), be.getDescription(context));
                }
        // No rules, or no matching event, gives an empty string.
        return "";
    }  /* describeControl() */

    /** Get Last updated in display format
     *
     * @return Updated-Text or the "not loaded" text if timestamp is empty or can not be parsed
     */
    public String getLastUpdatedText(Context context) {
        String lastUpdatedDisplay = "";
        // Parsed lazily here. An unparseable text is parsed again on every call, because
        // lastUpdated stays null.
        if(lastUpdated == null)
            parseLastUpdated();
        if(lastUpdated != null) {
            final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            // The stored UTC time is shown in the device's default time zone and locale format.
            dateTimeFormat.setTimeZone(TimeZone.getDefault());
            lastUpdatedDisplay = dateTimeFormat.format(lastUpdated);
        }
        if(lastUpdatedDisplay.length() == 0)
            lastUpdatedDisplay = context.getString(R.string.notLoaded);
        return lastUpdatedDisplay;
    }

    /** Are rules loaded ?
     *
     * Rules count as loaded if the first rule list is not empty.
     */
    protected boolean hasRules() {
        if(rules == null)
            return false;
        if(rules.size() == 0)
            return false;
        // Only the first rule list is inspected; later lists do not count.
        if(((ArrayList) rules.get(0)).size() == 0)
            return false;
        return true;
    }  /* hasRules() */
    
    /** Sort comparison function
     * @param other The other sensor to compare
     */
    @Override
    public int compareTo(MySensor other) {
        // Case-insensitive by name, and a null name throws. equals is not overridden, so a sorted
        // set or map treats two sensors whose names differ only in case as one entry.
        return this.name.compareToIgnoreCase(other.name);
    }  /* compareTo() */

    /** toString override
     * @return Returns name as string
     */
    @Override
    public String toString() {
        return name;
    }
}
