/*
 * Base screen that connects a layout's ActionBarView to the activity and can lay content under a
 * transparent status bar. onCreate calls setupTranslucentStatusBar, which acts only when a
 * subclass returns true from shouldUseTranslucentStatusBar. It sets a flag that a later
 * setupContentGroup call uses once to pad the root view for system windows. Each setContentView
 * variant and each configuration change finds the bar by its view id and installs
 * backClickListener, and both setTitle overloads forward the title to the bar.
 */
package cn.teldeza.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.resource.ViewIds;
import app.resource.listener.FinishOnClickListener;

import cn.teldeza.base.actionbar.ActionBarView;
import cn.teldeza.water.R;

public class BaseActivity extends AppCompatActivity {

  /**
   * Uses the runtime subclass's simple name, so each subclass gets its own tag.
   */
  public final String tag = getClass().getSimpleName();

  public Activity activity;

  public ActionBarView actionBarView;

  public boolean translucentStatusBar = false;

  /**
   * Built with this activity when the activity is constructed. initActionBar puts it on the bar
   * each time the bar is found, which replaces any listener set earlier through
   * setLeftButtonListener.
   */
  public View.OnClickListener backClickListener = new FinishOnClickListener(this);

  /**
   * 设置导航栏返回按钮事件
   */
  public void setLeftButtonListener(View.OnClickListener onClickListener) {
    // Has no effect until a content view with the bar has been set.
    if (null != actionBarView) {
      actionBarView.setLeftButtonClickListener(onClickListener);
    }
  }

  /**
   * 设置页面基本布局（背景、状态栏调整等）
   *
   * @param contentView 根View
   */
  public void setupContentGroup(ViewGroup contentView) {
    // Insets are applied first, then the theme color fills the root view's background.
    adjustSystemWindows(contentView);
    setThemeBackground(contentView);
  }

  /**
   * 状态栏调整
   *
   * @param contentView 根View
   */
  public void adjustSystemWindows(ViewGroup contentView) {
    // The flag is set only in setupTranslucentStatusBar, so without an opted-in subclass this
    // method does nothing.
    if (translucentStatusBar) {
      contentView.setFitsSystemWindows(true);
      contentView.setClipToPadding(true);
      // Cleared after one use, so only the first root view passed here gets the system-window
      // padding.
      translucentStatusBar = false;
    }
  }

  /**
   * 设置页面背景主题
   *
   * @param contentView 页面根布局View
   */
  public void setThemeBackground(ViewGroup contentView) {
    contentView.setBackgroundColor(getResources().getColor(R.color.colorTheme));
  }

  /** 设置状态栏 */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this;
    //设置状态栏
    setupTranslucentStatusBar();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so that later getIntent calls return it instead of the launch intent.
    setIntent(intent);
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public void setTitle(int titleId) {
    super.setTitle(titleId);
    if (actionBarView != null) {
      actionBarView.setTitle(titleId);
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    if (actionBarView != null) {
      actionBarView.setTitle(String.valueOf(title));
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after super.setContentView because the bar can be found only after the layout is
    // attached.
    initActionBar();
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    initActionBar();
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    initActionBar();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Finds the bar again and reinstalls backClickListener after a configuration change.
    initActionBar();
  }

  /**
   * 初始化导航栏
   */
  public final void initActionBar() {
    View view = findViewById(ViewIds.actionBarView);
    // A layout without the bar id leaves actionBarView unchanged, either null or the bar found
    // earlier.
    if (view != null) {
      actionBarView = (ActionBarView) view;
      actionBarView.setLeftButtonClickListener(backClickListener);
    }
  }

  /**
   * Subclasses return true to opt into the transparent status bar.
   */
  public boolean shouldUseTranslucentStatusBar() {
    return false;
  }

  /**
   * 设置状态栏 4.4->5.0之间透明化 5.0态彻底透明化
   */
  public final void setupTranslucentStatusBar() {
    if (shouldUseTranslucentStatusBar()) {
      // Below KitKat nothing changes and the flag stays false, so adjustSystemWindows adds no
      // padding.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        translucentStatusBar = true;
        // From Lollipop on, the bar becomes fully transparent and content is laid out beneath it.
        // On KitKat the translucent-status window flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          Window window = getWindow();
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          // These layout flags let content extend under the status bar. setFitsSystemWindows in
          // adjustSystemWindows later pads the root view back below it.
          window.getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(Color.TRANSPARENT);
        } else {
          Window window = getWindow();
          WindowManager.LayoutParams params = window.getAttributes();
          int bits = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
              : 0;
          params.flags |= bits;
          window.setAttributes(params);
        }
      }
    }
  }
}
