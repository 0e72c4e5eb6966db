/*
 * Groups a titled set of ColorValue entries with a code, a latitude and longitude, a version, a
 * label, a note and a tag. The constructor turns the two given lists into arrays.
 */
package app.hue.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class GradientSpec implements Serializable {
   public String title;
   public String code;
   public double latitude;
   public double longitude;
   public int version;
   public String label;
   public ColorValue[] entries = null;
   public ColorValue[] extras = null;
   public String note = "";
   public String tag = "";

   public GradientSpec(String title, String code, ArrayList entryList, ArrayList extraList, double latitude, double longitude, int version, String label, String note, String tag) {
      this.title = title;
      this.code = code;
      this.latitude = latitude;
      this.longitude = longitude;
      this.version = version;
      this.label = label;
      // A null or empty entry list leaves entries null, so readers must check for null rather than
      // for length 0.
      if (entryList != null && entryList.size() > 0) {
         this.entries = new ColorValue[entryList.size()];

         for(int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = (ColorValue)entryList.get(i);
         }
      }

      // Unlike entries, a non-null but empty extra list gives a zero-length array; toArray fills
      // the exactly sized array it is given.
      if (extraList != null) {
         this.extras = new ColorValue[extraList.size()];
         this.extras = (ColorValue[])extraList.toArray(this.extras);
      }

      this.note = note;
      this.tag = tag;
   }
}
