/*
 * Holds one record of time, request code and result code, and orders records by time.
 */
package model;

// one smartwatch request: time, request code and result code; sorts newest first
public class HistoryEntry implements Comparable<HistoryEntry> {
    public long timestamp;
    public int request;
    public int result;

    public HistoryEntry(long timestamp, int request, int result) {
        this.timestamp = timestamp;
        this.request = request;
        this.result = result;
    }

    @Override
    public int compareTo(HistoryEntry o) {
        // The arguments are swapped so sorting is descending: timestamp 200 comes before 100.
        return Long.compare(o.timestamp, timestamp);
    }
}
