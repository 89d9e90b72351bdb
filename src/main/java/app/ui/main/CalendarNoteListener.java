package app.ui.main;

import android.content.Intent;
import android.view.View;

import app.calendar.CalendarFragment;

import cn.teldeza.water.MainActivity;
import cn.teldeza.water.details.NoteDetailsActivity;

/**
 * The calendar tab's host callback: the title shows the selected month, the image (back to today)
 * shows while another day is selected, and a reminder row opens its note.
 */
public class CalendarNoteListener implements CalendarFragment.CalendarCallback {
    public final MainActivity activity;

    public CalendarNoteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int year, int month, int date, boolean today) {
        activity.title.setText(year + "年" + month + "月");
        activity.img.setVisibility(today ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onNoteSelected(long noteId) {
        Intent intent = new Intent(activity, NoteDetailsActivity.class);
        intent.putExtra("noteId", noteId);
        activity.startActivityForResult(intent, 1);
    }
}
