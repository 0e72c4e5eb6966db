package de.dravilix.all4hue.services;

import api.ApiErrors;

import android.app.IntentService;
import android.content.Intent;

import model.Schedule;
import app.hue.ui.AppUtils;
import app.hue.ui.GeoPoint;
import app.hue.ui.Light;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONObject;

/**
 * The Class is a service. It handles all commands that can be send to the bridge. e.g. set color of a light.
 *
 */
public class ServiceBridgeCommand extends IntentService {
	/** Reference to the data class */
	private GlobalData _gd = null;

	/**
	 * The method updates a scene in the bridge.
	 * @param hostName			IP address of the bridge
	 * @param port				Port the bridge is listening to
	 * @param deviceName		Name of the device
	 * @param sceneId			ID of the scene
	 * @param resourceId		ID of the scene resource in the bridge
	 * @param sceneName			Name of the scene
	 * @param lights			List with lights that are stored in the scene
	 * @param transitionTime	Duration for dynamic scenes (-1 means not dynamic)
	 * @param broadcastAction 	Intent action (unused)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void updateScene(String hostName, int port, String deviceName, String sceneId, String resourceId, String sceneName, ArrayList lights, int transitionTime, String broadcastAction, int userHints) {
		int retCode = 0;

		// For an unknown scene id an error is recorded and no request is sent.
		if (_gd.findScene(sceneId) == null) {
			_gd.addError(101, String.format(_gd.getString(R.string.msg_scenenotfound), sceneId), 10005);
			return;
		}

		String transitionData = "";

		if (transitionTime>-1) {
			// The text ends with ", " because it is placed directly before the next key inside
			// "action". With -1 nothing is added, but 0 still sends a duration of 0.
			transitionData = String.format(Locale.ROOT, "\"dynamics\" : { \"duration\" : %d }, ", transitionTime);
		}

		String lightsData = "";

		for (int i = 0; i < lights.size(); i++) {
			Light light = (Light) lights.get(i);

			String isOnTxt = "false";
			if (light.state.isOn())
				isOnTxt = "true";

			String colorData = "";

			if (light.state.getColorMode() == 4) {
				String pointsTxt = "";
				for (int j = 0; j < light.state.getGradientPoints().size(); j++) {
					GeoPoint gp = (GeoPoint) light.state.getGradientPoints().get(j);
					// Latitude is written as x and longitude as y. Locale.ROOT keeps the decimal
					// separator a dot, because a comma from the device locale would break the JSON
					// number.
					String gpTxt = String.format(Locale.ROOT, "{ \"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } } }", gp.getLatitude(), gp.getLongitude());
					// Each later point is appended to the text built so far, separated by ", ". An
					// empty gradient list leaves "points" : [ ] empty.
					if (j != 0)
						gpTxt = String.format(Locale.ROOT, "%s, %s", pointsTxt, gpTxt);

					pointsTxt = gpTxt;
				}

				// The brightness level is divided by 2.54, so 254 becomes 100.00 and 127 becomes
				// 50.00 in the "brightness" field.
				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"gradient\" : { %s }, \"on\" : { \"on\" : %s }, \"dimming\" : { \"brightness\" : %.2f } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						String.format(Locale.ROOT, "\"mode\" : \"interpolated_palette\", \"points\" : [ %s ]", pointsTxt),
						isOnTxt,
						light.state.getBrightnessLevel()/2.54f,
						light.groupName);

			} else if (light.state.getColorMode() == 1) {
				float colXyz[] = light.state.getXy();

				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"color\" : { \"xy\" : { \"x\" : %.2f, \"y\" : %.2f } }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						colXyz[0],
						colXyz[1],
						light.state.getBrightnessLevel()/2.54f,
						isOnTxt,
						light.groupName);

			} else if (light.state.getColorMode() == 2) {
				// Integer division of one million by getBrightness(): 250 gives 4000 and 370 gives
				// 2702. A zero value throws ArithmeticException, which is not caught here, so no
				// request is sent.
				int mirek = 1000000 / light.getBrightness();

				colorData = String.format(Locale.ROOT,"{ \"action\" : { %s\"color_temperature\" : { \"mirek\" : %d }, \"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
						transitionData,
						mirek,
						light.state.getBrightnessLevel()/2.54f,
						isOnTxt,
						light.groupName);

			} else {
				if (light.state.isDimmable()) {
					colorData = String.format(Locale.ROOT, "{ \"action\" : { %s\"dimming\" : { \"brightness\" : %.2f }, \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
							transitionData,
							light.state.getBrightnessLevel()/2.54f,
							isOnTxt,
							light.groupName);

				} else {
					// Lights that are neither in a color mode nor dimmable only get the on state.
					// transitionData is not included here.
					colorData = String.format(Locale.ROOT,"{ \"action\" : { \"on\" : { \"on\" : %s } }, \"target\" : { \"rid\" : \"%s\", \"rtype\" : \"light\" } }",
							isOnTxt,
							light.groupName
					);

				}
			}

			if (i == 0) {
				lightsData = colorData;

			} else {
				lightsData = String.format(Locale.ROOT,"%s, %s", lightsData, colorData);
			}
		}

		String jsonCmd = String.format(Locale.ROOT,"{ \"metadata\" : { \"name\" : \"%s\" }, \"actions\" : [ %s ] }", sceneName, lightsData);

		String txt = "";
		String errMsg = "";

		HttpURLConnection connection = null;

		try {
			connection = openResourceConnection(hostName, port, deviceName, "PUT", String.format(Locale.ROOT, "/scene/%s", resourceId));

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			// Any code other than 200 becomes the result, so the check below treats the call as
			// failed even if the body reads fine.
			int httpCode = connection.getResponseCode();
			if (httpCode != 200) {
				retCode = httpCode;
			}

			InputStream inps = null;
			try {
				inps = connection.getInputStream();
			} catch (Exception e) {
				inps = null;
			}

			// getInputStream throws for error answers. The error stream is then read so that the
			// bridge's message still reaches ApiErrors.
			if (inps == null) {
				try {
					inps = connection.getErrorStream();
					// reading the error stream: keep the raw HTTP code
					retCode = httpCode;
				} catch (Exception e) {
				}
			}

			// If both streams are null, the InputStreamReader constructor throws
			// NullPointerException. The outer catch then reports code 10001.
			BufferedReader in = new BufferedReader(new InputStreamReader(inps));

			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null)
				response.append(inputLine);

			in.close();

			txt = response.toString();

			connection.disconnect();
		} catch (Exception e) {
			// An exception without a message is reported as "Timeout". Once errMsg is set, the
			// ApiErrors lookup below is skipped.
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;

			_gd.addError(12, errMsg, retCode);
		}

		// The bridge answer is interpreted only when no exception occurred. txt and retCode then
		// decide the message.
		if (errMsg.length() == 0) {
			errMsg = ApiErrors.getErrorMessageWithCode(_gd, 12, txt, retCode);
		}

		// userHints bit 1 enables the OK toast and bit 2 the error toast. 3 shows either one, and
		// 0 shows none.
		if (userHints > 0) {
			if (retCode != 0 || errMsg.length() != 0) {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err));
				else
					return;

			} else {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok));
				else
					return;
			}
		}
	}

	/**
	 * The method creates a new schedule.
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param schedule			Reference to a schedule object
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void createSchedule(String hostName, String deviceName, String deviceMAC, Schedule schedule, String broadcastAction, int userHints) {
		String jsonCmd = "";

		String strTimeFormat = "";
		// duration -1 means an absolute time. Any other value builds a timer from the duration.
		if (schedule.duration == -1) {
			if (schedule.recurrence == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				strTimeFormat = sdf.format(schedule.time);

			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
				// A recurring time gets a three-digit weekday prefix. For example, recurrence 124
				// at 07:30 gives "W124/T07:30:00".
				strTimeFormat = String.format(Locale.ROOT, "W%03d/T", schedule.recurrence) + sdf.format(schedule.time);
			}

			if (schedule.randomMinutes > 0) {
				int minRandom = schedule.randomMinutes;
				int hour = minRandom  / 60;
				int min = minRandom % 60;
				// A random offset is appended in hours and minutes: 90 minutes gives "A01:30:00".
				strTimeFormat = strTimeFormat + String.format(Locale.ROOT, "A%02d:%02d:00", hour, min);
			}


		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			Date fmtDate = new Date();

			// The three values are used as hours, minutes and seconds. They are set on a Date only
			// so the pattern can print them, e.g. "PT01:30:00". HH prints the hour of the day, 0
			// to 23.
			int dt[] = AppUtils.splitDuration(schedule.duration);
			fmtDate.setHours(dt[0]);
			fmtDate.setMinutes(dt[1]);
			fmtDate.setSeconds(dt[2]);
			strTimeFormat = sdf.format(fmtDate);

			// Recurrence 100 gives "R/" with no count, which in ISO 8601 means repeating without
			// limit. 1 to 99 gives a two-digit count such as "R05/". Other values add no prefix.
			if (schedule.recurrence == 100) {
				strTimeFormat = "R/" + strTimeFormat;

			} else if (schedule.recurrence > 0 && schedule.recurrence <= 99)
				strTimeFormat = String.format(Locale.ROOT, "R%02d/", schedule.recurrence) + strTimeFormat;
		}

		String strState = "enabled";
		if (!schedule.enabled) {
			strState = "disabled";
		}

		jsonCmd = "{ \"name\": \"" + schedule.name + "\", " +
				"\"localtime\": \"" + strTimeFormat + "\", " +
				"\"status\": \"" + strState + "\", ";

		// autodelete is sent only for timers that do not repeat endlessly and for one-off absolute
		// times. Weekly times and "R/" timers leave the field out.
		if ((schedule.duration > -1 && schedule.recurrence != 100) || (schedule.duration == -1 && schedule.recurrence == 0)) {
			if (schedule.autoDelete) {
				jsonCmd = jsonCmd + "\"autodelete\": true, ";

			} else {
				jsonCmd = jsonCmd + "\"autodelete\": false, ";
			}
		}

		// The schedule's command supplies the JSON for the "command" field, and the closing brace
		// ends the body.
		jsonCmd = jsonCmd + "\"command\": " + schedule.command.toJson(deviceName) + " }";

		String txt = "";
		String errMsg = "";

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/schedules");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			// The answer is read only on HTTP 200. Otherwise txt stays empty and ApiErrors judges
			// an empty answer.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();

				connection.disconnect();
			}
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			_gd.addError(21, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			errMsg = ApiErrors.getErrorMessage(_gd, 21, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_created));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		// The caller is informed only when an action is given, and deviceMAC is passed along with
		// it.
		if (broadcastAction.length() > 0) {
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * The method changes the schedules status (enabled, disabled)
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param id				Id of the schedule
	 * @param state				New status (enabled, disabled)
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void setScheduleStatus(String hostName, String deviceName, String deviceMAC, String id, boolean state, String broadcastAction, int userHints) {
		String txt = "";
		String errMsg = "";

		String jsonCmd = "";

		String strState = "enabled";

		if (!state) {
			strState = "disabled";
		}

		// Only the status field is sent.
		jsonCmd = String.format("{ \"status\": \"%s\" }", strState);

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "PUT", "/schedules/" + id);

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			_gd.addError(24, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			errMsg = ApiErrors.getErrorMessage(_gd, 24, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_updated));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		if (broadcastAction.length() > 0) {
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * The method updates the schedule in the bridge.
	 * @param hostName			IP address of the bridge
	 * @param deviceName		Name of the device
	 * @param deviceMAC			MAC address of the bridge
	 * @param schedule			Reference to a schedule object
	 * @param id				Id of the schedule
	 * @param broadcastAction 	Intent filter to inform the caller (empty -> no broadcast)
	 * @param userHints         Output to user (0 -> nothing; 1 -> OK; 2-> Error; 3 -> OK and Error)
	 */
	public void updateSchedule(String hostName, String deviceName, String deviceMAC, Schedule schedule, String id, String broadcastAction, int userHints) {
		String jsonCmd = "";

		String strTimeFormat = "";
		// Same time format rules as in createSchedule.
		if (schedule.duration == -1) {
			if (schedule.recurrence == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
				Date fmtDate = schedule.time;
				strTimeFormat = sdf.format(fmtDate);

			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
				Date fmtDate = schedule.time;
				strTimeFormat = String.format(Locale.ROOT, "W%03d/T", schedule.recurrence) + sdf.format(fmtDate);
			}

			if (schedule.randomMinutes > 0) {
				int minRandom = schedule.randomMinutes;
				int hour = minRandom  / 60;
				int min = minRandom % 60;
				strTimeFormat = strTimeFormat + String.format(Locale.ROOT, "A%02d:%02d:00", hour, min);
			}

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
			Date fmtDate = new Date();

			int dt[] = AppUtils.splitDuration(schedule.duration);
			fmtDate.setHours(dt[0]);
			fmtDate.setMinutes(dt[1]);
			fmtDate.setSeconds(dt[2]);
			strTimeFormat = sdf.format(fmtDate);

			if (schedule.recurrence == 100) {
				strTimeFormat = "R/" + strTimeFormat;
			} else if (schedule.recurrence > 0 && schedule.recurrence <= 99)
				strTimeFormat = String.format(Locale.ROOT, "R%02d/", schedule.recurrence) + strTimeFormat;
		}

		String strState = "enabled";
		if (!schedule.enabled) {
			strState = "disabled";
		}

		jsonCmd = "{ \"name\": \"" + schedule.name + "\", " +
				"\"localtime\": \"" + strTimeFormat + "\", " +
				"\"status\": \"" + strState + "\", ";

		// Same autodelete rule as in createSchedule.
		if ((schedule.duration > -1 && schedule.recurrence != 100) || (schedule.duration == -1 && schedule.recurrence == 0)) {
			if (schedule.autoDelete) {
				jsonCmd = jsonCmd + "\"autodelete\": true, ";

			} else {
				jsonCmd = jsonCmd + "\"autodelete\": false, ";
			}
		}

		jsonCmd = jsonCmd + "\"command\": " + schedule.command.toJson(deviceName) + " }";

		String txt = "";
		String errMsg = "";

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "PUT", "/schedules/" + id);

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			// As in createSchedule, the answer is read only on HTTP 200.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();

				txt = response.toString();

				connection.disconnect();
			}
		}
		catch (Exception e) {
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			_gd.addError(22, errMsg, 10001);
		}

		if (errMsg.length() == 0) {
			errMsg = ApiErrors.getErrorMessage(_gd, 22, txt);
		}

		if (userHints > 0) {
			if (errMsg.length() == 0) {
				if ((userHints & 1) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_ok_schedule_updated));

			} else {
				if ((userHints & 2) > 0)
					showToast(getApplicationContext(), getString(R.string.msg_err_schedule));
			}
		}

		if (broadcastAction.length() > 0) {
			postDelayedRequest(broadcastAction, deviceMAC, 333);
		}
	}

	/**
	 * Searches for new attached lights.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void searchLights(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		String errMsg = "";
		int retCode = 0;
		String txt = "";
		String jsonCmd = "";

		try {
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/lights");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			// The POST body is empty.
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();
				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			txt = "";
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;
		}

		if (errMsg.length() == 0 && retCode == 0) {
			if (txt.length() > 0) {
				// Brackets are removed so that an answer wrapped in a single-element array parses
				// as one JSONObject.
				txt = txt.replace("[", "");
				txt = txt.replace("]", "");

				JSONObject tkObj = null;

				try {
					tkObj = new JSONObject(String.valueOf(txt));
				} catch (Exception e) {
					tkObj = null;
				}

				// the answer is parsed, but its content does not change the result
				if (tkObj != null && tkObj.length() > 0) {
					JSONObject successObj = null;
					try {
						successObj = (JSONObject) tkObj.get("success");
					} catch (Exception e) {
						successObj = null;
					}
				}

			} else {
				// A non-200 answer or an empty body leaves txt empty. This counts as a failed
				// search with code 10000.
				errMsg = "Search error";
				retCode = 10000;
			}
		}

		// On failure a toast is shown and an error entry is added, and no broadcast is sent. The
		// broadcast therefore signals success only.
		if (retCode != 0 || errMsg.length() != 0) {
			showToast(getApplicationContext(), _gd.getString(R.string.msg_searchLightsFailed));
			_gd.addError(34, errMsg, retCode);

		} else {
			if (broadcastAction.length() > 0) {
				Intent intent = new Intent(broadcastAction);
				intent.putExtra("EXTRA_MAC", deviceMAC);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Get new attached lights.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void getNewLights(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		ArrayList resultLst = new ArrayList<>();
		int searchState = -1;

		String response = "";
		// Any failure here is ignored and leaves response empty. The broadcast below still goes
		// out, with state -1 and an empty list.
		try {
			HttpURLConnection urlConnection = openGetConnection(hostName, deviceName, deviceMAC, "/lights/new");

			InputStream in = urlConnection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String result = "";

			while ((result = reader.readLine()) != null) {
				response += result;
			}

			reader.close();
			in.close();

			urlConnection.disconnect();
		} catch (Exception e) {
		}

		if (response.length() > 0) {
			response = response.replace("[", "");
			response = response.replace("]", "");

			JSONObject jsonObj = null;

			try {
				jsonObj = new JSONObject(String.valueOf(response));
			} catch (Exception e) {
				jsonObj = null;
			}

			if (jsonObj != null) {
				if (jsonObj.length() > 0) {
					String dateVal = "";
					try {
						dateVal = jsonObj.getString("lastscan");
					} catch (Exception e) {
						dateVal = "";
					}

					if (dateVal.length() > 0) {
						// "active" is reported as state 1, with no names collected.
						if (dateVal.equalsIgnoreCase("active"))
							searchState = 1;
						else {
							JSONObject item = null;

							String name = "";

							// Every key whose value is an object with a non-empty "name" adds that
							// name. "lastscan" holds a string, so its cast fails and it is
							// skipped.
							for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
								String key = iter.next();

								item = null;
								try {
									item = (JSONObject) jsonObj.get(key);
								} catch (Exception e) {
								}

								if (item != null) {
									name = "";

									try {
										name = (String) item.get("name");
									} catch (Exception e) {
										name = "";
									}

									if (name.length() > 0) {
										resultLst.add(name);
									}

								}
							}

							// A finished scan reports state -1, the same as a failed request. Only
							// the list tells the two apart.
							searchState = -1;
						}
					}
				}
			}
		}

		if (broadcastAction.length() > 0) {
			Intent intent = new Intent(broadcastAction);
			intent.putExtra("EXTRA_SEARCH_STATE", searchState);
			// The ArrayList travels as a Serializable extra.
			intent.putExtra("EXTRA_SEARCH_RESULT", resultLst);
			intent.putExtra("EXTRA_MAC", deviceMAC);
			sendBroadcast(intent);
		}
	}

	/**
	 * Searches for new attached sensors.
	 * @param hostName   IP address of the bridge
	 * @param deviceName Name of the device
	 */
	public void searchSensors(String hostName, String deviceName, String deviceMAC, String broadcastAction) {
		String errMsg = "";
		int retCode = 0;
		String txt = "";
		String jsonCmd = "";

		try {
			// Same flow as searchLights, using the sensors resource.
			HttpURLConnection connection = openMethodConnection(hostName, deviceName, deviceMAC, "POST", "/sensors");

			OutputStreamWriter outw = new OutputStreamWriter(connection.getOutputStream());
			outw.write(jsonCmd);
			outw.flush();
			outw.close();

			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);

				in.close();
				txt = response.toString();
			}

			connection.disconnect();
		}
		catch (Exception e) {
			txt = "";
			errMsg = e.getMessage();
			if (errMsg == null) errMsg = "Timeout";

			retCode = 10001;
		}

		if (errMsg.length() == 0 && retCode == 0) {
			if (txt.length() > 0) {
				// Brackets are removed for the same reason as in searchLights.
				txt = txt.replace("[", "");
				txt = txt.replace("]", "");

				JSONObject tkObj = null;

				try {
					tkObj = new JSONObject(String.valueOf(txt));
				} catch (Exception e) {
					tkObj = null;
				}

				// the answer is parsed, but its content does not change the result
				if (tkObj != null && tkObj.length() > 0) {
					JSONObject successObj = null;
					try {
						successObj = (JSONObject) tkObj.get("success");
					} catch (Exception e) {
						successObj = null;
					}
				}

			} else {
				errMsg = "Search error";
				retCode = 10000;
			}
		}

		// On failure this shows the same toast and error code 34 as searchLights, and no broadcast
		// is sent.
		if (retCode != 0 || errMsg.length() != 0) {
			showToast(getApplicationContext(), _gd.getString(R.string.msg_searchLightsFailed));
			_gd.addError(34, errMsg, retCode);

		} else {
			if (broadcastAction.length() > 0) {
				Intent intent = new Intent(broadcastAction);
				intent.putExtra("EXTRA_MAC", deviceMAC);
				sendBroadcast(intent);
			}
		}
	}
}
