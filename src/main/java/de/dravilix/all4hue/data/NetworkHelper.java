/*
 * Takes a one-time snapshot in the constructor: whether the Wi-Fi network (type 1) is connected
 * and, if so, its SSID. Whenever a service, the network info or the connection info is
 * unavailable, the fields keep their defaults of empty and false.
 */
package de.dravilix.all4hue.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkHelper {
   public NetworkHelper(Context context) {
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
      if (cm != null) {
         NetworkInfo ni = cm.getNetworkInfo(1);
         if (ni != null) {
            this.connected = ni.isConnected();
            if (ni.isConnected()) {
               WifiManager wifiMgr = (WifiManager)context.getSystemService("wifi");
               if (wifiMgr != null) {
                  WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                  if (wifiInfo != null) {
                     String name = wifiInfo.getSSID();
                     if (name != null) {
                        // All double quotes are stripped, since Android reports the SSID wrapped
                        // in quotes.
                        this.ssid = wifiInfo.getSSID().replace("\"", "");
                     }
                  }
               }
            }
         }
      }

   }

   public String ssid = "";
   public boolean connected = false;
}
