/*
 * Handles taps on the picker's container view in two ways, chosen by the picker mode. In mode 0
 * the first wheel lists dates: a tap flips the solar/lunar flag, swaps the two indicators,
 * rebuilds every label from the parallel dateItems list and restores the wheel position. In mode 1
 * the three wheels hold year, month and day: a tap converts the shown date to the other calendar
 * through LunarCalendar and hands it back to the picker with the flipped flag.
 */
package app.calendar;

import android.view.View;

import app.calendar.sanfu.LunarCalendar;
import cn.teldeza.water.remind.PickerView;

public class PickerClickHandler implements View.OnClickListener {

    public final PickerView picker;

    public PickerClickHandler(PickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (v == PickerView.getContainer(picker)) {
            if (PickerView.getMode(picker) == 0) {
                // Toggle solar/lunar mode
                PickerView.setLunar(picker, !PickerView.isLunar(picker));
                if (PickerView.isLunar(picker)) {
                    PickerView.getSolarIndicator(picker).setVisibility(View.INVISIBLE);
                    PickerView.getLunarIndicator(picker).setVisibility(View.VISIBLE);
                } else {
                    PickerView.getSolarIndicator(picker).setVisibility(View.VISIBLE);
                    PickerView.getLunarIndicator(picker).setVisibility(View.INVISIBLE);
                }
                // Rebuild the date labels for the new display mode
                int index = PickerView.getYearWheel(picker).getCurrentIndex();
                int count = picker.dateItems.size();
                picker.dateLabels.clear();
                for (int i = 0; i < count; i++) {
                    PickerView.DateItem item = picker.dateItems.get(i);
                    // An entry for today keeps its fixed prefix in both modes; the name arrays are
                    // indexed from 0, so lunar month, lunar day and the Calendar weekday (1 to 7)
                    // each subtract 1.
                    if (item.day == PickerView.getTodayDay(picker)
                            && item.month == PickerView.getTodayMonth(picker)
                            && item.year == PickerView.getTodayYear(picker)) {
                        picker.dateLabels.add("今天" + LunarCalendar.weekdayNames[item.weekday - 1]);
                    } else if (PickerView.isLunar(picker)) {
                        picker.dateLabels.add(LunarCalendar.lunarMonthNames[item.lunarMonth - 1]
                                + LunarCalendar.lunarDayNames[item.lunarDay - 1]
                                + LunarCalendar.weekdayNames[item.weekday - 1]);
                    } else {
                        picker.dateLabels.add(item.month + "月" + item.day + "日"
                                + LunarCalendar.weekdayNames[item.weekday - 1]);
                    }
                }
                PickerView.getYearWheel(picker).setEntries(picker.dateLabels);
                // Keeping the index keeps the same date selected, since only labels changed; the
                // manual onChanged call that follows also adds 30 days to the list if that index
                // is 1 or the last one.
                PickerView.getYearWheel(picker).setCurrentIndex(index);
                // The index stays, so the wheel reports nothing: the listener learns the calendar here.
                picker.wheelChangeListener.onChanged(PickerView.getYearWheel(picker), index, index);
            } else if (PickerView.getMode(picker) == 1) {
                // Wheel indices start at 0: year index n stands for 1901 + n, month and day
                // indices for their value plus 1.
                int year = PickerView.getYearWheel(picker).getCurrentIndex() + 1901;
                int month = PickerView.getMonthWheel(picker).getCurrentIndex() + 1;
                int day = PickerView.getDayWheel(picker).getCurrentIndex() + 1;
                if (PickerView.isLunar(picker)) {
                    // The converted year, month and day come back in the first three slots of the
                    // result, and the flag is flipped to the calendar those values are now in.
                    long[] result = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                    year = (int) result[0];
                    month = (int) result[1];
                    day = (int) result[2];
                    PickerView.setLunar(picker, false);
                } else {
                    long[] result = LunarCalendar.getInstance().solarToLunar(year, month, day);
                    year = (int) result[0];
                    month = (int) result[1];
                    day = (int) result[2];
                    PickerView.setLunar(picker, true);
                }
                picker.setYearMonthDay(year, month, day, PickerView.isLunar(picker));
            }
        }
    }
}
