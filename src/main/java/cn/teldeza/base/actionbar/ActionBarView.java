/*
 * Custom navigation bar built in code: a single-line centered title and a 44dp left image button,
 * configured from XML attributes. Each constructor runs init, which reads the title and type
 * attributes before it builds the children, so those values set the initial text and icon. Type 1
 * shows a back icon, type 2 a close icon, and any value below 1 hides the button. setTitle changes
 * the text later, and the host screen attaches the button's click listener.
 */
package cn.teldeza.base.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resource.DrawableIds;
import app.util.CommonUtils;

import cn.teldeza.water.R;

public class ActionBarView extends RelativeLayout {

  /**
   * Kept so initAttributes and setTitle(int) can reach resources after construction.
   */
  public Context context;
  public String title;
  public TextView titleView;
  public int type = 1;

  public ImageView leftButton;

  public ActionBarView(Context context) {
    super(context);
    init(context, null);
  }

  public ActionBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  public final void init(Context context, AttributeSet attrs) {
    this.context = context;
    initAttributes(attrs);
    titleView = new TextView(this.context);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }
    // The 60dp margin on both sides keeps the centered title clear of the 44dp left button and
    // keeps the text centered on the bar.
    int margin = CommonUtils.dpToPx(context, 60.0F);
    titleView.setTextAppearance(context, R.style.nav_text_style);
    LayoutParams titleViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    titleView.setSingleLine();
    titleViewLayoutParams.setMargins(margin, 0, margin, 0);
    titleViewLayoutParams.addRule(CENTER_IN_PARENT);
    this.addView(titleView, titleViewLayoutParams);
    leftButton = new ImageView(this.context);
    int ph = CommonUtils.dpToPx(context, 8.0F);
    int pv = CommonUtils.dpToPx(context, 6.0F);
    leftButton.setPadding(ph, pv, ph, pv);
    int btnSize = CommonUtils.dpToPx(context, 44.0F);
    LayoutParams leftButtonLayoutParams = new LayoutParams(btnSize, btnSize);
    leftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    leftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    leftButton.setBackgroundResource(DrawableIds.selector_nav_btn_bg);
    this.addView(leftButton, leftButtonLayoutParams);
    // Values of 3 or more keep the button visible but give it no icon, because the switch below
    // handles only 1 and 2.
    if (type < 1) {
      leftButton.setVisibility(GONE);
    }
    switch (type) {
      case 1:
        leftButton.setImageResource(DrawableIds.icon_back);
        break;
      case 2:
        leftButton.setImageResource(DrawableIds.icon_close);
        break;
      default:
        break;
    }
  }

  public final void initAttributes(AttributeSet attrs) {
    if (attrs != null) {
      // The TypedArray is recycled right after the two reads. When there are no XML attributes,
      // title stays null and type keeps its field default of 1.
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView);
      title = ta.getString(R.styleable.ActionBarView_title);
      type = ta.getInt(R.styleable.ActionBarView_type, 1);
      ta.recycle();
    }
  }

  public ImageView getLeftButton() {
    return leftButton;
  }

  public void setLeftButtonClickListener(View.OnClickListener listener){
    // Guards against calls before init has created the button.
    if(leftButton!=null){
      leftButton.setOnClickListener(listener);
    }
  }

  public void setTitle(int resId) {
    // A resId of 0 or below clears the title instead of looking up a string resource.
    if (resId > 0) {
      title = context.getResources().getString(resId);
    } else {
      title = "";
    }
    titleView.setText(title);
  }

  /**
   * 设置标题
   *
   * @param title 标题
   */
  public void setTitle(String title) {
    // Null becomes an empty string, so title never holds null after this call.
    this.title = title == null ? "" : title;
    titleView.setText(this.title);
  }
}
