/*
 * Static helpers for dialog drawing: one scales a pixel size from a fixed reference screen width
 * to the real width for the current orientation, and one builds a drawable with one color per view
 * state.
 */
package valledor.framework.ui.res;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import valledor.framework.util.MyLogger;

public final class ResUtil {

    private static MyLogger logger;

    static {
        MyLogger.getLogger("");
    }

    /**
     * The result is width * pixel / base, truncated. A 1280-pixel-wide landscape screen with pixel
     * 20 gives 1280*20/800 = 32, and a 720-wide portrait screen gives 720*20/480 = 30. Any other
     * orientation gives -1.
     */
    public static int scaleByOrientation(WindowManager wm, int pixel, Configuration config) {
        int orientation = config.orientation;
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Multiplying before dividing keeps precision, but the product must fit in an int.
            return metrics.widthPixels * pixel / LANDSCAPE_BASE_WIDTH;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return metrics.widthPixels * pixel / PORTRAIT_BASE_WIDTH;
        } else {
            return -1;
        }
    }

    /**
     * Pairs state[i] with colors[i], and mismatched lengths give null. StateListDrawable uses the
     * first state set that matches, so the order of the entries matters.
     */
    public static StateListDrawable createStateListDrawable(int[][] state, int[] colors) {
        StateListDrawable drawable = null;
        if (state.length != colors.length) {
            drawable = null;
        } else {
            drawable = new StateListDrawable();
            for (int i = 0; i < state.length; ++i) {
                ColorDrawable color = new ColorDrawable(colors[i]);
                drawable.addState(state[i], color);
            }
        }
        return drawable;
    }

    private static final int LANDSCAPE_BASE_WIDTH = 800;
    private static final int PORTRAIT_BASE_WIDTH = 480;
}
