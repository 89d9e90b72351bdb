/*
 * Applies results from PicLoadThread on the UI thread. Message 2 arrives after the album list has
 * been built and sizes and fills the album popup. Message 15 carries the photo list for the
 * current album and installs it as the grid's data. Both cases create their adapter on first use
 * and afterwards only refresh it.
 */
package app.image;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.CommonUtils;

import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity.PhotoItem;

import java.util.ArrayList;

public class PicHandler extends Handler {

    public final SelectPicsActivity activity;
    public PicHandler(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                // shrink the album list when all rows fit
                int albumWidth = CommonUtils.dpToPx(activity.getApplicationContext(), 76);
                int albumHeight = SelectPicsActivity.getAlbums(activity).size() * albumWidth;
                if (albumHeight < SelectPicsActivity.getGridHeight(activity)) {
                    ViewGroup.LayoutParams params = SelectPicsActivity.getAlbumListView(activity).getLayoutParams();
                    // The cast requires the album list's parent to be a FrameLayout.
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)params;
                    params2.height = albumHeight;
                    SelectPicsActivity.getAlbumListView(activity).setLayoutParams(params2);
                }
                if (SelectPicsActivity.getAlbumAdapter(activity) == null) {
                    SelectPicsActivity.setAlbumAdapter(activity, activity.new AlbumAdapter());
                    SelectPicsActivity.getAlbumListView(activity).setAdapter(SelectPicsActivity.getAlbumAdapter(activity));
                } else {
                    SelectPicsActivity.getAlbumAdapter(activity).notifyDataSetChanged();
                }
                break;
            }
            case 15: {
                // The list becomes the activity's shared photo list, which PicItemClickListener
                // indexes by grid position. For the "all" album its first item is the camera
                // placeholder.
                SelectPicsActivity.setAllPhotos(activity, (ArrayList<PhotoItem>) msg.obj);
                if (SelectPicsActivity.getPhotoAdapter(activity) == null) {
                    SelectPicsActivity.setPhotoAdapter(activity, activity.new PhotoAdapter());
                    // setPhotos is called before setAdapter so the grid's first layout already has
                    // the photos.
                    SelectPicsActivity.getPhotoAdapter(activity).setPhotos(SelectPicsActivity.getAllPhotos(activity));
                    SelectPicsActivity.getPhotoGrid(activity).setAdapter(SelectPicsActivity.getPhotoAdapter(activity));
                } else {
                    SelectPicsActivity.getPhotoAdapter(activity).setPhotos(SelectPicsActivity.getAllPhotos(activity));
                    SelectPicsActivity.getPhotoAdapter(activity).notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }
}
