/*
 * Keeps the image viewer's position indicator in step with its ViewPager by rewriting it on each
 * page selection, while scroll events are ignored.
 */
package app.imageviewer.listener;

import androidx.viewpager.widget.ViewPager;

import cn.teldeza.water.imageviewer.ImageViewerActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    
    public final ImageViewerActivity activity;

    public PageChangeListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(final int index) {
        // Writes the one-based page over the picture count, read through the activity's static
        // accessors; e.g. index 2 of five pictures shows "3/5".
        ImageViewerActivity.getIndicator(activity).setText((index + 1) + "/" + ImageViewerActivity.getPictures(activity).size());
    }
}
