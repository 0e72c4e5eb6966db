/*
 * Probes one host for a bridge by sending a GET for /api/config with an empty username, over HTTP
 * or HTTPS, and turns a matching JSON reply into a BridgeInfo. call() opens the connection through
 * openConnection2, reads the whole body, strips one outer pair of array brackets and parses the
 * rest as a JSON object. Connect, read or parse failures never escape: call() returns null for
 * them, and also for a reply that lacks the bridge keys.
 */
package bridge.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * As a Callable it can run on an executor; call() ends with either a populated BridgeInfo or null.
 */
public class BridgeConfigFetcher implements Callable {
    private String host = null;
    private boolean secure = false;

    public BridgeConfigFetcher(String host, boolean secure) {
        this.host = host;
        this.secure = secure;
    }

    /**
     * Picks the HTTPS or plain HTTP opener from the secure flag; both return an already connected
     * GET connection.
     */
    private HttpURLConnection openConnection2(String ip, String username, String part, boolean secure)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpURLConnection result = secure
                ? openHttpsConnection(ip, username, part) : openHttpConnection(ip, username, part);

        return result;
    }

    private HttpURLConnection openHttpConnection(String ip, String username, String part) throws IOException {
        // http://ip/api/<username><part>

        HttpURLConnection result = null;
        StringBuilder sb = new StringBuilder();
        // The URL is the scheme, the host, "/api/", the username and then part, so call()'s empty
        // username and part "config" give the path /api/config.
        sb.append("http://").append(ip).append("/api/").append(username);

        sb.append(part);
        URL url = new URL(sb.toString());

        result = (HttpURLConnection) url.openConnection();
        result.setRequestMethod("GET");
        result.setDoInput(true);
        // Only the connect phase has a 5 s limit, and connect() runs before returning, so the
        // caller can read the input stream directly.
        result.setConnectTimeout(5000);
        result.connect();

        return result;
    }

    private HttpURLConnection openHttpsConnection(String ip, String username,
                                                  String part) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // https://ip/api/<username><part>
        SSLSocketFactory sslFactory;

        StringBuilder sb = new StringBuilder();
        sb.append("https://").append(ip).append("/api/").append(username);
        sb.append(part);
        URL url = new URL(sb.toString());

        TrustManager[] certs = new TrustManager[1];
        certs[0] = new HueTrustManager();

        // A new context is built for every call, with HueTrustManager as its only trust manager,
        // so HueTrustManager's checks decide whether the server chain is accepted.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, certs, new SecureRandom());
        sslFactory = sslContext.getSocketFactory();

        HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
        httpsUrlConnection.setSSLSocketFactory(sslFactory);
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Accepts the connection when the session's peer host matches the requested
                // hostname, ignoring case.
                return session.getPeerHost().equalsIgnoreCase(hostname);
            }
        };
        httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
        httpsUrlConnection.setRequestMethod("GET");
        httpsUrlConnection.setDoInput(true);
        httpsUrlConnection.setConnectTimeout(5000);
        httpsUrlConnection.connect();

        return httpsUrlConnection;
    }

    @Override
    public BridgeInfo call() {
        // A null or empty host returns null before any network access.
        if (host == null || host.isEmpty()) {
            return null;
        }
        String response = "";
        InputStream is = null;
        int errorCode = 0;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection2(host, "", "config", secure);

            is = urlConnection.getInputStream();
            urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            // readLine drops line breaks, so the body is joined into one line; that does not
            // affect JSON parsing.
            while ((line = reader.readLine()) != null) {
                response += line;
            }
            reader.close();
            is.close();
            urlConnection.disconnect();
        } catch (Exception e) {
            // Any exception from connecting or reading sets 10001. Here it only serves to skip
            // parsing, so the method returns null.
            response = e.getMessage();
            errorCode = 10001;
        }

        JSONObject json = null;
        if (errorCode == 0) {
            try {
                // strip a surrounding JSON array
                if (response.startsWith("[")) {
                    response = response.substring(1);
                }
                if (response.endsWith("]")) {
                    response = response.substring(0, response.length() - 1);
                }
                // If parsing fails, json stays null and call() returns null.
                json = new JSONObject(String.valueOf(response));
            } catch (Exception e) {
                // ignore
            }
        }

        // try to find bridge definition in the JSON object
        if (errorCode == 0 && json != null) {
            BridgeInfo info = null;

            // does it look like a bridge?
            boolean isBridge = json.has("name") && json.has("mac") && json.has("swversion");
            if (isBridge) {
                // The port is taken from the scheme that was used: 443 for HTTPS, otherwise 80.
                int port = 80;
                if (secure) {
                    port = 443;
                }
                String mac = json.optString("mac");
                String bridgeid = json.optString("bridgeid");
                String name = json.optString("name");
                String modelId = json.optString("modelid");
                if (bridgeid.length() == 0 && mac.length() > 0) {
                    // no bridge id reported: derive one from the MAC address
                    bridgeid = mac.replace(":", "");
                    // Only a 12-digit MAC is expanded, by inserting fffe after the first six
                    // digits. For example, aa:bb:cc:dd:ee:ff becomes aabbccfffeddeeff. Any other
                    // length keeps the stripped MAC as the id.
                    if (bridgeid.length() == 12) {
                        try {
                            bridgeid = bridgeid.substring(0, 6) + "fffe" + bridgeid.substring(6);
                        } catch (Exception e) {
                        }
                    }
                }
                // A reply with neither a bridgeid nor a mac gives an empty id, so call() returns
                // null even though the bridge keys were present.
                if (host.length() > 0 && bridgeid.length() > 0) {
                    info = new BridgeInfo(host, port, secure, mac, bridgeid, modelId);
                    // The name is set after construction because the constructor has no name
                    // parameter. The constructor lowercases the mac and bridge id.
                    info.name = name;
                }
            }
            return info;
        }
        return null;
    }
}
