/*
 * Bundles a keyed, labelled preset with an entry list, a count, an item list, an order and a
 * weight, plus empty title and subtitle strings.
 */
package app.hue.ui;

import java.util.ArrayList;

public class ScenePreset {
   public String key;
   public String label;
   public ArrayList entries;
   public int count;
   public ArrayList items;
   public int order;
   public double weight;
   public String title;
   public String subtitle;

   public ScenePreset(String key, String label, ArrayList entries, int count, ArrayList items, int order, double weight) {
      this.items = new ArrayList();
      this.title = "";
      this.subtitle = "";
      this.key = key;
      this.label = label;
      this.entries = entries;
      this.count = count;
      // Replaces the list created above, so items is null whenever the caller passes null.
      this.items = items;
      this.order = order;
      this.weight = weight;
   }
}
