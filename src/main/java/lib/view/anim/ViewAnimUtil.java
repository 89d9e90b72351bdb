package lib.view.anim;

import android.view.View;

/**
 * Small view animations.
 */
public class ViewAnimUtil {

    /**
     * Turns the view to the given angle, in degrees.
     */
    public static void rotate(View view, int degrees) {
        view.animate().rotation(degrees).setDuration(200).start();
    }
}
