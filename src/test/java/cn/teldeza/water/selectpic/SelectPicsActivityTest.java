/*
 * Exercises the SelectPicsActivity image picker, with MediaRows registered as the media store and
 * three real 400x300 PNGs in a temporary folder: c.png and a.png in DCIM, b.png in Weixin. start()
 * can grant storage permission and pass a limit as "selectNums", then waits for the photo and
 * album adapters. cell() and tap() lay out the grid and click a position, and returnedPaths()
 * turns the result intent's JSON entries into file names. With all pictures shown, grid position 0
 * is the camera tile, and positions 1 to 3 are c, b and a.
 */
package cn.teldeza.water.selectpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.folder.ui.FolderFragmentTest;
import app.image.ImageLoader;
import app.image.PicPathInfo;
import cn.teldeza.water.R;
import testsupport.Singletons;
import ui.toast.ToastFactory;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SelectPicsActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ActivityController<SelectPicsActivity> controller;
    private SelectPicsActivity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Drops the shared ImageLoader so that its cache and per-path locks do not carry over
        // between tests.
        ImageLoader.instance = null;
        // The rows are static, so they are cleared before the provider is registered.
        MediaRows.rows.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // The provider returns rows in list order and ignores the sort argument, so adding ids 3,
        // 2, 1 makes c, b, a the newest-first order.
        MediaRows.add(3, image("c.png"), "DCIM", 400, 300);
        MediaRows.add(2, image("b.png"), "Weixin", 400, 300);
        MediaRows.add(1, image("a.png"), "DCIM", 400, 300);
    }

    private String image(String name) throws Exception {
        File f = dir.newFile(name);
        // Writes a real decodable image so the thumbnails load. Its width of 400 is what
        // returnedPaths expects back.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    private void start(Integer limit, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicsActivity.class);
        if (limit != null) {
            intent.putExtra("selectNums", limit);
        }
        controller = Robolectric.buildActivity(SelectPicsActivity.class, intent).setup();
        activity = controller.get();
        // The adapters are only expected once the scan can run, so the wait is skipped when
        // permission is withheld.
        if (granted) {
            Wait.untilAsTimePasses(() -> activity.photoAdapter != null && activity.albumAdapter != null);
        }
    }

    private View cell(int position) {
        GridView grid = activity.photoGridView;
        // Measures exactly 480 by 2000 so the camera tile and all three photos are laid out as
        // children. With nothing scrolled, a child's index equals its position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.getChildAt(position);
    }

    private void tap(int position) {
        activity.photoGridView.performItemClick(cell(position), position, position);
        // Runs the work posted by the click before the caller asserts.
        FolderFragmentTest.idle();
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.id_selected_num)).getText().toString();
    }

    private ArrayList<String> returnedPaths() {
        // Requires RESULT_OK before reading the result extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> paths = new ArrayList<>();
        for (String json : shadowOf(activity).getResultIntent().getStringArrayListExtra("pictures")) {
            PicPathInfo info = new PicPathInfo();
            info.parseJson(json);
            // Each returned picture must carry the width 400 taken from its media row.
            assertEquals(400, info.width);
            paths.add(new File(info.path).getName());
        }
        return paths;
    }

    @Test
    public void withoutPermissionTheHintAsksOpensSettingsAndTheScanFollowsTheGrant() {
        start(null, false);
        View hint = activity.findViewById(R.id.id_permission_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Tapping the hint opens the system settings page for this package.
        hint.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pausing and resuming stands for coming back from settings. The hint hides and the scan
        // runs, giving 4 items: the camera tile plus three photos.
        controller.pause().resume();
        assertEquals(View.GONE, hint.getVisibility());
        Wait.untilAsTimePasses(() -> activity.photoAdapter != null && activity.photoAdapter.getCount() == 4);
    }

    @Test
    public void albumsListAllFirstAndATapShowsThatAlbum() {
        start(null, true);
        ListView albums = activity.albumListView;
        // Three albums: the all-pictures entry first, then DCIM and Weixin.
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("全部图片", activity.albums.get(0).albumName);
        assertEquals("DCIM", activity.albums.get(1).albumName);
        // DCIM holds c.png and a.png.
        assertEquals(2, activity.albums.get(1).photoCount);
        assertEquals(4, activity.photoAdapter.getCount());

        activity.findViewById(R.id.id_btn_select_album).performClick();
        // Idling for a second lets the popup's show animation and the folder icon's turn to 180
        // degrees finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.albumPopup.getVisibility());
        assertEquals(180f, activity.folderIcon.getRotation(), 0.1f);
        // Row 2 is Weixin, and its count reads "(1张)".
        View row = albums.getAdapter().getView(2, null, albums);
        assertEquals("(1张)", ((TextView) row.findViewById(R.id.id_album_count)).getText().toString());
        albums.performItemClick(row, 2, 2);
        // The Weixin album shows b.png alone, with no camera tile, so tap(0) below selects b.png.
        Wait.untilAsTimePasses(() -> activity.photoAdapter.getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Weixin", activity.albumNameView.getText().toString());
        assertEquals(View.GONE, activity.albumPopup.getVisibility());
        assertEquals(0f, activity.folderIcon.getRotation(), 0.1f);
        assertTrue(activity.allPhotos.get(0).path.endsWith("b.png"));
        // Without a limit the counter is a bare count.
        tap(0);
        assertEquals("1", counter());
    }

    @Test
    public void gridAndAlbumCoversShowScaledThumbnails() {
        start(null, true);
        // Grid thumbnails are expected to be three quarters of the cell width once decoded.
        int width = activity.itemWidth * 3 / 4;
        Wait.untilAsTimePasses(() -> {
            TuKuImageView image = cell(1).findViewById(R.id.id_choice_pic_img);
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
        });
        // A cover's view is given no width: its thumbnail is still scaled and cached.
        activity.imageLoader.clearCache();
        ListView albums = activity.albumListView;
        TuKuImageView cover = albums.getAdapter().getView(2, null, albums).findViewById(R.id.id_choice_pic_img);
        String path = activity.albums.get(2).coverPath;
        Wait.untilAsTimePasses(() -> activity.imageLoader.bitmapCache.get(path) != null
                && cover.getDrawable() instanceof BitmapDrawable);
        // A cover has no fixed view width, so its bound comes from getCustomWidth.
        assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() <= cover.getCustomWidth() * 3 / 4);
    }

    @Test
    public void aReusedCellShowsItsNewPictureWhenTheOldLoadEndsFirst() throws Exception {
        start(null, true);
        String a = image("x.png");
        String b = image("y.png");
        // While the test holds a path's lock, a load of that path blocks, so the test decides
        // which load finishes first.
        ReentrantLock first = activity.imageLoader.getLock(a);
        ReentrantLock second = activity.imageLoader.getLock(b);
        first.lock();
        second.lock();
        TuKuImageView cell = new TuKuImageView(activity);
        activity.imageLoader.display(cell, a, -1, 98, false);
        // Waits until the first load is blocked on a's lock before asking the same view for b.
        Wait.until(first::hasQueuedThreads);
        activity.imageLoader.display(cell, b, -1, 99, false);
        Wait.until(second::hasQueuedThreads);
        // Releasing a first lets the stale load end while the view now wants b. The view should
        // still end with a bitmap once b's load completes.
        first.unlock();
        Wait.until(() -> !first.hasQueuedThreads() && !first.isLocked());
        second.unlock();
        Wait.untilAsTimePasses(() -> cell.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void selectionKeepsToTheLimitAndDoneReturnsIt() {
        // With a limit of 2, Done stays disabled until something is picked, and the counter reads
        // "selected/limit".
        start(2, true);
        View done = activity.findViewById(R.id.id_btn_select_done);
        assertFalse(done.isEnabled());
        // Position 1 is c.png.
        tap(1);
        assertEquals("1/2", counter());
        assertTrue(done.isEnabled());
        tap(2);
        // Notifications off: the over-the-limit toast goes through the window.
        ToastFactory.useCustomToast = 1;
        try {
            tap(3);
        } finally {
            ToastFactory.useCustomToast = -1;
        }
        assertEquals("2/2", counter());
        // The third pick is refused, so a.png at position 3 stays unselected. allPhotos is indexed
        // like the grid positions.
        assertFalse(activity.allPhotos.get(3).selected);
        // Tapping a selected cell clears it, which frees a slot for a.png.
        tap(1);
        assertEquals("1/2", counter());
        assertEquals(View.GONE, cell(1).findViewById(R.id.id_selected_layer).getVisibility());
        tap(3);
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.id_selected_layer).getVisibility());
        done.performClick();
        assertTrue(activity.isFinishing());
        ArrayList<String> paths = returnedPaths();
        assertEquals(2, paths.size());
        // Both selection order and grid order give b.png then a.png, so this check does not tell
        // the two apart.
        assertEquals("b.png", paths.get(0));
        assertEquals("a.png", paths.get(1));
    }

    @Test
    public void withLimitOneATapReturnsAtOnce() {
        start(1, true);
        // With a limit of one, tapping b.png returns at once without Done.
        tap(2);
        assertTrue(activity.isFinishing());
        assertEquals("b.png", returnedPaths().get(0));
    }

    @Test
    public void cameraTileTakesAPhotoAndReturnsIt() throws Exception {
        start(1, true);
        // The camera tile starts ACTION_IMAGE_CAPTURE, and its output Uri comes from
        // MediaRows.insert.
        tap(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo into the row made for it.
        Object[] row = MediaRows.rows.get(0);
        // The inserted row is at index 0, and its id is the Uri's last segment.
        assertEquals(row[0], Long.parseLong(output.getLastPathSegment()));
        row[1] = image("photo.png");
        // Filling in the path and width as the camera would lets the picked photo come back with
        // width 400.
        row[4] = 400;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals("photo.png", returnedPaths().get(0));
    }

    @Test
    public void backClosesTheAlbumListFirst() {
        start(null, true);
        activity.findViewById(R.id.id_btn_select_album).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back closes the album popup and enables the grid again; only the second back
        // finishes the activity, with RESULT_CANCELED.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.GONE, activity.albumPopup.getVisibility());
        assertTrue(activity.photoGridView.isEnabled());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
