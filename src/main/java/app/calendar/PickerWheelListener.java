/*
 * Reacts to scrolling of the picker's three wheels according to the picker mode. In mode 0 the
 * first wheel is an open-ended list of dates backed by the parallel dateLabels and dateItems
 * lists: reaching its second or last entry extends it by 30 days, and each change is reported to
 * the picker listener as a solar or lunar date. The other two wheels in mode 0 report their raw
 * indices through onTimeChanged. In mode 1 the three wheels are year, month and day, and their
 * indices are turned into a date and passed on.
 */
package app.calendar;

import app.calendar.sanfu.LunarCalendar;
import cn.teldeza.water.remind.PickerView;

import com.cncoderx.wheelview.WheelView;

import java.util.Calendar;

/**
 * Wheel scroll handler for wheel picker
 */
public class PickerWheelListener implements com.cncoderx.wheelview.OnWheelChangedListener {

    public final PickerView picker;

    public PickerWheelListener(PickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onChanged(WheelView wheelView, int oldIndex, int newIndex) {
        if (wheelView == PickerView.getYearWheel(picker)) {
            if (PickerView.getMode(picker) == 0) {
                int step;
                // Index 1, not 0, triggers the earlier batch and the last index the later one; any
                // other index leaves both lists unchanged.
                if (newIndex == 1) {
                    // Near the start: prepend 30 earlier days, the selected entry moves down by 30
                    newIndex += 30;
                    step = -1;
                } else if (newIndex == picker.dateLabels.size() - 1) {
                    // At the end: append 30 later days
                    step = 1;
                } else {
                    step = 0;
                    newIndex = 0;
                }
                if (step != 0) {
                    Calendar cal = Calendar.getInstance();
                    // The walk starts from the first item when going back and from the last when
                    // going forward, so new days join the list with no gap or repeat.
                    PickerView.DateItem reference = (step == -1) ? picker.dateItems.get(0) : picker.dateItems.get(picker.dateItems.size() - 1);
                    cal.set(reference.year, reference.month - 1, reference.day);
                    // Each pass steps one day before reading, so the reference day is not added
                    // twice; Calendar.add carries across month and year ends.
                    for (int i = 0; i < 30; i++) {
                        cal.add(Calendar.DATE, step);
                        int y = cal.get(Calendar.YEAR);
                        int m = cal.get(Calendar.MONTH) + 1;
                        int d = cal.get(Calendar.DAY_OF_MONTH);
                        // DAY_OF_WEEK runs from 1 to 7, hence the -1 when indexing weekdayNames.
                        int wd = cal.get(Calendar.DAY_OF_WEEK);
                        PickerView.DateItem item = picker.new DateItem();
                        item.year = y;
                        item.month = m;
                        item.day = d;
                        item.weekday = wd;
                        // Lunar fields are stored for every item whatever the mode, so toggling
                        // the mode or reporting a lunar date can read them without converting
                        // again.
                        long[] lunar = LunarCalendar.getInstance().solarToLunar(item.year, item.month, item.day);
                        item.lunarYear = (int) lunar[0];
                        item.lunarMonth = (int) lunar[1];
                        item.lunarDay = (int) lunar[2];
                        String label;
                        if (PickerView.isLunar(picker)) {
                            label = LunarCalendar.lunarMonthNames[item.lunarMonth - 1]
                                    + LunarCalendar.lunarDayNames[item.lunarDay - 1]
                                    + LunarCalendar.weekdayNames[wd - 1];
                        } else {
                            label = m + "月" + d + "日" + LunarCalendar.weekdayNames[wd - 1];
                        }
                        // The today label replaces whichever label was built above.
                        if (d == PickerView.getTodayDay(picker)
                                && m == PickerView.getTodayMonth(picker)
                                && y == PickerView.getTodayYear(picker)) {
                            label = "今天" + LunarCalendar.weekdayNames[wd - 1];
                        }
                        if (step == -1) {
                            // Walking backward and inserting at 0 keeps ascending order: from
                            // reference day D, D-1 goes in first and D-2 is then put in front of
                            // it; both lists insert at the same index so they stay aligned.
                            picker.dateLabels.add(0, label);
                            picker.dateItems.add(0, item);
                        } else {
                            picker.dateLabels.add(label);
                            picker.dateItems.add(item);
                        }
                    }
                    PickerView.getYearWheel(picker).setEntries(picker.dateLabels);
                    // After prepending, newIndex was raised by 30 and still points at the same
                    // date; after appending it is unchanged and valid because entries were added
                    // only at the end.
                    PickerView.getYearWheel(picker).setCurrentIndex(newIndex);
                }
                if (PickerView.getPickerListener(picker) != null) {
                    // Read from the wheel after any extension, so the index matches the updated
                    // dateItems.
                    PickerView.DateItem current = picker.dateItems.get(wheelView.getCurrentIndex());
                    if (PickerView.isLunar(picker)) {
                        // In lunar mode the stored lunar fields are reported with true, otherwise
                        // the solar fields with false.
                        PickerView.getPickerListener(picker).onDateChanged(current.lunarYear, current.lunarMonth, current.lunarDay, true);
                    } else {
                        PickerView.getPickerListener(picker).onDateChanged(current.year, current.month, current.day, false);
                    }
                }
            } else if (PickerView.getMode(picker) == 1) {
                // Year index n stands for 1901 + n and month and day indices are 0-based; the
                // result goes to PickerView.onYearMonthDayChanged with the current lunar flag.
                int year = PickerView.getYearWheel(picker).getCurrentIndex() + 1901;
                int month = PickerView.getMonthWheel(picker).getCurrentIndex() + 1;
                int day = PickerView.getDayWheel(picker).getCurrentIndex() + 1;
                PickerView.onYearMonthDayChanged(picker, year, month, day, PickerView.isLunar(picker));
            }
        } else if (wheelView == PickerView.getMonthWheel(picker)) {
            if (PickerView.getMode(picker) == 0) {
                if (PickerView.getPickerListener(picker) == null) {
                    return;
                }
                // Mode 0 sends the raw indices of the second and third wheels, not converted
                // values, and only when a picker listener is set.
                PickerView.getPickerListener(picker).onTimeChanged(
                        PickerView.getMonthWheel(picker).getCurrentIndex(),
                        PickerView.getDayWheel(picker).getCurrentIndex());
            } else if (PickerView.getMode(picker) == 1) {
                int year = PickerView.getYearWheel(picker).getCurrentIndex() + 1901;
                int month = PickerView.getMonthWheel(picker).getCurrentIndex() + 1;
                int day = PickerView.getDayWheel(picker).getCurrentIndex() + 1;
                PickerView.onYearMonthDayChanged(picker, year, month, day, PickerView.isLunar(picker));
            }
        } else if (wheelView == PickerView.getDayWheel(picker)) {
            if (PickerView.getMode(picker) == 0) {
                if (PickerView.getPickerListener(picker) == null) {
                    return;
                }
                PickerView.getPickerListener(picker).onTimeChanged(
                        PickerView.getMonthWheel(picker).getCurrentIndex(),
                        PickerView.getDayWheel(picker).getCurrentIndex());
            } else if (PickerView.getMode(picker) == 1 && PickerView.getPickerListener(picker) != null) {
                // In mode 1 the day wheel reports straight to the picker listener, while the year
                // and month wheels go through onYearMonthDayChanged.
                int year = PickerView.getYearWheel(picker).getCurrentIndex() + 1901;
                int month = PickerView.getMonthWheel(picker).getCurrentIndex() + 1;
                int day = PickerView.getDayWheel(picker).getCurrentIndex() + 1;
                PickerView.getPickerListener(picker).onDateChanged(year, month, day, PickerView.isLunar(picker));
            }
        }
    }
}
