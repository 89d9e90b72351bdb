/*
 * Loads image thumbnails off the main thread and shows them in TuKuImageViews, keeping decoded
 * bitmaps in a BitmapCache keyed by path. display shows a cached bitmap or a placeholder and,
 * unless told to use the cache only, calls submitLoad. submitLoad queues a ThumbnailLoader on the
 * pool, which decodes under a per-path lock, caches the result and posts a BitmapDisplayer to the
 * main thread. viewPaths holds the latest path asked for each view. isViewStale checks a request
 * against it before and after decoding and again on the main thread, so a reused view is not given
 * an older image.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import app.core.BitmapCache;
import app.core.ImageUtils;

import cn.teldeza.water.selectpic.TuKuImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

	public static ImageLoader instance;
	public ExecutorService executor;
	public Context context;
	public ContentResolver resolver;
	public BitmapCache bitmapCache = new BitmapCache();
	/**
	 * Keyed by the view's hashCode; holds the last non-empty path passed to display for that view.
	 */
	public Map<Integer, String> viewPaths;
	/**
	 * The pending load per view, so a new load can cancel the one it replaces.
	 */
	public Map<ImageView, Future> viewTasks;
	/**
	 * One lock per path, shared by every LoadRequest for that path, so loads of the same path
	 * decode one after another.
	 */
	public Map<String, ReentrantLock> pathLocks;
	public int thumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
	public Handler mainHandler = new Handler();

	public ImageLoader(Context cxt, boolean multiThread) {
		if (multiThread) {
			executor = Executors.newFixedThreadPool(5);
		}
		context = cxt;
		resolver = context.getContentResolver();
		bitmapCache = new BitmapCache();
		viewPaths = Collections.synchronizedMap(new HashMap<Integer, String>());
		viewTasks = Collections
				.synchronizedMap(new HashMap<ImageView, Future>());
		pathLocks = new WeakHashMap<String, ReentrantLock>();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Only screens wider than 480 and taller than 800 get the larger thumbnail kind.
		if (width > 480 && height > 800) {
			this.thumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;
		} else {
			this.thumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
		}

	}

	/**
	 * Builds the shared loader on first call from the application context with a five-thread pool;
	 * release clears it so the next call builds a new one.
	 */
	public static ImageLoader getInstance(Context cxt) {
		if (instance == null) {
			instance = new ImageLoader(cxt.getApplicationContext(), true);
		}
		return instance;
	}

	public final ReentrantLock getLock(String path) {
		ReentrantLock lock = pathLocks.get(path);
		if (lock == null) {
			lock = new ReentrantLock();
			pathLocks.put(path, lock);
		}
		return lock;
	}

	public void clearCache() {
		bitmapCache.clear();
	}

	/**
	 * @param resId
	 *            default resId when loading
	 * @param mediaId
	 *            media store id of the image, -1 to load nothing
	 * @param onlyLoadCache
	 *            if not reside in cache,it will not load
	 */
	public void display(TuKuImageView view, String path, int resId,
			long mediaId, boolean onlyLoadCache) {

		// An empty path only sets the placeholder, where resId -1 means none, and starts no load.
		if (TextUtils.isEmpty(path)) {
			if (resId != -1) {
				view.setImageResource(resId);
			}
			return;
		}
		// Recorded before the cache lookup, so a load still running for this view's previous path
		// counts as stale from here on.
		viewPaths.put(view.hashCode(), path);

		Bitmap bitmap = bitmapCache.get(path);

		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			if (resId != -1) {
				view.setImageResource(resId);
			}
			if (!onlyLoadCache) {
				submitLoad(path, view, mediaId);
			}
		}

	}

	public final void submitLoad(String path, TuKuImageView view, long mediaId) {
		LoadRequest task = new LoadRequest(path, view, getLock(path), mediaId);
		// An unfinished load for the same view is cancelled with interruption before the new one
		// is queued; once the pool is shut down nothing is queued and the view keeps its
		// placeholder.
		Future future = viewTasks.get(view);
		if (future != null && !future.isCancelled() && !future.isDone()) {
			future.cancel(true);
		}

		if (!executor.isShutdown()) {
			future = executor.submit(new ThumbnailLoader(task));
			viewTasks.put(view, future);
		}
	}

	public final void shutdownExecutor(ExecutorService exec) {
		exec.shutdown();
		exec.shutdownNow();
	}

	/**
	 * Stale when the view has no recorded path or a different one, e.g. the view was asked for
	 * b.jpg after the load of a.jpg began.
	 */
	public boolean isViewStale(LoadRequest request) {
		String path = viewPaths.get(request.view.hashCode());
		return (path == null || !path.equals(request.path));
	}

	public void release() {
		shutdownExecutor(executor);
		instance = null;
	}

	class BitmapDisplayer implements Runnable {
		public Bitmap bitmap;
		public LoadRequest request;

		public BitmapDisplayer(Bitmap bitmap, LoadRequest request) {
			this.bitmap = bitmap;
			this.request = request;
		}

		@Override
		public void run() {
			// Checked again because the view can be rebound between the post and this run; a null
			// bitmap leaves the placeholder in place.
			if (isViewStale(request)) {
				return;
			}
			if (bitmap != null) {
				request.view.setImageBitmap(bitmap);
			}
		}

	}

	// 加载缩略图
	class ThumbnailLoader implements Runnable {
		public LoadRequest request;

		public ThumbnailLoader(LoadRequest item) {
			this.request = item;
		}

		@Override
		public void run() {
			ReentrantLock lock = request.lock;
			lock.lock();
			int viewWidth = request.view.getCustomWidth();

			Bitmap bitmap = null;
			try {
				// A stale request leaves the view's entry alone: it holds the newer request's path.
				if (isViewStale(request)) {
					return;
				}
				// With mediaId -1 the bitmap stays null, so nothing is cached and the displayer
				// leaves the placeholder.
				if (request.mediaId != -1) {
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver,
							request.mediaId, thumbnailKind, null);

					if (bitmap == null) {
						bitmap = ImageUtils.decodeSampled(request.path, 100);

					}

					if (bitmap != null) {
						int bitmapWidth = bitmap.getWidth();
						// Bitmaps wider than three quarters of the view are scaled down keeping
						// the aspect ratio: a view 200 wide gives 150, so 320x240 becomes 150x112
						// by integer division, and the unscaled original is recycled.
						int neWidth = viewWidth * 3 / 4;
						if (bitmapWidth > neWidth) {
							int neHeight = bitmap.getHeight() * neWidth
									/ bitmapWidth;
							Bitmap newBitmap = Bitmap.createScaledBitmap(
									bitmap, neWidth, neHeight, false);
							bitmap.recycle();
							bitmap = newBitmap;
						}
					}

				}

				// Cached even if the view has moved on, so a later display of this path finds it.
				if (bitmap != null) {
					bitmapCache.put(request.path, bitmap);
				}
			} catch (Exception e) {
			} finally {
				// The finally also releases the lock on the stale return and when decoding throws.
				lock.unlock();
			}

			// 是否在线程程序执行时已经滑动了
			if (isViewStale(request)) {
				return;
			}

			BitmapDisplayer bd = new BitmapDisplayer(bitmap, request);
			mainHandler.post(bd);
		}
	}

	private class LoadRequest {

		public String path;
		public TuKuImageView view;
		public ReentrantLock lock;
		public long mediaId = -1;

		public LoadRequest(String path, TuKuImageView view,
				ReentrantLock lock, long mediaId) {
			this.path = path;
			this.view = view;
			this.lock = lock;
			this.mediaId = mediaId;
		}

	}

}
