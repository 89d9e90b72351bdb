package cn.teldeza.water.selectpic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picker's image view. It carries the width its thumbnail is scaled for; without one given,
 * its own width, or before layout a third of the screen, is used.
 */
public class TuKuImageView extends AppCompatImageView {

    public int customWidth = 0;

    public TuKuImageView(Context context) {
        super(context);
    }

    public TuKuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomBitmapWidth(int width) {
        this.customWidth = width;
    }

    public int getCustomWidth() {
        if (customWidth > 0) {
            return customWidth;
        }
        if (getWidth() > 0) {
            return getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels / 3;
    }
}
