/*
 * Opens the image viewer with three picture paths and start position 1, then checks the pager and
 * its counter text. The position is zero-based while the counter is one-based, so index 1 reads
 * 2/3 and index 2 reads 3/3. Clicking the pager's first child view must finish the activity.
 */
package cn.teldeza.water.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import cn.teldeza.water.R;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void swipesBetweenPicturesWithIndicatorAndTapCloses() {
        Singletons.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("pictures", new ArrayList<>(Arrays.asList("/tmp/a.jpg", "/tmp/b.jpg", "/tmp/c.jpg")))
                .putExtra("position", 1);
        // setup() takes the activity through create, start and resume, so the extras have been
        // read before the asserts.
        ImageViewerActivity a = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.imageviewer_pager);
        TextView indicator = a.findViewById(R.id.imageviewer_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());

        // Moving the pager in code, with no swipe, must still refresh the counter.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        assertFalse(a.isFinishing());
        pager.getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
