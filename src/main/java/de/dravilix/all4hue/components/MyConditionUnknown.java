/*
 * Holds a rule condition with no dedicated class, keeping its address, operator and value along
 * with the JSON text it came with. describeValue returns that JSON unchanged, so the condition
 * goes back exactly as received until setRule replaces the three parts and rebuilds the JSON.
 */
package de.dravilix.all4hue.components;

import android.content.Context;

import de.dravilix.all4hue.R;

import java.io.Serializable;
import java.util.Locale;

public class MyConditionUnknown extends MyCondition implements Serializable {

    private boolean pending = false;

    private String address = "";
    private String operator = "";
    private String value = "";
    private String json = "";

    public MyConditionUnknown( Context context, String address, String operator, String value, String json) {
        this.id = context.getString(R.string.condition_unknown);

        this.json = json;
        this.address = address;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public int getTypeCode() {
        return R.drawable.ic_help;
    }


    @Override
    public String[] getOptions() {
        return null;
    }


    @Override
    public String describeValue(String param) {
        return this.json;
    }

    @Override
    public String getDescription(Context context) {

        // The description is just the raw address, with no localized text.
        String text = address;

        return text;
    }

    public String getAddress() {
        return this.address;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getValue() {
        return this.value;
    }


    public void setRule(String address, String operator, String value) {
        this.address = address;
        this.operator = operator;
        this.value = value;

        // The rebuilt JSON uses a compact form without spaces, unlike the spaced strings built by
        // the other condition classes.
        json = String.format(Locale.ROOT, "{\"address\":\"%1$s\",\"operator\":\"%2$s\",\"value\":\"%3$s\"}", address, operator, value );
    }

}
