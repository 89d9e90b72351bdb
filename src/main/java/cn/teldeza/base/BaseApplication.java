/*
 * Application subclass that adds no behaviour to the default startup.
 */
package cn.teldeza.base;

import android.app.Application;

public class BaseApplication  extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
