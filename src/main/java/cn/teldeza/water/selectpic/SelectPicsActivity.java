/*
 * Returns pictures chosen from device storage, or one new photo taken with the camera, to the
 * calling activity as a "pictures" string list built from PicPathInfo.toString(). onCreate reads
 * the selection limit and sizes the grid cells and the album list. initViews then wires the views
 * and either requests read-storage permission or starts a PicLoadThread scan. onResume starts the
 * scan once permission appears after it was missing. Loaded state lives in public fields with
 * static get/set helpers, and the two adapters read those fields whenever a row is drawn. The
 * image loader comes from ImageLoader.getInstance and is cleared and released in onDestroy.
 */
package cn.teldeza.water.selectpic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AppSettings;
import app.util.CommonUtils;
import app.image.ImageLoader;
import app.image.PicActionClickListener;
import app.image.PicBucketClickListener;
import app.image.PicHandler;
import app.image.PicItemClickListener;
import app.image.PicLoadThread;
import app.image.PicPathInfo;
import app.image.PicScrollListener;

import cn.teldeza.base.activity.BaseActivity;
import cn.teldeza.water.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectPicsActivity extends BaseActivity {
    public GridView photoGridView = null; // 图片列表
    public ArrayList<PhotoItem> allPhotos = new ArrayList(); // 所有加载到的照片
    public ArrayList<AlbumInfo> albums = new ArrayList(); // 所有加载到的相册信息
    public HashMap<Integer, ArrayList<PhotoItem>> photoCache = new HashMap(); // 加载到的相册照片缓存
    public AlbumAdapter albumAdapter;
    public PhotoAdapter photoAdapter = null;
    /**
     * The order of this list sets the order of the returned "pictures" entries.
     * finishWithSelection reports RESULT_OK only when the list is non-empty.
     */
    public ArrayList<PhotoItem> selectedPhotos = new ArrayList(); // 已经选择的照片
    public int itemWidth = 0; // 每个图片的宽度
    /**
     * Both adapters pass the inverse of this flag as the last argument to imageLoader.display. It
     * is changed through setLoadThumbnails.
     */
    public boolean loadThumbnails = true;
    public int maxSelectCount = 1000; // 最多选择图片数
    public String currentAlbumName = ""; // 当前显示的相册
    public int currentAlbumIndex = 0; // 当前显示的相册序号
    /**
     * The value 480 holds only until onCreate recomputes it. It is then used as the height of the
     * album list.
     */
    public int gridHeight = 480;

    public ContentResolver contentResolver;
    public LayoutInflater inflater;
    /**
     * openCamera sets this before sending the capture intent. onActivityResult reads it back for
     * request code 100, rather than reading the intent the camera returns.
     */
    public Uri cameraUri = null;
    public FrameLayout albumPopup; // 相册选择列表弹窗
    public TextView selectedCountView; // 已选择多少张照片
    public LinearLayout doneButton; // 完成选择
    public LinearLayout albumSwitchButton; // 相册切换按钮
    /**
     * This starts true. initViews sets it to false when permission is missing, and onResume treats
     * false as the signal to check again.
     */
    public boolean hasPermission = true; // 当前是否已有读取存储权限
    public ListView albumListView; // 相册列表
    public TextView albumNameView; // 当前选择的相册名字
    public ImageView folderIcon;
    public LinearLayout permissionHint; // 权限提示栏
    public ImageLoader imageLoader; // 图片加载器

    /**
     * One click listener serves the album switch button, the done button, the album popup and the
     * permission hint.
     */
    public View.OnClickListener clickListener = new PicActionClickListener(this);

    public Handler uiHandler = new PicHandler(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_pics);
        ViewGroup contentGroup = (ViewGroup) findViewById(R.id.id_select_pic_content);
        setupContentGroup(contentGroup);

        // 解析Intent，获取最多可选择的图片数
        Intent intent = getIntent();
        // The default of 1000 applies when the intent carries no "selectNums" extra.
        maxSelectCount = intent.getIntExtra("selectNums", maxSelectCount);
        contentResolver = getContentResolver();
        inflater = LayoutInflater.from(this);

        // 计算每张图片的边长
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The grid has three columns. 24dp of padding comes off AppSettings.screenWidth (not
        // metrics.widthPixels), and the rest is split three ways with integer division. For
        // example, 1080px wide at density 3 gives (1080 - 72) / 3 = 336.
        itemWidth = (AppSettings.screenWidth - CommonUtils.dpToPx(getApplicationContext(), 24.0F)) / 3;
        // The album list is two thirds of the display height left after 20dp. For example, 1920px
        // at density 3 gives (1920 - 60) * 2 / 3 = 1240, and the int cast drops any fraction.
        gridHeight = (int) (((float) metrics.heightPixels - (float) 20 * metrics.density) * 2 / 3);

        // 创建图片加载器
        imageLoader = ImageLoader.getInstance(getApplicationContext());

        // 初始化UI
        initViews();
    }

    @Override
    public void onDestroy() {
        // 释放资源
        imageLoader.clearCache();
        imageLoader.release();
        // Clearing the map drops its references to the cached PhotoItem lists before the activity
        // goes away.
        if (photoCache != null) {
            photoCache.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 由于可能需要处理相册选择弹窗，这里需要自己实现返回键事件的处理
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // When the album popup is open, Back only closes it and re-enables the grid. Otherwise
            // Back cancels the picker and returns no data.
            if (albumPopup.getVisibility() == View.VISIBLE) {
                albumPopup.setVisibility(View.GONE); // 关闭相册列表
                photoGridView.setEnabled(true);
            } else {
                // 结束当前Activity
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            // Returning true consumes the Back press, so the default handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * The grant is not read here. onResume checks hasStoragePermission again whenever
     * hasPermission is false, which covers both this dialog and a return from the settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs only after initViews found the permission missing. Setting hasPermission to
        // true stops later resumes from starting another scan.
        if (!hasPermission) {
            if (hasStoragePermission()) {
                // 如果是从设置界面返回，且用户允许了权限，则加载本地图片
                hasPermission = true;
                permissionHint.setVisibility(View.GONE);
                scanPictures();
            }
        }
    }

    /**
     * The order matters here. albumListView and photoGridView must be found before initGrid uses
     * them, and the permission check comes last so that scanPictures starts with every view and
     * listener in place. The done button starts disabled and the selected count hidden.
     */
    public final void initViews() {
        // 获取页面控件
        albumSwitchButton = (LinearLayout) findViewById(R.id.id_btn_select_album);
        albumNameView = (TextView) findViewById(R.id.id_cur_album_name);
        folderIcon = (ImageView) findViewById(R.id.id_folder_icon);
        doneButton = (LinearLayout) findViewById(R.id.id_btn_select_done);
        selectedCountView = (TextView) findViewById(R.id.id_selected_num);

        // 设置控件事件
        albumSwitchButton.setOnClickListener(clickListener); // 选择相册
        albumListView = (ListView) findViewById(R.id.id_album_listview);
        albumListView.setOnItemClickListener(new PicBucketClickListener(this));
        albumPopup = (FrameLayout) findViewById(R.id.id_album_popup);
        photoGridView = (GridView) findViewById(R.id.id_pic_gv);
        selectedCountView.setVisibility(View.GONE);
        doneButton.setOnClickListener(clickListener);
        doneButton.setEnabled(false);
        albumPopup.setVisibility(View.GONE);
        albumPopup.setFocusable(false);
        albumPopup.setClickable(false);
        albumPopup.setOnClickListener(this.clickListener);
        permissionHint = (LinearLayout) findViewById(R.id.id_permission_hint);
        permissionHint.setOnClickListener(clickListener);

        // 初始化图片网格
        initGrid();

        if (!hasStoragePermission()) {
            // 显示权限提示框
            permissionHint.setVisibility(View.VISIBLE);
            hasPermission = false;
            // Passing false asks through the system dialog only, without opening the app settings
            // screen.
            requestStoragePermission(false);
        } else {
            // 扫描本地图片
            hasPermission = true;
            permissionHint.setVisibility(View.GONE);
            scanPictures();
        }
    }

    /**
     * This needs albumListView and photoGridView already found, and gridHeight already computed by
     * onCreate.
     */
    public final void initGrid() {
        // 调整相册列表高度
        FrameLayout.LayoutParams albumListParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, gridHeight);
        albumListView.setLayoutParams(albumListParams);
        // 初始化图片网格滚动监听
        photoGridView.setOnScrollListener(new PicScrollListener(this));
        // 初始化图片网格点击监听
        photoGridView.setOnItemClickListener(new PicItemClickListener(this));
    }

    /**
     * Any exception thrown during the check is printed, and the permission is then treated as not
     * granted.
     */
    public boolean hasStoragePermission() {
        try {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Below API 23 no runtime request is made. When goToSetting is true, the app details screen
     * opens only if shouldShowRequestPermissionRationale returns false. That happens when the
     * permission was never asked for or the user chose not to be asked again, and in that second
     * case the system dialog no longer appears.
     */
    public final void requestStoragePermission(boolean goToSetting) {
        try {
            if (AppSettings.sdkInt < Build.VERSION_CODES.M) {
                // 如果Android版本过旧，则没有动态权限申请
            } else {
                // 先申请动态权限
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1001);
            }
            // 如果有需要，统一跳转到设置界面
            if (goToSetting) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI carrying this app's package name points the details screen
                    // at this app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With nothing selected, the activity finishes without calling setResult, so the caller
     * receives the default RESULT_CANCELED. Otherwise each selected photo becomes a PicPathInfo
     * with its path, width and height, and the caller receives its toString() in selection order.
     */
    public final void finishWithSelection() {
        if (selectedPhotos.size() > 0) {
            // 如果有选择照片，则返回
            ArrayList<String> selected = new ArrayList();
            PhotoItem photoItem = null;
            int count = selectedPhotos.size();
            for (int i = 0; i < count; i++) {
                photoItem = selectedPhotos.get(i);
                PicPathInfo photoInfo = new PicPathInfo();
                photoInfo.path = photoItem.path;
                photoInfo.width = photoItem.width;
                photoInfo.height = photoItem.height;
                selected.add(photoInfo.toString());
            }
            // 设置返回值
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pictures", selected);
            setResult(Activity.RESULT_OK, intent);
        }
        // 销毁Activity并返回
        finish();
    }

    /**
     * Returns null for a null URI, an unknown scheme, a missing file, no matching MediaStore row,
     * or any exception. For a content URI, the last path segment is taken as the MediaStore _ID.
     * For example, a path of /external/images/media/42 gives mediaId "42", which is then looked up
     * in external images.
     */
    public final PicPathInfo buildPhotoInfo(Uri uri) {
        if (uri == null) {
            return null;
        }

        PicPathInfo photoInfo = null;
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            try {
                String path = uri.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (!new File(path).exists()) {
                    return null;
                }
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating pixels, so it normally returns null. The recycle only covers a
                // non-null return.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // 返回图片信息
                photoInfo = new PicPathInfo();
                photoInfo.path = path;
                photoInfo.width = options.outWidth;
                photoInfo.height = options.outHeight;
                return photoInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (scheme.equals("content")) {
            Cursor cursor = null;
            try {
                String path = uri.getPath();
                String mediaId = path.substring(path.lastIndexOf("/") + 1);
                // Columns are read by position, so their order here must match the getString(0),
                // getInt(2) and getInt(3) calls below.
                String[] projection = new String[]{
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT
                };
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media._ID + "=?", new String[]{mediaId}, null
                );
                if (cursor != null && cursor.moveToFirst()) {
                    photoInfo = new PicPathInfo();
                    photoInfo.path = cursor.getString(0);
                    photoInfo.width = cursor.getInt(2);
                    photoInfo.height = cursor.getInt(3);
                    cursor.close();
                    return photoInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also closed with no matching row or when reading a column fails.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * On API 24 and above, an empty MediaStore row is inserted and its content URI is handed to
     * the camera. Older versions get a file URI for a .jpg named after the current time in the
     * public Pictures directory. buildPhotoInfo later handles either scheme. Any failure,
     * including no camera app being found, is printed and no activity starts.
     */
    public final void openCamera() {
        try {
            // 调用系统相机
            if (AppSettings.sdkInt >= Build.VERSION_CODES.N) {
                // API 24及以上通过MediaStore获取输出Uri
                ContentValues values = new ContentValues();
                // insert can return null. buildPhotoInfo then returns null, and onActivityResult
                // leaves the picker open.
                cameraUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                );
            } else {
                // API 24以下直接使用文件Uri
                String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + System.currentTimeMillis() + ".jpg";
                File photoFile = new File(storagePath);
                cameraUri = Uri.fromFile(photoFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 100 is the one onActivityResult checks for.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理系统回调
        if (resultCode == RESULT_OK && requestCode == 100) {
            // 从相机返回
            PicPathInfo photoInfo = buildPhotoInfo(cameraUri);
            // When the captured photo cannot be resolved, no result is set and the activity stays
            // open.
            if (photoInfo != null) {
                ArrayList<String> selected = new ArrayList();
                selected.add(photoInfo.toString());
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pictures", selected);
                setResult(Activity.RESULT_OK, intent);
                // 销毁Activity并返回
                finish();
            }
        }
    }

    /**
     * Each call starts a new PicLoadThread. Calls come from initViews, onResume and
     * scanPicturesFor.
     */
    public final void scanPictures() {
        // 加载本地图片
        PicLoadThread loadThread = new PicLoadThread(this);
        loadThread.start();
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to its activity.
     */
    public class AlbumInfo {
        public long coverMediaId; // 封面图片ID
        public String albumName = ""; // 相册名称
        public String coverPath; // 封面图片路径
        public int photoCount; // 相册下的图片数量
        public int coverOrientation;
    }

    /**
     * PhotoAdapter reads the selected flag to decide whether to show a cell's selection overlay.
     */
    public class PhotoItem {
        public String path;
        public long mediaId; // 图片ID
        public int width;
        public int height;
        public int orientation;
        public boolean selected = false; // 是否被选中
    }

    public class AlbumAdapter extends BaseAdapter {
        public AlbumAdapter() {
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        /**
         * Rows are recycled through an AlbumViewHolder stored in the view tag. Inflating with a
         * null parent means the item layout's own root layout params are not applied.
         */
        @Override
        public View getView(int index, View view, ViewGroup parentGroup) {
            AlbumViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.select_album_item_lay, null);
                holder = new AlbumViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.id_album_name);
                holder.countText = (TextView) view.findViewById(R.id.id_album_count);
                holder.coverImage = (TuKuImageView) view.findViewById(R.id.id_choice_pic_img);
                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            AlbumInfo albumInfo = albums.get(index);
            holder.nameText.setText(albumInfo.albumName);
            // Visibility is set in both branches because a recycled row may arrive in either
            // state.
            if (index == 0) {
                // 第一个相册不显示照片数量
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("(" + albumInfo.photoCount + "张)");
            }

            // The cover's media id is passed to the loader alongside its path. The last argument is
            // the inverse of loadThumbnails.
            imageLoader.display(holder.coverImage, albumInfo.coverPath, R.drawable.ys_choicepic, albumInfo.coverMediaId, !loadThumbnails);
            return view;
        }
    }

    class AlbumViewHolder {
        public TextView nameText; // 相册名称
        public TextView countText; // 相册下包含多少照片
        public TuKuImageView coverImage; // 相册封面

        public AlbumViewHolder() {
        }
    }

    /**
     * The adapter shows whatever list setPhotos was last given. setPhotos replaces the reference
     * instead of copying the list. viewHolder is reassigned on every getView, so it refers only to
     * the row being bound during that call.
     */
    public class PhotoAdapter extends BaseAdapter {
        public PhotoViewHolder viewHolder = null;
        public ArrayList<PhotoItem> photos = new ArrayList();

        public PhotoAdapter() {
        }

        public void setPhotos(ArrayList<PhotoItem> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.select_pic_item_lay, parent, false);
                viewHolder = new PhotoViewHolder();
                viewHolder.photoImage = (TuKuImageView) view.findViewById(R.id.id_choice_pic_img);
                // This is set once at inflation, because itemWidth stays fixed after onCreate.
                viewHolder.photoImage.setCustomBitmapWidth(itemWidth);
                viewHolder.selectedLayer = (LinearLayout) view.findViewById(R.id.id_selected_layer);
                viewHolder.cellBackground = (LinearLayout) view.findViewById(R.id.id_select_cell_background);
                view.setTag(viewHolder);
            } else {
                viewHolder = (PhotoViewHolder) view.getTag();
            }
            PhotoItem photoItem = photos.get(index);
            // The icon takes position 0, so in album 0 the first entry of photos is drawn as the
            // icon instead of as a picture. Scale type, background and overlay are set in both
            // branches because a recycled cell may have been either kind.
            if ((currentAlbumIndex == 0) && (index == 0)) {
                // 当前为第一个相册时，第一格显示固定图标
                viewHolder.photoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.cellBackground.setBackgroundColor(getResources().getColor(
                        R.color.white));
                viewHolder.photoImage.setImageResource(R.drawable.ys_choicepic_start);
                viewHolder.selectedLayer.setVisibility(View.GONE);
            } else {
                viewHolder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.cellBackground.setBackgroundColor(Color.TRANSPARENT);
                imageLoader.display(viewHolder.photoImage, photoItem.path,
                        R.drawable.ys_choicepic, photoItem.mediaId, !loadThumbnails);
                viewHolder.selectedLayer.setVisibility(
                        (photoItem.selected ? View.VISIBLE : View.GONE));
            }
            return view;
        }
    }

    class PhotoViewHolder {
        public LinearLayout cellBackground;
        public TuKuImageView photoImage;
        public LinearLayout selectedLayer;

        public PhotoViewHolder() {
        }
    }

    /**
     * These static get/set helpers give outside code access to the activity's fields, and each
     * setter returns the value it assigned.
     */
    public static int setCurrentAlbumIndex(SelectPicsActivity activity, int value) {
        return activity.currentAlbumIndex = value;
    }

    public static AlbumAdapter setAlbumAdapter(SelectPicsActivity activity, AlbumAdapter value) {
        return activity.albumAdapter = value;
    }

    public static PhotoAdapter setPhotoAdapter(SelectPicsActivity activity, PhotoAdapter value) {
        return activity.photoAdapter = value;
    }

    public static String getCurrentAlbumName(SelectPicsActivity activity) {
        return activity.currentAlbumName;
    }

    public static String setCurrentAlbumName(SelectPicsActivity activity, String value) {
        return activity.currentAlbumName = value;
    }

    public static ArrayList setAllPhotos(SelectPicsActivity activity, ArrayList value) {
        return activity.allPhotos = value;
    }

    public static void requestStoragePermissionFor(SelectPicsActivity activity, boolean goToSetting) {
        activity.requestStoragePermission(goToSetting);
    }

    public static ArrayList<AlbumInfo> getAlbums(SelectPicsActivity activity) {
        return activity.albums;
    }

    public static boolean setLoadThumbnails(SelectPicsActivity activity, boolean value) {
        return activity.loadThumbnails = value;
    }

    public static PhotoAdapter getPhotoAdapter(SelectPicsActivity activity) {
        return activity.photoAdapter;
    }

    public static ArrayList<PhotoItem> getAllPhotos(SelectPicsActivity activity) {
        return activity.allPhotos;
    }

    /**
     * These static forwarders let outside code open the camera, finish with the current selection,
     * start a scan or request permission on a given activity.
     */
    public static void openCameraFor(SelectPicsActivity activity) {
        activity.openCamera();
    }

    public static int getMaxSelectCount(SelectPicsActivity activity) {
        return activity.maxSelectCount;
    }

    public static ArrayList<PhotoItem> getSelectedPhotos(SelectPicsActivity activity) {
        return activity.selectedPhotos;
    }

    public static void finishWithSelectionFor(SelectPicsActivity activity) {
        activity.finishWithSelection();
    }

    public static LinearLayout getDoneButton(SelectPicsActivity activity) {
        return activity.doneButton;
    }

    public static TextView getSelectedCountView(SelectPicsActivity activity) {
        return activity.selectedCountView;
    }

    public static LinearLayout getAlbumSwitchButton(SelectPicsActivity activity) {
        return activity.albumSwitchButton;
    }

    public static LinearLayout getPermissionHint(SelectPicsActivity activity) {
        return activity.permissionHint;
    }

    public static int getCurrentAlbumIndex(SelectPicsActivity activity) {
        return activity.currentAlbumIndex;
    }

    public static HashMap<Integer, ArrayList<PhotoItem>> getPhotoCache(SelectPicsActivity activity) {
        return activity.photoCache;
    }

    public static int getItemWidth(SelectPicsActivity activity) {
        return activity.itemWidth;
    }

    public static ImageLoader getImageLoader(SelectPicsActivity activity) {
        return activity.imageLoader;
    }

    public static int getGridHeight(SelectPicsActivity activity) {
        return activity.gridHeight;
    }

    public static ListView getAlbumListView(SelectPicsActivity activity) {
        return activity.albumListView;
    }

    public static AlbumAdapter getAlbumAdapter(SelectPicsActivity activity) {
        return activity.albumAdapter;
    }

    public static TextView getAlbumNameView(SelectPicsActivity activity) {
        return activity.albumNameView;
    }

    public static void scanPicturesFor(SelectPicsActivity activity) {
        activity.scanPictures();
    }

    public static FrameLayout getAlbumPopup(SelectPicsActivity activity) {
        return activity.albumPopup;
    }

    public static GridView getPhotoGrid(SelectPicsActivity activity) {
        return activity.photoGridView;
    }

    public static ImageView getFolderIcon(SelectPicsActivity activity) {
        return activity.folderIcon;
    }

    public static boolean isLoadThumbnails(SelectPicsActivity activity) {
        return activity.loadThumbnails;
    }
}
