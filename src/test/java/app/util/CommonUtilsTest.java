package app.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void showToastShowsTheMessage() {
        CommonUtils.showToast(RuntimeEnvironment.getApplication(), "保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
