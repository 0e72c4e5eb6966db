/*
 * Keeps a name, a priority and a list of text lines in the order they were added; sorting puts
 * higher priority first.
 */
package app.hue.ui;

import java.util.ArrayList;

public class NamedLines implements Comparable{
    int priority = -1;
    String name = "";
    ArrayList lines = new ArrayList();

    public void addLine(String s) {
        lines.add(s);
    }

    public String getLine(int i) {
        return (String)lines.get(i);
    }

    public int getLineCount() {
        return lines.size();
    }

    @Override
    public int compareTo(Object t) {
        return this.comparePriority(((NamedLines)t));
    }

    public String getName() {
        return name;
    }

    public void setPriority(int p) {
        priority = p;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int comparePriority(NamedLines v) {
        // The negated difference gives descending order: priorities 5 and 2 give -3, so 5 sorts
        // first.
        return -(this.priority - v.priority);
    }
}
