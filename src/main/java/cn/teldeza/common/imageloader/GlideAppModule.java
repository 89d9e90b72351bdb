/*
 * Glide configuration found through the @GlideModule annotation. It sets the memory cache to half
 * of Glide's computed default size, a 100 MB disk cache in the app's internal cache directory, and
 * error-only Glide logging.
 */
package cn.teldeza.common.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideAppModule extends AppGlideModule {
  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    super.applyOptions(context, builder);
    MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
    int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
    // Halves the value from getMemoryCacheSize(). For example, 40,000,000 becomes 20,000,000, and
    // integer division drops an odd remainder.
    int customMemoryCacheSize = defaultMemoryCacheSize / 2;
    builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
    // 1024 * 1024 * 100 is 104,857,600 bytes. It is computed in int, where it fits, and then
    // widened to long.
    long diskCacheSizeBytes = 1024 * 1024 * 100; // 100 MB
    builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
    builder.setLogLevel(Log.ERROR);
  }
}
