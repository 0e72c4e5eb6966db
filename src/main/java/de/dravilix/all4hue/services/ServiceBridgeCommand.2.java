package de.dravilix.all4hue.services;

import bridge.api.HueTrustManager;

import api.ApiErrors;

import android.app.IntentService;
import android.content.Context;
import android.os.Handler;
import de.dravilix.all4hue.R;
import de.dravilix.all4hue.data.GlobalData;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.effects.HueEffect;
import de.dravilix.all4hue.effects.bonfire_entertain.HueEffectBonfireEntertain;
import de.dravilix.all4hue.effects.colorloop_entertain.HueEffectColorLoopEntertain;
import de.dravilix.all4hue.effects.disco_entertain.HueEffectDiscoEntertain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Runs bridge commands over the v1 API (key in the URL path) and the v2 CLIP API (key in a
 * header). Every command method dereferences globalData, so it must be assigned before any of them
 * runs. In each command, bit 1 of options enables the success toast and bit 2 the error toast.
 */
public class ServiceBridgeCommand extends IntentService {
	
	private Handler handler = null;
	private GlobalData globalData = null;
	
	/**
	 * Sets a light's startup behaviour. With "custom", customsettings is inserted unquoted and
	 * must already be a JSON object. Any other mode is inserted as a quoted string, e.g. mode "x"
	 * gives { "startup" : { "mode": "x" } }.
	 */
	private void setStartupMode(String ip, String username_key, String bridge_id, String id_v1, String mode,
			String customsettings, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";
		String params = "";

		if (mode.equalsIgnoreCase("custom")) {
			params = String.format(Locale.ROOT, "{ \"startup\" : { \"mode\": \"custom\", \"customsettings\": %s } }", customsettings);
		} else {
			params = String.format(Locale.ROOT, "{ \"startup\" : { \"mode\": \"%s\" } }", mode);
		}

		try {
			String api_cmd = String.format(Locale.ROOT, "/lights/%s/config", id_v1);
			// The v1 path is appended after the key, e.g. key K and light 3 give
			// /api/K/lights/3/config.
			connection = openMethodConnection(ip, username_key, bridge_id, "PUT", api_cmd);
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            // The body must be written before getResponseCode(), because asking for the response
            // code sends the request.
            writer.write(params);
            writer.flush();
            writer.close();
			
			int response = connection.getResponseCode();
            // The body is read only on HTTP 200. Any other code leaves result empty for
            // parseV1Error. Lines are joined without line breaks.
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			// The same code (57) goes to reportError and parseV1Error, so a failure is reported
			// under one id whichever path detects it.
			globalData.reportError(57, error, 10001);
		}

		// An empty error means no exception was thrown. Only then is the bridge's JSON reply
		// checked for a v1 error.
		if (error.length() == 0) {
			error = ApiErrors.parseV1Error(globalData, 57, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_setlightstartupmode_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		// An empty requestUID skips the follow-up request.
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	// Switch light power (on or off)
	private void setLightPower(String ip, String username_key, String bridge_id, String id_v1, boolean new_state,
			String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";
		String params = "";

		// Compose request parameter (JSON)
		String transitiontime = "";
		// Only switching off gets a transition time, and only when transitions are enabled. For
		// example, off gives { "on": false, "transitiontime": 0 } and on gives { "on": true }.
		if (!new_state) {
			if (globalData.settings.transitionEnabled) {
    			// Off states: add transitiontime if enabled = 0.0 sec
    			transitiontime = String.format(Locale.ROOT, ", \"transitiontime\": 0");
			}
		}
		
		// Both arguments are plain strings, so the default locale cannot change the output here.
		params = String.format("{ \"on\": %1$s%2$s }", new_state ? "true" : "false", transitiontime);

		try {
			// Compose request URL and execute
			String api_cmd = String.format(Locale.ROOT, "/lights/%s/state", id_v1);
			connection = openMethodConnection(ip, username_key, bridge_id, "PUT", api_cmd);
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();

			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			globalData.reportError(55, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.parseV1Error(globalData, 55, result);
		}

		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), new_state ? getString(R.string.toast_cmd_lightson_success) : getString(R.string.toast_cmd_lightsoff_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	/**
	 * A DELETE carries no body, so the response code is read straight after opening the
	 * connection.
	 */
	private void deleteRule(String ip, String username_key, String bridge_id, String id_v1, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";

		try {
			String api_cmd = "/rules/" + id_v1;
			connection = openDeleteConnection(ip, username_key, bridge_id, api_cmd);
			
			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			globalData.reportError(43, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.parseV1Error(globalData, 43, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_deleterule_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	// Gives nested classes access to the shared data
	static GlobalData globalDataOf(ServiceBridgeCommand command) {
		return command.globalData;
	}
	
	/**
	 * Stopping every effect first means at most one effect runs afterwards. Only the first
	 * HueEffectDiscoEntertain in the list is started.
	 */
	private void toggleDisco(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		int id = 0;
		if (start_flag) {
			// Start disco effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				if (effect instanceof HueEffectDiscoEntertain) {
					effect.start();
					id = R.string.toast_cmd_disco_on;
					break;
				}
			}
			// If no matching effect exists, all effects have still been stopped, but no toast is
			// shown.
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}
		
		showToast(context, context.getString(id));
	}
	
	/**
	 * Same pattern as toggleDisco: stop everything, then start only the first
	 * HueEffectBonfireEntertain.
	 */
	private void toggleBonfire(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		int id = 0;
		if (start_flag) {
			// Start bonfire effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				if (effect instanceof HueEffectBonfireEntertain) {
					effect.start();
					id = R.string.toast_cmd_bonfire_on;
					break;
				}
			}
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}

		showToast(context, context.getString(id));
	}
	
	/**
	 * Same pattern as toggleDisco: stop everything, then start only the first
	 * HueEffectColorLoopEntertain.
	 */
	private void toggleColorLoop(Context context, boolean start_flag) {
		// Stop all running effects
		for (int i = 0; i < globalData.effects.size(); i++) {
			((HueEffect) globalData.effects.get(i)).stop();
		}
		
		int id = 0;
		if (start_flag) {
			// Start color loop effect
			for (int x = 0; x < globalData.effects.size(); x++) {
				HueEffect effect = (HueEffect) globalData.effects.get(x);
				if (effect instanceof HueEffectColorLoopEntertain) {
					effect.start();
					id = R.string.toast_cmd_colorloop_on;
					break;
				}
			}
			if (id == 0) {
				// No such effect available: no toast
				return;
			}
		} else {
			// All effects already stopped
			id = R.string.toast_cmd_off_success;
		}

		showToast(context, context.getString(id));
	}
	
	/**
	 * The stored settings of a known bridge decide the scheme and port. An unknown bridge_id falls
	 * back to plain HTTP on settings.defaultPort.
	 */
	private HttpURLConnection openDeleteConnection(String ip, String username_key, String bridge_id, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        int port = globalData.settings.defaultPort;
        boolean https = false;
        
        Bridge bridge = globalData.findBridge(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().isHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openDeleteConnectionHttps(ip, port, username_key, path);
		} else {
			return openDeleteConnectionHttp(ip, port, username_key, path);
		}
	}
	
	/**
	 * A v2 call always goes over HTTPS to the port passed in, whatever the bridge's stored
	 * settings say. The key travels in a header instead of the path.
	 */
	private void recallDynamicScene(String ip, int port, String username_key, String bridge_id, String id_v2, String requestUID, int options) {
		HttpURLConnection connection = null;
		int http_result = 0;
		String json_result = "";
		String error = "";

		try {
			String resourcePath = String.format(Locale.ROOT, "/scene/%s", id_v2);
			connection = openResourceConnection(ip, port, username_key, "PUT", resourcePath);
			
			//We always send recall action: 'dynamic_palette'
			String params = "{\"recall\": {\"action\": \"dynamic_palette\"}}";
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();
			
			// HTTP 200 counts as success (0), any other code is kept as error code
			http_result = connection.getResponseCode();
			// Maps HTTP 200 to 0 and keeps any other status code as it is, e.g. 200 gives 0 and
			// 404 gives 404.
			int api_result = (http_result != HttpURLConnection.HTTP_OK) ? http_result : 0;
			
			// Read the answer, or the error stream if there is no answer
			InputStream inputStream;
			// getInputStream throws on an error status, so the null fallback routes such replies
			// to the error stream.
			try {
				inputStream = connection.getInputStream();
			} catch (Exception e) {
				inputStream = null;
			}
			// http_result is replaced by the mapped value only when the normal stream opened. If
			// the error stream was used, the raw status code stays in place.
			if (inputStream == null) {
				try {
					inputStream = connection.getErrorStream();
				} catch (Exception e) {
					http_result = api_result;
				}
			} else {
				http_result = api_result;
			}
	        
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            json_result = buffer.toString();
            
            connection.disconnect();

		} catch (Exception ex) {
			// A null message is replaced, so the length check below always has a string to work
			// on.
			error = (ex.getMessage() != null) ? ex.getMessage() : "Timeout";
			globalData.reportError(14, error, 10001);
			// 10001 marks a failure in http_result, so the success test below cannot pass.
			http_result = 10001;
		}

		if (error.length() == 0) {
			error = ApiErrors.parseV2Error(globalData, 14, json_result, http_result);
		}

		if (options > 0) {
			// Success needs both a mapped status of 0 and no error parsed from the v2 reply.
			if (http_result == 0 && error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_recallscene_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_scene_error));
				}
			}
		}
	}
	
	/**
	 * Uses the same scheme and port selection as openDeleteConnection.
	 */
	private HttpURLConnection openGetConnection(String ip, String username_key, String bridge_id, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        int port = globalData.settings.defaultPort;
        boolean https = false;
        
        Bridge bridge = globalData.findBridge(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().isHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openGetConnectionHttps(ip, port, username_key, path);
		} else {
			return openGetConnectionHttp(ip, port, username_key, path);
		}
	}
	
	/**
	 * Uses the same scheme and port selection as openDeleteConnection. The connection allows
	 * output so the caller can write a body.
	 */
	private HttpURLConnection openMethodConnection(String ip, String username_key, String bridge_id, String method, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        int port = globalData.settings.defaultPort;
        boolean https = false;
        
        Bridge bridge = globalData.findBridge(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().isHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openMethodConnectionHttps(ip, port, username_key, method, path);
		} else {
			return openMethodConnectionHttp(ip, port, username_key, method, path);
		}
	}
	
	/**
	 * Same flow as recallDynamicScene, but with recall action "active". It also posts the
	 * follow-up request when requestUID is not empty.
	 */
	private void recallActiveScene(String ip, int port, String username_key, String bridge_id, String id_v2, String requestUID, int options) {
		// using PUT on the scene resource = recall on v2 api
		HttpURLConnection connection = null;
		int http_result = 0;
		String json_result = "";
		String error = "";

		try {
			String resourcePath = String.format(Locale.ROOT, "/scene/%s", id_v2);
			connection = openResourceConnection(ip, port, username_key, "PUT", resourcePath);
			
			String params = "{\"recall\": {\"action\": \"active\"}}";
			
			//write the command to the request
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params);
            writer.flush();
            writer.close();
			
			// HTTP 200 counts as success (0), any other code is kept as error code
			http_result = connection.getResponseCode();
			int api_result = (http_result != HttpURLConnection.HTTP_OK) ? http_result : 0;
			
			// Read the answer, or the error stream if there is no answer
			InputStream inputStream;
			try {
				inputStream = connection.getInputStream();
			} catch (Exception e) {
				inputStream = null;
			}
			if (inputStream == null) {
				try {
					inputStream = connection.getErrorStream();
				} catch (Exception e) {
					http_result = api_result;
				}
			} else {
				http_result = api_result;
			}
	        
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            json_result = buffer.toString();
            
            connection.disconnect();

		} catch (Exception ex) {
			error = (ex.getMessage() != null) ? ex.getMessage() : "Timeout";
			globalData.reportError(14, error, 10001);
			http_result = 10001;
		}

		if (error.length() == 0) {
			error = ApiErrors.parseV2Error(globalData, 14, json_result, http_result);
		}

		if (options > 0) {
			if (http_result == 0 && error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_activatescene_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_scene_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	/**
	 * Stored bridge settings override the https and port arguments. The arguments apply only when
	 * bridge_id matches no bridge.
	 */
	private HttpURLConnection openCustomConnection(String ip, int port, boolean https, String username_key, String bridge_id, String method, String cmd)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
        Bridge bridge = globalData.findBridge(bridge_id);
    	if (bridge != null) {
    		https = bridge.getSettings().isHttps();
    		port = bridge.getSettings().getPort();
    	}
    	
    	if (https) {
    		return openMethodConnectionHttps(ip, port, username_key, method, cmd);
		} else {
			return openMethodConnectionHttp(ip, port, username_key, method, cmd);
		}
	}
	
	private HttpURLConnection openDeleteConnectionHttp(String ip, int port, String username_key, String path)
			throws IOException {
		
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		
        // Set DELETE request method for connection.
        connection.setRequestMethod("DELETE");
        // The 5000 ms limit covers only establishing the connection.
        connection.setConnectTimeout(5000);
        
        return connection;
	}
	
	private HttpURLConnection openGetConnectionHttp(String ip, int port, String username_key, String path)
			throws IOException {
		
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Set GET request method for connection.
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setConnectTimeout(5000);
        // GET sends no body, so the connection is opened here. The method variants are opened
        // later by getOutputStream().
        connection.connect();
        
        return connection;
	}
	
	private HttpURLConnection openMethodConnectionHttp(String ip, int port, String username_key, String method, String path)
			throws IOException {
		
		String request = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", ip, port, username_key, path);
        URL url = new URL(request);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Set request method for connection.
        connection.setRequestMethod(method);
        // Output must be enabled before getOutputStream() is called, or writing the body fails.
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        
        return connection;
	}
	
	/**
	 * Same flow as deleteRule, with the schedules path and code 23.
	 */
	private void deleteSchedule(String ip, String username_key, String bridge_id, String id_v1, String requestUID, int options) {
		HttpURLConnection connection = null;
		String result = "";
		String error = "";

		try {
			String api_cmd = "/schedules/" + id_v1;
			connection = openDeleteConnection(ip, username_key, bridge_id, api_cmd);
			
			int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            	reader.close();
            	result = buffer.toString();
            }
            
            connection.disconnect();

		} catch (Exception ex) {
			error = ex.getMessage();
			globalData.reportError(23, error, 10001);
		}

		if (error.length() == 0) {
			error = ApiErrors.parseV1Error(globalData, 23, result);
		}
		
		if (options > 0) {
			if (error.length() == 0) {
				if ((options & 1) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_deleteschedule_success));
				}
			} else {
				if ((options & 2) > 0) {
					showToast(getApplicationContext(), getString(R.string.toast_cmd_error));
				}
			}
		}
		
		if (requestUID.length() > 0) {
			postDelayedRequest(requestUID, bridge_id, 333);
		}
	}
	
	private HttpURLConnection openDeleteConnectionHttps(String ip, int port, String username_key, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	// A fresh SSL context with HueTrustManager is built for every connection. Nothing is
    	// cached between calls.
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			// Compares the URL host with the ip argument, ignoring case. A name that resolves
    			// to the same address still fails.
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets DELETE request method for connection
    	connection.setRequestMethod("DELETE");
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}
	
	private HttpURLConnection openGetConnectionHttps(String ip, int port, String username_key, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets GET request method for connection
    	connection.setRequestMethod("GET");
    	connection.setDoInput(true);
        connection.setConnectTimeout(5000);
        // As in the HTTP variant, a GET is opened at once because no body follows.
        connection.connect();
    	
        return connection;
	}
	
	private HttpURLConnection openMethodConnectionHttps(String ip, int port, String username_key, String method, String path)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", ip, port, username_key, path);
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets method request for connection
    	connection.setRequestMethod(method);
    	// Output must be enabled before the caller writes its body.
    	connection.setDoOutput(true);
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}
	
	private HttpURLConnection openResourceConnection(String ip, int port, String username_key, String method, String resourcePath)
			throws IOException, KeyManagementException, NoSuchAlgorithmException {
		
		//Installs hue TrustManager to trust bridge
    	String request = String.format(Locale.ROOT, "https://%s:%d/clip/v2/resource%s", ip, port, resourcePath);
    	TrustManager[] certs = new TrustManager[] {new HueTrustManager()};
    	SSLContext ctx = SSLContext.getInstance("SSL");
    	ctx.init(null, certs, new SecureRandom());
		
    	//accepts only the bridge address as host name
    	SSLSocketFactory factory = ctx.getSocketFactory();
    	URL url = new URL(request);
    	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
    	connection.setSSLSocketFactory(factory);
    	connection.setHostnameVerifier(new HostnameVerifier() {
    		@Override
   			public boolean verify(String hostname, SSLSession session) {
    			return ip.equalsIgnoreCase(hostname);
    		}
    	});
    	
		//sets request method for connection
    	connection.setRequestMethod(method);
    	//v2 calls send the application key as hue-application-key header
    	connection.addRequestProperty("hue-application-key", username_key);
    	// Both v2 recall calls write a body, so output is always enabled here, even for a method
    	// that sends none.
    	connection.setDoOutput(true);
    	connection.setConnectTimeout(5000);
    	
        return connection;
	}

}
