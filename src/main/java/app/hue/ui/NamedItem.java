/*
 * Serializable list entry carrying a title, subtitle and key plus optional type, extra, position,
 * flagged and order values, with one constructor per combination a caller sets. Items sort by
 * title ignoring case through compareTo.
 */
package app.hue.ui;

import android.content.Context;

import java.io.Serializable;

public class NamedItem implements Serializable, Comparable {

    public String title = "";
    public String subtitle = "";
    public String key = "";
    public boolean flagged = false;
    public int type = 0;
    /**
     * Stays -1 unless the position constructor runs, which is also the only place hasPosition
     * becomes true, so test hasPosition rather than this value.
     */
    public int position = -1;
    public boolean hasPosition = false;
    public int count = 0;
    public String extra = "";
    public int order = -1;
    public boolean enabled = false;

    /**
     * Resolves both string resource ids at construction, so the texts are fixed in the locale
     * active at that moment; key stays empty.
     */
    public NamedItem(Context c, int resTitle, int resSubtitle) {
        this.title = c.getString(resTitle);
        this.subtitle = c.getString(resSubtitle);
    }

    public void setOrder(int value) {
        this.order = value;
    }

    public NamedItem(String title, String subtitle, String key) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
    }

    public NamedItem(String title, String subtitle, String key, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.type = type;
    }

    public NamedItem(String title, String subtitle, String key, int type, String extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.type = type;
        this.extra = extra;
    }

    public NamedItem(String title, String subtitle, String key, int type, int position) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.type = type;
        this.position = position;
        hasPosition = true;
    }

    public NamedItem(String title, String subtitle, String key, int type, boolean flagged) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.type = type;
        this.flagged = flagged;
    }

    public int compareByTitle(NamedItem v) {
        return this.title.compareToIgnoreCase(v.title);
    }

    @Override
    public int compareTo(Object t) {
        // Casts without a check, so comparing with a non-NamedItem throws ClassCastException.
        return this.compareByTitle(((NamedItem)t));
    }
}
