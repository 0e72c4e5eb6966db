/*
 * Serializable pair of a text and an int code, optionally with a label (default empty) or an order
 * (default -1), each set by its own constructor.
 */
package app.hue.ui;

import java.io.Serializable;

public class IdLabel implements Serializable {
    public IdLabel(String text, int code) {
        this.text = text;
        this.code = code;
    }

    public IdLabel(String text, int code, String label) {
        this.text = text;
        this.code = code;
        this.label = label;
    }

    public IdLabel(String text, int code, int order) {
        this.text = text;
        this.code = code;
        this.order = order;
    }

    public String text;
    public int code;
    public String label = "";
    public int order = -1;
}
