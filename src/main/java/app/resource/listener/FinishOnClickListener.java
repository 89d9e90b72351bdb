/*
 * Click listener that finishes the activity given at construction whenever any view it is set on
 * is clicked.
 */
package app.resource.listener;

import android.view.View;

import cn.teldeza.base.activity.BaseActivity;

public class FinishOnClickListener implements View.OnClickListener {
  public final BaseActivity activity;

  public FinishOnClickListener(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}
