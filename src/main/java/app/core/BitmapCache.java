/*
 * Keeps decoded bitmaps in memory by string key, within a byte budget. The map is access-ordered:
 * each get or put moves an entry to the end, so the least recently used entry comes first in
 * iteration. put adds the new bitmap's bytes and then trims. Both trimming and clear recycle the
 * bitmaps they remove, so a caller must not keep drawing a bitmap that may have left the cache.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
	
	/**
	 * The constructor argument true selects access order instead of insertion order.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long currentSize = 0;
	private long maxSize = 1000000;
	
	public BitmapCache() {
		// The budget is a tenth of the heap limit; a 256 MB heap gives about 25.6 MB.
		long size = Runtime.getRuntime().maxMemory() / 10;
		this.setMaxSize(size);
	}

	public long sizeOf(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		// Bytes per row times rows: a 100×100 ARGB_8888 bitmap has 400-byte rows and counts
		// 40,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public Bitmap get(String id) {
		try {
			if (!cache.containsKey(id))
				return null;
			return cache.get(id);
		} catch (NullPointerException ex) {
			return null;
		}
	}

	/**
	 * Once over budget, evicts from the least recently used end until usage drops to half of
	 * maxSize.
	 */
	private void trimToSize() {
		if (this.currentSize > this.maxSize) {
			Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet()
					.iterator(); // least recently accessed item will be the
									// first one iterated
			Bitmap bitmap;
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				currentSize -= sizeOf(entry.getValue());

				bitmap = entry.getValue();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				iterator.remove();
				if (currentSize <= (this.maxSize / 2))
					break;
			}
		}
	}

	public void setMaxSize(long size) {
		this.maxSize = size;
	}

	public void put(String id, Bitmap bitmap) {
		try {
			// Replacing a key first subtracts the old bitmap's size, so each key is counted once.
			if (cache.containsKey(id))
				currentSize -= sizeOf(cache.get(id));
			cache.put(id, bitmap);
			currentSize += sizeOf(bitmap);
			trimToSize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		Bitmap bitmap;
		Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Bitmap> entry = iterator.next();

			bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		cache.clear();
		currentSize = 0;
	}
}
