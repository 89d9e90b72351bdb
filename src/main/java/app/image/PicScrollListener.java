/*
 * Listens to the photo grid's scroll state and updates the activity's load-thumbnails flag, which
 * the photo adapter reads as it draws tiles.
 */
package app.image;

import android.widget.AbsListView;

import cn.teldeza.water.selectpic.SelectPicsActivity;

/**
 * Turns thumbnail loading off while the grid flings, so that only cached thumbnails show, and
 * on again otherwise.
 */
public class PicScrollListener implements AbsListView.OnScrollListener {

    public final SelectPicsActivity activity;

    public PicScrollListener(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // When scrolling stops, the grid is redrawn so that tiles drawn without thumbnails
            // during a fling load theirs. The adapter may not exist yet before the first scan
            // completes.
            SelectPicsActivity.setLoadThumbnails(activity, true);
            if (SelectPicsActivity.getPhotoAdapter(activity) != null) {
                SelectPicsActivity.getPhotoAdapter(activity).notifyDataSetChanged();
            }
        } else if (scrollState == SCROLL_STATE_FLING) {
            SelectPicsActivity.setLoadThumbnails(activity, false);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // Slow dragging by touch keeps loading on; only a fling turns it off.
            SelectPicsActivity.setLoadThumbnails(activity, true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
