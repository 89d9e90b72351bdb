/*
 * One adapter row: type picks the holder, and data is that holder's payload, cast on bind.
 */
package app.calendar;

public class ScheduleItem {
	
	public int type;
	public Object data;

}
