/*
 * Models one light group as a fixed number of per-level lists, plus a label, a value string and a
 * ColorKind. countActiveLists counts the non-empty lists, and getDescription turns that count into
 * localized text. The list count is set once in the constructor: setList only replaces an existing
 * slot and never adds one.
 */
package app.ui;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class LightGroup implements Serializable, Cloneable {

  private ArrayList lists = null;

  private String label = "";
  private String value = "0";

  private ColorKind kind = ColorKind.NONE;

  /**
   * Creates levelCount empty lists. A count of 0 or less leaves the group with no lists at all.
   */
  public LightGroup(int levelCount) {
    this.lists = new ArrayList();
    for (int index = 0; index < levelCount; index++) {
      this.lists.add(new ArrayList());
    }
  }

  /**
   * levelIndex must lie in 0 to getListCount() - 1, otherwise ArrayList throws
   * IndexOutOfBoundsException.
   */
  public ArrayList getList(int levelIndex) {
    return (ArrayList) this.lists.get(levelIndex);
  }

  public int getListCount() {
    return this.lists.size();
  }

  public String getDescription(Context context) {
    int numberOfLists = countActiveLists();
    if (numberOfLists == 0) {
      return context.getString(2132018703);
    } else {
      // The count of non-empty lists fills the format string with Locale.ROOT, so three non-empty
      // lists put the digit 3 into the text in every locale.
      return String.format(Locale.ROOT, context.getString(2132018704), numberOfLists);
    }
  }

  public int countActiveLists() {
    int numberOfLists = 0;
    for (ArrayList list : (ArrayList<ArrayList>) lists) {
      if (list.size() > 0) {
        numberOfLists++;
      }
    }

    return numberOfLists;
  }

  public static enum ColorKind {
    NONE(0),
    BRIGHTNESS(1),
    HUE(2);

    private final int value;

    /**
     * Unknown raw values fall back to BRIGHTNESS, not NONE: 0 gives NONE, 2 gives HUE and 5 gives
     * BRIGHTNESS.
     */
    public static ColorKind fromValue(int raw) {
      ColorKind[] colorKind = values();
      for (ColorKind kind : colorKind) {
        if (kind.value == raw) {
          return kind;
        }
      }

      return ColorKind.BRIGHTNESS;
    }

    ColorKind(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public String getLabel() {
    return this.label;
  }

  public String getValue() {
    return this.value;
  }

  public ColorKind getKind() {
    return this.kind;
  }

  public void setList(int index, ArrayList list) {
    this.lists.set(index, list);
  }

  public void setLabel(String value) {
    this.label = value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setKind(ColorKind kind) {
    this.kind = kind;
  }

  /**
   * This is Object.clone, a shallow copy: the clone shares the same outer lists object, so setList
   * on either copy changes both.
   */
  @Override
  public LightGroup clone() {
    try {
      return (LightGroup) super.clone();
    } catch (CloneNotSupportedException th) {
      throw new AssertionError();
    }
  }
}
