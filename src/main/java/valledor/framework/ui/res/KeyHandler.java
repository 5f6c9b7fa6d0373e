/*
 * Closes the given activity when the back key arrives; UpdateDialog passes each released key here.
 */
package valledor.framework.ui.res;

import android.view.KeyEvent;

import valledor.framework.ui.UpdateHintActivity;

public class KeyHandler {

    public final UpdateHintActivity activity;

    public KeyHandler(UpdateHintActivity activity) {
        this.activity = activity;
    }

    public boolean handleKey(int code) {

        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                activity.finish();
                break;
            default:
                break;
        }

        // Always false, so the key is never reported as consumed.
        return false;
    }

}
