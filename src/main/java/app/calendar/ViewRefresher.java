/*
 * Runnable whose run calls invalidate on the held CalendarView.
 */
package app.calendar;

/**
 * CalendarView刷新
 */
public class ViewRefresher implements Runnable {
    public final CalendarView view;
    public ViewRefresher(CalendarView view) {
        this.view = view;
    }
    @Override
    public void run() {
        view.invalidate();
    }
}
