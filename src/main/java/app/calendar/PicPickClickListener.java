/*
 * Opens the picture picker, limited to one picture, when two taps come less than 500 ms apart.
 * Every tap's time is stored on the fragment, which also uses it to name the crop file.
 */
package app.calendar;

import android.content.Intent;
import android.view.View;

import cn.teldeza.water.selectpic.SelectPicsActivity;

public class PicPickClickListener implements View.OnClickListener {

    public final CalendarFragment calendar;

    public PicPickClickListener(CalendarFragment calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        long cur_time = System.currentTimeMillis();
        // 双击时进入选择图片界面
        if (cur_time - CalendarFragment.getLastClickTime(this.calendar) < 500) {
            Intent nextIntent = new Intent(this.calendar.getContext(), SelectPicsActivity.class);
            // 限制只选择一张图片
            nextIntent.putExtra("selectNums", 1);
            this.calendar.startActivityForResult(nextIntent, this.calendar.requestPicture);
        }
        // Stored on every tap, so a third quick tap pairs with the second as another double tap.
        CalendarFragment.setLastClickTime(this.calendar, cur_time);
    }
}
