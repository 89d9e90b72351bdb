/*
 * Plain data holder for a labelled item with an id, hour and minute.
 */
package app.calendar;

public class CycleItem {
    public String label;
    public long id;
    public int hour;
    public int minute;
}
