/*
 * Describes a resource with a name, a value, an id, a list of rule ids and a buffer size, plus
 * shown and enabled flags. Its static methods post create, update and delete requests to
 * ServiceBridgeCommand as intents carrying a numeric command code and the connection extras.
 * parseResponseLine and writeTo handle a text form made of lines that start with res and the
 * resource id, covering the id and shown keys, while copyFrom and clone copy the editable fields.
 */
package app.hue.ui;

import android.content.Context;
import android.content.Intent;

import de.dravilix.all4hue.services.ServiceBridgeCommand;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RuleResource implements Serializable, Comparable, Cloneable {
    public String name;
    public String value = "";
    public String label = "";
    public String id;
    /**
     * Held by reference: the constructors, copyFrom and clone all share the given list rather than
     * copying it.
     */
    public ArrayList ruleIds;
    public int bufferSize;
    public boolean shown = true;
    public boolean enabled = true;

    /**
     * Creates a new resource from name, value and rule ids; unlike the update call it carries no
     * id.
     */
    public static void sendCreateRule(
            String ip, String username, String mac,
            Context context,
            String name, String value,
            ArrayList ruleIds,
            String broadcast,
            int messageType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 101);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_VALUE", value);
        intent.putExtra("EXTRA_RULE_IDS", ruleIds);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    public static void sendDeleteRule(
            String ip, String username, String mac,
            Context context,
            String id,
            String broadcast,
            int messageType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 103);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_RULE_ID", id);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * The resource id travels under EXTRA_RULE_ID, the same key sendDeleteRule uses.
     */
    public static void sendUpdateRule(
            String ip, String username, String mac,
            Context context,
            String resId, String name, String value,
            ArrayList ruleIds,
            String broadcast,
            int messageType) {
        Intent intent = new Intent(context, ServiceBridgeCommand.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_COMMAND", 102);
        intent.putExtra("EXTRA_BROADCAST", broadcast);
        intent.putExtra("EXTRA_RULE_ID", resId);
        intent.putExtra("EXTRA_NAME", name);
        intent.putExtra("EXTRA_VALUE", value);
        intent.putExtra("EXTRA_RULE_IDS", ruleIds);
        intent.putExtra("EXTRA_MESSAGETYPE", messageType);
        intent.putExtra("EXTRA_IP", ip);
        intent.putExtra("EXTRA_USERNAME", username);
        intent.putExtra("EXTRA_MAC", mac);
        context.startService(intent);
    }

    /**
     * Leaves value empty; the other constructor fixes bufferSize at 8192 instead of taking it.
     */
    public RuleResource(String name, String id, ArrayList ruleIds, int bufferSize) {
        this.name = name;
        this.id = id;
        this.ruleIds = ruleIds;
        this.bufferSize = bufferSize;
    }
    public RuleResource(String name, String value, String id, ArrayList ruleIds) {
        this.name = name;
        this.value = value;
        this.id = id;
        this.ruleIds = ruleIds;
        this.bufferSize = 8192;
    }

    public int compareByName(RuleResource v) {
        return this.name.compareToIgnoreCase(v.name);
    }

    @Override
    public int compareTo(Object t) {
        return this.compareByName(((RuleResource)t));
    }


    public void parseResponseLine(Context context, List line) {
        // Lines with fewer than four tokens are ignored; token 0 must be res and token 1 must
        // equal the current id, otherwise the line is skipped.
        if (line.size() < 4)
            return;
        if (((String)line.get(0)).equals("res") &&
                ((String)line.get(1)).equals(this.id)) {
            String key = (String)line.get(2);
            String value = (String)line.get(3);
            value.toLowerCase();
            if (key.equals("id")) {
                // After the id is replaced, later lines must carry the new id to match.
                this.id = value;
            } else if (key.equals("shown")) {
                try {
                    // Any integer above zero sets shown; 0 or a negative number clears it, and
                    // non-numeric text leaves it unchanged. Example: res, r1, shown, 2 makes shown
                    // true.
                    this.shown = Integer.parseInt(value) > 0;
                } catch (Exception e) {
                    // ignore unparsable values
                }
            }
        }
    }

    /**
     * Copies name, value, ruleIds (the same list), bufferSize and enabled; id, label and shown are
     * kept.
     */
    public void copyFrom(RuleResource r) {
        this.name = r.name;
        this.value = r.value;
        this.ruleIds = r.ruleIds;
        this.bufferSize = r.bufferSize;
        this.enabled = r.enabled;
    }

    public void writeTo(Context context, String indendSpaces, FileOutputStream s) throws IOException {
        // Writes two lines, the id line and the shown line as 1 or 0, each prefixed with the given
        // indent; getBytes uses the platform default charset.
        String line = "res \"" + this.id + "\" ";
        s.write((indendSpaces + line +
                "id \"" + this.id + "\"\n").getBytes());
        s.write((indendSpaces + line + "shown " +
                Integer.toString(this.shown ? 1 : 0) + " \n").getBytes());
    }

    @Override
    public RuleResource clone() {
        // The four-argument constructor resets bufferSize to 8192, so the actual size is copied
        // back afterwards.
        RuleResource r = new RuleResource(this.name, this.value, this.id, this.ruleIds);
        r.bufferSize = this.bufferSize;
        r.shown = this.shown;
        r.enabled = this.enabled;
        r.label = this.label;
        return r;
    }
}
