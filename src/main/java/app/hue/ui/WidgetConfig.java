/*
 * Keeps the settings of one home-screen widget, identified by widgetId, and moves them to and from
 * lines of the form "widget_new <id> <key> <value...>". A constructor picks the mode and its
 * fields, applyCommand fills or overrides fields one parsed line at a time, and save writes the
 * same keys back. refresh copies display names from the application's GlobalData into the object,
 * so it should run before save to store current names.
 */
package app.hue.ui;

import android.content.Context;

import de.dravilix.all4hue.components.MyAction;
import de.dravilix.all4hue.data.Bridge;
import de.dravilix.all4hue.data.GlobalData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Mode values set by the constructors are 0 for the standard scene list, 2 for a scene shortcut, 3
 * for a single group and 4 for a group with name and class; applyCommand accepts any non-negative
 * mode.
 */
public class WidgetConfig {

    // Widget ID
    public int widgetId;

    // Which widget mode
    public int mode;

    // If a shortcut has been selected
    public int shortcut;

    // Which scenes have been restricted
    public String[] scenes;
    // Which groups have been restricted
    public String[] groups;

    // View mode
    public int viewMode;

    // Backup of shortcut summary
    public String backupName;

    // Which bridge
    public String bridge;

    // Group for display
    public String group;
    public String groupName;
    public String className;

    /**
     * Only the constructors set this, always to false; neither applyCommand nor save reads or
     * writes it.
     */
    public boolean flag;


    // -----------------------------
    // Constructor with default values
    public WidgetConfig(int widget) {
        this.widgetId = widget;
        mode = 0;
        shortcut = -1;
        scenes = null;
        groups = null;
        viewMode = 0;
        backupName = "";
        bridge = "";
        group = "";
        this.groupName = "";
        this.className = "";
        this.flag = false;
    }


    // -----------------------------
    // Constructor for Standard mode
    public WidgetConfig(int widget, String[] scenes, String bridge) {
        this.widgetId = widget;
        mode = 0;
        shortcut = -1;
        this.scenes = null;
        groups = null;
        viewMode = 0;
        backupName = "";
        group = "";
        this.groupName = "";
        this.className = "";
        this.flag = false;

        this.bridge = bridge;
        // scenes must not be null, or reading its length throws; copying each element means later
        // changes to the caller's array do not reach this object.
        this.scenes = new String[scenes.length];
        for (int i = 0; i < scenes.length; i++)
            this.scenes[i] = scenes[i];
    }


    // ----------------------------------
    // Constructor for Scene shortcut mode
    public WidgetConfig(int widget, int shortcut) {
        this.widgetId = widget;
        mode = 2;
        scenes = null;
        groups = null;
        viewMode = 0;
        backupName = "";
        bridge = "";
        group = "";
        this.groupName = "";
        this.className = "";
        this.flag = false;

        this.shortcut = shortcut;
    }


    // ------------------------------
    // Constructor for mode 3 with a single group
    public WidgetConfig(int widget, String group, String bridge) {
        this.widgetId = widget;
        mode = 3;
        shortcut = -1;
        scenes = null;
        groups = null;
        viewMode = 0;
        backupName = "";
        groupName = "";
        className = "";
        this.flag = false;

        this.bridge = bridge;
        this.group = group;
    }

    // -----------------------------------------
    // Constructor for group mode with group name and class
    public WidgetConfig(int widget, String group, String groupName, String className, String bridge) {
        this.widgetId = widget;
        mode = 4;
        shortcut = -1;
        scenes = null;
        groups = null;
        viewMode = 0;
        backupName = "";
        this.flag = false;

        this.bridge = bridge;
        this.group = group;
        this.groupName = groupName;
        this.className = className;
    }

    // -----------------------------------------------
    // This method applies one line of the widget config to this object
    public void applyCommand(Context context, List args) {

        // A usable line has at least the command, the widget id and the key; shorter lines are
        // ignored.
        if (args.size() < 3)
            return;

        // Command?
        String cmd = (String) args.get(0);

        if (!cmd.equals("widget_new"))
            return;

        // Our widget?
        int w_id = -1;
        // An id that does not parse stays -1, so the line is dropped unless this object's widgetId
        // is itself -1.
        try {
            w_id = Integer.parseInt((String) args.get(1));
        } catch (Exception e) {
        }
        if (w_id != widgetId)
            return;

        // All good then

        String key = (String) args.get(2);
        // A line may end after the key
        String value = args.size() > 3 ? (String) args.get(3) : "";
        // A line ending after the key gives an empty value, which clears string fields and fails
        // the integer parses below.
        value.toLowerCase();
        int x;

        // Widget_new id mode value
        if (key.equals("mode")) {
            // The -1 start doubles as the rejected result: "mode abc" or "mode -3" leave x at -1
            // or below, so the current mode is kept; "mode 4" sets mode to 4.
            x = -1;
            try {
                x = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (x > -1)
                mode = x;
        }

        // Widget_new id shortcut value
        else if (key.equals("shortcut")) {
            x = -1;
            try {
                x = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (x > -1)
                shortcut = x;
        }

        // Widget_new id viewmode value
        else if (key.equals("viewmode")) {
            x = -1;
            try {
                x = Integer.parseInt(value);
            } catch (Exception e) {
            }
            if (x > -1)
                viewMode = x;
        }

        // Widget_new id backupname name
        else if (key.equals("backupname")) {
            backupName = value;
        }

        // Widget_new id scenes scene1 scene2 scene3 ...
        else if (key.equals("scenes")) {
            // Every argument after the key is one name, so "widget_new 5 scenes a b c" gives six
            // args and scenes becomes {a, b, c}; a line with no names keeps the old list.
            if (args.size() >= 4) {
                int number = args.size() - 3;
                scenes = new String[number];
                for (int i = 0; i < number; i++) {
                    scenes[i] = (String) args.get(3 + i);
                }
            }
        }

        // Widget_new id groups group1 group2 group3 ...
        else if (key.equals("groups")) {
            if (args.size() >= 4) {
                int number = args.size() - 3;
                groups = new String[number];
                for (int i = 0; i < number; i++) {
                    groups[i] = (String) args.get(3 + i);
                }
            }
        }

        // Widget_new id bridge bridge
        else if (key.equals("bridge")) {
            bridge = value;
        }

        // Widget_new id group groupname
        else if (key.equals("group")) {
            group = value;
        }

        // Widget_new id groupname name
        else if (key.equals("groupname")) {
            groupName = value;
        }

        // Widget_new id class name
        else if (key.equals("class")) {
            className = value;
        }

    }


    // ----------------------------------------
    // Update stored data from shortcuts / groups

    public void refresh(Context context) {
        Bridge br;
        Group gr;
        MyAction sc;

        GlobalData store = (GlobalData) context.getApplicationContext();

        // Modes other than 2 and 4 have nothing to refresh and are left unchanged.
        if (this.mode == 2) {              // Scene shortcut

            sc = store.findActionByIndex(this.shortcut);
            if (sc != null) {
                String s = sc.getSummary(context);
                // An empty summary keeps the previous backupName, so a missing or unnamed action
                // does not erase the last known label.
                if (s.length() > 0)
                    this.backupName = s;
            }

        } else if (this.mode == 4) {       // Group with name and class

            br = store.findBridgeByMac(this.bridge);
            if (br != null) {
                // Names are only copied once the bridge's groups are loaded; a group named "Dummy"
                // in any letter case is skipped so its name does not replace the stored one.
                if (br.isGroupsLoaded()) {

                    gr = br.getGroup(this.group);
                    if (gr != null && !gr.name.equalsIgnoreCase("Dummy")) {
                        this.groupName = gr.name;
                        this.className = gr.typeName;
                    }
                }
            }
        }
    }


    // --------------------------------------------------------------------
    // This method saves all settings of the widget to an open file handle

    public void save(Context context, FileOutputStream os) throws IOException {
        String s;

        // Mode and view mode are written on every save; the other keys below are written only when
        // set, which is a non-negative shortcut, a non-empty string or a non-null array. For
        // widget 7 in mode 4 this first line is "widget_new 7 mode 4".
        s = "widget_new " + Integer.toString(widgetId) + " mode " + Integer.toString(mode) + "\n";
        // getBytes() encodes with the platform default charset.
        os.write(s.getBytes());

        if (shortcut > -1) {
            s = "widget_new " + Integer.toString(widgetId) + " shortcut " + Integer.toString(shortcut) + "\n";
            os.write(s.getBytes());
        }

        s = "widget_new " + Integer.toString(widgetId) + " viewmode " + Integer.toString(viewMode) + "\n";
        os.write(s.getBytes());

        if (group.length() > 0) {
            s = "widget_new " + Integer.toString(widgetId) + " group " + group + "\n";
            os.write(s.getBytes());
        }

        if (groupName.length() > 0) {
            // The names are wrapped in double quotes because, unlike group ids, they may contain
            // spaces.
            s = "widget_new " + Integer.toString(widgetId) + " groupname \"" + groupName + "\"\n";
            os.write(s.getBytes());
        }

        if (className.length() > 0) {
            s = "widget_new " + Integer.toString(widgetId) + " class \"" + className + "\"\n";
            os.write(s.getBytes());
        }

        if (backupName.length() > 0) {
            s = "widget_new " + Integer.toString(widgetId) + " backupname \"" + backupName + "\"\n";
            os.write(s.getBytes());
        }

        if (scenes != null) {
            // Names are joined with single spaces, and a trailing space is left before the
            // newline, for example "widget_new 7 scenes a b c \n", matching applyCommand reading
            // every argument after the key as one name.
            s = "widget_new " + Integer.toString(widgetId) + " scenes ";
            for (int i = 0; i < scenes.length; i++)
                s = s + scenes[i] + " ";
            s = s + "\n";
            os.write(s.getBytes());
        }

        if (groups != null) {
            s = "widget_new " + Integer.toString(widgetId) + " groups ";
            for (int i = 0; i < groups.length; i++)
                s = s + groups[i] + " ";
            s = s + "\n";
            os.write(s.getBytes());
        }

        // The bridge line is written last, after the mode, view mode, group and name lines.
        if (bridge.length() > 0) {
            s = "widget_new " + Integer.toString(widgetId) + " bridge \"" + bridge + "\"\n";
            os.write(s.getBytes());
        }
    }


}
