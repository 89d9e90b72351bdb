/*
 * Runs off the UI thread to list images from the MediaStore for the current album, or takes them
 * from a per-album cache keyed by album index. On the first scan of the "all" album it also builds
 * the album list. The results go to the UI handler as messages. Message 2 is sent only when the
 * album list was just built. Message 15, carrying the photo list, is sent on every run, even when
 * the query returns nothing.
 */
package app.image;

import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;

import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity.AlbumInfo;
import cn.teldeza.water.selectpic.SelectPicsActivity.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PicLoadThread extends Thread {

    public final SelectPicsActivity activity;
    public PicLoadThread(SelectPicsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(14);
        // The cursor is read by position, so this order fixes the indexes: 0 path, 1 id, 2
        // orientation, 3 bucket name, 4 width, 5 height.
        String[] columns = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT};

        Cursor photoCursor = null;
        ArrayList<PhotoItem> photos = new ArrayList<>();
        if (SelectPicsActivity.getCurrentAlbumIndex(activity) == 0) {
            // placeholder item for the camera tile
            PhotoItem camera = activity.new PhotoItem();
            camera.selected = false;
            photos.add(camera);
            // The cache entry for album 0 excludes the camera placeholder, which is prepended
            // fresh on each run.
            ArrayList<PhotoItem> cachePhotos = SelectPicsActivity.getPhotoCache(activity).get(SelectPicsActivity.getCurrentAlbumIndex(activity));
            if (cachePhotos == null) {
                photoCursor = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else {
                photos.addAll(cachePhotos);
            }
        } else {
            ArrayList<PhotoItem> cachePhotos = SelectPicsActivity.getPhotoCache(activity).get(SelectPicsActivity.getCurrentAlbumIndex(activity));
            if (cachePhotos == null) {
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " LIKE ?";
                String[] selectionArgs = new String[]{SelectPicsActivity.getCurrentAlbumName(activity)};
                // The album name is passed as a LIKE argument, not joined into the SQL string.
                // With no wildcards in it, it matches the bucket name exactly.
                photoCursor = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else {
                photos.addAll(cachePhotos);
            }
        }

        if (photoCursor != null) {
            if (photoCursor.moveToFirst()) {
                // the album list is built once, while scanning the "all" album
                boolean fillAlbum = SelectPicsActivity.getCurrentAlbumIndex(activity) == 0 && SelectPicsActivity.getAlbums(activity).size() <= 0;
                HashMap<String, Integer> bucket = fillAlbum ? new HashMap<>() : null;
                ArrayList<PhotoItem> albumPhotos = new ArrayList<>();
                do {
                    PhotoItem photo = activity.new PhotoItem();
                    photo.path = photoCursor.getString(0);
                    photo.mediaId = photoCursor.getLong(1);
                    photo.orientation = photoCursor.getInt(2);
                    photo.width = photoCursor.getInt(4);
                    photo.height = photoCursor.getInt(5);
                    // A row with a null path is left out of the photo list, but its bucket is
                    // still counted below.
                    if (photo.path != null) {
                        albumPhotos.add(photo);
                    }
                    if (fillAlbum) {
                        String bucketName = photoCursor.getString(3);
                        // The rows come newest first, so the first row seen for a bucket supplies
                        // that album's cover. The map counts photos per bucket: the order A, B, A
                        // gives A 2 and B 1.
                        if (!bucket.containsKey(bucketName)) {
                            bucket.put(bucketName, 1);
                            AlbumInfo album = activity.new AlbumInfo();
                            album.albumName = bucketName;
                            album.photoCount = 1;
                            album.coverPath = photo.path;
                            album.coverMediaId = photo.mediaId;
                            album.coverOrientation = photo.orientation;
                            SelectPicsActivity.getAlbums(activity).add(album);
                        } else {
                            int imageCount = bucket.get(bucketName);
                            imageCount++;
                            bucket.put(bucketName, imageCount);
                        }
                    }
                } while (photoCursor.moveToNext());
                if (fillAlbum) {
                    int albumCount = SelectPicsActivity.getAlbums(activity).size();
                    for (int i = 0; i < albumCount; i++) {
                        AlbumInfo album = SelectPicsActivity.getAlbums(activity).get(i);
                        // The counts are copied onto the albums only after the whole cursor has
                        // been read, because a count is final only then.
                        if (bucket.containsKey(album.albumName)) {
                            album.photoCount = bucket.get(album.albumName);
                        }
                    }
                    AlbumInfo allAlbum = activity.new AlbumInfo();
                    allAlbum.albumName = "全部图片";
                    // The "all" album gets its cover from the newest photo with a path. Its
                    // photoCount is never set here.
                    if (albumPhotos.size() > 0) {
                        PhotoItem firstPhoto = albumPhotos.get(0);
                        allAlbum.coverPath = firstPhoto.path;
                        allAlbum.coverMediaId = firstPhoto.mediaId;
                        allAlbum.coverOrientation = firstPhoto.orientation;
                    }
                    // It is inserted at index 0, which PicBucketClickListener and
                    // PicItemClickListener treat as the "all" album.
                    SelectPicsActivity.getAlbums(activity).add(0, allAlbum);
                }
                // Only a query that returned rows is cached. An empty album is queried again on
                // its next scan.
                SelectPicsActivity.getPhotoCache(activity).put(SelectPicsActivity.getCurrentAlbumIndex(activity), albumPhotos);
                photos.addAll(albumPhotos);
                if (fillAlbum) {
                    activity.uiHandler.sendEmptyMessage(2);
                }
            }
            photoCursor.close();
        }

        Message message = activity.uiHandler.obtainMessage();
        message.obj = photos;
        message.what = 15;
        activity.uiHandler.sendMessage(message);
    }
}
