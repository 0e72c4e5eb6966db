/*
 * Models one group of lights on a bridge: its name, its member light ids, its color state and its
 * local display settings. Static helpers map room class names to string and icon resources, and
 * send group commands as Intents to ServiceBridgeCommand. The large constructor builds a group
 * from parsed bridge data and picks its icon and type from the class and resource-type strings.
 * copyFrom merges newer data into an existing instance. Local settings are written by save as
 * "group" lines and read back one line at a time by applyConfigLine, and sorting goes by position,
 * then by name.
 */
package app.hue.ui;

import d2.LightInfo;
import android.content.Context;
import android.content.Intent;

import ColorMath.ApiErrors;

import de.dravilix.all4hue.R;
import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group of lights on a bridge (light group, room, zone or entertainment area)
 */
public class Group implements Serializable, Comparable, Cloneable {
	/**
	 * ROOM_NAMES, ROOM_NAME_RES and ROOM_ICON_RES are parallel arrays: index i in each refers to
	 * the same room class, so a new class must go in at the same index in all three.
	 */
	public static final String[] ROOM_NAMES = new String[]
	{
	"[UNKOWN]",
	"Living room",
	"Kitchen",
	"Dining",
	"Bedroom",
	"Kids bedroom",
	"Bathroom",
	"Nursery",
	"Recreation",
	"Office",
	"Gym",
	"Hallway",
	"Toilet",
	"Front door",
	"Garage",
	"Terrace",
	"Garden",
	"Driveway",
	"Carport",
	"Other",
	"Home",
	"Downstairs",
	"Upstairs",
	"Top floor",
	"Attic",
	"Guest room",
	"Staircase",
	"Lounge",
	"Man cave",
	"Computer",
	"Studio",
	"Music",
	"Reading",
	"Closet",
	"Storage",
	"Laundry room",
	"Balcony",
	"Porch",
	"Barbecue",
	"Pool"
	};
	/**
	 * Text resource for each room class, read only at the index where ROOM_NAMES matched.
	 */
	public static final int[] ROOM_NAME_RES = new int[]
	{
		R.string.tag_generic_room,
		R.string.tag_living_room,
		R.string.tag_kitchen,
		R.string.tag_dining,
		R.string.tag_bedroom,
		R.string.tag_kids_bedroom,
		R.string.tag_bathroom,
		R.string.tag_nursery,
		R.string.tag_recreation,
		R.string.tag_office,
		R.string.tag_gym,
		R.string.tag_hallway,
		R.string.tag_toilet,
		R.string.tag_front_door,
		R.string.tag_garage,
		R.string.tag_terrace,
		R.string.tag_garden,
		R.string.tag_driveway,
		R.string.tag_carport,
		R.string.tag_other,
		R.string.tag_home,
		R.string.tag_downstairs,
		R.string.tag_upstairs,
		R.string.tag_top_floor,
		R.string.tag_attic,
		R.string.tag_guest_room,
		R.string.tag_staircase,
		R.string.tag_lounge,
		R.string.tag_man_cave,
		R.string.tag_computer,
		R.string.tag_studio,
		R.string.tag_music,
		R.string.tag_reading,
		R.string.tag_closet,
		R.string.tag_storage,
		R.string.tag_laundry_room,
		R.string.tag_balcony,
		R.string.tag_porch,
		R.string.tag_barbecue,
		R.string.tag_pool
	};
	/**
	 * Icon for each room class; index 0 is the same list_lights icon that groups get when no class
	 * name matches.
	 */
	public static final int[] ROOM_ICON_RES = new int[]
	{
		R.drawable.list_lights,
		R.drawable.room_living,
		R.drawable.room_kitchen,
		R.drawable.room_dining,
		R.drawable.room_bedroom,
		R.drawable.room_kids_bedroom,
		R.drawable.room_bathroom,
		R.drawable.room_nursery,
		R.drawable.room_recreation,
		R.drawable.room_office,
		R.drawable.room_gym,
		R.drawable.room_hallway,
		R.drawable.room_toilet,
		R.drawable.room_front_door,
		R.drawable.room_garage,
		R.drawable.room_terrace,
		R.drawable.room_garden,
		R.drawable.room_driveway,
		R.drawable.room_carport,
		R.drawable.room_other,
		R.drawable.room_home,
		R.drawable.room_downstairs,
		R.drawable.room_upstairs,
		R.drawable.room_top_floor,
		R.drawable.room_attic,
		R.drawable.room_guest_room,
		R.drawable.room_staircase,
		R.drawable.room_lounge,
		R.drawable.room_man_cave,
		R.drawable.room_computer,
		R.drawable.room_studio,
		R.drawable.room_music,
		R.drawable.room_reading,
		R.drawable.room_closet,
		R.drawable.room_storage,
		R.drawable.room_laundry_room,
		R.drawable.room_balcony,
		R.drawable.room_porch,
		R.drawable.room_barbecue,
		R.drawable.room_pool,
	};

	public String name = "";
	public String id = "";
	public String alias = "";
	public boolean changed = false;
	public int iconRes = 0;
	public String summary = "";
	/**
	 * Holds light ids as Strings in a raw list, so readers cast each element.
	 */
	public ArrayList lightIds = new ArrayList();
	public boolean locked = false;
	public boolean visible = true;
	public int brightness = 254;
	public float colorX = 0;
	public float colorY = 0;
	public long timestamp = 0;
	public boolean selected = false;
	public int position = -1;
	/**
	 * Set from the resource type in the large constructor; every other constructor leaves it at 0.
	 */
	public int type = 0;	// 0: lightgroup, 1: room, 2: entertainment, 3: zone
	public String typeName = "";
	public String dashTag = "";

	/**
	 * Packed ARGB color, defaulting to an opaque grey until bridge data or setColor replaces it.
	 */
	private int color = 0xff616161;
	private boolean colorLoop = false;
	private int colorTemp = 5500;
	private boolean colorTempMode = false;
	/**
	 * setColor sets this to 1 and setColorTemp sets it to 2; getDisplayColor shows the temperature
	 * only when it is 2 and colorTempMode is also true.
	 */
	private int colorMode = 1;

	/**
	 * Both flags are local settings that round-trip through save and applyConfigLine rather than
	 * bridge state.
	 */
	public boolean dashboard = false;
	public boolean shown = true;

	public Group(Group other)
	{
		name = other.name;
		id = other.id;
		alias = other.alias;
		changed = other.changed;
		iconRes = other.iconRes;
		summary = other.summary;
		// Assigns the same list object, so adding or removing ids through either group, including
		// through setLightIds, changes both.
		lightIds = other.lightIds;
		locked = other.locked;
		visible = other.visible;
		brightness = other.brightness;
		colorX = other.colorX;
		colorY = other.colorY;
		timestamp = other.timestamp;
		selected = other.selected;
		position = other.position;
		type = other.type;
		typeName = other.typeName;
		dashTag = other.dashTag;

		this.color = other.color;
		this.colorLoop = other.colorLoop;
		this.colorTemp = other.colorTemp;
		this.colorTempMode = other.colorTempMode;
		this.colorMode = other.colorMode;

		this.dashboard = other.dashboard;
	}

	/**
	 * Only name, id and the generic icon are set; every other field keeps its declared default.
	 */
	public Group(String lightName, String lightId)
	{
		name = lightName;
		id = lightId;
		iconRes = R.drawable.list_lights;
	}

	public Group(String lightName, String lightId, String lightAlias)
	{
		name = lightName;
		id = lightId;
		alias = lightAlias;
		iconRes = R.drawable.list_lights;
	}

	/**
	 * Matching is exact and case-sensitive, and the first hit wins: "Kitchen" gives tag_kitchen,
	 * while "kitchen" or an unknown name gives the fallback. A null search throws
	 * NullPointerException.
	 */
	public static int findNameRes(String search)
	{
		int result = 2132017456;	// fallback text resource
		for (int i=0;i<ROOM_NAMES.length;i++)
		{
			if (search.equals(ROOM_NAMES[i]))
			{
				result = ROOM_NAME_RES[i];
				break;
			}
		}
		return result;
	}

	public static int findIconRes(String search)
	{
		int result = R.drawable.list_lights;
		for (int i=0;i<ROOM_NAMES.length;i++)
		{
			if (search.equals(ROOM_NAMES[i]))
			{
				result = ROOM_ICON_RES[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Same lookup as findIconRes but with equalsIgnoreCase, so "kitchen" finds room_kitchen where
	 * findIconRes would return list_lights.
	 */
	public static int findIconIgnoreCase(String search)
	{
		int result = R.drawable.list_lights;
		for (int i=0;i<ROOM_NAMES.length;i++)
		{
			if (search.equalsIgnoreCase(ROOM_NAMES[i]))
			{
				result = ROOM_ICON_RES[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Every send helper builds an explicit Intent to ServiceBridgeCommand, carrying a numeric
	 * EXTRA_COMMAND code, the bridge's ip, username and mac, a broadcast string and a message
	 * type. It then starts the service and returns without any reply.
	 */
	public static void sendBrightness(String ip, String username, String mac, Context ctx, String groupId, int value, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 7);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_BRIGHTNESS_VALUE", value);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendColor(String ip, String username, String mac, Context ctx, String groupId, int newColor, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 9);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		// The ARGB int is converted to two CIE xy floats and widened to double, so the service has
		// to read these extras as doubles.
		float[] xy = ApiErrors.colorToXy(newColor, "");
		intent.putExtra("EXTRA_COLOR_X", (double) xy[0]);
		intent.putExtra("EXTRA_COLOR_Y", (double) xy[1]);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendColorTemperature(String ip, String username, String mac, Context ctx, String groupId, int temperature, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 66);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_COLOR_TEMP", temperature);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	/**
	 * sendCreateGroup, sendGroupDefinition and sendGroupDefinitionAlternate put the same extras
	 * and differ only in the command code: 37, 239 or 240.
	 */
	public static void sendCreateGroup(String ip, String username, String mac, Context ctx, String groupName, ArrayList lightIdList, String groupClass, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 37);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_LIGHT_IDS", lightIdList);
		intent.putExtra("EXTRA_NAME", groupName);
		intent.putExtra("EXTRA_GROUP_CLASS", groupClass);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendDeleteGroup(String ip, String username, String mac, Context ctx, String groupId, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 36);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	/**
	 * Unlike the create helpers, this one accepts a null light list and then omits EXTRA_LIGHT_IDS
	 * entirely rather than sending null.
	 */
	public static void sendUpdateGroup(String ip, String username, String mac, Context ctx, String groupId, String groupName, ArrayList lightIdList, String groupClass, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 38);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_GROUP_CLASS", groupClass);
		intent.putExtra("EXTRA_NAME", groupName);
		if (lightIdList != null)
		{
			intent.putExtra("EXTRA_LIGHT_IDS", lightIdList);
		}
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendGroupRequest(String ip, String username, String mac, Context ctx, String groupId, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 14);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendSwitchGroup(String ip, String username, String mac, Context ctx, String groupId, boolean on, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The on flag picks command 4 and off picks 5; all other extras are the same in both
		// cases.
		intent.putExtra("EXTRA_COMMAND", on ? 4 : 5);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_GROUP_ID", groupId);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendGroupDefinition(String ip, String username, String mac, Context ctx, String groupName, ArrayList lightIdList, String groupClass, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 239);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_LIGHT_IDS", lightIdList);
		intent.putExtra("EXTRA_NAME", groupName);
		intent.putExtra("EXTRA_GROUP_CLASS", groupClass);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	public static void sendGroupDefinitionAlternate(String ip, String username, String mac, Context ctx, String groupName, ArrayList lightIdList, String groupClass, String broadcast, int messageType)
	{
		Intent intent = new Intent(ctx, ServiceBridgeCommand.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_COMMAND", 240);
		intent.putExtra("EXTRA_BROADCAST", broadcast);
		intent.putExtra("EXTRA_LIGHT_IDS", lightIdList);
		intent.putExtra("EXTRA_NAME", groupName);
		intent.putExtra("EXTRA_GROUP_CLASS", groupClass);
		intent.putExtra("EXTRA_MESSAGETYPE", messageType);
		intent.putExtra("EXTRA_IP", ip);
		intent.putExtra("EXTRA_USERNAME", username);
		intent.putExtra("EXTRA_MAC", mac);
		ctx.startService(intent);
	}

	/**
	 * Each element of lightIdList is cast to String as it is copied into this group's own list, so
	 * a non-String element throws ClassCastException; a null list leaves the group empty.
	 */
	public Group(Context ctx, String lightName, String lightId, List lightIdList, String resourceType, String owner, int gamutColor, boolean blank, int temperature, boolean blank2, int state)
	{
		name = lightName;
		id = lightId;
		if (lightIdList!=null)
		{
			for (int i=0;i<lightIdList.size();i++)
			{
				lightIds.add((String) lightIdList.get(i));
			}
		}

		color = gamutColor;
		colorLoop = blank;
		colorTemp = temperature;
		colorTempMode = blank2;
		colorMode = state;

		iconRes = R.drawable.list_lights;

		// ctx must be non-null. One light gives the singular text, and any other count, zero
		// included, is formatted into info_num_lights, so 3 lights yields that text with 3.
		summary = lightIds.size()==1?(ctx.getString(R.string.info_one_light)):String.format(ctx.getString(R.string.info_num_lights), lightIds.size());
		typeName = "";
		type = 0;
		// owner is matched exactly against ROOM_NAMES to set both icon and typeName; with no match
		// they stay list_lights and "".
		if (owner!=null)
		{
			for (int i=0;i<ROOM_NAMES.length;i++)
			{
				if (owner.equals(ROOM_NAMES[i]))
				{
					iconRes = ROOM_ICON_RES[i];
					typeName = ROOM_NAMES[i];
					break;
				}
			}
		}
		// Compared case-insensitively; an unrecognised type keeps type 0. Because this runs after
		// the owner match, Entertainment replaces any room icon with room_man_cave.
		if (resourceType != null)
		{
			if (resourceType.equalsIgnoreCase("Room"))
			{
				type = 1;
			}
			else
			if (resourceType.equalsIgnoreCase("Zone"))
			{
				type = 3;
			}
			else
			if (resourceType.equalsIgnoreCase("LightGroup"))
			{
				type = 0;
			}
			else
			if (resourceType.equalsIgnoreCase("Entertainment"))
			{
				type = 2;
				iconRes = R.drawable.room_man_cave;
			}
		}
	}

	public int getColor() { return color; }
	public int getColorTemp() { return colorTemp; }

	/* in color temperature mode the temperature is shown as RGB color */
	public int getDisplayColor() {
		if (colorMode == 2 && colorTempMode)
		{
			return LightInfo.kelvinToRgb(colorTemp);
		}
		else
		{
			return color;
		}
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares lightIds with this group; since
	 * the class implements Cloneable, the catch branch leaves o null only if super.clone throws.
	 */
	public Object clone(){
		Object o = null;
		try { o = super.clone(); }
		catch(Exception e) { // never happens
		}
		return o;
	}
	/**
	 * Casts without checking, so comparing with a non-Group throws ClassCastException.
	 */
	public int compareTo(Object other)
	{
		return compareByPosition((Group) other);
	}

	/**
	 * An empty alias means none; alias must not be null here.
	 */
	public boolean hasAlias() {
		return (alias.length()>0);
	}
	/**
	 * Switches the group to color mode 1 and leaves colorTemp untouched for a later switch back.
	 */
	public void setColor(int newColor) {
		this.colorMode = 1;
		this.color = newColor;
	}
	public void setColorTemp(int newTemp) {
		this.colorMode = 2;
		this.colorTemp = newTemp;
	}

	public void setColorMode(int newColorMode) {
		this.colorMode = newColorMode;
	}


	/**
	 * Clears and refills the existing list in place rather than replacing it, so any group sharing
	 * this list sees the change; null simply empties it.
	 */
	public void setLightIds(List lightIdList)
	{
		lightIds.clear();
		if (lightIdList!=null)
		{
			for (int i=0;i<lightIdList.size();i++)
			{
				lightIds.add((String) lightIdList.get(i));
			}
		}
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Apply one parsed settings line if it belongs to this group
	 *
	 * @param ctx Any context
	 * @param fields Fields of one settings file line
	 */
	public void applyConfigLine(Context ctx, List fields)
	{
		// Expects fields as ["group", groupId, key, value]. Lines with fewer fields, lines for
		// another group and unknown keys are ignored. A value that fails to parse leaves its field
		// unchanged.
		if (fields.size()>=4)
		{
			if (((String) fields.get(0)).equals("group"))
			{
				if (((String) fields.get(1)).equals(id))
				{
					String key = (String) fields.get(2);
					String value = (String) fields.get(3);
					value.toLowerCase();
					if (key.equals("id"))
					{
						// Changing id here means later lines for this group only match if they
						// carry the new id.
						id = value;
					}
					else
					if (key.equals("pos"))
					{
						try { position = Integer.parseInt(value); } catch (Exception ignored) { }
					}
					else
					if (key.equals("dash"))
					{
						// Any positive integer turns the flag on, so "1" or "2" give true while
						// "0" or "-1" give false.
						try { dashboard = (Integer.parseInt(value)>0); } catch (Exception ignored) {}
					}
					else
					if (key.equals("shown"))
					{
						try { shown = (Integer.parseInt(value)>0); } catch (Exception ignored) {}
					}
				}
			}
		}
	}

	/**
	 * copy the alias, or else the state, from another group
	 */
	public void copyFrom(Group newGroup) {
		// When the other group has an alias, only the alias is taken. Otherwise id, alias,
		// lightIds, position, dashTag, dashboard and shown are kept and the rest is overwritten,
		// so local settings survive a refresh.
		if (newGroup.hasAlias()) {
			this.alias = newGroup.alias;
		} else {
			name = newGroup.name;
			changed = newGroup.changed;
			iconRes = newGroup.iconRes;
			summary = newGroup.summary;
			color = newGroup.color;
			colorLoop = newGroup.colorLoop;
			colorTemp = newGroup.colorTemp;
			colorTempMode = newGroup.colorTempMode;
			colorMode = newGroup.colorMode;
			locked = newGroup.locked;
			visible = newGroup.visible;
			brightness = newGroup.brightness;
			colorX = newGroup.colorX;
			colorY = newGroup.colorY;
			timestamp = newGroup.timestamp;
			selected = newGroup.selected;
			type = newGroup.type;
			typeName = newGroup.typeName;
		}
	}

	/**
	 * Generate settings lines for this group
	 *
	 * @param ctx Any context
	 * @param f Handle to open file on which we write
	 */
	public void save(Context ctx, String switchPrefix, java.io.FileOutputStream f) throws java.io.IOException
	{
		// With an empty switchPrefix, id "3" and position 5, the second line written is: group "3"
		// pos 5 . Strings go through getBytes, which uses the platform default charset.
		String prefix = switchPrefix+"group "+"\""+id+"\""+" ";
		f.write( (prefix+"id "+"\""+id+"\""+"\n").getBytes());
		f.write( (prefix+"pos "+Integer.toString(position)+" "+"\n").getBytes());
		f.write( (prefix+"dash "+Integer.toString(dashboard?1:0)+" "+"\n").getBytes());
		f.write( (prefix+"shown "+Integer.toString(shown?1:0)+" "+"\n").getBytes());
	}

	public int compareByPosition(Group other)
	{
		// Positions 2 and 5 give -3, so 2 sorts first; equal positions fall back to a
		// case-insensitive name order. The default position -1 sorts before every saved position
		// of zero or more.
		int sortPosition = (position-other.position);
		return (sortPosition==0)?this.name.compareToIgnoreCase(other.name):sortPosition;
	}
}
