/*
 * Delivers a loaded month list to the callback of its MonthLoadTask when the handler runs it; with
 * no callback the list is dropped.
 */
package app.calendar;

import java.util.ArrayList;

public class ListResultPoster implements Runnable{

    public final MonthLoadTask owner;
    public final ArrayList months;
    public ListResultPoster(MonthLoadTask owner, ArrayList months) {
        this.owner = owner;
        this.months = months;
    }

    @Override
    public void run() {
        CalendarDataManager.MonthDataCallback callback = owner.callback;
        if (callback != null) {
            callback.onMonthsLoaded(months);
        }
    }

}
