// Stand-in for the lighting bridge (a device): a small in-memory server written from the app's callers
// (bridge/api/HueClient, services/ServiceBridgeCommand*, BridgeRefreshTask with HueJsonParser, backup/cleanup/scene
// tasks, SsdpScanner/HostScanTask), not from any maker's code. Loopback only: v1 /api over HTTP and HTTPS,
// v2 /clip/v2/resource over HTTPS (self-signed certificate made at start), SSDP M-SEARCH replies on UDP.
// Run: java -cp <org.json jar>:<classes> stubs.bridge.BridgeStub [httpPort httpsPort ssdpPort datastore.json]
package stubs.bridge;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import org.json.*;
import org.bouncycastle.tls.*;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.bouncycastle.util.encoders.Hex;

public class BridgeStub {
    static final List<String> V1 = Arrays.asList("lights", "groups", "scenes", "sensors", "schedules", "resourcelinks", "rules");
    static final int[] MAX = {63, 64, 200, 250, 100, 250, 64};
    static final SecureRandom RND = new SecureRandom();
    final JSONObject db;
    final JSONObject group0 = new JSONObject();
    String lastscanLights = "none", lastscanSensors = "none";
    JSONObject newLights = new JSONObject();
    HttpServer http;
    HttpsServer https;
    DatagramSocket ssdp, stream;
    final ExecutorService pool = Executors.newCachedThreadPool();

    BridgeStub(JSONObject db) throws JSONException {
        this.db = db;
        group0.put("name", "Group 0").put("type", "LightGroup").put("action", new JSONObject().put("on", false));
    }

    /** Starts HTTP and HTTPS on 127.0.0.1 (0 = ephemeral), no SSDP, with the README datastore file. */
    public static BridgeStub start(int httpPort, int httpsPort) throws Exception {
        return start(httpPort, httpsPort, -1, null);
    }

    /** ssdpPort < 0 = no SSDP responder; datastore null = stubs/bridge-datastore.json (or -Dbridge.datastore). */
    public static BridgeStub start(int httpPort, int httpsPort, int ssdpPort, String datastore) throws Exception {
        if (datastore == null) datastore = System.getProperty("bridge.datastore", "stubs/bridge-datastore.json");
        BridgeStub b = new BridgeStub(new JSONObject(new String(Files.readAllBytes(Paths.get(datastore)), StandardCharsets.UTF_8)));
        InetAddress lo = InetAddress.getLoopbackAddress();
        b.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        b.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        b.https.setHttpsConfigurator(new HttpsConfigurator(b.sslContext()));
        b.http.createContext("/", ex -> b.handle(ex, false));
        b.https.createContext("/", ex -> b.handle(ex, true));
        b.http.setExecutor(b.pool);
        b.https.setExecutor(b.pool);
        b.http.start();
        b.https.start();
        if (ssdpPort >= 0) b.startSsdp(ssdpPort);
        return b;
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }
    public int ssdpPort() { return ssdp == null ? -1 : ssdp.getLocalPort(); }
    /** The live datastore (v1 collections, config, and "resources" = v2 array); lock it while reading. */
    public JSONObject datastore() { return db; }
    /** A user already paired in the datastore file. */
    public String username() { return db.optJSONObject("config").optJSONObject("whitelist").keys().next(); }

    public void stop() {
        http.stop(0);
        https.stop(0);
        if (ssdp != null) ssdp.close();
        if (stream != null) stream.close();
        pool.shutdownNow();
    }

    public static void main(String[] a) throws Exception {
        BridgeStub b = start(port(a, 0, "bridge.http.port", 80), port(a, 1, "bridge.https.port", 443),
                port(a, 2, "bridge.ssdp.port", 1900), a.length > 3 ? a[3] : null);
        System.out.println("bridge stand-in: http 127.0.0.1:" + b.httpPort() + ", https 127.0.0.1:" + b.httpsPort()
                + ", ssdp 127.0.0.1:" + b.ssdpPort() + ", user " + b.username());
    }

    static int port(String[] a, int i, String prop, int def) {
        return a.length > i ? Integer.parseInt(a[i]) : Integer.getInteger(prop, def);
    }

    SSLContext sslContext() throws Exception {
        File ks = File.createTempFile("bridge-stub", ".p12");
        ks.delete();
        char[] pw = "bridge-stub".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "bridge",
                "-keyalg", "EC", "-keysize", "256", "-validity", "3650", "-dname", "CN=" + cfg().optString("bridgeid"),
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", new String(pw), "-keypass", new String(pw))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, pw); } finally { ks.delete(); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    // SSDP: answers M-SEARCH with the fields SsdpScanner/HostScanTask read, always to 127.0.0.1.
    void startSsdp(int port) throws IOException {
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!ssdp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    ssdp.receive(in);
                    if (!new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) continue;
                    String id = cfg().optString("bridgeid"), mac = cfg().optString("mac").replace(":", "");
                    byte[] out = ("HTTP/1.1 200 OK\r\nHOST: 239.255.255.250:1900\r\nEXT:\r\nCACHE-CONTROL: max-age=100\r\n"
                            + "LOCATION: http://127.0.0.1:" + httpPort() + "/description.xml\r\n"
                            + "SERVER: Linux/3.14.0 UPnP/1.0 IpBridge/" + cfg().optString("apiversion") + "\r\n"
                            + "hue-bridgeid: " + id.toUpperCase() + "\r\nST: upnp:rootdevice\r\n"
                            + "USN: uuid:2f402f80-da50-11e1-9b23-" + mac + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), in.getPort()));
                } catch (IOException e) {
                    // closed or bad packet
                }
            }
        }, "bridge-stub-ssdp");
        t.setDaemon(true);
        t.start();
    }

    /** Accepts the entertainment stream on UDP port (the bridge's is 2100; 0 = ephemeral): DTLS 1.2, PSK = a paired user's clientkey. */
    public int startStream(int port) throws IOException {
        stream = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(() -> {
            while (!stream.isClosed()) try { streamSession(); } catch (Exception e) { /* session ended or failed */ }
        }, "bridge-stub-stream");
        t.setDaemon(true);
        t.start();
        return stream.getLocalPort();
    }

    void streamSession() throws Exception {
        SocketAddress[] peer = new SocketAddress[1];
        DatagramTransport udp = new DatagramTransport() {
            public int getReceiveLimit() { return 1500; }
            public int getSendLimit() { return 1500; }
            public void close() { }
            public void send(byte[] b, int off, int len) throws IOException { stream.send(new DatagramPacket(b, off, len, peer[0])); }
            public int receive(byte[] b, int off, int len, int wait) throws IOException {
                DatagramPacket p = new DatagramPacket(b, off, len);
                stream.setSoTimeout(wait);
                stream.receive(p);
                if (peer[0] != null && !peer[0].equals(p.getSocketAddress())) throw new IOException("a new client: ends this session");
                peer[0] = p.getSocketAddress();
                return p.getLength();
            }
        };
        PSKTlsServer server = new PSKTlsServer(new BcTlsCrypto(RND), new TlsPSKIdentityManager() {
            public byte[] getHint() { return null; }
            public byte[] getPSK(byte[] id) {
                synchronized (db) {
                    JSONObject u = cfg().optJSONObject("whitelist").optJSONObject(new String(id, StandardCharsets.UTF_8));
                    return u == null || !u.has("clientkey") ? null : Hex.decode(u.optString("clientkey"));
                }
            }
        }) {
            @Override protected ProtocolVersion[] getSupportedVersions() { return ProtocolVersion.DTLSv12.only(); }
            @Override protected int[] getSupportedCipherSuites() { return new int[]{CipherSuite.TLS_PSK_WITH_AES_128_GCM_SHA256}; }
        };
        DTLSTransport dtls = new DTLSServerProtocol().accept(server, udp);
        byte[] b = new byte[1500];
        // Only frames with colour space byte 1 (xy) are applied and RGB frames are dropped, while
        // a real bridge's stream also takes RGB; nor does this stub need an entertainment area
        // switched to streaming first, as a real bridge does.
        for (int n; (n = dtls.receive(b, 0, b.length, 10000)) >= 0; ) if (n >= 16 && b[14] == 1 && new String(b, 0, 9, StandardCharsets.US_ASCII).equals("HueStream"))
            synchronized (db) { // HueStream v1, xy frames: per light 9 bytes (type, id, x, y, brightness; 16 bit each)
                for (int p = 16; p + 9 <= n; p += 9) {
                    JSONObject l = db.getJSONObject("lights").optJSONObject(Integer.toString(u16(b, p + 1)));
                    if (l != null) applyState(l.getJSONObject("state"), new JSONObject().put("on", true).put("bri", u16(b, p + 7) * 254 / 65535)
                            .put("xy", new JSONArray().put(u16(b, p + 3) / 65535.0).put(u16(b, p + 5) / 65535.0)), "", new JSONArray(), false);
                }
            }
        dtls.close();
    }

    static int u16(byte[] b, int p) { return (b[p] & 255) << 8 | b[p + 1] & 255; }

    /**
     * Requests are never throttled here, unlike a real bridge, which limits how many commands per
     * second it carries out.
     */
    void handle(HttpExchange ex, boolean secure) throws IOException {
        int code = 200;
        String out, type = "application/json";
        try {
            String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            List<String> p = new ArrayList<>();
            for (String s : path.split("/")) if (s.length() > 0) p.add(s);
            synchronized (db) {
                if (path.startsWith("/clip/v2/resource") && secure) {
                    JSONObject r = v2(m, p.subList(3, p.size()), body, ex.getRequestHeaders().getFirst("hue-application-key"));
                    code = r.optInt("code", 200);
                    r.remove("code");
                    out = r.toString();
                } else if (path.equals("/description.xml")) {
                    type = "text/xml";
                    out = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                            + "<URLBase>http://127.0.0.1:" + httpPort() + "/</URLBase><device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                            + "<friendlyName>" + cfg().optString("name") + " (127.0.0.1)</friendlyName><modelName>" + cfg().optString("modelid") + "</modelName>"
                            + "<serialNumber>" + cfg().optString("mac").replace(":", "") + "</serialNumber><UDN>uuid:2f402f80-da50-11e1-9b23-"
                            + cfg().optString("mac").replace(":", "") + "</UDN></device></root>";
                } else if (path.equals("/")) { // the cloud list HostScanTask reads (-Dall4hue.cloud.url)
                    out = new JSONArray().put(new JSONObject().put("id", cfg().optString("bridgeid").toLowerCase())
                            .put("internalipaddress", "127.0.0.1").put("port", secure ? httpsPort() : httpPort())).toString();
                } else if (p.size() > 0 && p.get(0).equals("api")) {
                    out = v1(m, p.subList(1, p.size()), body).toString();
                } else {
                    // Paths not handled above, such as the v2 event stream, get a 404 here; a real
                    // bridge keeps /eventstream/clip/v2 open and pushes changes over it.
                    code = 404;
                    out = "{\"errors\":[{\"description\":\"Not Found\"}],\"data\":[]}";
                }
            }
        } catch (Exception e) {
            code = 500;
            out = "[{\"error\":{\"type\":901,\"address\":\"/\",\"description\":" + JSONObject.quote("internal error, " + e) + "}}]";
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    // ---- v1 ----
    JSONObject cfg() { return db.optJSONObject("config"); }

    static JSONObject err(int type, String addr, String desc) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("address", addr).put("description", desc));
    }

    static JSONObject ok(String addr, Object v) throws JSONException {
        return new JSONObject().put("success", new JSONObject().put(addr, v));
    }

    static String now(TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(tz);
        return f.format(new Date());
    }

    static String utc() { return now(TimeZone.getTimeZone("UTC")); }

    static String rnd(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RND.nextInt(chars.length())));
        return sb.toString();
    }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    JSONObject publicConfig() throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[]{"name", "datastoreversion", "swversion", "apiversion", "mac", "bridgeid", "factorynew", "replacesbridgeid", "modelid", "starterkitid"})
            c.put(k, cfg().opt(k));
        return c;
    }

    JSONObject fullConfig() throws JSONException {
        JSONObject c = cfg();
        c.put("UTC", utc()).put("localtime", now(TimeZone.getTimeZone(c.optString("timezone", "UTC"))));
        return c;
    }

    Object v1(String m, List<String> p, String body) throws JSONException {
        JSONObject in = null;
        if (body.length() > 0) {
            try { in = new JSONObject(body); } catch (JSONException e) { return new JSONArray().put(err(2, "/", "body contains invalid json")); }
        }
        JSONArray res = new JSONArray();
        if (p.isEmpty()) {
            if (!m.equals("POST")) return res.put(err(4, "/", "method, " + m + ", not available for resource, /"));
            if (in == null || !in.has("devicetype")) return res.put(err(5, "/", "invalid/missing parameters in body"));
            // A datastore without linkbutton accepts every pairing, whereas a real bridge answers
            // error 101 until its button has been pressed.
            if (!cfg().optBoolean("linkbutton", true)) return res.put(err(101, "", "link button not pressed"));
            String user = rnd("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-", 40);
            cfg().getJSONObject("whitelist").put(user, new JSONObject().put("name", in.optString("devicetype"))
                    .put("create date", utc()).put("last use date", utc()));
            JSONObject s = new JSONObject().put("username", user);
            if (in.optBoolean("generateclientkey")) cfg().getJSONObject("whitelist").getJSONObject(user).put("clientkey", s.put("clientkey", rnd("0123456789ABCDEF", 32)).get("clientkey"));
            return res.put(new JSONObject().put("success", s));
        }
        String user = p.get(0);
        List<String> r = p.subList(1, p.size());
        String addr = "/" + String.join("/", r);
        JSONObject wl = cfg().getJSONObject("whitelist");
        if (!wl.has(user)) {
            if (m.equals("GET") && (r.isEmpty() && user.equals("config") || addr.equals("/config"))) return publicConfig();
            return res.put(err(1, addr, "unauthorized user"));
        }
        wl.getJSONObject(user).put("last use date", utc());
        if (r.isEmpty()) {
            if (!m.equals("GET")) return res.put(err(4, "/", "method, " + m + ", not available for resource, /"));
            JSONObject all = new JSONObject();
            for (String c : V1) all.put(c, list(c));
            return all.put("config", fullConfig());
        }
        String c = r.get(0);
        if (c.equals("config")) {
            if (m.equals("GET") && r.size() == 1) return fullConfig();
            // Any key is merged into the config, read-only ones such as mac or bridgeid included;
            // a real bridge refuses those with an error per key instead of a success.
            if (m.equals("PUT") && r.size() == 1 && in != null) return merge(cfg(), in, addr, res);
            if (m.equals("DELETE") && r.size() == 3 && r.get(1).equals("whitelist") && wl.remove(r.get(2)) != null)
                return res.put(new JSONObject().put("success", addr + " deleted"));
            return res.put(err(3, addr, "resource, " + addr + ", not available"));
        }
        if (c.equals("capabilities") && m.equals("GET")) {
            JSONObject caps = new JSONObject();
            for (int i = 0; i < V1.size(); i++)
                caps.put(V1.get(i), new JSONObject().put("available", MAX[i] - db.getJSONObject(V1.get(i)).length()).put("total", MAX[i]));
            return caps;
        }
        if (!V1.contains(c)) return res.put(err(3, addr, "resource, " + addr + ", not available"));
        JSONObject coll = db.getJSONObject(c);
        if (r.size() == 1) {
            if (m.equals("GET")) return list(c);
            if (!m.equals("POST")) return res.put(err(4, addr, "method, " + m + ", not available for resource, " + addr));
            if (c.equals("lights") || c.equals("sensors") && (in == null || !in.has("type"))) {
                // The search ends at once: every entry of unpairedlights joins the lights and
                // lastscan gets the time right away. A real bridge searches for a while and
                // reports lastscan as active until the search ends. A sensor search here finds
                // nothing.
                if (c.equals("lights")) { newLights = pairLights(); lastscanLights = now(TimeZone.getDefault()); } else lastscanSensors = now(TimeZone.getDefault());
                return res.put(ok(addr, "Searching for new devices"));
            }
            if (in == null) return res.put(err(5, addr, "invalid/missing parameters in body"));
            // No limit from MAX is checked here, so collections can grow past the totals that
            // capabilities reports; a real bridge refuses a new resource once its table is full.
            return res.put(new JSONObject().put("success", new JSONObject().put("id", create(c, in, user))));
        }
        String id = r.get(1);
        if (r.size() == 2 && id.equals("new") && m.equals("GET") && (c.equals("lights") || c.equals("sensors")))
            return (c.equals("lights") ? copy(newLights) : new JSONObject()).put("lastscan", c.equals("lights") ? lastscanLights : lastscanSensors);
        JSONObject item = c.equals("groups") && id.equals("0") ? group0() : coll.optJSONObject(id);
        if (item == null) return res.put(err(3, addr, "resource, " + addr + ", not available"));
        if (c.equals("groups")) groupState(item);
        if (r.size() == 2) {
            if (m.equals("GET")) return item;
            if (m.equals("DELETE") && !id.equals("0")) {
                coll.remove(id);
                if (c.equals("lights")) for (Iterator<String> it = db.getJSONObject("groups").keys(); it.hasNext(); )
                    removeFrom(db.getJSONObject("groups").getJSONObject(it.next()).optJSONArray("lights"), id);
                return res.put(new JSONObject().put("success", addr + " deleted"));
            }
            if (!m.equals("PUT") || in == null) return res.put(err(4, addr, "method, " + m + ", not available for resource, " + addr));
            if (c.equals("scenes") && in.optBoolean("storelightstate")) {
                in.remove("storelightstate");
                item.put("lightstates", capture(in.has("lights") ? in.getJSONArray("lights") : item.optJSONArray("lights")));
                res.put(ok(addr + "/storelightstate", true));
            }
            if (c.equals("scenes") || c.equals("sensors")) item.put("lastupdated", utc());
            // Unknown keys are stored and answered with success, where a real bridge answers each
            // with a parameter error.
            return merge(item, in, addr, res);
        }
        String sub = r.get(2);
        if (m.equals("GET") && r.size() == 3 && item.opt(sub) != null) return item.get(sub);
        if (!m.equals("PUT") || in == null) return res.put(err(4, addr, "method, " + m + ", not available for resource, " + addr));
        if (c.equals("lights") && sub.equals("state")) return applyState(item.getJSONObject("state"), in, addr, res, true);
        if (c.equals("groups") && sub.equals("action")) return groupAction(id, item, in, addr, res);
        if (c.equals("scenes") && sub.equals("lightstates") && r.size() == 4) {
            JSONObject ls = item.optJSONObject("lightstates");
            if (ls == null || !ls.has(r.get(3))) return res.put(err(3, addr, "resource, " + addr + ", not available"));
            return merge(ls.getJSONObject(r.get(3)), in, addr, res);
        }
        if (r.size() != 3 || !(item.opt(sub) instanceof JSONObject)) return res.put(err(3, addr, "resource, " + addr + ", not available"));
        if (c.equals("sensors") && sub.equals("state")) item.getJSONObject("state").put("lastupdated", utc());
        return merge(item.getJSONObject(sub), in, addr, res);
    }

    /** A collection as listed by GET: scenes without their light states, groups with a fresh state. */
    JSONObject list(String c) throws JSONException {
        JSONObject coll = db.getJSONObject(c);
        if (c.equals("groups")) for (Iterator<String> it = coll.keys(); it.hasNext(); ) groupState(coll.getJSONObject(it.next()));
        if (!c.equals("scenes")) return coll;
        JSONObject o = copy(coll);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) o.getJSONObject(it.next()).remove("lightstates");
        return o;
    }

    static void removeFrom(JSONArray a, String v) {
        if (a != null) for (int i = a.length() - 1; i >= 0; i--) if (v.equals(a.optString(i))) a.remove(i);
    }

    String create(String c, JSONObject in, String user) throws JSONException {
        JSONObject coll = db.getJSONObject(c);
        String id;
        if (c.equals("scenes")) {
            id = rnd("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 15);
            JSONObject g = db.getJSONObject("groups").optJSONObject(in.optString("group"));
            if (!in.has("lights") && g != null) in.put("lights", g.optJSONArray("lights"));
            if (!in.has("lightstates")) in.put("lightstates", capture(in.optJSONArray("lights")));
            def(in, "type", in.has("group") ? "GroupScene" : "LightScene");
            def(in, "locked", false); def(in, "recycle", false); def(in, "appdata", new JSONObject()); def(in, "picture", "");
            def(in, "version", 2);
            in.put("lastupdated", utc()).put("owner", user);
        } else {
            int max = 0;
            for (Iterator<String> it = coll.keys(); it.hasNext(); ) try { max = Math.max(max, Integer.parseInt(it.next())); } catch (NumberFormatException e) { /* non-numeric id */ }
            id = Integer.toString(max + 1);
            if (c.equals("groups")) {
                def(in, "type", "LightGroup"); def(in, "lights", new JSONArray()); def(in, "recycle", false);
                if (in.optString("type").equals("Room")) def(in, "class", "Other");
                def(in, "action", new JSONObject().put("on", false));
                groupState(in);
            } else if (c.equals("schedules")) {
                def(in, "status", "enabled"); def(in, "autodelete", false);
                in.put("created", utc());
                if (in.optString("localtime").matches("(R\\d*/)?PT.*")) in.put("starttime", utc());
            } else if (c.equals("rules")) {
                def(in, "status", "enabled"); def(in, "recycle", false);
                in.put("owner", user).put("created", utc()).put("lasttriggered", "none").put("timestriggered", 0);
            } else if (c.equals("resourcelinks")) {
                def(in, "type", "Link"); def(in, "recycle", false);
                in.put("owner", user);
            } else if (c.equals("sensors")) {
                def(in, "state", new JSONObject()); def(in, "config", new JSONObject());
                def(in.getJSONObject("config"), "on", true); def(in.getJSONObject("config"), "reachable", true);
                in.getJSONObject("state").put("lastupdated", utc());
                def(in, "recycle", false);
            }
        }
        coll.put(id, in);
        return id;
    }

    /** A light search: the lights of "unpairedlights" join "lights" under the next free ids; the found ones with their names, as /lights/new lists them. */
    JSONObject pairLights() throws JSONException {
        JSONObject found = new JSONObject();
        JSONArray unpaired = db.optJSONArray("unpairedlights");
        for (int i = 0; unpaired != null && i < unpaired.length(); i++)
            found.put(create("lights", unpaired.getJSONObject(i), null), new JSONObject().put("name", unpaired.getJSONObject(i).optString("name")));
        db.put("unpairedlights", new JSONArray());
        return found;
    }

    static void def(JSONObject o, String k, Object v) throws JSONException { if (!o.has(k)) o.put(k, v); }

    /** Current states of the given lights, as a scene stores them. */
    JSONObject capture(JSONArray ids) throws JSONException {
        JSONObject ls = new JSONObject();
        JSONObject lights = db.getJSONObject("lights");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject l = lights.optJSONObject(ids.optString(i));
            if (l == null) continue;
            JSONObject st = l.getJSONObject("state"), s = new JSONObject().put("on", st.optBoolean("on"));
            if (st.has("bri")) s.put("bri", st.getInt("bri"));
            String cm = st.optString("colormode");
            if (cm.equals("xy")) s.put("xy", st.get("xy"));
            else if (cm.equals("ct")) s.put("ct", st.get("ct"));
            else if (cm.equals("hs")) s.put("hue", st.get("hue")).put("sat", st.get("sat"));
            ls.put(ids.optString(i), s);
        }
        return ls;
    }

    /** Copies the keys of in into target (objects merged, anything else replaced), one success per key. */
    static JSONArray merge(JSONObject target, JSONObject in, String addr, JSONArray res) throws JSONException {
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = in.get(k);
            if (v instanceof JSONObject && target.opt(k) instanceof JSONObject && !k.equals("command")) {
                for (Iterator<String> i2 = ((JSONObject) v).keys(); i2.hasNext(); ) {
                    String k2 = i2.next();
                    target.getJSONObject(k).put(k2, ((JSONObject) v).get(k2));
                }
            } else target.put(k, v);
            res.put(ok(addr + "/" + k, v));
        }
        return res;
    }

    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Applies a v1 state change; keys the light's state lacks are refused (strict) or skipped (group). */
    static JSONArray applyState(JSONObject st, JSONObject in, String addr, JSONArray res, boolean strict) throws JSONException {
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next(), key = k.endsWith("_inc") ? k.substring(0, k.length() - 4) : k;
            Object v = in.get(k);
            // The transition time is answered with success but ignored, so every change takes
            // effect at once; a real bridge fades over it in steps of 100 ms.
            if (k.equals("transitiontime")) { res.put(ok(addr + "/" + k, v)); continue; }
            if (!st.has(key)) {
                if (strict) res.put(err(6, addr + "/" + k, "parameter, " + k + ", not available"));
                continue;
            }
            if (key.equals("xy")) {
                JSONArray a = (JSONArray) v, old = st.getJSONArray("xy");
                double x = a.getDouble(0), y = a.getDouble(1);
                if (!k.equals(key)) { x += old.getDouble(0); y += old.getDouble(1); }
                v = new JSONArray().put(Math.max(0, Math.min(1, x))).put(Math.max(0, Math.min(1, y)));
            } else if (v instanceof Number) {
                int n = ((Number) v).intValue() + (k.equals(key) ? 0 : st.optInt(key));
                v = key.equals("bri") ? clamp(n, 1, 254) : key.equals("sat") ? clamp(n, 0, 254)
                        : key.equals("ct") ? clamp(n, 153, 500) : key.equals("hue") ? ((n % 65536) + 65536) % 65536 : n;
            }
            st.put(key, v);
            if (st.has("colormode") && (key.equals("xy") || key.equals("ct")))
                st.put("colormode", key);
            else if (st.has("colormode") && (key.equals("hue") || key.equals("sat"))) st.put("colormode", "hs");
            res.put(ok(addr + "/" + key, v));
        }
        return res;
    }

    JSONObject group0() throws JSONException {
        JSONArray all = new JSONArray();
        for (Iterator<String> it = db.getJSONObject("lights").keys(); it.hasNext(); ) all.put(it.next());
        return group0.put("lights", all);
    }

    void groupState(JSONObject g) throws JSONException {
        JSONArray ids = g.optJSONArray("lights");
        boolean all = ids != null && ids.length() > 0, any = false;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject l = db.getJSONObject("lights").optJSONObject(ids.optString(i));
            boolean on = l != null && l.getJSONObject("state").optBoolean("on");
            all &= on;
            any |= on;
        }
        g.put("state", new JSONObject().put("all_on", all).put("any_on", any));
    }

    Object groupAction(String gid, JSONObject g, JSONObject in, String addr, JSONArray res) throws JSONException {
        JSONArray ids = g.optJSONArray("lights");
        JSONObject lights = db.getJSONObject("lights");
        if (in.has("scene")) {
            JSONObject sc = db.getJSONObject("scenes").optJSONObject(in.optString("scene"));
            if (sc == null) return res.put(err(7, addr + "/scene", "invalid value, " + in.opt("scene") + ", for parameter, scene"));
            JSONObject ls = sc.optJSONObject("lightstates");
            for (Iterator<String> it = ls == null ? Collections.<String>emptyIterator() : ls.keys(); it.hasNext(); ) {
                String lid = it.next();
                boolean member = gid.equals("0");
                for (int i = 0; !member && ids != null && i < ids.length(); i++) member = lid.equals(ids.optString(i));
                if (member && lights.has(lid)) applyState(lights.getJSONObject(lid).getJSONObject("state"), ls.getJSONObject(lid), "", new JSONArray(), false);
            }
            res.put(ok(addr + "/scene", in.get("scene")));
            in.remove("scene");
        }
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject l = lights.optJSONObject(ids.optString(i));
            if (l != null) applyState(l.getJSONObject("state"), in, "", new JSONArray(), false);
        }
        JSONObject act = g.optJSONObject("action");
        if (act == null) g.put("action", act = new JSONObject());
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.endsWith("_inc") && !k.equals("transitiontime")) act.put(k, in.get(k));
            res.put(ok(addr + "/" + k, in.get(k)));
        }
        groupState(g);
        return res;
    }

    // ---- v2 ----
    static JSONObject v2reply(int code, JSONArray data, String error) throws JSONException {
        JSONArray errs = new JSONArray();
        if (error != null) errs.put(new JSONObject().put("description", error));
        return new JSONObject().put("errors", errs).put("data", data).put("code", code);
    }

    JSONObject v2(String m, List<String> p, String body, String key) throws JSONException {
        if (key == null || !cfg().getJSONObject("whitelist").has(key)) return v2reply(403, new JSONArray(), "unauthorized user");
        JSONObject in = new JSONObject();
        if (body.length() > 0) {
            try { in = new JSONObject(body); } catch (JSONException e) { return v2reply(400, new JSONArray(), "body contains invalid json"); }
        }
        JSONArray all = db.getJSONArray("resources"), data = new JSONArray();
        // Only v2 lights are refreshed from their v1 state, and only when a v2 request comes in;
        // other resource types never follow v1 changes, while a real bridge shows one state in
        // both APIs.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("type").equals("light")) syncLight(all.getJSONObject(i));
        String type = p.isEmpty() ? null : p.get(0), id = p.size() > 1 ? p.get(1) : null;
        // Any type and body are stored as sent, with no check of required fields; a real bridge
        // validates a new resource and refuses unknown types.
        if (id == null && m.equals("POST") && type != null) {
            in.put("id", UUID.randomUUID().toString()).put("type", type);
            if (type.equals("scene") && in.optJSONObject("metadata") != null) { // a scene made through v2 gets its v1 scene in the room's v1 group
                JSONObject room = find(in.optJSONObject("group") == null ? "" : in.getJSONObject("group").optString("rid"));
                in.put("id_v1", "/scenes/" + create("scenes", new JSONObject().putOpt("group", room == null ? null : room.optString("id_v1").replace("/groups/", "")), key));
                v1Scene(in);
            }
            all.put(in);
            return v2reply(200, new JSONArray().put(new JSONObject().put("rid", in.get("id")).put("rtype", type)), null);
        }
        int at = -1;
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if ((type == null || type.equals(r.optString("type"))) && (id == null || id.equals(r.optString("id")))) {
                data.put(r);
                at = i;
            }
        }
        if (id == null && m.equals("GET")) return v2reply(200, data, null);
        if (id == null || at < 0) return v2reply(404, new JSONArray(), "Not Found");
        JSONObject r = all.getJSONObject(at);
        JSONArray ref = new JSONArray().put(new JSONObject().put("rid", id).put("rtype", type));
        if (m.equals("GET")) return v2reply(200, data, null);
        if (m.equals("DELETE")) { all.remove(at); return v2reply(200, ref, null); }
        if (!m.equals("PUT")) return v2reply(405, new JSONArray(), "method not allowed");
        if (type.equals("scene") && in.optJSONObject("recall") != null) {
            JSONArray acts = r.optJSONArray("actions");
            for (int i = 0; acts != null && i < acts.length(); i++) {
                JSONObject a = acts.getJSONObject(i);
                applyV2(find(a.getJSONObject("target").optString("rid")), a.getJSONObject("action"));
            }
            r.put("status", new JSONObject().put("active", in.getJSONObject("recall").optString("action", "active").equals("active") ? "static" : "inactive"));
            in.remove("recall");
        }
        if (type.equals("light")) applyV2(r, in);
        merge(r, in, "", new JSONArray());
        if (type.equals("scene") && (in.has("metadata") || in.has("actions"))) v1Scene(r);
        if (type.equals("light") && in.optJSONObject("effects") != null && in.getJSONObject("effects").has("effect"))
            r.getJSONObject("effects").put("status", in.getJSONObject("effects").get("effect"));
        return v2reply(200, ref, null);
    }

    JSONObject find(String rid) throws JSONException {
        JSONArray all = db.getJSONArray("resources");
        for (int i = 0; i < all.length(); i++) if (rid.equals(all.getJSONObject(i).optString("id"))) return all.getJSONObject(i);
        return null;
    }

    JSONObject v1Light(JSONObject res) {
        String v1 = res == null ? "" : res.optString("id_v1");
        return v1.startsWith("/lights/") ? db.optJSONObject("lights").optJSONObject(v1.substring(8)) : null;
    }

    /** A v2 light action (on, dimming, color, color_temperature) as a v1 light state. */
    static JSONObject v1State(JSONObject a) throws JSONException {
        JSONObject b = new JSONObject();
        if (a.optJSONObject("on") != null) b.put("on", a.getJSONObject("on").optBoolean("on"));
        if (a.optJSONObject("dimming") != null) b.put("bri", clamp((int) Math.round(a.getJSONObject("dimming").optDouble("brightness") * 2.54), 1, 254));
        JSONObject xy = a.optJSONObject("color") == null ? null : a.getJSONObject("color").optJSONObject("xy");
        if (xy != null) b.put("xy", new JSONArray().put(xy.optDouble("x")).put(xy.optDouble("y")));
        if (a.optJSONObject("color_temperature") != null) b.put("ct", a.getJSONObject("color_temperature").optInt("mirek"));
        return b;
    }

    /** Shows a v2 scene's name and actions in its v1 scene (name, lights, lightstates), as a bridge keeps one scene in both APIs. */
    void v1Scene(JSONObject r) throws JSONException {
        JSONObject s = db.getJSONObject("scenes").optJSONObject(r.optString("id_v1").replace("/scenes/", "")), ls = new JSONObject();
        if (s == null) return;
        JSONArray ids = new JSONArray(), acts = r.optJSONArray("actions");
        for (int i = 0; acts != null && i < acts.length(); i++) {
            JSONObject light = find(acts.getJSONObject(i).getJSONObject("target").optString("rid"));
            String id = light == null ? "" : light.optString("id_v1").replace("/lights/", "");
            if (id.length() == 0) continue;
            ids.put(id);
            ls.put(id, v1State(acts.getJSONObject(i).getJSONObject("action")));
        }
        s.put("name", r.getJSONObject("metadata").optString("name")).put("lights", ids).put("lightstates", ls).put("lastupdated", utc());
    }

    /** Applies a v2 light action (on, dimming, color, color_temperature, gradient) to the light. */
    void applyV2(JSONObject res, JSONObject a) throws JSONException {
        JSONObject l = v1Light(res), b = v1State(a);
        if (l != null) applyState(l.getJSONObject("state"), b, "", new JSONArray(), false);
        if (res != null && a.optJSONObject("gradient") != null && res.optJSONObject("gradient") != null)
            merge(res.getJSONObject("gradient"), a.getJSONObject("gradient"), "", new JSONArray());
    }

    /** Shows a light's v1 state in its v2 resource. */
    void syncLight(JSONObject res) throws JSONException {
        JSONObject l = v1Light(res);
        if (l == null) return;
        JSONObject st = l.getJSONObject("state");
        res.put("on", new JSONObject().put("on", st.optBoolean("on")));
        if (st.has("bri")) res.put("dimming", new JSONObject().put("brightness", Math.round(st.getInt("bri") / 2.54 * 100) / 100.0));
        if (st.optJSONArray("xy") != null)
            res.put("color", new JSONObject().put("xy", new JSONObject().put("x", st.getJSONArray("xy").getDouble(0)).put("y", st.getJSONArray("xy").getDouble(1))));
        if (st.has("ct")) res.put("color_temperature", new JSONObject().put("mirek", st.getInt("ct")));
    }
}
