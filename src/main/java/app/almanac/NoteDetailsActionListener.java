/*
 * Turns adapter callbacks into actions on the activity. Three of them launch other screens with
 * data taken from the activity's shared note record. An item click edits that record in place,
 * saves it and redraws.
 */
package app.almanac;

import android.content.Intent;

import app.notes.style.NoteItem;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.imageviewer.ImageViewerActivity;
import cn.teldeza.water.remind.RemindSelectActivity;
import cn.teldeza.water.settings.WebViewActivity;

import java.util.ArrayList;

public class NoteDetailsActionListener implements AlmanacAdapter.OnItemActionListener
{
    public final NoteDetailsActivity activity;

    public NoteDetailsActionListener(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLinkClick()
    {
        Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", NoteDetailsActivity.getNoteData(activity).link);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(int position)
    {
        // Positions past the end of the item list are ignored instead of throwing.
        if (position < NoteDetailsActivity.getNoteData(activity).items.size())
        {
            NoteItem item = NoteDetailsActivity.getNoteData(activity).items.get(position);
            // Only style 5 items toggle, and done and strike-through always change together.
            // saveNoteData is called with 1 before the view is redrawn.
            if (item.style == 5)
            {
                item.isDone = !item.isDone;
                if (item.isDone)
                {
                    item.isDeleteline = true;
                } else
                    item.isDeleteline = false;
                // Mode 1 makes the save task rebuild the stored items array from the record.
                NoteDetailsActivity.requestSaveNoteData(activity, 1);
                activity.handler.sendEmptyMessage(1); // UPDATE_VIEW
            }
        }
    }

    @Override
    public void onImageClick(String url)
    {
        // Builds the viewer's page list from the image path of every style 3 item, in list order.
        int size = NoteDetailsActivity.getNoteData(activity).items.size();

        ArrayList<String> images = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < size; i++)
        {
            NoteItem item = NoteDetailsActivity.getNoteData(activity).items.get(i);
            if (item.style == 3)
            {
                images.add(item.image.path);
                // Example: style 3 paths A, B with B clicked gives position 1. If the URL occurs
                // twice the later index wins, and with no match the viewer starts at 0.
                if (url.equals(item.image.path))
                {
                    start = images.size() - 1;
                }
            }
        }

        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("pictures", images);
        intent.putExtra("position", start);
        activity.startActivity(intent);
    }

    @Override
    public void onDetailClick()
    {
        Intent intent = new Intent(activity.getApplicationContext(), RemindSelectActivity.class);
        // The current reminder is passed as JSON text; with none the extra is left out. Request
        // code 20 marks the result.
        if (NoteDetailsActivity.getNoteData(activity).remind != null)
        {
            intent.putExtra("remind", NoteDetailsActivity.getNoteData(activity).remind.toString());
        }
        activity.startActivityForResult(intent, 20);
    }
}
