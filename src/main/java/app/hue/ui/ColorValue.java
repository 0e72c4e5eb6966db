/*
 * Holds one named colour entry: a name, an id that doubles as its colour, selection and text
 * state, xy coordinates, a temperature weight, a scale and an optional list of child GeoPoint
 * entries. getColor chooses the result: with children it returns the hash of the child at the
 * given index, otherwise it uses id, recomputing it through resolveColor while a text is set.
 * Ordering and compareTo look at the name only. The copy constructor assigns the source's children
 * reference, so both entries share one list.
 */
package app.hue.ui;

import d2.LightInfo;
import java.io.Serializable;
import java.util.ArrayList;

public class ColorValue implements Serializable, Comparable {
   private String name = "";
   private int id = -1;
   private int defaultSize = 128;
   private boolean selected = false;
   private String text = "";
   private float valueX = 0.0F;
   private float valueY = 0.0F;
   private boolean hasColor = false;
   private float weightX = 0.0F;
   private boolean hasValueX = false;
   private float scale = 0.0F;
   private boolean flagged = false;
   private boolean hasText = false;
   private String tag = "";
   int marker = 0;
   /**
    * Every constructor sets this; the full constructor replaces a null argument with an empty
    * list, so size() can be called without a null check.
    */
   private ArrayList children;
   private int level;
   private boolean expanded;

   // xy coordinates win over the colour temperature; -1 when neither is set
   private int resolveColor() {
      return this.hasColor ? ColorMath.ApiErrors.xyToColor(new float[]{this.valueX, this.valueY}, "") : (this.hasValueX ? LightInfo.kelvinToRgb(this.weightX) : -1);
   }

   /**
    * True as soon as any one of the four state flags is set; selection, name and level play no
    * part.
    */
   public boolean hasAnyState() {
      return this.flagged || this.hasText || this.hasValueX || this.hasColor;
   }

   // with a text the size is derived from the scale, otherwise the fixed default is used
   public int getSize() {
      // Example: scale 10 with text "a" gives (int)(25.4) = 25, while an empty text returns
      // defaultSize, 128 unless a constructor set it.
      return this.text.length() > 0 ? (int)(this.scale * 2.54F) : this.defaultSize;
   }

   public int compareTo(Object other) {
      return this.compareName((ColorValue)other);
   }

   public double getScale() {
      return (double)this.scale;
   }

   // unselected entries report a fixed grey
   public int getColor(int index) {
      // With children the index must be within the list, otherwise ArrayList.get throws
      // IndexOutOfBoundsException.
      if (this.children.size() > 0) {
         return this.selected ? ((GeoPoint)this.children.get(index)).getHash() : -10395295;
      } else if (this.selected) {
         if (this.text.length() > 0) {
            // Overwrites the constructor-supplied id on each call while text is non-empty; with
            // neither hasColor nor hasValueX set, id becomes -1.
            this.id = this.resolveColor();
         }

         return this.id;
      } else {
         return -10395295;
      }
   }

   public boolean hasColor() {
      return this.hasColor;
   }

   public String getName() {
      return this.name;
   }

   /**
    * An entry without children still counts as one item.
    */
   public int getChildCount() {
      return this.children.size() == 0 ? 1 : this.children.size();
   }

   public boolean isSelected() {
      return this.selected;
   }

   public int getLevel() {
      return this.level;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public double getValueX() {
      return (double)this.valueX;
   }

   public double getValueY() {
      return (double)this.valueY;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int compareName(ColorValue other) {
      return this.name.compareTo(other.name);
   }

   public ColorValue(int id) {
      this.level = 0;
      this.expanded = false;
      this.name = "";
      this.id = id;
      this.children = new ArrayList();
   }

   public ColorValue(String name) {
      this.level = 0;
      this.expanded = false;
      this.name = name;
      this.children = new ArrayList();
   }

   /**
    * Sets hasText although text stays empty, so getSize still returns defaultSize and getColor
    * returns id unchanged.
    */
   public ColorValue(String name, int id, int defaultSize, boolean selected) {
      this.level = 0;
      this.expanded = false;
      this.name = name;
      this.id = id;
      this.defaultSize = defaultSize;
      this.selected = selected;
      this.hasText = true;
      this.children = new ArrayList();
   }

   /**
    * The marker field is not copied and stays 0.
    */
   public ColorValue(ColorValue other) {
      this.level = 0;
      this.expanded = false;
      this.name = other.name;
      this.id = other.id;
      this.defaultSize = other.defaultSize;
      this.selected = other.selected;
      this.text = other.text;
      this.valueX = other.valueX;
      this.valueY = other.valueY;
      this.hasColor = other.hasColor;
      this.weightX = other.weightX;
      this.hasValueX = other.hasValueX;
      this.scale = other.scale;
      this.flagged = other.flagged;
      this.hasText = other.hasText;
      this.tag = other.tag;
      this.children = other.children;
      this.level = other.level;
      this.expanded = other.expanded;
   }

   /**
    * The id keeps its initial -1 and defaultSize its initial 128, since neither is a parameter
    * here.
    */
   public ColorValue(String name, String text, float valueX, float valueY, boolean hasColor, float weightX, boolean hasValueX, float scale, boolean flagged, boolean selected, boolean hasText, ArrayList children, int level, boolean expanded) {
      this.level = 0;
      this.expanded = false;
      this.name = name;
      this.text = text;
      this.valueX = valueX;
      this.valueY = valueY;
      this.hasColor = hasColor;
      this.weightX = weightX;
      this.hasValueX = hasValueX;
      this.scale = scale;
      this.flagged = flagged;
      this.selected = selected;
      this.hasText = hasText;
      this.level = level;
      this.expanded = expanded;
      if (children != null) {
         this.children = children;
      } else {
         this.children = new ArrayList();
      }

   }
}
