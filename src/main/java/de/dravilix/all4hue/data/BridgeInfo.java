/*
 * Holds what is known about one bridge: its identity (MAC, serial number, model id), its firmware
 * version split into major and minor, ports, timestamps parsed from text, and a status code. The
 * version fields drive the feature checks and the HTTPS decision, and getPort depends on
 * supportsHttps, so modelId, useHttps, the version numbers and pendingCount should be set before a
 * port is requested. Only status is guarded by the lock; every other field is read and written
 * without synchronization. getFileName builds a per-bridge file name from the MAC with its colons
 * removed.
 */
package de.dravilix.all4hue.data;

import bridge.api.HostScanTask;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BridgeInfo {
   /**
    * The three listed model ids return useHttps unchanged. For any other model, useHttps false
    * always gives false. An unknown version (major or minor still 0) falls back on whether
    * pendingCount is positive. Otherwise the version must be at least 1.24: for example 1.23 gives
    * false, while 1.24 or 2.0 gives true.
    */
   public boolean supportsHttps() {
      boolean https_supported;
      if (!"BSB003".equalsIgnoreCase(this.modelId) && !"BSB002_BETA".equalsIgnoreCase(this.modelId) && !"BSB002".equalsIgnoreCase(this.modelId)) {
         https_supported = false;
         if (!this.useHttps) {
            return false;
         } else if (this.versionMajor == 0 || this.versionMinor == 0) {
            if (this.pendingCount > 0) {
               https_supported = true;
            }

            return https_supported;
         } else if (this.versionMajor < 2 && (this.versionMajor != 1 || this.versionMinor < 24)) {
            return false;
         } else {
            return true;
         }
      } else {
         https_supported = this.useHttps;
         return https_supported;
      }
   }

   /**
    * True only when checkExpiry is set and swVersion parses as a long at or above the threshold;
    * non-numeric text is swallowed by the catch and yields false.
    */
   public boolean hasValidExpiry() {
      if (this.checkExpiry && this.swVersion.length() > 0) {
         try {
            if (Long.parseLong(this.swVersion) >= 1948086000L) {
               return true;
            }
         } catch (Exception e) {
         }
      }

      return false;
   }

   public boolean supportsFeature33() {
      // Compares major first, so 2.0 passes even though its minor is below 33; the other feature
      // checks follow the same pattern.
      return this.versionMajor > 1 || this.versionMajor == 1 && this.versionMinor >= 33;
   }

   public boolean hasUpdatedAt() {
      return this.updatedAt != null;
   }

   public boolean supportsFeature11() {
      return this.versionMajor > 1 || this.versionMajor == 1 && this.versionMinor >= 11;
   }

   public boolean supportsFeature28() {
      return this.versionMajor > 1 || this.versionMajor == 1 && this.versionMinor >= 28;
   }

   public boolean hasHostName() {
      // The text "none", in any letter case, counts as having no host name.
      return this.hostName.length() != 0 && !this.hostName.equalsIgnoreCase("none");
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public int getStatus() {
      synchronized (this.lock) {
         return this.status;
      }
   }

   /**
    * Reads status under the lock so a concurrent setStatus cannot change it between the
    * comparisons. Codes 1, 10001 and 10005 each have a short and a descriptive text, -1 and 0 have
    * one text each, and any other code gets a fallback text.
    */
   public String getStatusText(Context context, boolean descriptive) {
      String text;
      synchronized (this.lock) {
         int status = this.status;
         if (status == -1) {
            return context.getString(2132017617);
         }

         if (status == 0) {
            return context.getString(2132017607);
         }

         if (status == 1) {
            if (descriptive) {
               return context.getString(2132017601);
            }

            return context.getString(2132017598);
         }

         if (status == 10001) {
            if (descriptive) {
               return context.getString(2132017613);
            }

            return context.getString(2132017608);
         }

         if (status == 10005) {
            if (descriptive) {
               return context.getString(2132017606);
            }

            return context.getString(2132017605);
         }

         text = context.getString(2132017616);
      }

      return text;
   }

   public String getMacAddress() {
      // Removes the colons only, for example "0a:1b:2c:3d:4e:5f" becomes "0a1b2c3d4e5f".
      return this.macRaw.replace(":", "");
   }

   public String getSerialNumber() {
      return this.serialNumber;
   }

   public Date getUpdatedAt() {
      return this.updatedAt;
   }

   public String getMacRaw() {
      return this.macRaw;
   }

   public int getPort() {
      // The port follows supportsHttps, so changing useHttps, modelId or the version switches
      // between httpsPort (default 443) and httpPort (default 80).
      return this.supportsHttps() ? this.httpsPort : this.httpPort;
   }

   public long getElapsedMillis() {
      return this.elapsedMillis;
   }

   public Date getLastSeen() {
      return this.lastSeen;
   }

   public String getAppKey() {
      return this.appKey;
   }

   public void setSessionId(String value) {
      this.sessionId = value;
   }

   public void setStatus(int value) {
      synchronized (this.lock) {
         this.status = value;
      }
   }

   public void setSerialNumber(String value) {
      this.serialNumber = value;
   }

   /**
    * Clears updatedAt first, so null, empty or unparseable text leaves it null. The pattern has no
    * zone, so the text is read in the default time zone; Locale.ROOT keeps parsing independent of
    * the device language.
    */
   public void setUpdatedAtText(String dateString) {
      this.updatedAt = null;
      if (dateString != null && dateString.length() > 0) {
         DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);

         try {
            this.updatedAt = df.parse(dateString);
         } catch (Exception e) {
            this.updatedAt = null;
         }
      }

   }

   public void setUpdatedAt(Date value) {
      this.updatedAt = value;
   }

   /**
    * Keeps the value exactly as given when formatMacAddress returns an empty string; otherwise
    * stores the formatted form in lower case.
    */
   public void setMacRaw(String value) {
      this.macRaw = value;
      String mac = HostScanTask.formatMacAddress(value);
      if (mac.length() > 0) {
         this.macRaw = mac.toLowerCase();
      }

   }

   /**
    * Unlike setUpdatedAtText, null or empty input leaves lastSeen as it was, and a parse failure
    * nulls lastSeen but keeps the previous elapsedMillis.
    */
   public void setLastSeenText(String dateString) {
      if (dateString != null && dateString.length() > 0) {
         DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);

         try {
            this.lastSeen = df.parse(dateString);
            Date now = new Date();
            // elapsedMillis is fixed at the moment of parsing and does not grow afterwards.
            this.elapsedMillis = now.getTime() - this.lastSeen.getTime();
         } catch (Exception e) {
            this.lastSeen = null;
         }
      }

   }

   public void setLastSeen(Date value) {
      this.lastSeen = value;
      // A null date leaves elapsedMillis at its previous value.
      if (value != null) {
         Date now = new Date();
         this.elapsedMillis = now.getTime() - this.lastSeen.getTime();
      }

   }

   public void setAppKey(String value) {
      this.appKey = value;
   }

   public String getFileName() {
      return "Bridge_" + this.getMacAddress() + ".txt";
   }

   public String name = "";
   public int versionMajor = 0;
   public int versionMinor = 0;
   public Date startDate = null;
   public Date endDate = null;
   public Date lastDate = null;
   public boolean flagUnused = false;
   public String expiry = "";
   public String model = "";
   public int pendingCount = 0;
   public ArrayList items = new ArrayList();
   public String hostName = "";
   private Date updatedAt = null;
   private Date lastSeen = null;
   private long elapsedMillis = 0L;
   private String macRaw = "";
   private String appKey = "";
   private String sessionId = "";
   public String modelId = "";
   public String swVersion = "";
   public String apiVersion = "";
   public boolean reachable = false;
   public String description = "";
   private String serialNumber = "";
   public int httpPort = 80;
   public int httpsPort = 443;
   public boolean useHttps = true;
   public boolean checkExpiry = true;
   /**
    * Starts at -1 until setStatus runs; getStatusText has its own text for -1.
    */
   private int status = -1;
   public long localTime = 0L;
   public String staticIp = "";
   public String netmask = "";
   public String gateway = "";
   public boolean dhcp = true;
   public int zigbeeChannel = 0;
   public String bridgeId = "";
   public int ssl = 0;
   public boolean modeV2 = true;
   public String extra = "";
   public boolean updateOn = false;
   public Date updateTime = null;
   public Date lastChange = null;
   private final Object lock = new Object();
}
