/*
 * Plain data for one day-grid slot in RemindAdapter, where day chooses number or "今天".
 */
package app.calendar;

public class DayInfo {

	public long day;
	public String title;
	public String dateText;

}
