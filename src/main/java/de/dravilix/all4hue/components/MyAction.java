/*
 * An abstract base for stored automation actions, with the display, sort and priority fields they
 * share and abstract hooks for saving, describing, iconising and applying them. The static
 * parseAction turns one REST-style command into a concrete subclass. The command arrives as an
 * address path, an HTTP method name, and body keys and values held in two parallel lists. The path
 * decides whether a group, sensor, schedule or scene action is built, and display names are looked
 * up by id in the lists the caller passes in. compareTo orders actions by class then name, or by
 * sortOrder then sortKey, depending on the sortByName flag.
 */
package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.hue.ui.Group;
import model.Scene;
import app.hue.ui.Schedule;

import de.dravilix.all4hue.data.Bridge;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MyAction implements Serializable, Comparable<MyAction>
{
	public String name = "";
	public String key = "";
	public String label = "";
	public String detail = "";
	public int index = 0;
	public int count = 0;
	public String state = "0";
	public boolean enabled = true;
	public String description = "";
	protected String identifier = "";
	public int color = 0xff616161;
	public String sortKey = "";

	/**
	 * compareTo uses this only when sortByName is false.
	 */
	public int sortOrder = -1;
	public boolean pinned = false;
	public int groupIndex = -1;
	
	public int priority = 4;
	public int transition = -1;

	/**
	 * True by default, so compareTo orders by class name and then name; useNameSorting clears it.
	 */
	private boolean sortByName = true;
	
	public abstract void save(Context context, FileOutputStream fout) throws IOException;
	public abstract String getType();
	public abstract int getKind();
	public abstract String getSummary(Context context);
	public abstract Drawable getIcon(Context context, int height);
	public abstract void setValue(String value);
	public abstract String formatValue(String value);
	public abstract void apply(Context context, boolean toggle);
	public abstract void addTo(Context context, List actions);
	public abstract void start(Context context);
	
	/**
	 * Both gradient stops get the same color, so the drawable is a solid rectangle of that color.
	 */
	public static Drawable createIcon(Context context, int color)
	{
		int[] colors = new int[2];
		colors[0] = color;
		colors[1] = color;
		GradientDrawable iconShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        iconShape.setShape(GradientDrawable.RECTANGLE);
        
        return iconShape;
	}
	
	/**
	 * keys and values are parallel lists. This returns the value at the index of the first key
	 * that matches case-insensitively, or null. A missing key and a stored null value give the
	 * same result.
	 */
	private static Object findValue(ArrayList keys, ArrayList values, String name)
	{
		for(int i = 0; i < keys.size(); i++)
		{
			String str = (String)keys.get(i);
			if(str.equalsIgnoreCase(name))
				return values.get(i);
		}
		
		return null;
	}
	
	private static boolean containsIgnoreCase(ArrayList keys, String name)
	{
		for(Object keyObj:keys)
		{
			String str = (String)keyObj;
			if(str.equalsIgnoreCase(name))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Splits the address on "/" with baseIndex pointing just before the resource segment. For
	 * "/api/user/groups/1/action" with baseIndex 2, parts[3] is "groups", parts[4] is "1" and
	 * there are 6 parts. The blocks below run one after another and a later match overwrites
	 * action. The result is null when nothing matches.
	 */
	public static MyAction parseAction(Context context, Bridge bridge, JSONObject body, String address, String method, ArrayList keys, ArrayList values, int baseIndex, ArrayList groups, ArrayList sensors, ArrayList schedules, ArrayList scenes) 
	{
		String[] parts = address.split("/");
		MyAction action = null;

		if(parts.length >= baseIndex + 4 && parts[baseIndex + 1].equalsIgnoreCase("groups"))
		{
			String groupID = parts[baseIndex + 2];
			String groupName = "";

			// get name for group
			if(groupID.length() > 0)
			{
				for(int i = 0; i < groups.size(); i++)
				{
					Group curGroup = (Group) groups.get(i);
					if(curGroup.id.equalsIgnoreCase(groupID))
					{
						groupName = curGroup.name;
						break;
					}
				}
			}
			
			// the first key present decides the action
			if(groupID.length() > 0 && method.equalsIgnoreCase("put"))
			{
				// A key that is present but has the wrong value type stops the chain: later keys
				// are not tried, and action stays null. For example, {"on":"yes","bri":100} gives
				// null.
				boolean action_OnOff = containsIgnoreCase(keys, "on");
				if(action_OnOff)
				{
					Object obj = findValue(keys, values, "on");
					if(obj != null && obj instanceof Boolean)
					{
						boolean state = ((Boolean) obj).booleanValue();
						action = new MyActionOnOff(context, groupID, groupName, state);
					}
				}

				if(!action_OnOff)
				{
					boolean action_Scene = containsIgnoreCase(keys, "scene");
					if(action_Scene)
					{
						Object obj = findValue(keys, values, "scene");
						if(obj != null && obj instanceof String)
						{
							String code = (String) obj;

							String sceneName = code;
							for(int i = 0; i < scenes.size(); i++)
							{
								Scene scene = (Scene) scenes.get(i);
								if(scene.sceneId.equalsIgnoreCase(code))
								{
									sceneName = scene.name;
									break;
								}
							}
							
							action = new MyActionScene(context, code, sceneName, groupID);
						}
					}

					if(!action_Scene)
					{
						boolean action_Bri = containsIgnoreCase(keys, "bri");
						if(action_Bri)
						{
							Object obj = findValue(keys, values, "bri");
							if(obj != null && obj instanceof Integer)
							{
								int briValue = (Integer) obj;
								action = new MyActionBrightness(context, groupID, groupName, 0, briValue);
							}
						}

						if(!action_Bri)
						{
							boolean action_BriInc = containsIgnoreCase(keys, "bri_inc");
							if(action_BriInc)
							{
								Object obj = findValue(keys, values, "bri_inc");
								if(obj != null && obj instanceof Integer)
								{
									// bri gives type 0 with an absolute level. bri_inc gives type
									// 1 for a rise and type 2 for a fall, with the magnitude
									// stored; bri_inc -30 becomes type 2 with 30.
									int briIncValue = (Integer) obj;
									int briIncValueAbs = briIncValue;
									int type = 1;
									if(briIncValue < 0)
									{
										type = 2;
										briIncValueAbs = -briIncValue;
									}
									
									action = new MyActionBrightness(context, groupID, groupName, type, briIncValueAbs);
								}
							}

							if(!action_BriInc)
							{
								boolean action_XY = containsIgnoreCase(keys, "xy");
								if(action_XY)
								{
									Object obj = findValue(keys, values, "xy");
									if(obj != null && obj instanceof JSONArray)
									{
										double x = 0.0;
										double y = 0.0;
										boolean good = true;
										try
										{
											// getDouble throws when the array has fewer than two
											// entries or they are not numeric; the catch then
											// blocks the action.
											JSONArray pair = (JSONArray) obj;
											x = pair.getDouble(0);
											y = pair.getDouble(1);
										}
										catch(Exception e)
										{
											good = false;
										}
										
										if(good)
										{
											action = new MyActionColor(context, groupID, groupName, 0, x, y);
										}
									}
								}

								if(!action_XY)
								{
									boolean action_XYInc = containsIgnoreCase(keys, "xy_inc");
									if(action_XYInc)
									{
										Object obj = findValue(keys, values, "xy_inc");
										if(obj != null && obj instanceof JSONArray)
										{
											double x = 0.0;
											double y = 0.0;
											boolean good = true;
											try
											{
												JSONArray pair = (JSONArray) obj;
												x = pair.getDouble(0);
												y = pair.getDouble(1);
											}
											catch(Exception e)
											{
												good = false;
											}
											
											if(good)
											{
												action = new MyActionColor(context, groupID, groupName, 1, x, y);
											}
										}
									}

									if(!action_XYInc)
									{
										boolean action_CT = containsIgnoreCase(keys, "ct");
										if(action_CT)
										{
											Object obj = findValue(keys, values, "ct");
											if(obj != null && obj instanceof Integer)
											{
												int ctValue = -1000;
												try
												{
													// The value is clamped to 153..500 mireds and turned
													// into Kelvin with 1000000/mireds. 250 gives 4000,
													// 100 is clamped to 153 and gives 6535, and 600 is
													// clamped to 500 and gives 2000. After the
													// conversion the value is always positive.
													ctValue = (Integer) obj;
													if(ctValue < 153)
													{
														ctValue = 153;
													}
													if(ctValue > 500)
													{
														ctValue = 500;
													}
													ctValue = (int) (1000000 / ctValue);
												}
												catch(Exception e)
												{
												}
												
												if(ctValue > 0)
												{
													action = new MyActionCt(context, groupID, groupName, 0, ctValue);
												}
											}
										}

										if(!action_CT)
										{
											boolean action_CTInc = containsIgnoreCase(keys, "ct_inc");
											if(action_CTInc)
											{
												Object obj = findValue(keys, values, "ct_inc");
												if(obj != null && obj instanceof Integer)
												{
													int ctIncValue = 0;
													boolean good = true;
													try
													{
														ctIncValue = (Integer) obj;
													}
													catch(Exception e)
													{
														good = false;
													}
													
													if(good)
													{
														action = new MyActionCt(context, groupID, groupName, 1, ctIncValue);
													}
												}
											}

											if(!action_CTInc)
											{
												boolean action_Hue = containsIgnoreCase(keys, "hue");
												if(action_Hue)
												{
													Object obj = findValue(keys, values, "hue");
													if(obj != null && obj instanceof Integer)
													{
														int huValue = 0;
														boolean good = true;
														try
														{
															huValue = (Integer) obj;
															// Absolute hue is clamped to -65534..65534. hue_inc
															// below is passed on unclamped as type 1.
															if(huValue > 65534)
															{
																huValue = 65534;
															}
															if(huValue < -65534)
															{
																huValue = -65534;
															}
														}
														catch(Exception e)
														{
															good = false;
														}
														
														if(good)
														{
															action = new MyActionHue(context, groupID, groupName, 0, huValue);
														}
													}
												}

												if(!action_Hue)
												{
													boolean action_HueInc = containsIgnoreCase(keys, "hue_inc");
													if(action_HueInc)
													{
														Object obj = findValue(keys, values, "hue_inc");
														if(obj != null && obj instanceof Integer)
														{
															int huIncValue = 0;
															boolean good = true;
															try
															{
																huIncValue = (Integer) obj;
															}
															catch(Exception e)
															{
																good = false;
															}
															
															if(good)
															{
																action = new MyActionHue(context, groupID, groupName, 1, huIncValue);
															}
														}
													}

													if(!action_HueInc)
													{
														boolean action_Alert = containsIgnoreCase(keys, "alert");
														if(action_Alert)
														{
															Object obj = findValue(keys, values, "alert");
															if(obj != null && obj instanceof String)
															{
																boolean good = true;
																int type = -1;
																String alertKind = "";
																try
																{
																	alertKind = (String) obj;
																}
																catch(Exception e)
																{
																	good = false;
																}
																
																// select maps to 0, lselect to 1 and none to 2; any
																// other alert string leaves action null.
																if(good && alertKind.length() > 0)
																{
																	if(alertKind.equalsIgnoreCase("select"))
																	{
																		type = 0;
																	}
																	else if(alertKind.equalsIgnoreCase("lselect"))
																	{
																		type = 1;
																	}
																	else if(alertKind.equalsIgnoreCase("none"))
																	{
																		type = 2;
																	}
																	if(type > -1)
																	{
																		action = new MyActionFlash(context, groupID, groupName, type);
																	}
																}
															}
														}

														if(!action_Alert)
														{
															boolean action_Effect = containsIgnoreCase(keys, "effect");
															if(action_Effect)
															{
																Object obj = findValue(keys, values, "effect");
																if(obj != null && obj instanceof String)
																{
																	boolean good = true;
																	String type = "";
																	int state = -1;
																	try
																	{
																		type = (String) obj;
																	}
																	catch(Exception e)
																	{
																		good = false;
																	}
																	
																	if(good && type.length() > 0)
																	{
																		// colorloop builds a colour-loop action that is on,
																		// none builds one that is off, and other effect
																		// names give no action.
																		if(type.equalsIgnoreCase("colorloop"))
																		{
																			state = 1;
																		}
																		else
																		{
																			if(type.equalsIgnoreCase("none"))
																			{
																				state = 0;
																			}
																		}
																		if(state > -1)
																		{
																			action = new MyActionColorloop(context, groupID, groupName, (state == 1));
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Sensor commands need the sensor id to appear in the sensors list; otherwise nothing is
		// built.
		if(parts.length >= baseIndex + 4 && parts[baseIndex + 1].equalsIgnoreCase("sensors"))
		{
			MySensor sensor = null;
			
			String sensorID = parts[baseIndex + 2];
			
			// get sensor for id
			for(int i = 0; i < sensors.size(); i++)
			{
				MySensor tmpSensor = (MySensor) sensors.get(i);
				if(tmpSensor.sensorId.equalsIgnoreCase(sensorID))
				{
					sensor = tmpSensor;
					break;
				}
			}

			if(sensor != null)
			{
				// A config "on" value gives a switch action. The state blocks below apply to the
				// segment "state", so they cannot overwrite it.
				if(parts[baseIndex + 3].equalsIgnoreCase("config"))
				{
					if(method.equalsIgnoreCase("put"))
					{
						boolean action_OnOff = containsIgnoreCase(keys, "on");
						if(action_OnOff)
						{
							Object obj = findValue(keys, values, "on");
							if(obj != null && obj instanceof Boolean)
							{
								boolean state = false;
								boolean good = true;
								try
								{
									state = (Boolean) obj;
								}
								catch(Exception e)
								{
									good = false;
								}
								
								if(good)
								{
									action = new MyActionSensorSwitch(context, sensor.name, sensorID, state);
								}
							}
						}
					}
				}

				// Requires the status value to be an Integer on a MySensorGenericStatus sensor.
				if(action == null && sensor instanceof MySensorGenericStatus && parts[baseIndex + 3].equalsIgnoreCase("state"))
				{
					if(method.equalsIgnoreCase("put"))
					{
						boolean action_Status = containsIgnoreCase(keys, "status");
						if(action_Status)
						{
							Object obj = findValue(keys, values, "status");
							if(obj != null && obj instanceof Integer)
							{
								int state = 0;
								boolean good = true;
								try
								{
									state = (Integer) obj;
								}
								catch(Exception e)
								{
									good = false;
								}
								
								if(good)
								{
									action = new MyActionMemory(context, sensor.name, sensorID, state);
								}
							}
						}
					}
				}

				if(sensor instanceof MySensorGenericFlag && parts[baseIndex + 3].equalsIgnoreCase("state"))
				{
					if(method.equalsIgnoreCase("put"))
					{
						boolean action_Flag = containsIgnoreCase(keys, "flag");
						if(action_Flag)
						{
							Object obj = findValue(keys, values, "flag");
							int state = -1;
							boolean good = true;
							try
							{
								// A null or non-Boolean flag value throws inside the try and is
								// caught, so no action is built.
								state = ((Boolean) obj).booleanValue() ? 1 : 0;
							}
							catch(Exception e)
							{
								good = false;
							}
							
							if(good)
							{
								action = new MyActionFlag(context, sensor.name, sensorID, (state == 1));
							}
						}
					}
				}
			}
		}

		// Schedule and scene commands need the id to be the last segment: exactly baseIndex + 3
		// parts.
		if(parts.length == baseIndex + 3 && parts[baseIndex + 1].equalsIgnoreCase("schedules"))
		{
			// schedule
			String scheduleID = parts[baseIndex + 2];
			String scheduleName = "";

			// get name for schedule
			if(scheduleID.length() > 0)
			{
				for(int i = 0; i < schedules.size(); i++)
				{
					Schedule curSchedule = (Schedule) schedules.get(i);
					if(curSchedule.id.equalsIgnoreCase(scheduleID))
					{
						scheduleName = curSchedule.name;
						break;
					}
				}
			}

			// get management method
			if(scheduleID.length() > 0 && method.equalsIgnoreCase("put"))
			{
				int newKind = -1;
				
				// get time
				int localTimeOrigSec = -1;
				if(containsIgnoreCase(keys, "localtime"))
				{
					Object obj = findValue(keys, values, "localtime");
					if(obj != null && obj instanceof String)
					{
						boolean good = true;
						String localtime = "";
						try
						{
							localtime = (String) obj;
						}
						catch(Exception e)
						{
							good = false;
						}
						
						if(good)
						{
							localTimeOrigSec = parseLocalTime(localtime);
						}
					}
				}

				// Without a status key newKind stays -1 and no timer is built, even when localtime
				// was sent.
				if(containsIgnoreCase(keys, "status"))
				{
					Object obj = findValue(keys, values, "status");
					if(obj != null && obj instanceof String)
					{
						newKind = -1;
						boolean good = true;
						String code = "";
						try
						{
							code = (String) obj;
						}
						catch(Exception e)
						{
							good = false;
						}
						
						if(good && code.length() > 0)
						{
							// enabled gives kind 2 when localtime parsed to a positive second
							// count, and kind 1 otherwise; disabled gives kind 0. PT10:00:00 plus
							// enabled gives kind 2 with 36000.
							if(code.equalsIgnoreCase("enabled"))
							{
								// enabled without a valid time
								newKind = 1;
								if(localTimeOrigSec > 0)
								{
									newKind = 2;
								}
							}
							else if(code.equalsIgnoreCase("disabled"))
							{
								newKind = 0;
							}
						}
					}
				}

				// action
				if(newKind > -1)
				{
					MyAction newAction = null;
					if(newKind == 2 && localTimeOrigSec > 0)
						newAction = new MyActionTimer(context, scheduleID, scheduleName, newKind, localTimeOrigSec);
					else
						newAction = new MyActionTimer(context, scheduleID, scheduleName, newKind);
					
					action = newAction;
				}
			}
		}

		if(parts.length == baseIndex + 3 && parts[baseIndex + 1].equalsIgnoreCase("scenes"))
		{
			// store scene
			String sceneID = parts[baseIndex + 2];
			String sceneName = "";

			if(sceneID.length() > 0)
			{
				for(int i = 0; i < scenes.size(); i++)
				{
					Scene curScene = (Scene) scenes.get(i);
					if(curScene.sceneId.equalsIgnoreCase(sceneID))
					{
						sceneName = curScene.name;
						break;
					}
				}

				// get management method
				if(method.equalsIgnoreCase("put"))
				{
					if(containsIgnoreCase(keys, "storelightstate"))
					{
						Object obj = findValue(keys, values, "storelightstate");
						if(obj != null && obj instanceof Boolean)
						{
							// Any Boolean value, true or false, yields the store action.
							boolean stateChecked = (Boolean) obj;
							
							MyAction newAction = new MyActionSceneStore(context, sceneID, sceneName);
							
							action = newAction;
						}
					}
				}
			}
		}
		
		return action;
	}

	/**
	 * Returns seconds since midnight for "PT" times and "R" repeat times; other leading letters
	 * give 0. PT10:00:00 gives 36000, and R05/PT00:30:00 gives 1800. An empty string makes
	 * charAt(0) throw here.
	 */
	private static int parseLocalTime(String localtime)
	{
		Date localTimeOrig = new Date();
		int localTimeOrigSec = 0;
		int absTimeSec = 0;
		if(localtime.charAt(0) == 'P' || localtime.charAt(0) == 'p') // PT10:00:00
		{
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			try
			{
				localTimeOrig = sdf.parse(localtime);
				absTimeSec = localTimeOrig.getHours() * 3600 + localTimeOrig.getMinutes() * 60;
				localTimeOrigSec = absTimeSec + localTimeOrig.getSeconds();
			}
			catch(Exception e)
			{
			}
		}
		else if(localtime.charAt(0) == 'R' || localtime.charAt(0) == 'r') // R/PT10:00:00
		{
			int n = 0;
			int firstSlash = localtime.indexOf('/');
			String firstStr = "";
			// For "R/PT…" the slash is at index 1, so no count is read and n stays 0.
			if(firstSlash > 1)
			{
				firstStr = localtime.substring(1, firstSlash);
				try
				{
					n = Integer.parseInt(firstStr);
				}
				catch(Exception e)
				{
				}
			}
			// With no slash, firstSlash is -1 and the whole string, still starting with R, is
			// parsed; parsing fails and n, which is 0, is returned.
			String timeStr = localtime.substring(firstSlash + 1);
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			try
			{
				localTimeOrig = sdf.parse(timeStr);

				absTimeSec = localTimeOrig.getHours() * 3600 + localTimeOrig.getMinutes() * 60;
				localTimeOrigSec = absTimeSec + localTimeOrig.getSeconds();
			}
			catch(Exception e)
			{
				// on a parse error the repeat count is returned
				localTimeOrigSec = n;
			}
		}
		
		return localTimeOrigSec;
	}

	/**
	 * Clears sortByName, switching compareTo to sortOrder and sortKey ordering.
	 */
	public void useNameSorting()
	{
		this.sortByName = false;
	}
	
	/**
	 * Only the receiver's sortByName is read. In name mode, MyActionColor sorts before
	 * MyActionScene before any names are compared; otherwise sortOrder 1 sorts before 3 and ties
	 * fall back to sortKey.
	 */
	@Override
	public int compareTo(MyAction action)
	{
		int result = 0;
		
		if(this.sortByName)
		{
			String myClassName = this.getClass().getSimpleName();
			String actionClassName = action.getClass().getSimpleName();
			result = myClassName.compareTo(actionClassName);
			if(result != 0)
				return result;
			
			String myCompCode = this.name;
			String actionCompCode = action.name;
			result = myCompCode.compareTo(actionCompCode);
		}
		else
		{
			result = this.sortOrder - action.sortOrder;
			if(result != 0)
				return result;
			
			String myCompCode = this.sortKey; 
			String actionCompCode = action.sortKey;
			result = myCompCode.compareTo(actionCompCode);
		}
		
		return result;
	}
}
