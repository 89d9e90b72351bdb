/*
 * Handles a tap on a row of the album popup. It records the chosen album, updates the header label
 * and starts a rescan of the photos, then closes the popup as the other popup controls do.
 */
package app.image;

import android.view.View;
import android.widget.AdapterView;

import cn.teldeza.water.selectpic.SelectPicsActivity;

import lib.view.anim.ViewAnimUtil;

public class PicBucketClickListener implements AdapterView.OnItemClickListener {

    public final SelectPicsActivity activity;
    public PicBucketClickListener(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // PicLoadThread uses the album name as the bucket filter.
        SelectPicsActivity.setCurrentAlbumName(activity, SelectPicsActivity.getAlbums(activity).get(position).albumName);
        // Name and index are both set before the rescan, because PicLoadThread reads the index to
        // choose the cache slot and query, and the name as the bucket filter.
        SelectPicsActivity.setCurrentAlbumIndex(activity, position);
        if (SelectPicsActivity.getAlbumAdapter(activity) != null) {
            SelectPicsActivity.getAlbumAdapter(activity).notifyDataSetChanged();
        }
        // Row 0 is the "all" album that PicLoadThread inserts at the front, so it gets a fixed
        // label instead of its stored name.
        if (SelectPicsActivity.getCurrentAlbumIndex(activity) == 0) {
            SelectPicsActivity.getAlbumNameView(activity).setText("全部");
        } else {
            SelectPicsActivity.getAlbumNameView(activity).setText(SelectPicsActivity.getCurrentAlbumName(activity));
        }
        // The popup is closed and the grid re-enabled whatever the rescan does.
        SelectPicsActivity.scanPicturesFor(activity);
        SelectPicsActivity.getAlbumPopup(activity).setVisibility(View.GONE);
        SelectPicsActivity.getPhotoGrid(activity).setEnabled(true);
        ViewAnimUtil.rotate(SelectPicsActivity.getFolderIcon(activity), 0);
    }
}
