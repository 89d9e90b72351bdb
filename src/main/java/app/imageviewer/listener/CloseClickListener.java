/*
 * Closes the image viewer by finishing the ImageViewerActivity it was given, whenever the view it
 * is attached to is clicked.
 */
package app.imageviewer.listener;

import android.view.View;

import cn.teldeza.water.imageviewer.ImageViewerActivity;

public class CloseClickListener implements View.OnClickListener {
    
    public final ImageViewerActivity activity;

    public CloseClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
