/*
 * Saves a captured note bitmap as a JPEG at the activity's screenshot path. If the file was
 * written and closed without error, it opens the share screen with that path. The date text is
 * hidden afterwards whether or not saving worked, and a null bitmap does nothing.
 */
package app.almanac;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import app.notes.util.ScrollCapturer;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.share.ShareActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotCallback implements ScrollCapturer.ScrollCaptureCallback
{
    public final NoteDetailsActivity activity;

    public ScreenshotCallback(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCaptured(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                // If the path cannot be opened the stream stays null and the share screen is
                // skipped.
                fileOutputStream = new FileOutputStream(
                        NoteDetailsActivity.getScreenshotPath(activity));
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            // The share screen opens only with a shot that was written whole.
            boolean saved = false;
            if (fileOutputStream != null)
            {
                try
                {
                    // Quality 100 gives the least compression; the stream opened above truncates
                    // the file, so an earlier screenshot at the same path is replaced.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    saved = true;
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        fileOutputStream.close();
                    } catch (IOException e)
                    {
                        // A failed close clears the flag even after a good compress, because the
                        // data may not all be on disk.
                        saved = false;
                        e.printStackTrace();
                    }
                }
            }
            if (saved)
            {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("url", NoteDetailsActivity.getScreenshotPath(activity));
                activity.startActivity(intent);
            }
            NoteDetailsActivity.getDateText(activity).setVisibility(View.GONE);
        }
    }
}
