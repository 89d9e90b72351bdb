package cn.teldeza.common.imageloader;

import android.content.Context;

import d.a.a.c.b.b.g_2;
import d.a.a.c.b.b.h_2;
import d.a.a.c.b.b.j;
import d.a.a.e.a_2;
import d.a.a.e_2;

public class GlideAppModule extends a_2 {
  @Override
  public void a(Context context, e_2 builder) {
    super.a(context, builder);
    j calculator = new j.a_2(context).a();
    int defaultMemoryCacheSize = calculator.c();
    // Halves the value from calculator.c(). For example, 40,000,000 becomes 20,000,000, and
    // integer division drops an odd remainder.
    int customMemoryCacheSize = defaultMemoryCacheSize / 2;
    builder.a(new h_2(customMemoryCacheSize));
    // Computed as an int (104,857,600) and then widened, which fits well within int range.
    long diskCacheSizeBytes = 1024 * 1024 * 100; // 100 MB
    builder.a(new g_2(context, diskCacheSizeBytes));
    builder.a(6);
  }
}
