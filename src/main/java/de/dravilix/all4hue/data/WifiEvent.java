/*
 * Describes one Wi-Fi-triggered rule: a name, mode, selection, network name, action, and a target
 * scene or group. parseLine fills fields from tokens of saved lines, and write emits one line per
 * field in the same layout, so the two must stay in step. The index in each line decides which
 * event it belongs to. execute sends the action to a bridge through HueClient and ignores the
 * outcome.
 */
package de.dravilix.all4hue.data;

import bridge.api.HueClient;
import bridge.api.StatusCallback;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class WifiEvent implements Serializable {
   public boolean isDifferent(WifiEvent ev) {
      // Compares the seven user fields but not eventIndex, so events stored at different positions
      // can still count as equal.
      return !this.name.equals(ev.name) || this.mode != ev.mode || this.selection != ev.selection || this.action != ev.action || !this.scene.equals(ev.scene) || !this.netname.equals(ev.netname) || !this.group.equals(ev.group);
   }

   public void execute(Context context, String address, int port, String userName, String applicationKey, boolean useHttps) {
      // Action 0 turns the group off, 1 recalls the scene, 2 and 3 alert the group (select false
      // for 2, true for 3), and any other value does nothing. The callbacks are empty, so failures
      // are never reported.
      switch (this.action) {
         case 0:
            new HueClient(context, useHttps).setGroupOn(address, port, userName, this.group, false, false, 4, new StatusCallback() {
               @Override
               public void onStatus(String state, int errorCode, String errorText) {
               }
            });
            break;
         case 1:
            new HueClient(context, useHttps).recallGroupScene(address, port, userName, this.scene, new StatusCallback() {
               @Override
               public void onStatus(String state, int errorCode, String errorText) {
               }
            });
            break;
         case 2:
         case 3:
            boolean alertSelect = this.action != 2;
            new HueClient(context, useHttps).alertGroup(address, port, userName, this.group, alertSelect, new StatusCallback() {
               @Override
               public void onStatus(String state, int errorCode, String errorText) {
               }
            });
      }
   }

   public WifiEvent(int index) {
      // The index must match the index in parsed lines. The copy constructor leaves eventIndex at
      // -1 because copyFrom does not copy it, so such a copy ignores all parseLine input.
      this.eventIndex = index;
   }

   public void copyFrom(WifiEvent ev) {
      this.name = ev.name;
      this.mode = ev.mode;
      this.selection = ev.selection;
      this.netname = ev.netname;
      this.action = ev.action;
      this.scene = ev.scene;
      this.group = ev.group;
   }

   public WifiEvent(WifiEvent src) {
      this.copyFrom(src);
   }

   // tokens: <keyword> event_wifi <index> <key> <value>
   public void parseLine(List tokens) {
      int value = -1;
      // Lines with fewer than five tokens are ignored, and a non-numeric index leaves value at -1,
      // which is ignored as well.
      if (tokens.size() >= 5) {
         String sIndex = (String)tokens.get(2);
         String key = (String)tokens.get(3);
         String val = (String)tokens.get(4);

         int eventIndex;
         try {
            value = Integer.parseInt(sIndex);
         } catch (Exception e) {
         }

         if (value >= 0 && this.eventIndex == value) {
            if (key.equals("name")) {
               this.name = val;
            } else if (key.equals("mode")) {
               // For numeric keys a non-number keeps the old value, for example "mode abc" leaves
               // mode unchanged; a literal -1 is also ignored.
               eventIndex = -1;

               try {
                  eventIndex = Integer.parseInt(val);
               } catch (Exception e) {
               }

               if (eventIndex != -1) {
                  this.mode = eventIndex;
               }
            } else if (key.equals("selection")) {
               eventIndex = -1;

               try {
                  eventIndex = Integer.parseInt(val);
               } catch (Exception e) {
               }

               if (eventIndex != -1) {
                  this.selection = eventIndex;
               }
            } else if (key.equals("action")) {
               eventIndex = -1;

               try {
                  eventIndex = Integer.parseInt(val);
               } catch (Exception e) {
               }

               if (eventIndex != -1) {
                  this.action = eventIndex;
               }
            } else if (key.equals("scene")) {
               this.scene = val;
            } else if (key.equals("netname")) {
               this.netname = val;
            } else if (key.equals("group")) {
               this.group = val;
            }
         }
      }

   }

   public void write(Context context, String keyword, int index, FileOutputStream fos) throws IOException {
      // Every line starts with "<keyword> event_wifi <index> ": keyword "cfg", index 2 and name
      // Home give cfg event_wifi 2 name "Home". String values are quoted, numbers are not.
      String name = keyword + " event_wifi " + Integer.toString(index) + " ";
      fos.write((name + "name \"" + this.name + "\"\n").getBytes());
      fos.write((name + "mode " + Integer.toString(this.mode) + "\n").getBytes());
      fos.write((name + "selection " + Integer.toString(this.selection) + "\n").getBytes());
      fos.write((name + "action " + Integer.toString(this.action) + "\n").getBytes());
      fos.write((name + "scene \"" + this.scene + "\"\n").getBytes());
      fos.write((name + "netname \"" + this.netname + "\"\n").getBytes());
      fos.write((name + "group \"" + this.group + "\"\n").getBytes());
   }

   public int eventIndex = -1;
   public String name = "";
   public int mode = 1;
   public int selection = 0;
   public String netname = "";
   public int action = 0;
   public String scene = "";
   /**
    * The group defaults to "0", the value execute uses for actions 0, 2 and 3 until a group line
    * is parsed.
    */
   public String group = "0";
}
