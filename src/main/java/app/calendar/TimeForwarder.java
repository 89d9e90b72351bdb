/*
 * Forwards a note tap from the remind adapter to the fragment's CalendarCallback, and drops it
 * when the fragment was built without one.
 */
package app.calendar;

public class TimeForwarder implements RemindAdapter.ItemSelectListener {

    public final CalendarFragment calendar;

    public TimeForwarder(CalendarFragment calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onItemSelected(long noteId) {
        if (CalendarFragment.getCallback(this.calendar) != null) {
            CalendarFragment.getCallback(this.calendar).onNoteSelected(noteId);
        }
    }

}
