/*
 * Sends commands to a lighting bridge over HTTP and reports each outcome through a callback.
 * Static builders create an HttpURLConnection either for the /api/<user> path, choosing http or
 * https by a flag, or for the /clip/v2/resource path over https with the key in a request header.
 * Each instance method builds a small JSON body and starts a new thread. That thread opens a
 * connection through those builders, writes the body and reads the reply, then calls the callback
 * from the worker thread with an error code and a message. The instance holds only the
 * application's GlobalData and the secure flag set at construction. GlobalData serves bridge
 * lookup, error text and event logging; every /api request uses the secure flag. Exceptions raised
 * inside a request's try block become error code 10001 carrying the exception message.
 */
package bridge.api;

import android.content.Context;

import app.hue.ui.AppUtils;
import app.hue.ui.GeoPoint;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.data.GlobalData;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no connection state between calls: every request opens its own HttpURLConnection, and
 * every instance method returns at once after starting a thread. Callers learn the result only
 * through the callback they pass in, and several calls may run against the bridge at the same time
 * in no fixed order.
 */
public class HueClient {

    /**
     * Application-wide data object reached through the constructor's Context; the worker threads
     * use it to check bridges through findBridgeByMac, to turn bridge replies into error text and
     * to log failed requests.
     */
    private GlobalData globalData = null;
    /**
     * Set once in the constructor and passed to openMethodConnection or openGetConnection by every
     * request on the /api path, selecting https when true and http when false; requests on
     * /clip/v2/resource ignore it and always use https.
     */
    private boolean secure = false;

    /**
     * Requires that the application object of the given Context is a GlobalData; otherwise the
     * cast below throws ClassCastException and no client is created. Only the application context
     * is kept, so passing an activity does not keep that activity referenced through this field.
     */
    public HueClient(Context c, boolean secured) {
        globalData = (GlobalData) c.getApplicationContext();
        secure = secured;
    }

    /**
     * Returns a connection configured for DELETE on /api/<user><location> without opening it; the
     * caller must trigger the request, for example with getResponseCode, and then disconnect.
     * location is appended verbatim, so it needs its own leading slash, as in "/scenes/abc".
     */
    public static HttpURLConnection openDeleteConnection(String address, int port, String user, String location, boolean secure) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection result;
        if (secure) {
            result = deleteHttps(address, port, user, location);
        } else {
            result = deleteHttp(address, port, user, location);
        }
        return result;
    }

    /**
     * Returns a GET connection to /api/<user><location> that is already connected, over https when
     * secure is true; the caller reads the streams and disconnects. fetchBridgeConfig passes an
     * empty user and "config", which gives the path /api/config because user and location follow
     * /api/ directly.
     */
    public static HttpURLConnection openGetConnection(String address, int port, String user, String addInfo, String location, boolean secure) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection result;
        if (secure) {
            result = getHttps(address, port, user, location);
        } else
            result = getHttp(address, port, user, location);
        return result;
    }

    /**
     * Returns an unopened connection for a request with a body, such as PUT or POST, on
     * /api/<user><location>. Because doOutput is set and nothing is connected yet, the caller's
     * first getOutputStream opens the connection, so the body must be written before
     * getResponseCode is read. All instance methods on the /api path go through here.
     */
    public static HttpURLConnection openMethodConnection(String address, int port, String user, String method, String location, boolean secure) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection result = null;
        if (secure){
            result = requestHttps(address, port, user, method, location);
        } else
            result = requestHttp(address, port, user, method, location);
        return result;
    }

    /**
     * Plain http DELETE builder used by openDeleteConnection when secure is false; it leaves the
     * connection closed so the caller decides when the request is sent.
     */
    private static HttpURLConnection deleteHttp(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String location) throws IOException {
        String urlString = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("DELETE");
        // Only the connect phase is bounded, at 5000 ms; since the connection opens lazily, a slow
        // connect surfaces as SocketTimeoutException at the caller's getResponseCode or
        // getOutputStream.
        conn.setConnectTimeout(5000);

        return conn;
    }

    /**
     * TLS variant of deleteHttp: same URL layout with https, a per-call SSLContext and a custom
     * host name check, and again the request is not sent until the caller asks for the response.
     */
    private static HttpURLConnection deleteHttps(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        SSLSocketFactory sslSocketFactory;
        // A fresh SSLContext is built on every call with a single HueTrustManager as its only
        // trust manager, so whether the bridge certificate is accepted is decided by that class
        // alone.
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        // The factory is set on this connection only, leaving the process-wide default
        // HttpsURLConnection factory unchanged for other code.
        conn.setSSLSocketFactory(sslSocketFactory);
        // Replaces the default host name verification: the handshake passes when the peer host
        // recorded in the SSL session equals the requested host name, compared without regard to
        // case.
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return (session.getPeerHost().equalsIgnoreCase(hostname));
            }
        });

        conn.setRequestMethod("DELETE");
        conn.setConnectTimeout(5000);

        return conn;
    }

    /**
     * Deletes a resource through the /clip/v2/resource path and, unlike the /api builders,
     * connects before returning, so the DELETE is already under way when the caller gets the
     * connection; the caller only reads the response and disconnects. It always uses https.
     */
    public static HttpURLConnection deleteResourceHttps(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/clip/v2/resource%s", hueBridgeHost, hueBridgePort, location);

        SSLSocketFactory sslSocketFactory;
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return (session.getPeerHost().equalsIgnoreCase(hostname));
            }
        });

        conn.setRequestMethod("DELETE");
        // Every /clip/v2/resource request carries the key in the hue-application-key header, which
        // has to be added before connect() because request properties can no longer change once
        // the connection is open.
        conn.addRequestProperty("hue-application-key", hueBridgeUser);

        conn.setDoInput(true);
        conn.setConnectTimeout(5000);
        // Only the connect phase is bounded, at 5000 ms, and it must be set before this call to
        // take effect.
        conn.connect();

        return conn;
    }

    /**
     * Plain http GET builder used by openGetConnection; it connects immediately so the caller can
     * go straight to reading.
     */
    private static HttpURLConnection getHttp(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String location) throws IOException {
        String urlString = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setConnectTimeout(5000);
        conn.connect();

        return conn;
    }

    /**
     * Plain http builder for requests with a body; method is handed to setRequestMethod verbatim,
     * which throws ProtocolException for a name it does not accept, before any connection is made.
     */
    private static HttpURLConnection requestHttp(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String method, String location) throws IOException {
        String urlString = String.format(Locale.ROOT, "http://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod(method);
        // doOutput must be true before getOutputStream is called, otherwise the body write in the
        // calling methods fails.
        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);

        return conn;
    }

    /**
     * TLS variant of getHttp for the /api path, with its own SSLContext and peer-host check, and
     * connected before it is returned.
     */
    private static HttpURLConnection getHttps(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        SSLSocketFactory sslSocketFactory;
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return (session.getPeerHost().equalsIgnoreCase(hostname));
            }
        });

        conn.setRequestMethod("GET");

        conn.setDoInput(true);
        conn.setConnectTimeout(5000);
        conn.connect();

        return conn;
    }

    /**
     * GET on the /clip/v2/resource path over https, with the key in a header instead of the URL,
     * connected before return; the caller reads the body and disconnects.
     */
    public static HttpURLConnection getResourceHttps(String address, int port, String hueBridgeUser, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/clip/v2/resource%s", address, port, location);

        SSLSocketFactory sslSocketFactory;
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // This verifier accepts when the address passed to this method equals the host
                // name being verified, ignoring case; the SSL session itself is not consulted
                // here.
                return address.equalsIgnoreCase(hostname);
            }
        });

        conn.setRequestMethod("GET");
        conn.addRequestProperty("hue-application-key", hueBridgeUser);

        conn.setDoInput(true);
        conn.setConnectTimeout(5000);
        conn.connect();

        return conn;
    }

    /**
     * TLS variant of requestHttp: returns an unopened connection for a request with a body on the
     * /api path, so the caller's getOutputStream triggers the handshake.
     */
    private static HttpURLConnection requestHttps(String hueBridgeHost, int hueBridgePort, String hueBridgeUser, String method, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/api/%s%s", hueBridgeHost, hueBridgePort, hueBridgeUser, location);

        SSLSocketFactory sslSocketFactory;
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return (session.getPeerHost().equalsIgnoreCase(hostname));
            }
        });

        conn.setRequestMethod(method);
        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);

        return conn;
    }

    /**
     * Unopened https connection with a body for the /clip/v2/resource path; setLightGradient and
     * recallSceneTimed use it with PUT. The caller writes the body, which opens the connection,
     * then reads the response code and streams.
     */
    public static HttpURLConnection requestResourceHttps(String address, int port, String hueBridgeUser, String method, String location) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String urlString = String.format(Locale.ROOT, "https://%s:%d/clip/v2/resource%s", address, port, location);

        SSLSocketFactory sslSocketFactory;
        TrustManager[] tmgr = new TrustManager[1];
        tmgr[0] = new HueTrustManager();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, tmgr, new SecureRandom());
        sslSocketFactory = context.getSocketFactory();

        URL url = new URL(urlString);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
        conn.setSSLSocketFactory(sslSocketFactory);
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Same address-based host check as in getResourceHttps.
                return address.equalsIgnoreCase(hostname);
            }
        });

        conn.setRequestMethod(method);
        // The key header is added here, while the connection is still unopened, because the
        // caller's getOutputStream will open it.
        conn.addRequestProperty("hue-application-key", hueBridgeUser);

        conn.setDoOutput(true);
        conn.setConnectTimeout(5000);

        return conn;
    }

    /**
     * set group state
     *
     * @param bridgeHost address of hue bridge
     * @param bridgePort port of hue bridge
     * @param bridgeUser access token
     * @param groupId string value for group id
     * @param bri int value for brightness
     * @param hex int value for color
     * @param transitionTime int value for transition time in deciseconds (4 is not sent)
     * @param on boolean value for on or off
     * @param colorMode not used
     * @param callback StatusCallback to call on finish
     */
    public void setGroupState(String bridgeHost, int bridgePort, String bridgeUser, final String groupId, final int bri, final int hex, final int transitionTime, final boolean on, final int colorMode, final StatusCallback callback) {
        // The whole request runs on this new thread, so setGroupState returns before anything is
        // sent and the callback later runs on the worker thread, not on the caller's thread. The
        // target is /groups/<groupId>/action under the /api path chosen by the secure field.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String data;
                String onString = on ? "true" : "false";

                String info = "";

                int errorCode = 0;

                // get xy coordinates from color
                float[] cIe = ColorMath.ApiErrors.colorToXy(hex, "");
                // colorToXy is expected to return at least two values; index 0 is used as x and
                // index 1 as y, and both are later written with four decimals, so 0.40961 becomes
                // 0.4096.
                float x = cIe[0];
                float y = cIe[1];

                // transition time in deciseconds (a value of 4 is not sent, the bridge default is used then)
                String transType = (transitionTime != 4) ? String.format(Locale.ROOT, ", \"transitiontime\": %d", transitionTime) : "";

                // create json object
                //      {
                //              "on" : true,
                //              "bri" : 127,
                //              "xy" : [ 0.4096, 0.5168 ],
                //              "transitiontime" : 10
                //      }
                data = String.format(Locale.ROOT, "{ \"on\" : %s, \"bri\" : %d, \"xy\" : [ %.4f, %.4f ]%s }",
                        onString, bri, x, y, transType);

                // Locale.ROOT in the format above keeps a point as decimal separator; with a
                // locale such as German, %.4f would print 0,4096 and break the JSON array.
                try {
                    // write to bridge...
                    HttpURLConnection conn = HueClient.openMethodConnection(bridgeHost, bridgePort, bridgeUser, "PUT", "/groups/" + groupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    // Writing the body opens the connection built by openMethodConnection; closing
                    // the writer completes the body before getResponseCode waits for the reply.
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        // The body is only drained here; the reported outcome depends solely on
                        // whether an exception occurred, so a 200 reply that carries a bridge
                        // error still reports errorCode 0 with empty info.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    // getMessage may be null, in which case the callback receives a null info
                    // string; setStreamActive and several others fall back to toString instead.
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // The first callback argument is always empty here; the code is 0 on success and
                // 10001 after any exception in the request block.
                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        // Each call starts a separate unnamed thread and calls are not serialized, so rapid calls
        // may reach the bridge in a different order than they were made.
        thread.start();
    }

    /**
     * Turns streaming on or off for a group with a PUT of {"stream":{"active":...}} on
     * /groups/<groupId> itself, not on its /action sub-path, and checks the reply text for a
     * bridge error.
     */
    public void setStreamActive(String bridgeHost, int bridgePort, String bridgeUser, final String groupId, final boolean active, final int errType, final StatusCallback callback) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                String info = "";
                String returnString = "";
                String data;
                int errorCode = 0;

                String streamString = active ? "true" : "false";

                // create json object
                //
                //        {
                //              "stream" : {
                //                  "active" : true
                //              }
                //        }
                data = String.format(Locale.ROOT, "{ \"stream\" : { \"active\" : %s } }",
                        streamString);

                try {
                    // write to bridge...
                    HttpURLConnection conn = openMethodConnection(bridgeHost, bridgePort, bridgeUser, "PUT", "/groups/" + groupId, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        // Only a 200 reply keeps its body; for other status codes returnString
                        // stays empty and is still handed to the error check below.
                        returnString = response.toString();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    // Falling back to toString keeps info non-empty for exceptions without a
                    // message, which the length check below relies on to skip the reply check.
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;
                }
                // The reply is checked only when no exception occurred; the value 5 is passed
                // through to ColorMath.ApiErrors.getErrorText unchanged together with the reply
                // text.
                if (info.length() == 0) {
                    // api error handling
                    info = ColorMath.ApiErrors.getErrorText(globalData, 5, returnString);
                    if (info.length() > 0) {
                        // The only method here that raises errorCode from getErrorText's result;
                        // setIpConfig, recallGroupScene and storeScene keep errorCode 0 and report
                        // such text only through info.
                        errorCode = 10000;
                    }
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * set gradient for a single light
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param handshake not used
     * @param accessToken string value for access token
     * @param hueBridgeId string value for hue bridge id
     * @param lightId string value for light id
     * @param points array of geopoints with gradient data
     * @param callback StatusCallback
     */
    public void setLightGradient(String address, int port, boolean handshake, final String accessToken, String hueBridgeId, final String lightId, final ArrayList points, final StatusCallback callback) {
        // Sends a gradient to one light through the /clip/v2/resource path over https, whatever
        // the secure field holds. GlobalData must know the bridge under hueBridgeId, otherwise
        // nothing is sent.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String info = "";
                String returnString = "";
                int errorCode = 0;

                // check for bridge
                if (globalData.findBridgeByMac(hueBridgeId) == null) {
                    // The early exit reports code 101 with "Bridge not found" and logs nothing.
                    if (callback != null) {
                        callback.onStatus("", 101, "Bridge not found");
                    }
                    return;
                }

                // process gradient data
                JSONArray gradArray = new JSONArray();
                // Every element of points must be a GeoPoint: the cast sits outside the inner try,
                // so another type throws ClassCastException, ends the thread and no callback is
                // made.
                for (int i=0; i<points.size(); i++) {
                    GeoPoint geo = (GeoPoint) points.get(i);
                    JSONObject gradObj = new JSONObject();
                    JSONObject gradColor = new JSONObject();
                    JSONObject gradXy = new JSONObject();

                    try {
                        // The GeoPoint serves as a plain number pair: latitude becomes x and
                        // longitude becomes y. A point failing inside this try, for example a NaN
                        // value that JSONObject rejects, is left out, so the gradient can carry
                        // fewer points than given.
                        gradXy.put("x", geo.getLatitude());
                        gradXy.put("y", geo.getLongitude());

                        gradColor.put("xy", gradXy);
                        gradObj.put("color", gradColor);

                        gradArray.put(gradObj);
                    } catch (Exception ex) {
                    }
                }

                // put them all in the gradient array
                JSONObject gradientColor = new JSONObject();
                // Result shape for one point:
                // {"gradient":{"points":[{"color":{"xy":{"x":0.5,"y":0.4}}}]}}; an empty points
                // list still sends an empty points array.
                JSONObject gradients = new JSONObject();
                try {
                    gradients.put("points", gradArray);
                    gradientColor.put("gradient", gradients);
                } catch (Exception ex) {
                }

                String putData = gradientColor.toString();

                // set lamp
                try {
                    String address1 = String.format("/light/%s", lightId);

                    // PUT with the body written below; the key header from requestResourceHttps is
                    // already set because the connection opens only at getOutputStream.
                    HttpURLConnection conn = HueClient.requestResourceHttps(address, port, accessToken, "PUT", address1);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(putData);
                    writer.flush();
                    writer.close();

                    // read rx
                    errorCode = conn.getResponseCode();
                    // Status mapping: 200 becomes errorCode 0 and any other status is kept, so a
                    // 404 is reported as 404 even though no exception occurred.
                    int responseCode = errorCode;
                    if (errorCode == HttpURLConnection.HTTP_OK) { errorCode = 0; }

                    InputStream inputStream = null;
                    try {
                        // getInputStream throws for error statuses such as 400 or 404, so for
                        // rejected requests this is expected and control moves to the error
                        // stream.
                        inputStream = conn.getInputStream();
                    } catch (Exception ex) { inputStream = null; }
                    if (inputStream == null) {
                        try {
                            // The error stream holds the bridge's error body; if it is null as
                            // well, building the reader below throws and the outer catch reports
                            // 10001.
                            inputStream = conn.getErrorStream();
                            // a body from the error stream is reported with the raw response code
                            errorCode = responseCode;
                        } catch (Exception ex) { /* no stream */ }
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer response = new StringBuffer();
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();

                    // Body from whichever stream was available, used below to derive the error
                    // text for success and failure alike.
                    returnString = response.toString();

                    conn.disconnect();
                } catch(Exception ex) {
                    returnString = "";
                    // An exception clears any partial reply and uses 10001; an exception without a
                    // message is reported as "Timeout", and it is logged through GlobalData with
                    // the value 52.
                    info = ex.getMessage();
                    if (info == null) {
                        info = "Timeout";
                    }
                    errorCode = 10001;

                    globalData.logEvent(52, info, errorCode);
                }

                // getErrorTextForCode gets the body together with the mapped code, 0 for a 200 and
                // the HTTP status otherwise; errorCode itself is not changed by this step.
                if (info.length() == 0) {
                    // api error handling
                    info = ColorMath.ApiErrors.getErrorTextForCode(globalData, 52, returnString, errorCode);
                }

                // The callback sees 0, an HTTP status or 10001 as code, and info holds the
                // exception message or whatever getErrorTextForCode returned.
                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * set ip configuration for a single bridge
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param hueBridgeId string value for hue bridge id
     * @param dhcp boolean value for switching between dhcp or static
     * @param ip string value for static ip
     * @param gateway string value for static gateway
     * @param netmask string value for static netmask
     * @param callback StatusCallback
     */
    public void setIpConfig(String address, int port, String accessToken, String hueBridgeId, final boolean dhcp, final String ip, final String gateway, final String netmask, final StatusCallback callback) {
        // Switches the bridge between DHCP and a static address with a PUT on /api/<user>/config,
        // using the instance's secure flag; a bridge unknown to GlobalData under hueBridgeId gets
        // code 101 and no request.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String info = "";
                String returnString = "";
                int errorCode = 0;

                // check for bridge
                if (globalData.findBridgeByMac(hueBridgeId) == null) {
                    if (callback != null) {
                        callback.onStatus("", 101, "Bridge not found");
                    }
                    return;
                }

                // data string to send
                String data;

                // create payload and send to config: { "dhcp" : false/true, "ipaddress": "", "netmask" : "", "gateway" : "" }
                if (dhcp == true) {
                    // With DHCP only the flag is sent, so ip, gateway and netmask are not read on
                    // this path.
                    data = "{ \"dhcp\" : true }";
                } else {
                    // Positional indices pair each key with the right value although netmask and
                    // gateway come in a different order in the method signature: ipaddress takes
                    // %1$s (ip), netmask %2$s and gateway %3$s.
                    data = String.format("{ \"dhcp\" : false, \"ipaddress\" : \"%1$s\", \"netmask\" : \"%2$s\", \"gateway\" : \"%3$s\" }", ip, netmask, gateway);
                }

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(address, port, accessToken, "PUT", "/config", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        // Only a 200 reply is kept for the error check; any other status leaves
                        // returnString empty.
                        returnString = response.toString();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;

                    // Failures are logged through GlobalData with the value 73, the same value
                    // handed to getErrorText below.
                    globalData.logEvent(73, info, errorCode);
                }

                // When the request completed, the reply text is checked; any text found goes into
                // info while errorCode stays 0, so callers must test info as well as the code.
                if (info.length() == 0) {
                    // api error handling
                    info = ColorMath.ApiErrors.getErrorText(globalData, 73, returnString);
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * Creates a rule with a POST on /api/<user>/rules and reports the new rule id through
     * ResponseCallback.onResult. Conditions and actions serialize themselves and are joined into
     * JSON arrays; the reply is parsed for a success id or an error object.
     */
    public void createRule(String address, int port, String accessToken, String rlName, final boolean enabled, final ArrayList conditions, final ArrayList actions, final ResponseCallback callback) {

        // Final copies for the anonymous thread, holding the same values as the parameters.
        final String xPFHue = accessToken;
        final String ruleName = rlName;

        final String xRuleAddr = address;
        final int xRulePort = port;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String returnString = "";
                int errorCode = 0;

                // data string to send
                String data;
                String ruleStatus;
                ArrayList myActionList = actions;
                ArrayList myConditionList = conditions;

                ruleStatus = enabled? "enabled" : "disabled";
                String hlpString;

                // create actions...
                String actTemp;
                hlpString = "";
                // get actions from actionlist
                for (int counter = 0; counter < myActionList.size(); counter++) {
                    // Every element must be a MyAction, and every condition a MyCondition; another
                    // type throws ClassCastException before the try, ending the thread without a
                    // callback. formatValue("") has to yield one JSON object text, since the
                    // results are joined inside the actions array.
                    MyAction ruleAction = (MyAction) myActionList.get(counter);
                    actTemp = ruleAction.formatValue("");
                    hlpString += actTemp;
                    // The separator goes only between elements: actions A, B and C give "A, B, C",
                    // and an empty list gives an empty string, producing "actions": [  ].
                    if (counter < (myActionList.size() - 1)) hlpString += ", ";
                }
                String actionList = hlpString;

                // create conditions
                String condTemp;
                hlpString = "";
                for (int counter = 0; counter < myConditionList.size(); counter++) {
                    MyCondition cond = (MyCondition) myConditionList.get(counter);
                    // describeValue("") supplies each condition's JSON text, joined with the same
                    // separator rule as the actions.
                    condTemp = cond.describeValue("");
                    hlpString += condTemp;
                    if (counter < (myConditionList.size() - 1)) hlpString += ", ";
                }
                String condList = hlpString;

                String temp;

                // build payload; a "%" in the name must not be read as a format specifier
                data = "{ \"name\": \"" + String.valueOf(ruleName).replace("%", "%%") + "\", \"status\": \"" + ruleStatus + "\", \"conditions\": [ %1$s ], \"actions\": [ %2$s ] }";
                // create entire data
                data = String.format(data, condList, actionList);

                // The rule name is escaped for String.format only: "50% dim" becomes "50%% dim" in
                // the template and comes out as "50% dim". condList and actionList are format
                // arguments, so percent signs inside them are copied literally; a null name is
                // written as "null" by String.valueOf.
                try {
                    String sndData = data;

                    // The POST body goes out on the first getOutputStream, over http or https
                    // according to the instance's secure flag.
                    HttpURLConnection conn = HueClient.openMethodConnection(xRuleAddr, xRulePort, xPFHue, "POST", "/rules", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(sndData);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        // A 200 reply is collected for parsing; for other codes returnString stays
                        // empty, the parse below fails, and the call ends as onResult(0, "", "")
                        // with neither code nor id.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        returnString = response.toString();
                        conn.disconnect();
                    }
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;

                    globalData.logEvent(41, info, errorCode);
                }

                String retString = "";
                if (info.length() == 0) {
                    // remove "[" and "]" if exists
                    if (returnString.startsWith("[")) {
                        // The reply is a one-element JSON array such as [{"success":{"id":"3"}}];
                        // stripping the outer brackets lets it be parsed as a single JSONObject
                        // instead of a JSONArray.
                        returnString = returnString.substring(1);
                    }
                    if (returnString.endsWith("]")) {
                        returnString = returnString.substring(0, returnString.length() - 1);
                    }

                    JSONObject json = null;
                    try {
                        // Any parse failure, including an empty reply, leaves json null and skips
                        // both the id and the error extraction.
                        json = new JSONObject(returnString);
                    } catch (Exception e) { json = null; }

                    if ((json != null) && (json.length() > 0)) {
                        // {"success": { "id": "3"}}
                        Object jObj = null;

                        try {
                            jObj = json.get("success");
                        } catch (Exception ex3) { jObj = null; }

                        if (jObj != null) {
                            // we have a success JSON Object
                            try {
                                // getString also turns a numeric id into text; a success object
                                // without an id leaves retString empty, which sends the result
                                // through the second callback form with code 0.
                                retString = ((JSONObject) jObj).getString("id");
                            } catch (Exception ex3) {
                                retString = "";
                            }
                        } else {
                            // in case of error
                            jObj = null;

                            // get error
                            try {
                                // Error objects look like
                                // {"error":{"type":<n>,"description":<text>}}; description becomes
                                // info and type becomes errorCode, each left unchanged when
                                // missing.
                                jObj = json.get("error");
                            } catch (Exception ex3) {
                                jObj = null;
                            }

                            if (jObj != null) {
                                JSONObject jErr;
                                try {
                                    // A non-object value under "error" makes the cast fail, and
                                    // the error is then ignored, leaving code 0 and empty info.
                                    jErr = (JSONObject) jObj;
                                } catch (Exception ex3) {
                                    jErr = null;
                                }

                                if (jErr != null) {
                                    temp = "";
                                    try {
                                        temp = (String) jErr.get("description");
                                    } catch (Exception ex4) {
                                    }
                                    // temp keeps "" when the lookup throws, and a description that
                                    // is not a string fails the cast the same way, so info keeps
                                    // its earlier value in both cases.
                                    if (temp != null) info = temp;

                                    try {
                                        errorCode = jErr.getInt("type");
                                    } catch (Exception ex5) {
                                    }
                                }
                            }
                        }
                    }
                }

                // Any outcome with a code or a message is logged through GlobalData with the value
                // 41.
                if ((errorCode != 0) || (info.length() > 0)) {
                    globalData.logEvent(41, info, errorCode);
                }

                // report the created id or the error
                if (callback != null) {
                    // Success needs both a non-empty id and code 0; every other outcome goes to
                    // the second form, whose third argument is empty.
                    if ((retString.length() > 0) && (errorCode == 0)) {
                        callback.onResult(0, "", retString);
                    } else {
                        callback.onResult(errorCode, info, "");
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * recall a scene on a group
     *
     * @param address remote address
     * @param port port of hue bridge
     * @param accessToken string value for remote access token
     * @param sceneId string value for sceneId to be recalled
     * @param callback StatusCallback to be used
     */
    public void recallGroupScene(String address, int port, String accessToken, final String sceneId, final StatusCallback callback) {

        // Recalls a scene by a PUT of {"scene":<id>} on /api/<user>/groups/0/action, always on
        // group 0, over http or https according to the secure field.
        final String xAddress = address;
        final int xPort = port;
        final String xAccessToken = accessToken;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // local values for callback type and message
                String info = "";
                String returnString = "";
                String data;
                int errorCode = 0;

                // data for send with the request
                // sample: {"scene":"s1-100326384419r"}
                data = String.format(Locale.ROOT, "{ \"scene\" : \"%s\" }",
                        sceneId);

                // The scene id is placed between quotes as given, so id "abc" gives the body {
                // "scene" : "abc" }.
                try {
                    // write to bridge
                    HttpURLConnection conn = HueClient.openMethodConnection(xAddress, xPort, xAccessToken, "PUT", "/groups/0/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        returnString = response.toString();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;

                    // Exceptions are logged through GlobalData with the value 14, shared with
                    // recallSceneTimed and storeScene.
                    globalData.logEvent(14, info, errorCode);
                }

                // api error handling
                if (info.length() == 0) {
                    // Error text from the reply goes into info only; errorCode stays 0 when the
                    // request itself completed.
                    info = ColorMath.ApiErrors.getErrorText(globalData, 14, returnString);
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * recall a scene
     *
     * @param address remote address
     * @param port port of hue bridge
     * @param accessToken string value for remote access token
     * @param hueBridgeId string value for hue bridge id
     * @param sceneId String with scene id for recall
     * @param duration value for the recall duration, not sent if negative
     * @param callback StatusCallback to be used
     */
    public void recallSceneTimed(String address, int port, String accessToken, String hueBridgeId, final String sceneId, final int duration, final StatusCallback callback) {

        // Recalls a scene through the /clip/v2/resource path over https regardless of the secure
        // field, after checking that GlobalData knows the bridge under hueBridgeId; unknown
        // bridges get code 101 without a request.
        final String xAddress = address;
        final int xPort = port;
        final String xAccessToken = accessToken;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // check for bridge
                if (globalData.findBridgeByMac(hueBridgeId) == null) {
                    if (callback != null) {
                        callback.onStatus("", 101, "Bridge not found");
                    }
                    return;
                }

                // local values for callback type and message
                String info = "";
                String returnString = "";
                String payload;
                String uri;
                int errorCode = 0;

                // data for send with the request
                // {"recall": {"action": "active", "duration": 5000}}

                // generate duration part
                String data3 = "";
                // Zero counts as a duration and is sent; only negative values drop the field.
                // Example: duration 5000 gives { "recall" : { "action" : "active", "duration" :
                // 5000 } }, and -1 gives { "recall" : { "action" : "active" } }.
                if (duration > -1) {
                    data3 += String.format(Locale.ROOT, ", \"duration\" : %d", duration);
                }

                // The resource type is singular: id "abc" gives /scene/abc, appended to
                // /clip/v2/resource by requestResourceHttps.
                uri = String.format(Locale.ROOT, "/scene/%s", sceneId);

                String data2 = String.format(Locale.ROOT, "{ \"recall\" : { \"action\" : \"active\"%s } }", data3);
                payload = data2;

                try {
                    HttpURLConnection conn = HueClient.requestResourceHttps(xAddress, xPort, xAccessToken , "PUT", uri);

                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(payload);
                    writer.flush();
                    writer.close();

                    // read rx
                    errorCode = conn.getResponseCode();
                    // Same mapping as setLightGradient: 200 becomes 0, any other status is
                    // reported as the HTTP code, and a body read from the error stream keeps that
                    // raw code.
                    int responseCode = errorCode;
                    if (errorCode == HttpURLConnection.HTTP_OK) { errorCode = 0; }

                    InputStream inputStream = null;
                    try {
                        inputStream = conn.getInputStream();
                    } catch (Exception ex) { inputStream = null; }
                    if (inputStream == null) {
                        try {
                            inputStream = conn.getErrorStream();
                            // a body from the error stream is reported with the raw response code
                            errorCode = responseCode;
                        } catch (Exception ex) { /* no stream */ }
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer response = new StringBuffer();
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();

                    returnString = response.toString();

                    conn.disconnect();
                } catch(Exception ex) {
                    returnString = "";
                    // An exception clears the reply, reports "Timeout" when it has no message, and
                    // uses 10001.
                    info = ex.getMessage();
                    if (info == null) {
                        info = "Timeout";
                    }
                    errorCode = 10001;

                    globalData.logEvent(14, info, errorCode);
                }
                // getErrorTextForCode receives the body and the mapped code; its text goes into
                // info while errorCode is left as mapped above.
                if (info.length() == 0) {
                    // api error handling
                    info = ColorMath.ApiErrors.getErrorTextForCode(globalData, 14, returnString, errorCode);
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * Has the bridge save the current light states into an existing scene with a PUT of
     * {"storelightstate":true} on /api/<user>/scenes/<sceneId>, over the instance's secure
     * setting.
     */
    public void storeScene(String address, int port, String accessToken, final String sceneId, final StatusCallback callback) {

        final String xAddress = address;
        final int xPort = port;
        final String xAccessToken = accessToken;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // local values for callback type and message
                String info = "";
                String returnString = "";
                String data;
                String uri;
                int errorCode = 0;

                // data for send with the request
                data = "{ \"storelightstate\": true }";
                // Example: sceneId "abc" gives /scenes/abc.
                uri = String.format(Locale.ROOT, "/scenes/%1$s", sceneId);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xAddress, xPort, xAccessToken, "PUT", uri, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        returnString = response.toString();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;

                    globalData.logEvent(14, info, errorCode);
                }

                // api error handling
                if (info.length() == 0) {
                    info = ColorMath.ApiErrors.getErrorText(globalData, 14, returnString);
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * Enables or disables a schedule with a PUT on /api/<user>/schedules/<schedId>. When enabling
     * with a positive startTime it also sends a new localtime in the relative "PT" form; otherwise
     * only the status changes.
     */
    public void setSchedule(String address, int port, String accessToken, String schedId, final boolean enabled, final int startTime, final StatusCallback callback) {

        final String xAddress = address;
        final int xPort = port;
        final String xAccessToken = accessToken;
        final String schedId1 = schedId;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // local values for callback type and message
                String info = "";
                String dataEnabled;
                String uri;
                int errorCode = 0;

                // data for send with the request
                uri = String.format(Locale.ROOT, "/schedules/%1$s", schedId1);
                // Default body for disabling, or for enabling without a start time: { "status":
                // "disabled" } or { "status": "enabled" }.
                dataEnabled = String.format(Locale.ROOT, "{ \"status\": \"%1$s\" }", (enabled == true ? "enabled" : "disabled"));

                // startTime of 0 or less keeps the plain status body even when enabling, and a
                // disabled schedule never gets a localtime.
                if (enabled && (startTime > 0)) {
                    // {"localtime":"PT00:00:05","name":"Alarm 1","autodelete":true,"description":"my description"}
                    SimpleDateFormat sdf = new SimpleDateFormat("'PT'HH:mm:ss", Locale.ROOT);
                    // Only the time-of-day fields of this Date are set and formatted, so today's
                    // date never reaches the output; the quoted 'PT' in the pattern is a literal
                    // prefix.
                    Date dateTime = new Date();
                    // The result of splitDuration is used as hours, minutes and seconds in that
                    // order, so {0, 1, 30} is formatted as PT00:01:30. HH prints 0 to 23, so an
                    // hour value of 25 rolls into the next day and is printed as 01.
                    int[] hms = AppUtils.splitDuration(startTime);

                    dateTime.setHours(hms[0]);
                    dateTime.setMinutes(hms[1]);
                    dateTime.setSeconds(hms[2]);

                    // This body always states enabled, because the branch runs only when enabled
                    // is true.
                    dataEnabled = "{ \"status\": \"enabled\", \"localtime\": \"" + sdf.format(dateTime) + "\" }";
                }

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xAddress, xPort, xAccessToken, "PUT", uri, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(dataEnabled);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    // info can be null here for an exception without a message, and the callback
                    // receives it unchanged.
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }


    /**
     * Creates a generic status sensor with a POST on /api/<user>/sensors, carrying the given name
     * and initial status, and reports the new id through ResponseCallback. Reply handling matches
     * createRule: a success id goes to onResult(0, "", id), and a bridge error object supplies
     * code and description.
     */
    public void createSensor(String address, int port, String accessToken, final String sensName, final int status, final ResponseCallback callback) {

        final String xPfHue = accessToken;
        final String xSensorName = sensName;

        final String xSensAddr = address;
        final int xSensPort = port;
        // Copied before the thread starts; the field is assigned only in the constructor, so the
        // copy always equals it.
        final boolean secure0 = secure;
        final int intStatus = status;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String returnString = "";
                String data;
                int errorCode = 0;

                String tempStr;

                // entire data string for sensor creation: generic status sensor
                String sensData = "{ \"name\":\"%1$s\", \"type\": \"CLIPGenericStatus\", \"modelid\": \"all4hue memory\", \"manufacturername\": \"all 4 hue\", \"swversion\": \"1.0\", \"uniqueid\": \"PFHS-MEMORY-STATE\", \"state\": { \"status\": %2$d } }";
                // The name goes between quotes as given and the status as a decimal with
                // Locale.ROOT digits, so status 1 gives "state": { "status": 1 }; every other
                // field is fixed text, so all sensors created here share the same uniqueid.
                data = String.format(Locale.ROOT, sensData, xSensorName, intStatus);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xSensAddr, xSensPort, xPfHue, "POST", "/sensors", secure0);
                    // write tx
                    OutputStreamWriter  writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader  reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer    response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();

                        returnString = response.toString();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;

                    globalData.logEvent(31, info, errorCode);
                }

                String retString = "";

                // Parsing mirrors createRule: brackets are stripped, then success.id or
                // error.description and error.type are read; a non-200 reply without an exception
                // ends as onResult(0, "", "").
                if (info.length() == 0) {
                    // remove "[" and "]" if exists
                    if (returnString.startsWith("[")) {
                        returnString = returnString.substring(1);
                    }
                    if (returnString.endsWith("]")) {
                        returnString = returnString.substring(0, returnString.length() - 1);
                    }

                    JSONObject json = null;
                    try {
                        json = new JSONObject(returnString);
                    } catch (Exception e) { json = null; }

                    if ((json != null) && (json.length() > 0)) {
                        // {"success": { "id": "3"}}
                        Object jObj = null;
                        try {
                            jObj = json.get("success");
                        } catch (Exception ex3) { jObj = null; }
                        if (jObj != null) {
                            // we have a success JSON Object
                            try {
                                retString = ((JSONObject)jObj).getString("id");
                            } catch (Exception ex3) {
                                retString = "";
                            }
                        } else {
                            jObj = null;
                            try {
                                jObj = json.get("error");
                            } catch (Exception ex3) { jObj = null; }

                            if (jObj != null) {
                                JSONObject jErr;
                                try {
                                    jErr= (JSONObject)jObj;
                                } catch (Exception ex3) { jErr = null; }
                                if (jErr != null) {
                                    tempStr = "";
                                    try {
                                        tempStr = (String) jErr.get("description");
                                    } catch (Exception ex4) {
                                        // do nothing
                                    }
                                    if (tempStr != null) info = tempStr;

                                    try {
                                        errorCode = jErr.getInt("type");
                                    } catch (Exception ex5) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }

                // Any outcome with a code or a message is logged through GlobalData with the value
                // 31.
                if ((errorCode != 0) || (info.length() > 0)) {
                    globalData.logEvent(31, info, errorCode);
                }

                // report the created id or the error
                if (callback != null) {
                    if ((retString.length() > 0) && (errorCode == 0)) {
                        callback.onResult(0, "", retString);
                    } else {
                        callback.onResult(errorCode, info, "");
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * change on state of a sensor
     *
     * @param address remote address
     * @param port port of hue bridge
     * @param accessToken string value for remote access token
     * @param sensorId string value for sensorId to be changed
     * @param on boolean value for on state to be set
     * @param callback StatusCallback to be used
     */
    public void setSensorOn(String address, int port, String accessToken, String sensorId, final boolean on, final StatusCallback callback) {

        // Sets the on flag in a sensor's config with a PUT on
        // /api/<user>/sensors/<sensorId>/config. The reply body is drained but not inspected, so
        // only an exception yields a non-zero code.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String sensId = sensorId;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // data string to send and key uri
                String data;
                String uri;

                // local values for callback type and message
                String info = "";
                int errorCode = 0;

                uri = String.format(Locale.ROOT, "/sensors/%1$s/config", sensId);
                // Example: on true gives { "on": true }.
                data = String.format(Locale.ROOT, "{ \"on\": %1$s }", (on == true ? "true" : "false"));

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", uri, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }

        };
        thread.start();
    }

    /**
     * Sets the flag in a sensor's state with a PUT of {"state":{"flag":...}} on
     * /api/<user>/sensors/<sensorId>, without the /config suffix that setSensorOn uses.
     */
    public void setSensorFlag(String address, int port, String accessToken, String sensorId, final boolean flag, final StatusCallback callback) {

        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String sensId = sensorId;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // data string to send and key uri
                String data;
                String uri;

                // local values for callback type and message
                String info = "";
                int errorCode = 0;

                // sensorId is appended as given, so "5" gives /sensors/5.
                uri = "/sensors/" + sensId;
                data = String.format(Locale.ROOT, "{ \"state\" : { \"flag\" : %1$s } }", (flag == true ? "true" : "false"));

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", uri, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }

        };
        thread.start();
    }

    /**
     * set status of a sensor
     *
     * @param address remote address
     * @param port port of hue bridge
     * @param accessToken string value for remote access token
     * @param sensorId string value for sensor to be changed
     * @param status int value for status
     * @param callback StatusCallback to be used
     */
    public void setSensorStatus(String address, int port, String accessToken, String sensorId, final int status, final StatusCallback callback) {

        // Writes an integer status into a sensor's state with a PUT on
        // /api/<user>/sensors/<sensorId>; like the other sensor calls, only exceptions produce a
        // non-zero code.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        // Format pattern holding only the status number; the surrounding JSON is concatenated
        // below.
        final String rubStatus = "%1$d";
        final String sensId = sensorId;

        Thread thread = new Thread() {
            @Override
            public void run() {

                // data string to send
                String data;

                // local values for callback type and message
                String info = "";
                int errorCode = 0;

                // Example: status 2 gives { "state" : { "status" : 2 } }; Locale.ROOT keeps ASCII
                // digits, and a negative status keeps its minus sign.
                data = "{ \"state\" : { \"status\" : " + String.format(Locale.ROOT, rubStatus, status)  + " } }";

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/sensors/" + sensId, secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }

        };
        thread.start();
    }

    /**
     * Reads the bridge configuration without a user: an empty user and location "config" give the
     * path /api/config. From the reply it takes name, mac, apiversion and modelid for
     * ConfigCallback.onBridgeInfo, or calls onError when the call failed or no mac was found.
     */
    public void fetchBridgeConfig(String address, int port, final ConfigCallback callback) {

        final String xAddress = address;
        final int xPort = port;
        // The copied flag chooses http or https for this read.
        final boolean secure0 = secure;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String returnString = "";
                int errorCode = 0;

                String name = "";
                String uniqueId = "";
                String apiVers = "";
                String modelId = "";

                JSONObject json;

                try {
                    HttpURLConnection conn = HueClient.openGetConnection(xAddress, xPort, "", "", "config", secure0);

                    // The input stream is requested before the status code; an error status makes
                    // getInputStream throw, so a rejected request lands in the catch block with
                    // 10001 instead of being read.
                    InputStream inStream = conn.getInputStream();

                    // The status code is read but not checked, since a non-error status is already
                    // implied by getInputStream not throwing.
                    conn.getResponseCode();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                    String inputLine;

                    returnString = "";
                    while ((inputLine = reader.readLine()) != null) {
                        // Lines are joined without their line breaks, which leaves the JSON
                        // meaning unchanged because breaks between tokens are whitespace.
                        returnString += inputLine;
                    }
                    reader.close();
                    inStream.close();
                    conn.disconnect();
                } catch(Exception ex) {
                    info = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
                    errorCode = 10001;
                }
                // Stripping brackets lets both a bare object and a one-element array be parsed; a
                // reply that is not a JSON object leaves all four fields empty and leads to
                // onError with code 0 and empty info.
                if (info.length() == 0) {
                    // remove "[" and "]" if exists
                    if (returnString.startsWith("[")) {
                        returnString = returnString.substring(1);
                    }
                    if (returnString.endsWith("]")) {
                        returnString = returnString.substring(0, returnString.length() - 1);
                    }

                    json = null;
                    try {
                        json = new JSONObject(returnString);
                    } catch (Exception e) { json = null; }

                    if ((json != null) && (json.length() > 0)) {
                        Object jObj = null;
                        try {
                            // Each field is read through toString, so a number or nested object is
                            // passed on as its text; a missing key throws from get and leaves that
                            // field empty.
                            jObj = json.get("name");
                        } catch (Exception ex3) { jObj = null; }
                        if (jObj != null) {
                            try {
                                name = jObj.toString();
                            } catch (Exception ex) { name = ""; }
                        }

                        jObj = null;
                        try {
                            // The mac value becomes uniqueId, which alone decides success below.
                            jObj = json.get("mac");
                        } catch (Exception ex3) { jObj = null; }
                        if (jObj != null) {
                            try {
                                uniqueId = jObj.toString();
                            } catch (Exception ex) { uniqueId = ""; }
                        }

                        jObj = null;
                        try {
                            jObj = json.get("apiversion");
                        } catch (Exception ex3) { jObj = null; }
                        if (jObj != null) {
                            try {
                                apiVers = jObj.toString();
                            } catch (Exception ex) { apiVers = ""; }
                        }

                        jObj = null;
                        try {
                            jObj = json.get("modelid");
                        } catch (Exception ex3) { jObj = null; }
                        if (jObj != null) {
                            try {
                                modelId = jObj.toString();
                            } catch (Exception ex) {  }
                        }
                    }
                }
                // Only an exception sets code or info in this method, so logging with the value 61
                // happens just for failed requests.
                if ((errorCode != 0) || (info.length() > 0)) {
                    globalData.logEvent(61, info, errorCode);
                }

                // report the bridge info or the error
                if (callback != null) {
                    // Success requires a non-empty mac; name, modelId and apiVers may still be
                    // empty strings.
                    if ((uniqueId.length() > 0) && (errorCode == 0)) {
                        callback.onBridgeInfo(name, uniqueId, modelId, apiVers);
                    } else {
                        callback.onError(errorCode, info);
                    }
                }
            }
        };
        thread.start();

    }

    /**
     * change status of alert
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param on boolean value for a long (lselect) or short (select) alert
     * @param callback StatusCallback
     */
    public void alertGroup(String address, int port, String accessToken, String groupId, final boolean on, final StatusCallback callback) {

        // Starts an alert on a group with a PUT on /api/<user>/groups/<groupId>/action; true sends
        // lselect and false sends select.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        // Pattern used only to insert the alert word into the body.
        final String rubAlert = "%s";
        final String xGroupId = groupId;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                // form: data = "{ \"alert\": \"select\" }"
                String alertPar = (on ? "lselect" : "select");
                // Example: on false gives { "alert": "select" }.
                data = "{ \"alert\": \"" + String.format(rubAlert, alertPar) + "\" }";

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * change brightness of a group
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param bri int value for brightness
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void setBrightness(String address, int port, String accessToken, String groupId, int bri, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Sets an absolute brightness on a group with a PUT of {"bri":...} on
        // /api/<user>/groups/<groupId>/action. bri and transitionTime are sent as given, with no
        // range check here, so the caller must keep them within what the bridge accepts.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;
        final int xBri = bri;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // transition time (without transition value: default time)
                if (xUseTransTime) {
                    // The transitiontime key appears only when useTransTime is true, so a
                    // transitionTime passed with useTransTime false has no effect.
                    transType = String.format(Locale.ROOT, ", \"transitiontime\" : %d", xTransitionTime);
                }

                // form: data = "{ \"bri\": %d%s }", bri, transType
                String base = "{ \"bri\": %d%s }";
                // Example: bri 200 with transition 10 gives { "bri": 200, "transitiontime" : 10 },
                // and without transition { "bri": 200 }.
                data = String.format(Locale.ROOT, base, xBri, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }
                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * increment brightness of a group
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param bri int value for brightness increment
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void incrementBrightness(String address, int port, String accessToken, String groupId, int bri, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Same request as setBrightness but with bri_inc, a relative change; %d writes the sign as
        // given, so a negative bri is sent as a negative increment.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;
        final int xBri = bri;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // transition time (without transtime: default time)
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\" : %d", xTransitionTime);
                }

                // form: data = "{ \"bri_inc\": %d%s }", bri, transType
                String base = "{ \"bri_inc\": %d%s }";
                // Example: bri -30 without transition gives { "bri_inc": -30 }.
                data = String.format(Locale.ROOT, base, xBri, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * change color by XY
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param x float value for x coordinate
     * @param y float value for y coordinate
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void setXy(String address, int port, String accessToken, String groupId, float x, float y, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Sets the xy color of a group with a PUT on /api/<user>/groups/<groupId>/action; x and y
        // are used as given and written with four decimals, so 0.31271 goes out as 0.3127.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // transition time (without transition time: default time)
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                // form: data = "{ \"xy\" : [ x, y ]%s }", transType
                String base = "{ \"xy\" : [ %.4f, %.4f ]%s }";
                // Example: x 0.4, y 0.5 with transition 4 gives { "xy" : [ 0.4000, 0.5000 ],
                // "transitiontime": 4 }; unlike setGroupState, a value of 4 is sent, since only
                // useTransTime decides here.
                data = String.format(Locale.ROOT, base, x, y, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * Increment color by XY
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param x float value for x coordinate
     * @param y float value for y coordinate
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void incrementXy(String address, int port, String accessToken, String groupId, float x, float y, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Relative counterpart of setXy using xy_inc; negative offsets are written with their sign
        // and the same four-decimal rounding applies.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String base = "";
                String transType = "";

                // transition time (without time: default time)
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                // form: data = "{ \"xy_inc\" : [ x, y ]%s }", transType
                base = "{ \"xy_inc\" : [ %.4f, %.4f ]%s }";
                // Example: x -0.05, y 0.02 without transition gives { "xy_inc" : [ -0.0500, 0.0200
                // ] }.
                data = String.format(Locale.ROOT, base, x, y, transType);
                
                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * enable / disable color loop effects
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param on boolean value for activating or deactivating color loop
     * @param callback StatusCallback
     */
    public void setEffect(String address, int port, String accessToken, String groupId, final boolean on, final StatusCallback callback) {

        // Turns the colorloop effect of a group on or off; false sends the effect value none
        // rather than leaving the key out.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                // set the data
                data = (on) ? "{ \"effect\": \"colorloop\" }" : "{ \"effect\": \"none\" }";

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * change color temperature
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param temp int value for color temperature in Kelvin
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void setColorTemperature(String address, int port, String accessToken, String groupId, int temp, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Takes the color temperature in Kelvin and turns it into the bridge's ct value in mireds
        // by integer division of one million, which truncates: 4000 K gives 250, 6500 K gives 153.
        // temp must not be 0, because the division runs before the try block, so an
        // ArithmeticException would end the thread without a callback.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // transition time (without time: default time)
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                // from Kelvins to mireks
                int temperature1 = 1000000 / temp;

                // finally form: data = "{ \"ct\": %1$d%2$s }", temperature, transType
                String base = "{ \"ct\": %1$d%2$s }";
                // Example: 2700 K without transition gives { "ct": 370 }.
                data = String.format(Locale.ROOT, base, temperature1, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * increment color temperature
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param temp int value for color temperature increment
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void incrementColorTemperature(String address, int port, String accessToken, String groupId, int temp, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Unlike setColorTemperature, temp is sent as ct_inc without the Kelvin conversion, so it
        // must already be in the bridge's ct units.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;
        final int xTemp = temp;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String base, transType = "";

                // transition time (without time: default time)
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                base = "{ \"ct_inc\": %1$d%2$s }";
                // Example: temp 20 with transition 5 gives { "ct_inc": 20, "transitiontime": 5 }.
                data = String.format(Locale.ROOT, base, xTemp, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * set hue value
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param hue int value for hue parameter
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void setHue(String address, int port, String accessToken, String groupId, int hue, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Sets the hue value of a group as a plain integer with a PUT on
        // /api/<user>/groups/<groupId>/action.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;
        final int xHue = hue;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // format values
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                // Example: hue 10000 without transition gives { "hue": 10000 }.
                String base = "{ \"hue\": %1$d%2$s }";
                data = String.format(Locale.ROOT, base, xHue, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * increment hue value
     *
     * @param address address of hue bridge
     * @param port port of hue bridge
     * @param accessToken access token
     * @param groupId string value for group id
     * @param hue int value for hue increment
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback
     */
    public void incrementHue(String address, int port, String accessToken, String groupId, int hue, boolean useTransTime, int transitionTime, StatusCallback callback) {

        // Relative hue change sent as hue_inc; a negative increment is written with its sign.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;
        final int xHue = hue;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String transType = "";

                // format values
                if (xUseTransTime) {
                    transType = String.format(Locale.ROOT, ", \"transitiontime\": %d", xTransitionTime);
                }

                // Example: hue -500 with transition 3 gives { "hue_inc": -500, "transitiontime": 3
                // }.
                String base = "{ \"hue_inc\": %1$d%2$s }";
                data = String.format(Locale.ROOT, base, xHue, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // api error handling -> not available

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }
        };
        thread.start();
    }

    /**
     * change on state of a group
     *
     * @param address remote address
     * @param port port of hue bridge
     * @param accessToken string value for remote access token
     * @param groupId string value for group to be changed
     * @param on boolean value for on state to be set
     * @param useTransTime boolean to decide to use transition time or not
     * @param transitionTime int value for transition time in deciseconds
     * @param callback StatusCallback to be used
     */
    public void setGroupOn(String address, int port, String accessToken, String groupId, final boolean on, final boolean useTransTime, final int transitionTime, final StatusCallback callback) {

        // Switches a group on or off with a PUT on /api/<user>/groups/<groupId>/action; the body
        // holds only on and, if requested, transitiontime.
        final String xBridgeAddress = address;
        final int xBridgePort = port;
        final String xApiKey = accessToken;
        final String xGroupId = groupId;
        final boolean xUseTransTime = useTransTime;
        final int xTransitionTime = transitionTime;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // needed info for close exception
                String info = "";
                String data;
                int errorCode = 0;

                String onString = on ? "true" : "false";
                String transType = "";

                // transition time
                transType = xUseTransTime ? String.format(Locale.ROOT, ", \"transitiontime\" : %d", xTransitionTime) : "";

                // form: data = "{ \"on\" : %1$s%2$s }", onString, transType
                String base = "{ \"on\" : %1$s%2$s }";
                // Example: on false with transition 0 gives { "on" : false, "transitiontime" : 0
                // }; a zero transition is still sent because only useTransTime decides.
                data = String.format(Locale.ROOT, base, onString, transType);

                try {
                    HttpURLConnection conn = HueClient.openMethodConnection(xBridgeAddress, xBridgePort, xApiKey, "PUT", "/groups/" + xGroupId + "/action", secure);
                    // write tx
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(data);
                    writer.flush();
                    writer.close();

                    // read rx
                    if (conn.getResponseCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            response.append(inputLine);
                        }
                        reader.close();
                    }

                    conn.disconnect();
                } catch(Exception ex) {
                    info = ex.getMessage();
                    errorCode = 10001;
                }

                // no error info is returned

                if (callback != null) {
                    callback.onStatus("", errorCode, info);
                }
            }

        };
        thread.start();
    }

}
