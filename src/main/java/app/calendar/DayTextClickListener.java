/*
 * Opens the festival page named by whichever of the two event lines of DayInfoView was tapped,
 * passing that line's current text.
 */
package app.calendar;

import android.view.View;

import app.notes.util.NoteTextFormatter;

public class DayTextClickListener implements View.OnClickListener{

    public final DayInfoView holder;

    public DayTextClickListener(DayInfoView holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Matched by view identity; a click from any other view does nothing.
        if (v == holder.firstTextView) {
            NoteTextFormatter.openFestivalPage(holder.context, holder.firstTextView.getText().toString());
        } else if (v == holder.secondTextView) {
            NoteTextFormatter.openFestivalPage(holder.context, holder.secondTextView.getText().toString());
        }
    }
}
