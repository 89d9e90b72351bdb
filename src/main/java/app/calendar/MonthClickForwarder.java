/*
 * Passes a day tap from a month view to the adapter's current listener, read at click time; with
 * no listener the tap is ignored.
 */
package app.calendar;

import cn.teldeza.water.remind.PickMonthItemView;

public class MonthClickForwarder implements PickMonthItemView.OnDayClickListener {
    public final MonthAdapter owner;
    public MonthClickForwarder(MonthAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onDayClick(int y, int m, int d) {
        if (owner.listener != null) {
            owner.listener.onDateSelected(y, m, d);
        }
    }

}
