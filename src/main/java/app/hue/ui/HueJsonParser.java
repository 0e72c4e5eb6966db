/*
 * Turns JSON replies from a lighting bridge into model objects and either stores them on the given
 * Bridge or returns them. The older replies arrive as objects keyed by id, the newer ones as
 * arrays of typed resources. Every field is read inside its own try block, so a missing or
 * mistyped field falls back to a default instead of failing the whole parse, and entries without
 * usable identifiers are dropped. Most methods end by replacing one Bridge collection through a
 * setter, while parseScenes and parseSceneResources return their lists. parseRules, parseSchedules
 * and parseScenes read groups, sensors, timers, alarms, scenes or resource links already held by
 * the bridge, so those collections must be parsed first for references to resolve.
 */
package app.hue.ui;

import model.Scene;
import d2.LightInfo;
import android.content.Context;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionUnknown;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorAmbience;
import de.dravilix.all4hue.components.MySensorDaylight;
import de.dravilix.all4hue.components.MySensorGenericFlag;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.components.MySensorLightstate;
import de.dravilix.all4hue.components.MySensorPresence;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.components.MySensorTemperature;
import de.dravilix.all4hue.components.MySensorUnknown;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.BridgeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * helper class to parse the JSON responses of a Hue bridge
 */
public abstract class HueJsonParser {

	// region extended "API v2" Behavior Instances -> [BehaviorInstance]
	public static void parseBehaviorInstances(Bridge bridge, JSONArray data)
	{
		// Collects one BehaviorInstance per array entry whose type is behavior_instance and whose
		// id is non-empty. Other resource kinds in the same array are skipped, and the list, even
		// when empty, replaces the bridge's extra rules at the end.
		ArrayList<BehaviorInstance> result = new ArrayList<BehaviorInstance>();

		if (data.length() > 0)
		{
			// loop through all elements at top level
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject resource = null;
				// getJSONObject throws for an element that is not an object; the exception is
				// swallowed, so such elements leave resource null and are skipped.
				try { resource = data.getJSONObject(i); } catch (Exception ignore) {}

				// check resource data
				if (resource != null)
				{
					String type = "";
					// A missing or non-string type keeps the empty string, which matches no
					// resource kind checked below.
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}
					if (type.equalsIgnoreCase("behavior_instance"))
					{
						String id = "";
						try { id = (String)resource.get("id"); } catch (Exception ignore) {}

						String name = "";
						try { name = resource.getJSONObject("metadata").getString("name"); } catch (Exception ignore) {}

						boolean enabled = false;
						try { enabled = resource.getBoolean("enabled"); } catch (Exception ignore) {}

						// first group of configuration.where
						String groupId = "";
						// Only the first element of configuration.where is read. groupId is
						// assigned before rtype is read, so a group with rid but no rtype keeps
						// the rid and gets an empty groupType.
						String groupType;
						try {
							JSONObject group = resource.getJSONObject("configuration").getJSONArray("where").getJSONObject(0).getJSONObject("group");
							groupId = group.getString("rid");
							groupType = group.getString("rtype");
						}
						catch (Exception ignore) { groupType = ""; }

						// An empty id means the id field was missing or not a string; such entries
						// are not added.
						if (id.length() > 0)
						{
							result.add(new BehaviorInstance(id, name, enabled, groupId, groupType));
						}
					}
				}
			}
		}

		// The list replaces the bridge's previous extra rules as a whole, so instances absent from
		// this reply disappear.
		bridge.setExtraRules(result);
	}
	// endregion

	// region parsing bridge settings -> BridgeInfo
	public static void parseBridgeConfig(Bridge bridge, JSONObject data)
	{
		// Starts from a fresh BridgeInfo, so any key missing from this reply keeps the value of a
		// newly constructed BridgeInfo rather than the previously stored settings.
		BridgeInfo info = new BridgeInfo();

		String name = null;
		try { name = (String)data.get("name"); } catch (Exception ignore) {}
		if (name != null)
		{
			info.name = name;
		}

		String version = null;
		try { version = (String)data.get("swversion"); } catch (Exception ignore) {}
		if (version != null)
		{
			info.swVersion = version;
		}

		String modelId = null;
		// The model id is copied into both modelId and model.
		try { modelId = (String)data.get("modelid"); } catch (Exception ignore) {}
		if (modelId != null)
		{
			info.modelId = modelId;
			info.model = modelId;
		}

		String apiVersion = null;
		try { apiVersion = (String)data.get("apiversion"); } catch (Exception ignore) {}
		if (apiVersion != null)
		{
			info.apiVersion = apiVersion;

			// try to separate major and minor version
			String[] versionTokens = apiVersion.split("\\.");
			// Example: "1.16.0" splits into "1", "16" and "0", giving major 1 and minor 16; "1.0"
			// gives minor 0, and "2" has a single token, so in both cases versionMajor and
			// versionMinor keep their defaults.
			int major = 0;
			int minor = 0;
			if (versionTokens.length >= 2)
			{
				try {
					major = Integer.parseInt(versionTokens[0]);
					minor = Integer.parseInt(versionTokens[1]);
				} catch (Exception ignore) {}
			}
			// Both parts must be positive, so a reply where major parses but minor fails, leaving
			// minor at 0, stores neither.
			if ((major > 0) && (minor > 0))
			{
				// add major and minor versions to Bridge object
				info.versionMajor = major;
				info.versionMinor = minor;
			}
		}

		// lastChange, lastInstall, update time
		String datetime;
		JSONObject swupdate2 = null;
		try { swupdate2 = (JSONObject)data.get("swupdate2"); } catch (Exception ignore) {}
		if (swupdate2 != null)
		{
			try {
				datetime = swupdate2.getString("lastchange");
				// Locale.ROOT keeps digit parsing independent of the user's locale; with no time
				// zone set, SimpleDateFormat reads the string in the device's default zone. A
				// missing or malformed lastchange leaves info.lastChange untouched.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				info.lastChange = sdf.parse(datetime);
			} catch (Exception ignore) {}

			// lastInstall
			JSONObject bridgeInfo = null;
			try { bridgeInfo = swupdate2.getJSONObject("bridge"); } catch (Exception ignore) {}
			if (bridgeInfo != null)
			{
				try {
					datetime = bridgeInfo.getString("lastinstall");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
					info.lastDate = sdf.parse(datetime);
				} catch (Exception ignore) {}
			}

			// automatic install
			JSONObject updateInfo = null;
			try { updateInfo = swupdate2.getJSONObject("autoinstall"); } catch (Exception ignore) {}
			if (updateInfo != null)
			{
				try {
					// updatetime is read first, so when it is missing the exception also skips the
					// on flag; when it is present but unparseable, updateOn has already been
					// stored. The pattern covers only a time of day, e.g. "T03:00:00", so the
					// parsed Date lies on the epoch day at that local time.
					datetime = updateInfo.getString("updatetime");
					info.updateOn = updateInfo.getBoolean("on");
					SimpleDateFormat sdf = new SimpleDateFormat("'T'HH:mm:ss", Locale.ROOT);
					info.updateTime = sdf.parse(datetime);
				} catch (Exception ignore) {}
			}
		}

		// list of whitelist -> listEntities
		JSONObject entities = null;
		try { entities = (JSONObject)data.get("whitelist"); } catch (Exception ignore) {}
		if (entities != null)
		{
			// Whitelist entries become Entity objects, are appended to the items of the new
			// BridgeInfo and are then sorted by Entity's natural ordering.
			ArrayList<Entity> items = parseWhitelist(bridge, entities);
			info.items.addAll(items);
			Collections.sort(info.items);
		}

		String tzone = null;
		try { tzone = (String)data.get("timezone"); } catch (Exception ignore) {}
		if (tzone != null)
		{
			info.hostName = tzone;
		}

		// bridge's local time
		String lTime = null;
		try { lTime = (String)data.get("localtime"); } catch (Exception ignore) {}
		if (lTime != null)
		{
			info.setUpdatedAtText(lTime);
		}

		// bridge's UTC time
		String uTime = null;
		// UTC is read after localtime because the offset computed next subtracts the parsed UTC
		// time from the parsed local time; if either getter fails or returns null the exception is
		// swallowed and localTime keeps its value. Example: a local time of 12:00 against 10:00
		// UTC on the same day gives 7,200,000 ms.
		try { uTime = (String)data.get("UTC"); } catch (Exception ignore) {}
		if (uTime != null)
		{
			info.setLastSeenText(uTime);
		}
		// offset of the bridge's local time to UTC in ms
		try { info.localTime = info.getUpdatedAt().getTime() - info.getLastSeen().getTime(); } catch (Exception ignore) {}

		String mask = null;
		try { mask = (String)data.get("netmask"); } catch (Exception ignore) {}
		if (mask != null)
		{
			info.netmask = mask;
		}

		String gate = null;
		try { gate = (String)data.get("gateway"); } catch (Exception ignore) {}
		if (gate != null)
		{
			info.gateway = gate;
		}

		String host = null;
		try { host = (String)data.get("ipaddress"); } catch (Exception ignore) {}
		if (host != null)
		{
			info.staticIp = host;
		}

		// dhcp; left unchanged if missing
		try { info.dhcp = (Boolean)data.get("dhcp"); } catch (Exception ignore) {}
		try { info.setMacRaw((String)data.get("mac")); } catch (Exception ignore) {}
		try { info.bridgeId = (String)data.get("bridgeid"); } catch (Exception ignore) {}
		// Each cast demands the exact JSON type: dhcp must be a boolean and zigbeechannel an
		// integer, otherwise the ClassCastException is swallowed and the field keeps its value;
		// the mac string goes through setMacRaw.
		try { info.zigbeeChannel = (Integer)data.get("zigbeechannel"); } catch (Exception ignore) {}

		// The whole settings object is replaced in one call after every field has been filled.
		bridge.setSettings(info);
	}
	// endregion

	// region parsing errors
	public static int parseErrorCode(JSONObject data)
	{
		// Returns 0 when the object has no error member, 1 when error.type is 1, and 10000 for any
		// other or unreadable type; e.g. type 3 gives 10000.
		int result = 0;

		JSONObject error = null;
		try { error = (JSONObject)data.get("error"); } catch (Exception ignore) {}
		if (error != null)
		{
			result = 10000; // some unknown error occurred

			// error.type is a number
			int code = 10000;
			// A missing type keeps 10000, which lands in the default branch of the switch below.
			try { code = error.getInt("type"); } catch (Exception ignore) {}

			// error.description
			String desc = "";
			try { desc = error.getString("description"); } catch (Exception ignore) {}

			// retrieve error codes
			switch (code)
			{
				case 1: result = 1; break;
				default:
			}
		}
		return result;
	}
	// endregion

	// region parsing Groups -> [Group]
	private static ArrayList<GeoPoint> parseColorPoints(JSONArray colorPoints)
	{
		// Each element must carry color.xy with numeric x and y; elements lacking either are
		// skipped, so the result can be shorter than the input while keeping its order.
		ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();

		// loop through all elements of the provided JSONArray
		for (int i = 0; i < colorPoints.length(); i++)
		{
			// get single element at top level
			JSONObject data = null;
			try { data = colorPoints.getJSONObject(i); } catch (Exception ignore) {}
			if (data != null)
			{
				try {
					// color.xy
					JSONObject color = data.getJSONObject("color").getJSONObject("xy");
					double x = color.getDouble("x");
					double y = color.getDouble("y");
					result.add(new GeoPoint(x, y));
				} catch (Exception ignore) {}
			}
		}

		return result;
	}

	public static void parseGroups(Bridge bridge, JSONObject entities)
	{
		// Groups arrive keyed by group id. Each kept group takes its light ids, class, color,
		// temperature and brightness from the entry, and the list replaces the bridge groups even
		// when empty.
		ArrayList<Group> result = new ArrayList<Group>();

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				// A new list per group keeps light ids from carrying over between entries.
				ArrayList<String> lightIDs = new ArrayList<String>();

				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// type
					String type = "";
					try { type = (String)data.get("type"); } catch (Exception ignore) {}

					// class
					String tclass = "";
					try { tclass = (String)data.get("class"); } catch (Exception ignore) {}

					// lights -> lightIDs
					JSONArray lightsList = null;
					try { lightsList = (JSONArray)data.get("lights"); } catch (Exception ignore) {}
					if (lightsList != null)
					{
						// loop through array of light identifiers
						for (int i = 0; i < lightsList.length(); i++)
						{
							String val = "";
							try { val = lightsList.getString(i); } catch (Exception ignore) {}
							// A non-string element is still added as an empty string, so the list
							// has one entry per JSON array element.
							lightIDs.add(val);
						}
					}

					// state.all_on
					JSONObject state = null;
					try { state = data.getJSONObject("state"); } catch (Exception ignore) {}
					boolean on = false;
					if (state != null)
					{
						// all_on must be a JSON boolean; otherwise on stays false.
						try { on = (Boolean)state.get("all_on"); }
						catch (Exception ignore) {}
					}

					// action
					JSONObject action = null;
					try { action = data.getJSONObject("action"); } catch (Exception ignore) {}

					// Defaults for a group without an action object: brightness 255, colorValue
					// -1, temperature 0 and colorMode 0.
					int brightness = 255;
					int colorValue = -1;
					int temperature = 0;
					boolean isCtMode = false;
					boolean isXYMode = false;
					int colorMode = 0;
					if (action != null)
					{
						// colormode -> colorMode: none = 0 / xy = 1 / ct = 2 / hs = 3
						String colorString = "";
						try { colorString = (String)action.get("colormode"); } catch (Exception ignore) {}
						if (colorString != null)
						{
							if (colorString.equalsIgnoreCase("xy"))
							{
								colorMode = 1;
							}
							else if (colorString.equalsIgnoreCase("ct"))
							{
								colorMode = 2;
							}
							else if (colorString.equalsIgnoreCase("hs"))
							{
								colorMode = 3;
							}
						}

						// action.xy
						try {
							// Both xy entries must be numeric; an array with fewer than two values
							// throws, leaving colorValue at -1 and isXYMode false.
							JSONArray xyValues = (JSONArray)action.get("xy");
							float valueX = (float)xyValues.getDouble(0);
							float valueY = (float)xyValues.getDouble(1);
							colorValue = ColorMath.ApiErrors.xyToColor(new float[] {valueX, valueY}, "");
							isXYMode = true;
						}
						catch (Exception ignore) {}

						// action.ct: 153 ... 500 mired -> Kelvin
						try {
							// Example: ct 366 gives 1E06/366 = 2732 Kelvin after truncation; ct
							// 100 is raised to 153 and gives 6535, ct 600 is lowered to 500 and
							// gives 2000.
							int ct = (Integer)action.get("ct");
							if (ct < 153) ct = 153;
							if (ct > 500) ct = 500;
							temperature = (int)(1E06 / ct);
							isCtMode = true;
						}
						catch (Exception ignore) {}

						// The hsv color replaces the xy color only when colormode is hs and both
						// hue and sat parse as integers, so the defaults 30000 and 200 never reach
						// hsvToColor. Example: hue 32768 and sat 127 become about 0.5 and 0.5,
						// passed with full value 1.0.
						boolean huePossible = false;
						int hue = 30000;
						try { hue = (Integer)action.get("hue"); huePossible = true; }
						catch (Exception ignore) {}

						boolean satPossible = false;
						int sat = 200;
						try { sat = (Integer)action.get("sat"); satPossible = true; }
						catch (Exception ignore) {}

						// hue and saturation replace the xy color in hs mode
						if (huePossible && satPossible && (colorMode == 3))
						  colorValue = LightInfo.hsvToColor((float)hue / 65535.0f, (float)sat / 254.0f, 1.0f);

						// action.bri
						try { brightness = (Integer)action.get("bri"); }
						catch (Exception ignore) {}
					}

					// add to list; skip groups without valid identifier
					if ((key.length() > 0) && (lightIDs.size() > 0))
					{
						// A group is kept only with a non-empty key, at least one light id and a
						// non-empty type, so groups whose lights array is empty or missing are
						// dropped.
						if ((type.length() > 0))
						{
							Group group = new Group(bridge.app, name, key, lightIDs, type, tclass, colorValue, isXYMode, temperature, isCtMode, colorMode);
							// The all_on flag is stored in group.locked and bri in
							// group.brightness after construction.
							group.locked = on;
							group.brightness = brightness;
							result.add(group);
						}
					}
				}
			}
		}

		// Replaces the bridge's group list with the groups kept above.
		bridge.setGroups(result);
	}
	// endregion

	// region parsing Lights -> [Light]
	public static LightState parseLightState(Bridge bridge, JSONObject lightState)
	{
		// Returns null only for a null input; otherwise exactly one constructor in the chain below
		// builds the result.
		LightState result = null;

		if (lightState != null)
		{
			// parse LightState object -> isOnMode
			boolean isOnMode = false;
			// A missing or non-boolean on means off.
			try { isOnMode = (Boolean)lightState.get("on"); }
			catch (Exception ignore) {}

			// parse LightState object -> brightness
			int brightness = 0;
			boolean hasBrightness = false;
			// hasBrightness separates a missing bri from a real 0; only the brightness-only
			// fallback checks it, while the color constructors receive 0 when bri is absent.
			try { brightness = (Integer)lightState.get("bri"); hasBrightness = true; }
			catch (Exception ignore) {}

			// parse LightState object -> isReachable
			boolean isReachable = true;
			// Reachability defaults to true when the field is absent.
			try { isReachable = (Boolean)lightState.get("reachable"); }
			catch (Exception ignore) {}

			// parse LightState object -> effect colorloop
			String effect = "";
			try { effect = (String)lightState.get("effect"); }
			catch (Exception ignore) {}
			// Only the colorloop effect counts; any other or missing effect leaves
			// isTransitionMode false.
			boolean isTransitionMode = (effect != null) && effect.equalsIgnoreCase("colorloop");

			// colormode: none = 0 / xy = 1 / ct = 2 / hs = 3
			String colorString = "";
			try { colorString = (String)lightState.get("colormode"); }
			catch (Exception ignore) {}
			int colorMode = 0;
			if (colorString != null)
			{
				if (colorString.equalsIgnoreCase("xy"))
					colorMode = 1;
				else if (colorString.equalsIgnoreCase("ct"))
					colorMode = 2;
				else if (colorString.equalsIgnoreCase("hs"))
					colorMode = 3;
			}

			// parse LightState object -> xPos & yPos (xy values)
			boolean hasXY = false;
			float xValue = 0.0f;
			float yValue = 0.0f;
			try {
				JSONArray xyValues = (JSONArray)lightState.get("xy");
				xValue = (float)xyValues.getDouble(0);
				yValue = (float)xyValues.getDouble(1);
				hasXY = true;
			}
			catch (Exception ignore) {}

			// parse LightState object -> temperature in Kelvin
			float tempValue = 2300.0f;
			boolean hasTemperature = false;
			try {
				int temp = (Integer)lightState.get("ct");
				if (temp < 153) temp = 153;
				if (temp > 500) temp = 500;
				tempValue = 1E06F / temp;
				hasTemperature = true;
			}
			catch (Exception ignore) {}

			// parse LightState object -> hueValue & satValue (hsv)
			float hueValue = 0.0f;
			boolean hasHue = false;
			// Hue is scaled by 65535 and saturation by 254 into 0..1; e.g. hue 16384 gives about
			// 0.25 and sat 254 gives 1.0. Temperature above uses the same 153 to 500 clamp, so ct
			// 250 gives 1E06F/250 = 4000 Kelvin.
			try { int hue = (Integer)lightState.get("hue"); hueValue = (float)hue / 0xffff; hasHue = true; }
			catch (Exception ignore) {}

			float satValue = 0.0f;
			boolean hasSat = false;
			try { int sat = (Integer)lightState.get("sat"); satValue = (float)sat / 0xfe; hasSat = true; }
			catch (Exception ignore) {}

			// create LightState object depending on given values; the reported color mode comes first
			if ((colorMode == 3) && hasHue && hasSat)
				result = new LightState(isOnMode, brightness, hueValue, satValue, 1.0f);
			else if ((colorMode == 2) && hasTemperature)
				result = new LightState(isOnMode, brightness, tempValue);
			else if ((colorMode == 1) && hasXY)
				result = new LightState(isOnMode, brightness, xValue, yValue);
			else if (hasHue && hasSat)
				result = new LightState(isOnMode, brightness, hueValue, satValue, 1.0f);
			else if (hasTemperature)
				result = new LightState(isOnMode, brightness, tempValue);
			else if (hasXY)
				result = new LightState(isOnMode, brightness, xValue, yValue);
			else if (hasBrightness)
				result = new LightState(isOnMode, brightness);
			else
				result = new LightState(isOnMode);

			// Example of the chain: colormode ct with ct, xy, hue and sat all present picks the
			// temperature constructor; with no colormode but hue and sat present the hue/sat
			// constructor wins over xy; with nothing but on the single-argument constructor is
			// used.
			result.setReachable(isReachable);
			// colorloop maps to transition time 1, anything else to 0.
			result.setTransitionTime(isTransitionMode ? 1 : 0);
		}

		return result;
	}

	public static void parseLights(Bridge bridge, JSONObject entities)
	{
		// Lights arrive keyed by light id; the context is used for the fallback type name, and the
		// list replaces the bridge lights even when empty.
		Context ctx = bridge.app;

		ArrayList<LightInfo> result = new ArrayList<LightInfo>();

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// modelId
					String typeName = "";
					try { typeName = (String)data.get("modelid"); }
					catch (Exception ignore) {}

					// type
					String type = "";
					try { type = (String)data.get("type"); } catch (Exception ignore) {}

					// uniqueId
					String uniqueId = "";
					try { uniqueId = (String)data.get("uniqueid"); } catch (Exception ignore) {}

					// vendor
					String vendor = "";
					try { vendor = (String)data.get("manufacturername"); } catch (Exception ignore) {}

					// state
					JSONObject state = null;
					try { state = data.getJSONObject("state"); } catch (Exception ignore) {}
					// A light without a state object gets a null LightState.
					LightState lightState = (state != null) ? parseLightState(bridge, state) : null;

					// config
					String archetype = "";
					String mode = "";
					// configured stays true unless startup.configured is a boolean false.
					boolean configured = true;
					LightState startupState = null;
					JSONObject ctrl = null;
					try { ctrl = data.getJSONObject("config"); } catch (Exception ignore) {}
					if (ctrl != null)
					{
						try { archetype = (String)ctrl.get("archetype"); }
						catch (Exception ignore) {}

						// startup: mode, configured, customsettings
						JSONObject startup = null;
						try { startup = ctrl.getJSONObject("startup"); } catch (Exception ignore) {}
						if (startup != null)
						{
							try { mode = (String)startup.get("mode"); }
							catch (Exception ignore) {}

							try { configured = (Boolean)startup.get("configured"); }
							catch (Exception ignore) {}

							JSONObject startupDetails = null;
							try { startupDetails = startup.getJSONObject("customsettings"); } catch (Exception ignore) {}
							if (startupDetails != null)
							{
								// customsettings go through the same parser as state, so the same
								// field names, defaults and constructor choice apply to the
								// startup state.
								startupState = parseLightState(bridge, startupDetails);
							}
						}
					}

					// fallback for lights without model id
					if (typeName.length() == 0)
					{
						// A missing or non-string modelid is replaced by a localized resource
						// string before the check below.
						typeName = ctx.getString(R.string.htype_room_whitelamp);
					}

					// add to list; skip lights without valid identifier
					if ((key.length() > 0) && (type.length() > 0) && (typeName.length() > 0))
					{
						// Lights with an empty key or an empty type are not added.
						result.add(new LightInfo(name, key, typeName, vendor, type, archetype, mode, configured, lightState, startupState, uniqueId));
					}
				}
			}
		}

		bridge.setLights(result);
	}

	// region extended "API v2" Light Resources -> [Light]
	public static void parseLightResources(Bridge bridge, JSONArray data)
	{
		// Reads the array form of light resources, pairing each resource id with the last segment
		// of its id_v1, and passes the list to setLights with the extra true argument.
		ArrayList<LightInfo> result = new ArrayList<LightInfo>();

		if (data.length() > 0)
		{
			// loop through all elements at top level
			for (int i = 0; i < data.length(); i++)
			{
				// variable declarations
				String id = "";
				// All per-resource values are reset on every iteration, so a non-light element
				// leaves id and id_v1 empty and is skipped by the check at the end.
				String id_v1 = "";
				String status = "";
				ArrayList<String> effectValues = new ArrayList<String>();
				String dynamicsStatus = "";
				ArrayList<GeoPoint> colorPoints = new ArrayList<GeoPoint>();
				int pointsCapable = 0;

				JSONObject resource = null;
				try { resource = data.getJSONObject(i); } catch (Exception ignore) {}

				// check resource data
				if (resource != null)
				{
					// get expected attributes
					String type = "";
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}
					if (type.equalsIgnoreCase("light"))
					{
						try { id = (String)resource.get("id"); }
						catch (Exception ignore) {}

						try {
							String val = (String)resource.get("id_v1");
							// strip slashes
							String[] tokens = val.split("/");
							// Example: "/lights/7" splits into "", "lights" and "7", and the last
							// token "7" becomes id_v1; a missing id_v1 leaves it empty and the
							// light is dropped.
							id_v1 = tokens[tokens.length - 1];
						}
						catch (Exception ignore) {}

						JSONArray effectValuesList = null;
						try {
							// effect_values is read before status, so an effects object without
							// effect_values yields an empty status as well as no values.
							JSONObject effect = (JSONObject)resource.get("effects");
							effectValuesList = effect.getJSONArray("effect_values");
							status = effect.getString("status");
						}
						catch (Exception ignore) { status = ""; }

						// effects -> effectValues
						if ((effectValuesList != null) && effectValuesList.length() > 0)
						{
							for (int j = 0; j < effectValuesList.length(); j++)
							{
								// Non-string effect values are skipped one by one.
								try { effectValues.add(effectValuesList.getString(j)); } catch (Exception ignore) {}
							}
						}

						// dynamics status
						try { dynamicsStatus = ((JSONObject)resource.get("dynamics")).getString("status"); }
						catch (Exception ignore) {}

						// gradient
						JSONObject gradient = null;
						try { gradient = (JSONObject)resource.get("gradient"); } catch (Exception ignore) {}
						if (gradient!=null)
						{
							// Without a gradient object, pointsCapable stays 0 and colorPoints
							// stays empty.
							try { pointsCapable = gradient.getInt("points_capable"); } catch (Exception ignore) {}

							JSONArray jpoints = null;
							try { jpoints = gradient.getJSONArray("points"); } catch (Exception ignore) {}
							if (jpoints!=null)
							  colorPoints = parseColorPoints(jpoints);
						}
					}
				}

				// create new resource object
				if ((id_v1.length() > 0) && (id.length() > 0))
				{
					// The name argument is passed empty.
					result.add(new LightInfo("", id_v1, id, effectValues, status, dynamicsStatus, colorPoints, pointsCapable));
				}
			}
		}

		bridge.setLights(result, true);
	}
	// endregion
	// endregion

	// region parsing ResourceLinks -> [RuleResource]
	public static void parseResourceLinks(Bridge bridge, JSONObject entities)
	{
		// Splits resource links into two lists: class 8192 links that name at least one rule go to
		// setResources, every other link with a key goes to setExtraResources.
		ArrayList<RuleResource> result = new ArrayList<RuleResource>();
		ArrayList<RuleResource> resources = new ArrayList<RuleResource>();

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// description
					String desc = "";
					try { desc = (String)data.get("description"); } catch (Exception ignore) {}

					// classId
					int classid = 0;
					// classid must be an integer; otherwise it is 0, which routes the link to the
					// second list.
					try { classid = (Integer)data.get("classid"); } catch (Exception ignore) {}

					// links of possible ResourceLinks
					JSONArray links = null;
					try { links = (JSONArray)data.get("links"); } catch (Exception ignore) {}

					// create property for rules list
					ArrayList<String> ruleIDs = new ArrayList<String>();

					if ((links != null) && (links.length() > 0))
					{
						for (int i = 0; i < links.length(); i++)
						{
							// get single element at current index
							String val = "";
							try { val = (String)links.get(i); } catch (Exception ignore) {}

							if ((val != null) && (val.length() > 0))
							{
								// separate different paths separated by "/"
								String[] tokens = val.split("/");
								// Example: "/rules/12" splits into "", "rules" and "12", so "12"
								// is added; "/sensors/5" adds nothing, and "rules/12" splits into
								// only two tokens and adds nothing either.
								if ((tokens.length >= 3) && tokens[1].equalsIgnoreCase("rules"))
								  ruleIDs.add(tokens[2]);
							}
						}
					}

					// class id 8192 marks links to rules
					if (classid == 8192)
					{
						// A class 8192 link without any rule path is dropped entirely; continue
						// keeps it out of the second list.
						if ((key.length() > 0) && (ruleIDs.size() > 0))
						{
							result.add(new RuleResource(name, desc, key, ruleIDs));
						}
						continue;
					}

					// Links of other classes keep their rule ids as well, possibly an empty list.
					if ((key.length() > 0))
					  resources.add(new RuleResource(name, key, ruleIDs, classid));
				}
			}
		}

		// update bridge objects
		bridge.setResources(result);
		// Both bridge lists are replaced, each even when empty.
		bridge.setExtraResources(resources);
	}
	// endregion

	// region extended "API v2" Rooms with links to Light Resources
	public static void parseRooms(Bridge bridge, JSONArray data)
	{
		// Room and zone resources become minimal Group objects holding only the v1 id and the
		// resource id, and the list goes to setGroups with the extra true argument.
		ArrayList<Group> result = new ArrayList<Group>();

		if (data.length() > 0)
		{
			// loop through all elements of the provided JSONArray
			for (int i = 0; i < data.length(); i++)
			{
				// variable declarations
				String id;
				String id_v1;

				JSONObject resource = null;
				try { resource = data.getJSONObject(i); } catch (Exception ignore) {}

				// check resource data
				if (resource != null)
				{
					// get and check expected attributes
					String type = "";
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}
					if ((type.equalsIgnoreCase("room") || type.equalsIgnoreCase("zone")))
					{
						id = "";
						try { id = (String)resource.get("id"); }
						catch (Exception ignore) {}

						id_v1 = "";
						try {
							String val = (String)resource.get("id_v1");
							// keep the last path segment
							String[] tokens = val.split("/");
							// As with lights, "/groups/3" yields "3"; elements of any other type
							// never reach this point.
							id_v1 = tokens[tokens.length - 1];
						}
						catch (Exception ignore) {}

						// create new room object
						if ((id_v1.length() > 0) && (id.length() > 0))
						{
							result.add(new Group("", id_v1, id));
						}
					}
				}
			}
		}

		// update bridge
		bridge.setGroups(result, true);
	}
	// endregion

	// region parsing Rules -> [HueRule]
	private static ArrayList<MyAction> parseActions(Bridge bridge, JSONArray actions, boolean sort, ArrayList groups, ArrayList lights, ArrayList schedules, ArrayList scenes)
	{
		// Builds one MyAction per array element; elements that MyAction.parseAction cannot handle,
		// or that have no body, become MyActionUnknown, so the result has one entry per input
		// element.
		ArrayList<MyAction> result = new ArrayList<MyAction>();

		int len = actions.length();
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
			{
				JSONObject value = null;
				try { value = (JSONObject)actions.get(i); } catch (Exception ignore) {}

				String address = "";
				String method = "";
				JSONObject body = null;
				MyAction action = null;
				int transition = 4; // -> 4 = .4 seconds
				String tempKey = "";
				// tempKey and tempVal end up holding the last body key and value seen; they
				// describe the element only when it falls back to MyActionUnknown.
				Object tempVal = null;

				if (value != null)
				{
					try { address = (String)value.get("address"); } catch (Exception ignore) {}

					try { method = (String)value.get("method"); } catch (Exception ignore) {}

					try { body = (JSONObject)value.get("body"); } catch (Exception ignore) {}
					if (body != null)
					{
						// prepare loading of keys and values of the given body object
						ArrayList<String> keys = new ArrayList<String>();
						ArrayList<Object> vals = new ArrayList<Object>();

						// enumerate through keys of JSONObject body
						Iterator<String> iter = body.keys();
						while (iter.hasNext())
						{
							tempKey = iter.next();

							// Empty keys are neither collected nor passed on.
							if (tempKey.length() > 0)
							{
								try {
									tempVal = body.get(tempKey);
									keys.add(tempKey);
									vals.add(tempVal);
								} catch (Exception ignore) {}
							}

							// A transitiontime that is not an integer keeps the 4 default.
							// Example: body {"on":true,"transitiontime":10} yields both keys in
							// iterator order and transition 10.
							if (tempKey.equalsIgnoreCase("transitiontime") && (tempVal instanceof Integer))
							  transition = (Integer)tempVal;
						}
						// The argument 0 is passed here, while parseSchedules passes 2 for the
						// same call.
						action = MyAction.parseAction(bridge.app, bridge, value, address, method, keys, vals, 0, groups, lights, schedules, scenes);
					}
				}

				if (action == null)
				{
					String val = "";
					// value.toString() on a null element throws and is caught, so the fallback
					// text is then empty.
					try { val = value.toString(); } catch (Exception ignore) {}
					action = new MyActionUnknown(bridge.app, address, tempKey, method, tempVal, val);
				}

				// The transition is set on parsed and fallback actions alike.
				action.transition = transition;
				result.add(action);
			}
		}
		// sort if selected
		if (sort) Collections.sort(result);
		// When sort is true the actions follow MyAction's natural ordering rather than the JSON
		// order.
		return result;
	}

	private static ArrayList<MyCondition> parseConditions(Bridge bridge, JSONArray conditions, boolean sort)
	{
		// Every element yields one condition through MyCondition.createFromPath, including
		// elements that are not objects, which reach it with a null value and empty strings.
		ArrayList<MyCondition> result = new ArrayList<MyCondition>();

		int len = conditions.length();
		if (len > 0)
		{
			for (int i = 0; i < len; i++)
			{
				JSONObject value = null;
				try { value = (JSONObject)conditions.get(i); } catch (Exception ignore) {}

				String address = "";
				String operator = "";
				String val = "";
				if (value != null)
				{
					try { address = (String)value.get("address"); } catch (Exception ignore) {}
					try { operator = (String)value.get("operator"); } catch (Exception ignore) {}
					// value must be a JSON string; a numeric condition value leaves val empty.
					try { val = (String)value.get("value"); } catch (Exception ignore) {}
				}
				result.add(MyCondition.createFromPath(bridge.app, value, address, operator, val));
			}
		}
		// sort if selected
		if (sort) Collections.sort(result);
		return result;
	}

	public static void parseRules(Bridge bridge, JSONObject data, boolean sort)
	{
		// Rules arrive keyed by rule id. Groups, sensors, timers with alarms and scenes are copied
		// from the bridge for action parsing, and resource links for owner lookup, so those
		// collections must already be loaded for references and owners to resolve.
		ArrayList<HueRule> result = new ArrayList<HueRule>();
		ArrayList<RuleResource> resources = bridge.getAllResources();

		// required for parsing actions
		ArrayList groups = new ArrayList<>();
		groups.addAll(bridge.getGroups());

		ArrayList lights = new ArrayList<>();
		// The list named lights holds the bridge sensors and is passed in that argument position
		// to parseActions.
		lights.addAll(bridge.getSensors());

		ArrayList schedules = new ArrayList<>();
		schedules.addAll(bridge.getTimers());
		// Timers and alarms share one list.
		schedules.addAll(bridge.getAllAlarms());

		ArrayList scenes = new ArrayList<>();
		scenes.addAll(bridge.getScenes());

		if (data.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = data.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject item = null;
				try { item = (JSONObject)data.get(key); } catch (Exception ignore) {}

				if (item != null)
				{
					// variable declarations
					String name = "";
					boolean isEnabled = false;
					String lastUsed = "";
					int status = 0;
					ArrayList<MyCondition> conditions = new ArrayList<MyCondition>();
					ArrayList<MyAction> actions = new ArrayList<MyAction>();
					String owner = "";

					// name
					try { name = (String)item.get("name"); } catch (Exception ignore) {}

					// rule status
					String enabled = "";
					try { enabled = (String)item.get("status"); } catch (Exception ignore) {}
					// Only the word enabled, ignoring case, turns a rule on; a missing status
					// leaves it off.
					isEnabled = (enabled != null) && (enabled.length() > 0) && enabled.equalsIgnoreCase("enabled");

					// time last triggered
					try { lastUsed = (String)item.get("lasttriggered"); } catch (Exception ignore) {}

					// times rule was triggered
					try { status = item.getInt("timestriggered"); } catch (Exception ignore) {}

					// get conditions
					JSONArray list = null;
					// Conditions and actions each stay empty lists when their arrays are missing
					// or not arrays.
					try { list = (JSONArray)item.get("conditions"); } catch (Exception ignore) {}
					if (list != null)
					  conditions = parseConditions(bridge, list, sort);

					// get actions
					list = null;
					try { list = (JSONArray)item.get("actions"); } catch (Exception ignore) {}
					if (list != null)
					  actions = parseActions(bridge, list, sort, groups, lights, schedules, scenes);

					// add to list; skip rules without valid identifier
					if ((key.length() > 0))
					{
						// owner becomes the id of the first resource link, in list order, whose
						// rule ids contain this key ignoring case; e.g. a link with rule ids "3"
						// and "12" owns rule "12". With no match, or no links at all, owner stays
						// empty.
						if (resources.size() > 0)
						{
							owner = "";
							// find the resource link whose rule IDs contain the current rule
							boolean found = false;
							RuleResource link;
							for (int i = 0; i < resources.size(); i++)
							{
								link = resources.get(i);
								for (int j = 0; j < link.ruleIds.size(); j++)
								{
									if (((String)link.ruleIds.get(j)).equalsIgnoreCase(key))
									{
										owner = link.id;
										found = true;
										// break leaves only the inner loop; found then stops the
										// outer loop as well.
										break;
									}
								}
								if (found) break;
							}
						}
						result.add(new HueRule(name, key, isEnabled, conditions, actions, lastUsed, status, owner));
					}
				}
			}
		}

		bridge.setRules(result);
	}
	// endregion

	// region parsing Scenes -> [Scene]
	public static ArrayList<Scene> parseScenes(Bridge bridge, JSONObject entities)
	{
		// Returns the scene list to the caller instead of storing it. Group names and icons come
		// from bridge.getGroup, so groups must be loaded first or scenes carry no group name.
		ArrayList<Scene> result = new ArrayList<Scene>();

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				ArrayList<String> lightIDs = new ArrayList<String>();

				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// lights -> lightIDs
					JSONArray sceneLights = null;
					try { sceneLights = (JSONArray)data.get("lights"); } catch (Exception ignore) {}
					if (sceneLights != null)
					{
						// loop through array of light identifiers
						for (int i = 0; i < sceneLights.length(); i++)
						{
							String val = "";
							try { val = sceneLights.getString(i); } catch (Exception ignore) {}
							// A non-string element is still added as an empty string, as in
							// parseGroups.
							lightIDs.add(val);
						}
					}

					// time of last update
					String updated = "";
					try { updated = (String)data.get("lastupdated"); } catch (Exception ignore) {}

					// type -> lightscene = 1 / groupscene = 2 / other = 0
					int typeValue = 0;
					String type = "";
					try { type = (String)data.get("type"); } catch (Exception ignore) {}
					// lightscene gives 1, groupscene 2 and any other non-empty type 0.
					if (type.length() > 0)
					  typeValue = type.equalsIgnoreCase("lightscene") ? 1 : (type.equalsIgnoreCase("groupscene") ? 2 : 0);

					// group
					String gid = "";
					try { gid = (String)data.get("group"); } catch (Exception ignore) {}
					String groupName = "";
					int iconRes = 0;
					if ((gid.length() > 0))
					{
						// An unknown group id leaves groupName empty and iconRes 0.
						Group group = bridge.getGroup(gid);
						if (group != null)
						{
							// group exists => reference name and icon
							groupName = group.name;
							iconRes = group.iconRes;
						}
					}

					// appdata
					JSONObject config = null;
					try { config = data.getJSONObject("appdata"); } catch (Exception ignore) {}

					String appData = "";

					if (config != null)
					{
						try { int version = (Integer)config.get("version"); } catch (Exception ignore) {}
						// A missing or non-string data field leaves appData empty.
						try { appData = (String)config.get("data"); } catch (Exception ignore) { appData = ""; }
					}

					// add to list; skip scenes without valid identifier
					if ((key.length() > 0))
					{
						// the "PFHS" prefix may be carried by the key or by the appdata
						String id1 = key;
						// Example: key "PFHSx" gives sceneID 1 and a custom image; key "ab" with
						// appData "PFHSx" gives sceneID 2 and a custom image; key "ab" with any
						// other appData gives sceneID 1 and no custom image.
						int sceneID = 2;

						if (!key.startsWith("PFHS") && appData.startsWith("PFHS"))
						{
							id1 = appData;
						}
						else
						{
							sceneID = 1;
						}
						boolean isCustomImage = id1.startsWith("PFHS");

						Scene scene = new Scene(name, key, appData, lightIDs, isCustomImage, sceneID, -1, updated, typeValue, gid, groupName, iconRes);
						result.add(scene);
					}
				}
			}
		}

		return result;
	}
	// endregion

	// region extended "API v2" Scene Resource Lights -> [EntertainmentScene]
	public static ArrayList<GradientSpec> parseSceneResources(Bridge bridge, JSONArray data)
	{
		// Turns scene resources into GradientSpec objects holding palette colors, per-target
		// actions, speed, brightness, color temperature, image and group, and returns the list.
		ArrayList<GradientSpec> result = new ArrayList<GradientSpec>();

		if (data.length() > 0)
		{
			// loop through all elements at top level
			for (int i = 0; i < data.length(); i++)
			{
				// variable declarations
				String id = "";
				String id_v1 = "";
				String imageId = "";
				// Defaults used when the matching part is missing: brightness 100, temperature
				// 4000 Kelvin and speed 0.5.
				double brightness = 100.0; // percentage
				int color = 4000; // color temperature in Kelvin
				ArrayList<ColorValue> colors = new ArrayList<ColorValue>();
				ArrayList<ColorValue> colorvalues = new ArrayList<ColorValue>();
				double speed = 0.5; // 0...1
				String roomID = "";
				String rtype = "";

				JSONObject resource = null;
				try { resource = data.getJSONObject(i); } catch (Exception ignore) {}

				// check resource data
				if (resource != null)
				{
					// get expected attributes
					String type = "";
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}
					if (type.equalsIgnoreCase("scene"))
					{
						// get attribute values
						try { id = (String)resource.get("id"); } catch (Exception ignore) {}

						try {
							String val = (String)resource.get("id_v1");
							// strip slashes
							String[] tokens = val.split("/");
							id_v1 = tokens[tokens.length - 1];
						}
						catch (Exception ignore) {}

						// process palette of the scene
						JSONObject palette = null;
						try { palette = resource.getJSONObject("palette"); } catch (Exception ignore) {}
						if (palette != null)
						{
							// palette.color
							JSONArray colorsList = null;
							try { colorsList = palette.getJSONArray("color"); }
							catch (Exception ignore) {}

							if ((colorsList != null) && (colorsList.length() > 0))
							{
								// loop through array of color values
								for (int k = 0; k < colorsList.length(); k++)
								{
									JSONObject colorObj = null;
									try { colorObj = colorsList.getJSONObject(k); }
									catch (Exception ignore) {}

									// A palette color is kept only when both its xy position and
									// its dimming brightness parse.
									boolean xyPossible = false;
									float xpos = 0.0f;
									float ypos = 0.0f;
									boolean dimPossible = false;
									float colorBrightness = 0.0f;

									// parse color members
									if (colorObj != null)
									{
										// parse .color
										JSONObject colorVal = null;
										try { colorVal = colorObj.getJSONObject("color"); }
										catch (Exception ignore) {}
										if (colorVal != null)
										{
											// .color.xy
											JSONObject xyVal = null;
											try { xyVal = colorVal.getJSONObject("xy"); }
											catch (Exception ignore) {}
											if (xyVal != null)
											{
												try {
													xpos = (float)xyVal.getDouble("x");
													ypos = (float)xyVal.getDouble("y");
													xyPossible = true;
												}
												catch (Exception ignore) {}
											}
										}
										// parse .dimming
										JSONObject pct = null;
										try { pct = colorObj.getJSONObject("dimming"); } catch (Exception ignore) {}
										if (pct != null)
										{
											try {
												colorBrightness = (float)pct.getDouble("brightness");
												dimPossible = true;
											}
											catch (Exception ignore) {}
										}
									}

									// use real index as colorid
									if (xyPossible && dimPossible)
									{
										// The id is the element's index in the JSON array, not a
										// count of kept entries, so if element 1 is skipped the
										// ids run "0", "2"; Locale.ROOT keeps the digits ASCII.
										String keyval = String.format(Locale.ROOT, "%d", k);
										colors.add(new ColorValue("", keyval, xpos, ypos, xyPossible, 0.0f, false, colorBrightness, dimPossible, true, true, null, 0, false));
									}
								}
							}

							// palette.dimming
							JSONArray dimmingList = null;
							try { dimmingList = palette.getJSONArray("dimming"); }
							catch (Exception ignore) {}

							if ((dimmingList != null) && (dimmingList.length() > 0))
							{
								JSONObject dimObj = null;
								// Only the first dimming element is used.
								try { dimObj = dimmingList.getJSONObject(0); }
								catch (Exception ignore) {}

								if (dimObj != null)
								{
									try { brightness = dimObj.getDouble("brightness"); } catch (Exception ignore) {}
								}
							}

							// palette.color_temperature
							JSONArray tempsList = null;
							try { tempsList = palette.getJSONArray("color_temperature"); }
							catch (Exception ignore) {}

							if ((tempsList != null) && (tempsList.length() > 0))
							{
								JSONObject tempObj = null;
								try { tempObj = tempsList.getJSONObject(0); }
								catch (Exception ignore) {}

								if (tempObj != null)
								{
									JSONObject temperature = null;
									try { temperature = tempObj.getJSONObject("color_temperature"); } catch (Exception ignore) {}
									if (temperature != null)
									{
										// Integer division: mirek 250 gives 4000 and mirek 153
										// gives 6535; a mirek of 0 throws ArithmeticException and
										// keeps the 4000 default. Only the first color_temperature
										// element is read.
										try { color = 1000000 / temperature.getInt("mirek"); } catch (Exception ignore) {}
									}
								}
							}
						}

						// process resource actions
						JSONArray actionsList = null;
						try { actionsList = resource.getJSONArray("actions"); } catch (Exception ignore) {}
						if ((actionsList != null) && (actionsList.length() > 0))
						{
							// loop through array of actions
							for (int j = 0; j < actionsList.length(); j++)
							{
								// A fresh list per action keeps gradient points from carrying over
								// between actions.
								ArrayList<GeoPoint> colorPoints = new ArrayList<GeoPoint>();

								// get single action element at current index
								JSONObject itemObj = null;
								try { itemObj = actionsList.getJSONObject(j); }
								catch (Exception ignore) {}

								boolean xyPossible = false;
								float valueX = 0.0f;
								float valueY = 0.0f;
								boolean temperaturePossible = false;
								float temperature = 0.0f;
								boolean powerPossible = false;
								// state defaults to on and brightnessValue to 100; each Possible
								// flag records whether the matching value really came from the
								// JSON.
								boolean state = true;
								boolean dimmingPossible = false;
								float brightnessValue = 100.0f; // percentage
								// dynamic transitions
								int duration = 0;
								boolean stylePossible = false;
								String pixelRef = "";

								if (itemObj != null)
								{
									JSONObject actionEnclObj = null;
									try { actionEnclObj = itemObj.getJSONObject("action"); }
									catch (Exception ignore) {}

									if (actionEnclObj != null)
									{
										// .color
										JSONObject resObj = null;
										try { resObj = actionEnclObj.getJSONObject("color"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											JSONObject xyval = null;
											try { xyval = resObj.getJSONObject("xy"); }
											catch (Exception ignore) {}
											if (xyval != null)
											{
												try {
													valueX = (float)xyval.getDouble("x");
													valueY = (float)xyval.getDouble("y");
													xyPossible = true;
												}
												catch (Exception ignore) {}
											}
										}

										// .color_temperature
										resObj = null;
										try { resObj = actionEnclObj.getJSONObject("color_temperature"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											int tempVal = 0;
											// Example: mirek 454 gives about 2202.6 Kelvin as a
											// float; unlike the palette, no clamping or integer
											// division is applied here.
											try { tempVal = resObj.getInt("mirek"); temperaturePossible = true; }
											catch (Exception ignore) {}
											// transform mired to Kelvin
											if (temperaturePossible)
											  temperature = (float)(1E06 / tempVal);
										}

										// .gradient
										resObj = null;
										try { resObj = actionEnclObj.getJSONObject("gradient"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											JSONArray colorPointsList = null;
											try { colorPointsList = resObj.getJSONArray("points"); }
											catch (Exception ignore) {}
											if (colorPointsList != null)
											  colorPoints = parseColorPoints(colorPointsList);
										}

										// .on
										resObj = null;
										try { resObj = actionEnclObj.getJSONObject("on"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											// on.on must be a boolean; otherwise state stays true
											// and powerPossible false.
											try { state = resObj.getBoolean("on"); powerPossible = true; }
											catch (Exception ignore) {}
										}

										// .dimming
										resObj = null;
										try { resObj = actionEnclObj.getJSONObject("dimming"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											try { brightnessValue = (float)resObj.getDouble("brightness"); dimmingPossible = true; }
											catch (Exception ignore) {}
										}

										// .dynamics
										resObj = null;
										try { resObj = actionEnclObj.getJSONObject("dynamics"); }
										catch (Exception ignore) {}
										if (resObj != null)
										{
											// Only dynamics.duration is read; stylePossible marks
											// that it was present.
											try { duration = resObj.getInt("duration"); stylePossible = true; }
											catch (Exception ignore) {}
										}
									}

									// target
									JSONObject targetObj = null;
									try { targetObj = itemObj.getJSONObject("target"); }
									catch (Exception ignore) {}
									if (targetObj != null)
									{
										try { pixelRef = targetObj.getString("rid"); } catch (Exception ignore) {}
									}
								}

								// Actions without a target rid are dropped; the rid is also looked
								// up through getLightIdForName to fill the ColorValue tag.
								if (pixelRef.length() > 0)
								{
									// look up the light belonging to the target identifier
									String tag = bridge.getLightIdForName(pixelRef);

									// create colorvalue object for single color
									ColorValue cValue = new ColorValue(tag, pixelRef, valueX, valueY, xyPossible, temperature, temperaturePossible, brightnessValue, dimmingPossible, state, powerPossible, colorPoints, duration, stylePossible);

									// add to list
									colorvalues.add(cValue);
								}
							}
						}

						// speed for dynamic palettes
						try { speed = resource.getDouble("speed"); }
						catch (Exception ignore) {}

						// group
						try {
							// rid is stored before rtype is read, so a group with rid but no rtype
							// keeps roomID with an empty rtype.
							JSONObject entObj = resource.getJSONObject("group");
							roomID = entObj.getString("rid");
							rtype = entObj.getString("rtype");
						}
						catch (Exception ignore) { rtype = ""; }

						// metadata.image.rid
						try { imageId = resource.getJSONObject("metadata").getJSONObject("image").getString("rid"); }
						catch (Exception ignore) {}
					}
				}

				// create new scene object
				if ((id_v1.length() > 0) && (id.length() > 0))
				{
					// Scenes are kept only when both id and the v1 id are present; colorvalues is
					// then sorted by ColorValue's natural ordering.
					GradientSpec scene = new GradientSpec(id_v1, id, colors, colorvalues, speed, brightness, color, imageId, roomID, rtype);
					Collections.sort(colorvalues);
					// add to list
					result.add(scene);
				}
			}
		}

		return result;
	}
	// endregion

	// region extended "API v2" Smart Scenes -> [SmartScene]
	public static void parseSmartScenes(Bridge bridge, JSONArray data)
	{
		// Builds SmartSceneData from smart_scene resources, turning each week_timeslots element
		// into a ScheduleGroup of DayTime slots plus a weekday bitmask; the list replaces the
		// bridge's extra events.
		ArrayList<SmartSceneData> result = new ArrayList<SmartSceneData>();

		if (data.length() > 0)
		{
			// loop through all elements of the provided JSONArray
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject resource = null;
				try { resource = data.getJSONObject(i); } catch (Exception ignore) {}

				// check resource object
				if (resource != null)
				{
					// get expected attribute
					String type = "";
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}
					if (type.equalsIgnoreCase("smart_scene"))
					{
						// variable declarations
						String id;
						String name;
						String parentId;
						String parentType;
						boolean isActive = false;
						// nextTime stays -1 when there is no active timeslot.
						int nextTime = -1;

						// get attribute values
						id = "";
						try { id = (String)resource.get("id"); } catch (Exception ignore) {}

						// name
						name = "";
						try { name = resource.getJSONObject("metadata").getString("name"); }
						catch (Exception ignore) {}

						// group
						parentId = "";
						try {
							JSONObject resObj = resource.getJSONObject("group");
							parentId = resObj.getString("rid");
							parentType = resObj.getString("rtype");
						}
						catch (Exception ignore) { parentType = ""; }

						// state
						try { isActive = resource.getString("state").equalsIgnoreCase("active"); }
						catch (Exception ignore) {}

						// week_timeslots { timeslots [{start_time {kind, time {hour, minute, second}}, target}], recurrence [ monday ... ] }
						JSONArray weeklySlots = null;
						try { weeklySlots = resource.getJSONArray("week_timeslots"); }
						catch (Exception ignore) {}

						// active_timeslot
						try { nextTime = resource.getJSONObject("active_timeslot").getInt("timeslot_id"); }
						catch (Exception ignore) {}

						// process "recurrence" and "timeslots" for given list of timeslots
						if (weeklySlots != null)
						{
							ArrayList<ScheduleGroup> schedules = new ArrayList<ScheduleGroup>();

							// loop through all timeslots
							for (int t1 = 0; t1 < weeklySlots.length(); t1++)
							{
								JSONObject slot = null;
								try { slot = weeklySlots.getJSONObject(t1); } catch (Exception ignore) {}
								if (slot != null)
								{
									JSONArray timeslots = null;
									JSONArray recurrence = null;
									// recurrence is read only after timeslots succeeded; an
									// element missing either array is skipped.
									try { timeslots = slot.getJSONArray("timeslots"); recurrence = slot.getJSONArray("recurrence"); } catch (Exception ignore) {}

									if ((timeslots != null) && (recurrence != null))
									{
										ArrayList<DayTime> timesList = new ArrayList<DayTime>();
										// loop through timeslots
										for (int t2 = 0; t2 < timeslots.length(); t2++)
										{
											// actType starts as UNDEFINED and only a fully parsed
											// time or a sunset kind changes it, so any other start
											// kind drops the slot.
											DayTime.TimeType actType = DayTime.TimeType.UNDEFINED;
											JSONObject item2 = null;
											try { item2 = timeslots.getJSONObject(t2); } catch (Exception ignore) {}
											if (item2 != null)
											{
												String value = null;
												JSONObject timeVal = null;
												JSONObject targetVal = null;
												// timeslot target identifiers
												String dimmId = null;
												String dimmType = null;
												// time values
												int hour = 12;
												int minute = 0;
												int second = 0;
												// parse timeslot contents
												try {
													timeVal = item2.getJSONObject("start_time");
													value = timeVal.getString("kind");
													targetVal = item2.getJSONObject("target");
												}
												catch (Exception ignore) {}
												if ((value != null) && (timeVal != null) && (targetVal != null))
												{
													// parse timeslot.time
													if (value.equalsIgnoreCase("time"))
													{
														JSONObject time = null;
														try { time = timeVal.getJSONObject("time"); }
														catch (Exception ignore) {}

														if (time != null)
														{
															try {
																hour = time.getInt("hour");
																minute = time.getInt("minute");
																second = time.getInt("second");
																// actType is set last, so a time object missing
																// minute or second leaves the slot UNDEFINED even
																// though hour may already be assigned.
																actType = DayTime.TimeType.TIME;
															}
															catch (Exception ignore) {}
														}
													}
													else if (value.equalsIgnoreCase("sunset"))
													{
														actType = DayTime.TimeType.SUNSET;
													}

													// parse timeslot.target
													try {
														dimmId = targetVal.getString("rid");
														dimmType = targetVal.getString("rtype");
													}
													catch (Exception ignore) {}
												}

												// add new daytime to list
												if ((dimmId != null) && (dimmType != null) && (actType != DayTime.TimeType.UNDEFINED))
												  timesList.add(new DayTime(actType, hour, minute, second, dimmId, dimmType));
											}
										}

										// parse "recurrence" of given timeslots
										int week = 0;
										// Example: monday and friday OR the flags of
										// RECURRING_MONDAY and RECURRING_FRIDAY into week; unknown
										// day names are skipped by continue, and an empty
										// recurrence gives 0.
										for (int t2 = 0; t2 < recurrence.length(); t2++)
										{
											String dayText = null;
											try { dayText = recurrence.getString(t2); } catch (Exception ignore) {}

											if (dayText != null)
											{
												// compose combined day of week bitmask as integer
												Schedule.Recurrence value;
												if (dayText.equalsIgnoreCase("monday")) value = Schedule.Recurrence.RECURRING_MONDAY;
												else if (dayText.equalsIgnoreCase("tuesday")) value = Schedule.Recurrence.RECURRING_TUESDAY;
												else if (dayText.equalsIgnoreCase("wednesday")) value = Schedule.Recurrence.RECURRING_WEDNESDAY;
												else if (dayText.equalsIgnoreCase("thursday")) value = Schedule.Recurrence.RECURRING_THURSDAY;
												else if (dayText.equalsIgnoreCase("friday")) value = Schedule.Recurrence.RECURRING_FRIDAY;
												else if (dayText.equalsIgnoreCase("saturday")) value = Schedule.Recurrence.RECURRING_SATURDAY;
												else if (dayText.equalsIgnoreCase("sunday")) value = Schedule.Recurrence.RECURRING_SUNDAY;
												else continue;
												week |= value.getFlags();
											}
										}

										// add new schedule group to list
										schedules.add(new ScheduleGroup(timesList, week));
									}
								}
							}

							// add new smart scene to list
							if ((id.length() > 0) && (schedules.size() > 0))
							{
								// A smart scene needs a non-empty id and at least one schedule
								// group, though a group may hold no slots; scenes without
								// week_timeslots are never added.
								result.add(new SmartSceneData(id, name, isActive, parentId, parentType, schedules, nextTime));
							}
						}
					}
				}
			}
		}

		bridge.setExtraEvents(result);
	}
	// endregion

	// region parsing Schedules -> [Schedule]
	public static void parseSchedules(Bridge bridge, JSONObject entities)
	{
		// Schedules arrive keyed by id and are split into timers and alarms. Each command becomes
		// a MyAction using the same copies of groups, sensors, timers with alarms and scenes as
		// parseRules, so those must be loaded first.
		ArrayList<Schedule> timers = new ArrayList<Schedule>();
		ArrayList<Schedule> alarms = new ArrayList<Schedule>();

		// required for parsing actions
		ArrayList groups = new ArrayList<>();
		groups.addAll(bridge.getGroups());

		ArrayList lights = new ArrayList<>();
		lights.addAll(bridge.getSensors());

		ArrayList schedules = new ArrayList<>();
		schedules.addAll(bridge.getTimers());
		schedules.addAll(bridge.getAllAlarms());

		ArrayList scenes = new ArrayList<>();
		scenes.addAll(bridge.getScenes());

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				MyAction detail = null;

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// localtime -> applyAt
					String applyAt = "";
					try { applyAt = (String)data.get("localtime"); } catch (Exception ignore) {}

					// description
					try { String description = (String)data.get("description"); } catch (Exception ignore) {}

					// status
					boolean stateFlag = false;
					try { stateFlag = ((String)data.get("status")).equalsIgnoreCase("enabled"); } catch (Exception ignore) {}

					// autodelete
					boolean autoDelete = false;
					try { autoDelete = (Boolean)data.get("autodelete"); } catch (Exception ignore) {}

					// starttime -> timerStart; present on timers only
					String timerStart = "";
					boolean isTimer = false;
					// A string starttime is what marks a timer; without it the schedule goes to
					// the alarm list.
					try { timerStart = (String)data.get("starttime"); isTimer = true; }
					catch (Exception ignore) { timerStart = ""; }

					// command
					JSONObject action = null;
					try { action = (JSONObject)data.get("command"); } catch (Exception ignore) {}

					String address = "";
					String method = "";
					String actKey = "";
					Object actVal = null;

					if (action != null)
					{
						try { address = (String)action.get("address"); } catch (Exception ignore) {}

						try { method = (String)action.get("method"); } catch (Exception ignore) {}

						JSONObject body = null;
						try { body = (JSONObject)action.get("body"); } catch (Exception ignore) {}
						if (body != null)
						{
							// prepare loading of keys and values of the given body object
							ArrayList<String> tempKeys = new ArrayList<String>();
							ArrayList<Object> tempVals = new ArrayList<Object>();

							// temporary transition time of commands
							int transition = 4; // -> 4 = .4 seconds

							// enumerate through keys of JSONObject body
							Iterator<String> iter1 = body.keys();
							while (iter1.hasNext())
							{
								// actKey and actVal end up holding the last body entry and are
								// used only for the fallback description.
								actKey = iter1.next();
								if (actKey.length() > 0)
								{
									try {
										actVal = body.get(actKey);
										tempKeys.add(actKey);
										tempVals.add(actVal);
									} catch (Exception ignore) {}

									// A transitiontime that is not an integer keeps the default of
									// 4.
									if (actKey.equalsIgnoreCase("transitiontime") && (actVal instanceof Integer))
									  try { transition = (Integer)actVal; } catch (Exception ignore) {}
								}
							}
							// The argument 2 is passed where parseActions passes 0; the transition
							// is applied only when parseAction returns an action.
							detail = MyAction.parseAction(bridge.app, bridge, action, address, method, tempKeys, tempVals, 2, groups, lights, schedules, scenes);
							if (detail != null) detail.transition = transition;
						}
					}

					// add to list; skip schedules without local time
					if ((applyAt.length() > 0))
					{
						// Schedules with an empty localtime are dropped before this point. A
						// missing body or an unparsed command gives MyActionUnknown without a
						// transition; with no command at all the fallback text is empty because
						// action.toString() throws on null.
						if (detail == null)
						{
							String text = "";
							try { text = action.toString(); } catch (Exception ignore) {}
							detail = new MyActionUnknown(bridge.app, address, actKey, method, actVal, text);
						}

						Schedule item = new Schedule(bridge.app, name, key, stateFlag, detail, applyAt, autoDelete, timerStart);
						if (isTimer)
						  timers.add(item);
						else
						  alarms.add(item);
					}
				}
			}
		}

		// update bridge objects
		bridge.setTimers(timers);
		bridge.setAlarms(alarms);
	}
	// endregion

	// region parsing Sensors -> [MySensor]
	public static void parseSensors(Bridge bridge, JSONObject entities)
	{
		// Each sensor entry is dispatched on its type to a MySensor subclass; types not listed
		// become MySensorUnknown, entries with an empty type are dropped, and the list replaces
		// the bridge sensors.
		ArrayList<MySensor> sensors = new ArrayList<MySensor>();

		if (entities.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// type
					String type = "";
					try { type = (String)data.get("type"); } catch (Exception ignore) {}

					// modelId
					String modelIdValue = "";
					try { modelIdValue = (String)data.get("modelid"); } catch (Exception ignore) {}

					// uniqueID
					String uniqueIdValue = "";
					try { uniqueIdValue = (String)data.get("uniqueid"); } catch (Exception ignore) {}

					// manufacturer
					String vendor = "";
					try { vendor = (String)data.get("manufacturername"); } catch (Exception ignore) {}

					// parse config.battery, config.reachable and config.on, but only if present
					boolean on = true;
					boolean reachable = true;
					// battery -1 marks a missing value; reachable and on default to true.
					int battery = -1;
					JSONObject config = null;
					try { config = (JSONObject)data.get("config"); } catch (Exception ignore) {}

					if (config != null)
					{
						try { battery = (Integer)config.get("battery"); } catch (Exception ignore) {}
						try { reachable = (Boolean)config.get("reachable"); } catch (Exception ignore) {}
						try { on = (Boolean)config.get("on"); } catch (Exception ignore) {}
					}

					if (type.length() > 0)
					{
						MySensor sensorItem;

						// Type names are compared ignoring case, and the first matching branch
						// decides the subclass.
						if (type.equalsIgnoreCase("Daylight"))
						{
							boolean configured = false;
							boolean isDay = false;
							int sunriseOffset = 0;
							int sunsetOffset = 0;
							String latitude = "";
							String longitude = "";

							if (config != null)
							{
								// read out config information
								try { configured = (Boolean)config.get("configured"); } catch (Exception ignore) {}
								try { sunriseOffset = (Integer)config.get("sunriseoffset"); } catch (Exception ignore) {}
								try { sunsetOffset = (Integer)config.get("sunsetoffset"); } catch (Exception ignore) {}
								try { longitude = (String)config.get("long"); } catch (Exception ignore) {}
								try { latitude = (String)config.get("lat"); } catch (Exception ignore) {}
							}

							// read out state information
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							String updated = "";
							if (state != null)
							{
								try { isDay = (Boolean)state.get("daylight"); }
								catch (Exception ignore) {}
								try { updated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}

							// add new daylight sensor object
							sensorItem = new MySensorDaylight(name, key, type, modelIdValue, vendor, uniqueIdValue, "", configured, sunriseOffset, sunsetOffset, isDay, updated, latitude, longitude, on);
						}
						else if (type.equalsIgnoreCase("ZLLRelativeRotary"))
						{
							// add new rotary sensor object
							int eventValue = 0;
							String lastupdated = "";
							ArrayList actions = null;
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { eventValue = (Integer)state.get("rotaryevent"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); } catch (Exception ignore) {}
							}
							JSONObject capabilities = null;
							try { capabilities = (JSONObject)data.get("capabilities"); } catch (Exception ignore) {}

							if (capabilities != null)
							{
								JSONArray inputs = null;
								try { inputs = (JSONArray)capabilities.get("inputs"); } catch (Exception ignore) {}
								if (inputs != null)
								{
									actions = ButtonEvent.parseEventGroups(bridge.app, inputs, null, null);
								}
							}

							sensorItem = new MySensorRotary2023(name, key, type, modelIdValue, vendor, uniqueIdValue, "", eventValue, lastupdated, actions, on);
						}
						else if (type.equalsIgnoreCase("ZGPSwitch"))
						{
							// add new switch sensor object
							int eventValue = 0;
							String lastupdated = "";
							ArrayList actions = null;
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { eventValue = (Integer)state.get("buttonevent"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); } catch (Exception ignore) {}
							}
							JSONObject capabilities = null;
							try { capabilities = (JSONObject)data.get("capabilities"); } catch (Exception ignore) {}
							if (capabilities != null)
							{
								JSONArray inputs = null;
								try { inputs = (JSONArray)capabilities.get("inputs"); } catch (Exception ignore) {}
								if (inputs != null)
								{
									// ZGPSwitch is built with battery -1 and reachable true
									// instead of the config values, and is the only type passing
									// its type and model id to parseEventGroups.
									actions = ButtonEvent.parseEventGroups(bridge.app, inputs, type, modelIdValue);
								}
							}
							sensorItem = new MySensorSwitch2023(bridge.app, name, key, type, modelIdValue, vendor, uniqueIdValue, "", eventValue, lastupdated, -1, true, actions, on);
						}
						else if (type.equalsIgnoreCase("ZLLSwitch"))
						{
							// add new switch sensor object
							int eventValue = 0;
							String lastupdated = "";
							ArrayList actions = null;
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { eventValue = (Integer)state.get("buttonevent"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); } catch (Exception ignore) {}
							}
							JSONObject capabilities = null;
							try { capabilities = (JSONObject)data.get("capabilities"); } catch (Exception ignore) {}
							if (capabilities != null)
							{
								JSONArray inputs = null;
								try { inputs = (JSONArray)capabilities.get("inputs"); } catch (Exception ignore) {}
								if (inputs != null)
								{
									actions = ButtonEvent.parseEventGroups(bridge.app, inputs, null, null);
								}
							}
							sensorItem = new MySensorSwitch2023(bridge.app, name, key, type, modelIdValue, vendor, uniqueIdValue, "", eventValue, lastupdated, battery, reachable, actions, on);
						}
						else if (type.equalsIgnoreCase("ZLLPresence"))
						{
							// add new presence sensor object
							boolean stateValue = false;
							int sensitivityValue = 0;
							int sensitivityMaximum = 0;
							String lastupdated = "";

							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { stateValue = (Boolean)state.get("presence"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}
							if (config != null)
							{
								try { sensitivityValue = (Integer)config.get("sensitivity"); }
								catch (Exception ignore) {}
								try { sensitivityMaximum = (Integer)config.get("sensitivitymax"); }
								catch (Exception ignore) {}
							}
							sensorItem = new MySensorPresence(name, key, type, modelIdValue, vendor, uniqueIdValue, "", stateValue, lastupdated, battery, reachable, sensitivityValue, sensitivityMaximum, on);
						}
						else if (type.equalsIgnoreCase("ZLLLightLevel"))
						{
							// add new ambience sensor object
							boolean isDark = false;
							boolean isDaylight = false;
							int lightLevel = 0;
							String lastupdated = "";
							int threshold = 0;
							int tempOffset = 0;

							// parse state
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { isDark = (Boolean)state.get("dark"); }
								catch (Exception ignore) {}
								try { isDaylight = (Boolean)state.get("daylight"); }
								catch (Exception ignore) {}
								try { lightLevel = (Integer)state.get("lightlevel"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}

							// parse config
							if (config != null)
							{
								try { threshold = (Integer)config.get("tholddark"); }
								catch (Exception ignore) {}
								try { tempOffset = (Integer)config.get("tholdoffset"); }
								catch (Exception ignore) {}
							}

							// create new object and add to list
							sensorItem = new MySensorAmbience(name, key, type, modelIdValue, vendor, uniqueIdValue, "", lastupdated, battery, reachable, isDark, isDaylight, lightLevel, threshold, tempOffset, on);
						}
						else if (type.equalsIgnoreCase("ZLLTemperature"))
						{
							// add new temperature sensor object
							int temperature = 0;
							String updatedAt = "";

							// parse state
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { temperature = (Integer)state.get("temperature"); } catch (Exception ignore) {}
								try { updatedAt = (String)state.get("lastupdated"); } catch (Exception ignore) {}
							}

							// create new object and add to list
							sensorItem = new MySensorTemperature(name, key, type, modelIdValue, vendor, uniqueIdValue, "", temperature, updatedAt, battery, reachable, on);
						}
						else if (type.equalsIgnoreCase("CLIPGenericStatus") && uniqueIdValue.equalsIgnoreCase("PFHS-LIGHT-STATE"))
						{
							// This branch must stay ahead of the plain CLIPGenericStatus branch;
							// otherwise the else-if chain would route PFHS-LIGHT-STATE sensors to
							// MySensorGenericStatus.
							int status = 0;
							String lastupdated = "";

							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); } catch (Exception ignore) {}
							if (state != null)
							{
								try { status = (Integer)state.get("status"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}

							sensorItem = new MySensorLightstate(name, key, type, modelIdValue, vendor, uniqueIdValue, "", status, lastupdated, on);
						}
						else if (type.equalsIgnoreCase("CLIPGenericStatus"))
						{
							// add new generic status sensor object
							int status = 0;
							String lastupdated = "";

							// parse state
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); }
							catch (Exception ignore) {}
							if (state != null)
							{
								try { status = (Integer)state.get("status"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}

							sensorItem = new MySensorGenericStatus(name, key, type, modelIdValue, vendor, uniqueIdValue, "", status, lastupdated, on);
						}
						else if (type.equalsIgnoreCase("CLIPGenericFlag"))
						{
							// add new generic flag sensor object
							boolean flagset = false;
							String lastupdated = "";

							// parse state
							JSONObject state = null;
							try { state = (JSONObject)data.get("state"); }
							catch (Exception ignore) {}
							if (state != null)
							{
								try { flagset = (Boolean)state.get("flag"); }
								catch (Exception ignore) {}
								try { lastupdated = (String)state.get("lastupdated"); }
								catch (Exception ignore) {}
							}

							sensorItem = new MySensorGenericFlag(name, key, type, modelIdValue, vendor, uniqueIdValue, "", flagset, lastupdated, on);
						}
						else
						{
							sensorItem = null;
						}

						// Unlisted types reach here with sensorItem null and still appear in the
						// list as MySensorUnknown.
						if (sensorItem == null)
						{
							sensorItem = new MySensorUnknown(name, key, type, modelIdValue, vendor, uniqueIdValue, "", on);
						}
						sensors.add(sensorItem);
					}
				}
			}
		}

		bridge.setSensors(sensors);
	}
	// endregion

	// region extended "API v2" Devices -> [SwitchSensor]
	public static void parseDevices(Bridge bridge, JSONArray devices)
	{
		// The devices array holds several resource kinds. Each device with model_id SOC001 becomes
		// a SwitchSensor, with state gathered from the contact and device_power resources in the
		// same array whose owner rid equals the device id; the list replaces the bridge's sensor
		// groups.
		ArrayList<SwitchSensor> sensors = new ArrayList<SwitchSensor>();

		if (devices.length() > 0)
		{
			// loop through all elements at top level
			for (int j = 0; j < devices.length(); j++)
			{
				// retrieve device data
				JSONObject resource = null;
				try { resource = devices.getJSONObject(j); } catch (Exception ignore) {}

				if (resource != null)
				{
					// check for device type
					String type = "";
					try { type = (String)resource.get("type"); } catch (Exception ignore) {}

					if (type.equalsIgnoreCase("device"))
					{
						String entityId = "";
						try { entityId = (String)resource.get("id"); } catch (Exception ignore) {}

						try {
							String val = (String)resource.get("id_v1");
							// strip slashes
							String[] tokens = val.split("/");
							String entityIdV1 = tokens[tokens.length - 1];
						}
						catch (Exception ignore) {}

						// product_data.model_id
						JSONObject product = null;
						try { product = resource.getJSONObject("product_data"); } catch (Exception ignore) {}
						String model = "";
						if (product != null)
						{
							try { model = product.getString("model_id"); } catch (Exception ignore) {}
						}

						// metadata.name
						JSONObject metadata = null;
						try { metadata = resource.getJSONObject("metadata"); } catch (Exception ignore) {}
						String name = "";
						if (metadata != null)
						{
							try { name = metadata.getString("name"); } catch (Exception ignore) {}
						}

						// sensorService ends as the rid of the last contact service listed for the
						// device.
						String sensorService = "";
						JSONArray services = null;
						try { services = resource.getJSONArray("services"); } catch (Exception ignore) {}
						if (services != null)
						{
							// loop through "contact" references in "services"
							for (int i = 0; i < services.length(); i++)
							{
								JSONObject subarray = null;
								try { subarray = services.getJSONObject(i); } catch (Exception ignore) {}
								if (subarray != null)
								{
									String rtype = "";
									try { rtype = subarray.getString("rtype"); } catch (Exception ignore) {}
									if (rtype.equalsIgnoreCase("contact"))
									  try { sensorService = subarray.getString("rid"); } catch (Exception ignore) {}
								}
							}
						}

						// add contact sensor with model "SOC001" to list
						if ((entityId.length() > 0) && (model != null) && (model.length() > 0) && model.equalsIgnoreCase("SOC001"))
						{
							// prepare possible values
							int batteryLevel = -1;
							String updated = "";
							boolean enabled = true;
							// contactStatus becomes false only when contact_report.state is
							// contact; any other or missing state leaves it true, and enabled also
							// defaults to true.
							boolean contactStatus = true;

							// helper for lookups of referenced resources
							boolean hasPower = false;
							boolean hasContact = false;

							// loop through resources owned by this device (.owner.rid == device id)
							for (int l = 0; l < devices.length(); l++)
							{
								// A non-object element leaves item null; item.getString then
								// throws and is caught, giving an empty rtype.
								JSONObject item = null;
								try { item = devices.getJSONObject(l); } catch (Exception ignore) {}

								String rtype = "";
								try { rtype = item.getString("type"); } catch (Exception ignore) {}
								// filter "contact" and "device_power" resources
								if (rtype.equalsIgnoreCase("contact") || rtype.equalsIgnoreCase("device_power"))
								{
									JSONObject owner = null;
									try { owner = item.getJSONObject("owner"); } catch (Exception ignore) {}
									if (owner != null)
									{
										String target = "";
										try { target = owner.getString("rid"); } catch (Exception ignore) {}

										// take data of this resource if IDs are equal
										if (target.equalsIgnoreCase(entityId))
										{
											if (rtype.equalsIgnoreCase("contact"))
											{
												try { enabled = item.getBoolean("enabled"); }
												catch (Exception ignore) {}
												JSONObject report = null;
												try { report = item.getJSONObject("contact_report"); } catch (Exception ignore) {}
												if (report != null)
												{
													String value = "";
													try { value = report.getString("state"); } catch (Exception ignore) {}
													if ((value.length() > 0) && value.equalsIgnoreCase("contact"))
													  contactStatus = false;
													try { updated = report.getString("changed"); } catch (Exception ignore) {}
												}
												hasContact = true;
											}

											if (rtype.equalsIgnoreCase("device_power"))
											{
												JSONObject state = null;
												try { state = item.getJSONObject("power_state"); } catch (Exception ignore) {}
												if (state != null)
												{
													try { batteryLevel = state.getInt("battery_level"); } catch (Exception ignore) {}
												}
												// The scan stops once a contact and a power resource
												// for this device have both been seen; before that,
												// a later resource of the same kind overwrites
												// earlier values.
												hasPower = true;
											}

											// stop once both values are available
											if (hasPower && hasContact) break;
										}
									}
								}
							}

							// add new item to list
							sensors.add(new SwitchSensor(name, entityId, "", model, "", "", "", enabled, contactStatus, sensorService, batteryLevel, updated));
						}
					}
				}
			}
		}
		// update bridge objects
		bridge.setSensorGroups(sensors);
	}
	// endregion

	// region parsing raw user whitelist -> [Entity]
	private static ArrayList<Entity> parseWhitelist(Bridge bridge, JSONObject whitelist)
	{
		// Whitelist entries become Entity objects only when name, create date and last use date
		// are all non-empty strings and both dates parse; the list goes back to parseBridgeConfig.
		ArrayList<Entity> entities = new ArrayList<Entity>();

		if (whitelist.length() > 0)
		{
			// loop through all elements of the provided JSONObject
			Iterator<String> iter = whitelist.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)whitelist.get(key); } catch (Exception ignore) {}
				if (data != null)
				{
					// name
					String name = "";
					try { name = (String)data.get("name"); } catch (Exception ignore) {}

					// create date
					String begin = "";
					try { begin = (String)data.get("create date"); } catch (Exception ignore) {}

					// last use date
					String last = "";
					try { last = (String)data.get("last use date"); } catch (Exception ignore) {}

					if ((name.length() > 0) && (name != null) && (begin != null) && (begin.length() > 0) && (last != null) && (last.length() > 0))
					{
						// This format uses the default locale and the device's default time zone,
						// unlike the Locale.ROOT formats in parseBridgeConfig.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						Date actStart = null;
						Date actEnd = null;
						try {
							actStart = format.parse(begin);
							actEnd = format.parse(last);
						}
						catch (Exception ignore) {}

						if ((actStart!=null) && (actEnd!=null))
						{
							// add entity to list
							entities.add(new Entity(key, name, actStart, actEnd));
						}
					}
				}
			}
		}

		return entities;
	}
	// endregion

	// region parsing temporary light states (scene details)
	public static boolean parseLightStates(Bridge bridge, String sceneID, JSONObject root)
	{
		// Returns false and leaves the bridge untouched when root has no lightstates object;
		// otherwise it stores one ColorValue per light entry for sceneID and returns true, even
		// when lightstates is empty.
		boolean result = true;

		ArrayList<ColorValue> colorValues = new ArrayList<ColorValue>();

		JSONObject entities = null;
		try { entities = root.getJSONObject("lightstates"); } catch (Exception ignore) {}

		if (entities != null)
		{
			// transition value for all entries
			int transition = 4;

			// loop through all elements of the provided JSONObject
			Iterator<String> iter = entities.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				// get single element at top level with given key
				JSONObject data = null;
				try { data = (JSONObject)entities.get(key); }
				catch (Exception ignore) {}
				if (data != null)
				{
					// transition is shared across entries, so the value passed to setSceneLights
					// is the transitiontime of the last entry, in key iteration order, that had an
					// integer one, or 4 if none did.
					try { transition = (Integer)data.get("transitiontime"); }
					catch (Exception ignore) {}

					boolean isOnMode;
					try { isOnMode = (Boolean)data.get("on"); }
					catch (Exception ignore) { isOnMode = false; }

					// brightness
					int brightness = 254; //maximum
					// A missing bri gives full brightness 254, and a missing on means off.
					try { brightness = (Integer)data.get("bri"); }
					catch (Exception ignore) {}

					// xy values
					boolean isXYMode = false;
					float xValue = 0.333f;
					float yValue = 0.333f;
					try {
						JSONArray xyValues = (JSONArray)data.get("xy");
						xValue = (float)xyValues.getDouble(0);
						yValue = (float)xyValues.getDouble(1);
						isXYMode = true;
					}
					catch (Exception ignore) {}

					// temperature in mired
					int ct = 0;
					boolean isTempMode = false;
					try { ct = (Integer)data.get("ct"); isTempMode = true; }
					catch (Exception ignore) {}

					// hue: 0 - 65535
					int hue = 30000;
					boolean isHuePossible = false;
					try { hue = (Integer)data.get("hue"); isHuePossible = true; }
					catch (Exception ignore) {}

					// saturation: 0 - 254
					int sat = 254;
					boolean isSatPossible = false;
					try { sat = (Integer)data.get("sat"); isSatPossible = true; }
					catch (Exception ignore) {}

					// color value by priority: xy, ct, hsv
					int colorValue;
					// Example: ct 400 yields kelvinToRgb(2500.0), and ct 100 is clamped to 153,
					// about 6536 Kelvin. With neither xy nor ct, hue and sat must both be present,
					// otherwise colorValue is -1.
					if (isXYMode)
					  colorValue = ColorMath.ApiErrors.xyToColor(new float[] {xValue, yValue}, "");
					else if (isTempMode)
					{
						double temp = ct;
						if (temp < 153.0) temp = 153.0;
						if (temp > 500.0) temp = 500.0;
						colorValue = LightInfo.kelvinToRgb(1E06 / temp);
					}
					else
					  colorValue = (isHuePossible && isSatPossible) ? LightInfo.hsvToColor((float)hue / 65535.0f, (float)sat / 254.0f, 1.0f) : -1;

					colorValues.add(new ColorValue(key, colorValue, brightness, isOnMode));
				}
			}

			// sort resulting list
			Collections.sort(colorValues);

			// The values are sorted by ColorValue's natural ordering before being handed over as
			// an array.
			bridge.setSceneLights(sceneID, colorValues.toArray(new ColorValue[colorValues.size()]), transition);
		}
		else
		  result = false;

		return result;
	}
	// endregion
}
