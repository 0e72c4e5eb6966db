package de.dravilix.all4hue.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.dravilix.all4hue.R;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Placeholder for an action that could not be interpreted. It is created disabled and hands back
 * its stored JSON unchanged.
 */
public class MyActionUnknown extends MyAction implements Serializable {

    public String label2 = "";       // shown as summary
    public String kind = "";
    public String source = "";
    public Object payload = null;
    public String payloadText = "";  // payload as text
    public String body = "";         // JSON returned as formatted value

    /**
     * Apply action: <U>not useful here.</U>
     * @param context    context
     * @param showHint   show results of applying?
     */
    @Override
    public void apply(Context context, boolean showHint) {
    }


    /**
     * Get action item.
     * @return    action item.
     */
    @Override
    public String getType() {
        return identifier;
    }


    /**
     * Get resource ID for action to be used for styling the action in the lists.
     * @return  drawable ID
     */
    @Override
    public int getKind() {  return R.drawable.ic_unknown_list; }


    /**
     * Get icon for item.
     * @param context    context
     * @param iconSize   size for icon
     * @return           icon
     */
    @Override
    public Drawable getIcon(Context context, int iconSize) {
        return (MyAction.createIcon(context, color));
    }


    /**
     * Get formatted value.
     * @param apiRoot   API path segment after "/api/" (may be empty)
     * @return          formatted value
     */
    @Override
    public String formatValue(String apiRoot) {
        // The stored JSON is returned as is; apiRoot is ignored.
        return body;
    }


    /**
     * Get short summary.
     * @param context   context
     * @return          summary
     */
    @Override
    public String getSummary(Context context) {
        return label2;
    }


    /**
     * Set action item.
     * @param value       action item
     */
    @Override
    public void setValue(String value) {
        identifier = value;
    }


    /**
     * Set values from imported file: <U>not used here.</U>
     * @param context   context
     * @param tokens    list of tokens
     */
    @Override
    public void addTo(Context context, List tokens) {
    }


    /**
     * Start the object: <U>not used here.</U>
     * @param context   context
     */
    @Override
    public void start(Context context) {

    }


    /**
     * Save the action parameters: <U>not used here.</U>
     * @param context         context
     * @param outputStream    binary output stream
     */
    @Override
    public void save(Context context, FileOutputStream outputStream)  {

    }


    /**
     * Constructor: constructs an unknown action.
     * @param context       context
     * @param source        summary text
     * @param type          kind
     * @param device_id     source
     * @param data          payload
     * @param json          JSON returned as formatted value
     */
    public MyActionUnknown(Context context, String source, String type, String device_id, Object data, String json) {

        super();

        name = context.getString(R.string.action_unknown);
        // identifier is the same localized text as name.
        identifier = name;
        body = json;
        // Unknown actions start disabled.
        enabled = false;

        // Parameter names shift here: the source argument becomes the summary label2, and
        // device_id goes into the source field.
        label2 = source;
        kind = type;
        this.source = device_id;
        payload = data;
        // payloadText is taken once, here. It stays "" when data is null.
        if (data != null)
            payloadText = data.toString();
    }

}
