/*
 * Pages through a list of image sources in full screen. onCreate reads the list and the starting
 * index from the intent, then setupViews fills the page counter and attaches a PictureAdapter that
 * builds one YSPhotoView per source. Every page shares the activity's click listener. The static
 * getters expose the list, the counter and the listener to other classes.
 */
package cn.teldeza.water.imageviewer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.imageviewer.listener.CloseClickListener;
import app.imageviewer.listener.PageChangeListener;

import cn.teldeza.common.imageloader.YSPhotoView;
import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.util.ArrayList;

public class ImageViewerActivity extends YSBaseActivity {

    public ArrayList<String> pictures;
    public ViewPager         pager;
    public TextView          indicator;

    public int position = 0;
    public View.OnClickListener clickListener = new CloseClickListener(this);

    public static ArrayList<String> getPictures(ImageViewerActivity activity) {
        return activity.pictures;
    }

    public static TextView getIndicator(ImageViewerActivity activity) {
        return activity.indicator;
    }

    public static View.OnClickListener getClickListener(ImageViewerActivity activity) {
        return activity.clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);

        pictures = getIntent().getStringArrayListExtra("pictures");
        // 0-based index of the page shown first; defaults to 0.
        position = getIntent().getIntExtra("position", 0);
        setupViews();
    }

    public final void setupViews() {

        pager = (ViewPager) findViewById(R.id.imageviewer_pager);
        indicator = (TextView) findViewById(R.id.imageviewer_indicator);
        // The counter is 1-based and blank for no list or a single picture: starting at position 2
        // of five pictures shows "3/5".
        indicator.setText((pictures == null || pictures.size() <= 1) ? "" : (position + 1) + "/" + pictures.size());

        pager.setAdapter(new PictureAdapter());
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }

    class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            // A missing list gives zero pages, so the pager never asks instantiateItem for a page.
            return pictures != null ? pictures.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Past the list end no page is added and the container itself is returned.
            if (position >= pictures.size()) {
                return container;
            }

            YSPhotoView photoView = new YSPhotoView(ImageViewerActivity.this);
            String source = pictures.get(position);
            // Each page fills the pager in both directions.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(clickListener);
            photoView.loadImage(source);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Identity test, because instantiateItem returns the page view itself as the key
            // object.
            return v == o;
        }
    }
}
