/*
 * Builds a single-form rule condition that compares a group's stream active state with the active
 * field. describeValue and getDescription ignore type and mode; their output depends only on
 * active and uniqueId.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import java.io.Serializable;

public class MyConditionGroupStream extends MyCondition implements Cloneable, Serializable {

    public boolean active;

    public MyConditionGroupStream(Context context, String id, String uniqueId, boolean active) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.active = active;
    }

    @Override
    public int getTypeCode() { return 2131231084; }

    @Override
    public String describeValue(String id) {

        String s = "";

        String b;
        if (active) {
            b = "true";
        } else {
            b = "false";
        }

        // With uniqueId "4" and active false this is { "address": "/groups/4/stream/active",
        // "operator": "eq", "value": "false" }.
        s = String.format("{ \"address\": \"/groups/%1$s/stream/active\", \"operator\": \"eq\", \"value\": \"%2$s\" }", uniqueId, b);


        return s;
    }

    @Override
    public String[] getOptions() {
        // Returns null instead of an attribute list, so a caller must check the result before
        // indexing it.
        return null;
    }

    @Override
    public String getDescription(Context context) {

        String not_supported = context.getString(2132019514);

        if ( active ) {
            return context.getString(2132019513);
        } else {
            return not_supported;
        }

    }

    @Override
    public MyConditionGroupStream clone() {

        MyConditionGroupStream n = (MyConditionGroupStream) super.clone();
        n.active = this.active;
        return n;
    }

}
