/*
 * Holds the editing state of a rule set built around one switch sensor and an optional rotary
 * sensor: mode, light groups, selection, delay, name, position and flags. Each LightGroup gets one
 * list per entry of the switch sensor's rules, so a list index equals a button position.
 * updateMatches scans a Bridge and fills matches with the rules and memory sensors linked to the
 * used buttons and the rotary sensor. It also resets matchCount and step, which only the increment
 * methods raise afterwards.
 */
package app.ui;

import app.hue.ui.ButtonEvent;
import app.hue.ui.HueRule;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.components.MyActionMemory;
import de.dravilix.all4hue.components.MyCondition;
import de.dravilix.all4hue.components.MyConditionMemory;
import de.dravilix.all4hue.components.MyConditionRotary2023;
import de.dravilix.all4hue.components.MyConditionSwitch2023;
import de.dravilix.all4hue.components.MySensor;
import de.dravilix.all4hue.components.MySensorGenericStatus;
import de.dravilix.all4hue.components.MySensorRotary2023;
import de.dravilix.all4hue.components.MySensorSwitch2023;
import de.dravilix.all4hue.data.Bridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class RuleConfig implements Serializable {
  private RuleMode mode = RuleMode.NORMAL;

  private MySensorSwitch2023 switchSensor = null;
  private MySensorRotary2023 rotarySensor = null;

  /**
   * Mixes HueRule and MySensor objects filled by updateMatches, so readers have to check each
   * element's type.
   */
  private ArrayList matches = new ArrayList();
  private ArrayList selection = new ArrayList();
  private ArrayList<LightGroup> groups = new ArrayList<>();

  private int delay = 5;

  private DeleteAction deleteAction = DeleteAction.DELETE;
  private String name = "";
  private int position = 0;
  private boolean enabled = false;
  private boolean changed = false;

  /**
   * Both counters are reset to 0 by updateMatches and grow only through incrementMatchCount and
   * incrementStep.
   */
  private int matchCount = 0;
  private int step = 0;

  /**
   * Compares by sensorId ignoring case, not by identity; an empty list gives false.
   */
  private static boolean containsSensor(ArrayList sensors, MySensor targetSensor) {
    Iterator sensorIterator = sensors.iterator();
    MySensor sensor;
    do {
      if (!sensorIterator.hasNext()) {
        return false;
      }
      sensor = (MySensor) sensorIterator.next();
    } while (!sensor.sensorId.equalsIgnoreCase(targetSensor.sensorId));
    return true;
  }

  /**
   * rotarySensor may be null, which updateMatches checks. switchSensor is used without a null
   * check by addGroup and updateMatches.
   */
  public RuleConfig(MySensorSwitch2023 switchSensor, MySensorRotary2023 rotarySensor) {
    this.switchSensor = switchSensor;
    this.rotarySensor = rotarySensor;
  }

  public void setMode(int value) {
    this.mode = RuleMode.fromValue(value);
  }

  public void setChanged(boolean value) {
    this.changed = value;
  }

  /**
   * Copies the elements into the existing list, so later changes to the passed list do not reach
   * this config.
   */
  public void setSelection(ArrayList selection) {
    this.selection.clear();
    this.selection.addAll(selection);
  }

  /**
   * Both indices must be inside the group list, otherwise Collections.swap throws
   * IndexOutOfBoundsException.
   */
  public void swapGroups(int leftIndex, int rightIndex) {
    Collections.swap(groups, leftIndex, rightIndex);
  }

  public void addGroup() {
    // The number of lists equals the switch sensor's rule-list count, which keeps group lists
    // aligned with the positions in updateMatches. getMaxGroupCount is not checked here.
    int switchRuleCount = getSwitchSensor().rules.size();
    groups.add(new LightGroup(switchRuleCount));
  }

  public void clearSelection() {
    selection.clear();
  }

  public void clearGroups() {
    groups.clear();
  }

  public void removeGroup(int index) {
    groups.remove(index);
  }

  /**
   * Collects the rules triggered by the used switch buttons and by the rotary sensor,
   * the memory sensors linking their conditions and actions, and the further rules
   * that use those memory sensors.
   */
  public void updateMatches(Bridge currentBridge) {
    matchCount = 0;
    step = 0;
    matches.clear();
    // This local counter shadows the position field, which is read through getPosition(). It is
    // both the index of the current button-event list and the list index inside every group.
    int position = 0;
    Iterator buttonListIterator = getSwitchSensor().rules.iterator();
    while (buttonListIterator.hasNext()) {
      ArrayList sensorButtonEvents = (ArrayList) buttonListIterator.next();

      boolean sensorHasButtonEvent = false;

      // In MAGIC mode the configured position is scanned even when no group has entries there.
      // With position 2, the third button list is always used.
      if (position == getPosition() && getModeValue() == RuleConfig.RuleMode.MAGIC.getValue()) {
        sensorHasButtonEvent = true;
      } else {
        // Otherwise a button position is used only if at least one group holds a non-empty list at
        // that index.
        Iterator groupIterator = getGroups().iterator();
        while (groupIterator.hasNext()) {
          if (((LightGroup) groupIterator.next()).getList(position).size() <= 0) {
            continue;
          }
          sensorHasButtonEvent = true;
          break;
        }
      }

      if (sensorHasButtonEvent) {
        ArrayList ruleList = currentBridge.getRules();
        Iterator ruleIterator = ruleList.iterator();
        while (ruleIterator.hasNext()) {
          HueRule rule = (HueRule) ruleIterator.next();
          // Both lists start empty for every rule. The first gathers memory sensors read by the
          // rule's conditions, the second those written by its actions, with no duplicates by
          // sensorId.
          ArrayList sensorsForPosition = new ArrayList();
          ArrayList firmwareSensors = new ArrayList();
          boolean ruleHasButtonEvent = false;
          Iterator conditionIterator = rule.conditions.iterator();
          while (conditionIterator.hasNext()) {
            MyCondition condition = (MyCondition) conditionIterator.next();
            if (condition instanceof MyConditionMemory) {
              // Ids with no sensor on the bridge return null and are skipped.
              MySensorGenericStatus sensor = (MySensorGenericStatus) currentBridge.getSensorById(condition.uniqueId);
              if (sensor != null && !containsSensor(sensorsForPosition, sensor)) {
                sensorsForPosition.add(sensor);
              }
            }
            // A switch condition counts only if its sensor id matches this switch, ignoring case,
            // and its value equals one of the button events at the current position.
            if (condition instanceof MyConditionSwitch2023
                && condition.uniqueId.equalsIgnoreCase(getSwitchSensor().sensorId)) {
              MyConditionSwitch2023 switchCondition = (MyConditionSwitch2023) condition;
              Iterator buttonEventIterator = sensorButtonEvents.iterator();
              while (buttonEventIterator.hasNext()) {
                ButtonEvent buttonEvent = (ButtonEvent) buttonEventIterator.next();
                if (buttonEvent.getValue() == switchCondition.value) {
                  ruleHasButtonEvent = true;
                  break;
                }
              }
            }
          }
          if (ruleHasButtonEvent) {
            Iterator actionIterator = rule.actions.iterator();
            while (actionIterator.hasNext()) {
              MyAction action = (MyAction) actionIterator.next();
              if (action instanceof MyActionMemory) {
                MySensorGenericStatus sensor = (MySensorGenericStatus) currentBridge.getSensorById(action.key);
                if (sensor != null && !containsSensor(firmwareSensors, sensor)) {
                  firmwareSensors.add(sensor);
                }
              }
            }
          }
          if (ruleHasButtonEvent) {
            // Rules are added here with no duplicate check. A rule whose condition values hit
            // button events at two used positions is added twice.
            matches.add(rule);
            // A memory sensor is added only when the same rule both reads it in a condition and
            // writes it in an action. For example, a rule that tests sensor A and sets sensor A
            // adds A once, and the sensorId check stops repeats across rules.
            if (sensorsForPosition.size() > 0 && firmwareSensors.size() > 0) {
              for (Iterator sensorIterator = sensorsForPosition.iterator(); sensorIterator
                  .hasNext();) {
                MySensor sensor = (MySensor) sensorIterator.next();
                if (containsSensor(firmwareSensors, sensor)) {
                  boolean sensorAlreadyMatched = false;
                  for (int matchIndex = 0; matchIndex < matches.size(); matchIndex++) {
                    Object matchObject = matches.get(matchIndex);
                    if (matchObject instanceof MySensor
                        && ((MySensor) matchObject)
                            .sensorId.equalsIgnoreCase(sensor.sensorId)) {
                      sensorAlreadyMatched = true;
                      break;
                    }
                  }
                  if (!sensorAlreadyMatched) {
                    matches.add(sensor);
                  }
                }
              }
            }
          }

        }
      }
      position++;
    }

    // Runs once for each group whose kind is not NONE. The break after the first matching rotary
    // condition adds a rule once per such group, so with two such groups each rotary rule appears
    // twice.
    if (getRotarySensor() != null) {
      Iterator groupIterator = getGroups().iterator();
      while (groupIterator.hasNext()) {
        LightGroup group = (LightGroup) groupIterator.next();

        if (group.getKind() != LightGroup.ColorKind.NONE) {
          Iterator ruleIterator = currentBridge.getRules().iterator();
          while (ruleIterator.hasNext()) {
            HueRule rule = (HueRule) ruleIterator.next();
            Iterator conditionIterator = rule.conditions.iterator();
            while (conditionIterator.hasNext()) {
              MyCondition condition = (MyCondition) conditionIterator.next();
              if (condition instanceof MyConditionRotary2023 && condition.uniqueId
                  .equalsIgnoreCase(getRotarySensor().sensorId)) {
                matches.add(rule);
                break;
              }
            }

          }
        }
      }
    }

    // Third pass: for every memory sensor now in matches, finds the bridge rules that read it in a
    // condition or write it in an action.
    ArrayList rules = currentBridge.getRules();
    ArrayList includedRules = new ArrayList();

    // New rules go into includedRules rather than into matches, because adding to matches while
    // iterating it would throw ConcurrentModificationException.
    Iterator matchIterator = matches.iterator();
    while (matchIterator.hasNext()) {
      Object matchObject = matchIterator.next();
      if (!(matchObject instanceof MySensor))
        continue;

      MySensor sensor = (MySensor) matchObject;

      Iterator ruleIterator2 = rules.iterator();
      while (ruleIterator2.hasNext()) {
        HueRule rule = (HueRule) ruleIterator2.next();
        boolean isConditionOfRule = false;

        Iterator conditionIterator = rule.conditions.iterator();
        while (conditionIterator.hasNext()) {
          MyCondition condition = (MyCondition) conditionIterator.next();
          if ((condition instanceof MyConditionMemory) && ((MyConditionMemory) condition).uniqueId.equalsIgnoreCase(sensor.sensorId)) {
            isConditionOfRule = true;
            break;
          }
        }

        // Actions are searched only when no condition already linked the rule to the sensor.
        if (!isConditionOfRule) {
          Iterator actionIterator = rule.actions.iterator();

          while (actionIterator.hasNext()) {
            MyAction action = (MyAction) actionIterator.next();

            if (!(action instanceof MyActionMemory)) {
              continue;
            }

            MyActionMemory memoryAction = (MyActionMemory) action;
            if (memoryAction.key.equalsIgnoreCase(sensor.sensorId)) {
              isConditionOfRule = true;
              break;
            }
          }
        }

        if (!isConditionOfRule) {
          continue;
        }

        // A rule is kept only if its id, ignoring case, is in neither matches nor includedRules,
        // so each linked rule is collected once per call.
        boolean mathchesListContainsRule = false;
        Iterator matchRuleIterator = matches.iterator();

        while (matchRuleIterator.hasNext()) {
          Object otherMatch = matchRuleIterator.next();
          if ((otherMatch instanceof HueRule) && ((HueRule) otherMatch).id.equalsIgnoreCase(rule.id)) {
            mathchesListContainsRule = true;
            break;
          }
        }

        if (!mathchesListContainsRule) {
          Iterator includedRuleIterator = includedRules.iterator();
          while (includedRuleIterator.hasNext()) {
            HueRule includedRule = (HueRule) includedRuleIterator.next();
            if (includedRule.id.equalsIgnoreCase(rule.id)) {
              mathchesListContainsRule = true;
              break;
            }
          }
        }

        if (!mathchesListContainsRule) {
          includedRules.add(rule);
        }
      }
    }

    // Rules are appended only after the sensor scan ends, so their own memory sensors are not
    // followed further. Only one step of links is collected.
    if (includedRules.size() > 0) {
      Iterator includedRuleIterator = includedRules.iterator();
      while (includedRuleIterator.hasNext()) {
        HueRule rule = (HueRule) includedRuleIterator.next();
        matches.add(rule);
      }
    }
  }

  public int getDelay() {
    return delay;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public int getMatchCount() {
    return matchCount;
  }

  public String getName() {
    return name;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Returns the fixed value 10. Nothing else in this class enforces it.
   */
  public int getMaxGroupCount() {
    return 10;
  }

  /**
   * Returns the live list, so changes made by a caller change this config directly. getSelection
   * and getMatches behave the same way.
   */
  public ArrayList<LightGroup> getGroups() {
    return groups;
  }

  public int getModeValue() {
    return mode.getValue();
  }

  public boolean isChanged() {
    return changed;
  }

  public ArrayList getSelection() {
    return selection;
  }

  public MySensorSwitch2023 getSwitchSensor() {
    return switchSensor;
  }

  public MySensorRotary2023 getRotarySensor() {
    return rotarySensor;
  }

  public ArrayList getMatches() {
    return matches;
  }

  public void incrementMatchCount() {
    matchCount++;
  }

  public void incrementStep() {
    step++;
  }

  public void setGroup(int index, LightGroup lightGroup) {
    groups.set(index, lightGroup);
  }

  public void setDelay(int seconds) {
    delay = seconds;
  }

  public void setEnabled(boolean value) {
    enabled = value;
  }

  public void setName(String value) {
    name = value;
  }

  public void setPosition(int value) {
    position = value;
  }

  public enum DeleteAction {
    DELETE(0),
    DISABLE(1);

    private final int value;

    DeleteAction(int value) {
      this.value = value;
    }
  }

  public enum RuleMode {
    NORMAL(0),
    MAGIC(1);

    private final int value;

    RuleMode(int value) {
      this.value = value;
    }

    /**
     * Unknown raw values fall back to NORMAL: 1 gives MAGIC, and 0 or 7 gives NORMAL.
     */
    public static RuleMode fromValue(int raw) {
      RuleMode[] modes = values();
      for (RuleMode mode : modes) {
        if (mode.value == raw) {
          return mode;
        }
      }

      return RuleConfig.RuleMode.NORMAL;
    }

    public int getValue() {
      return value;
    }
  }
}
