/*
 * Tests UpdateHintActivity under Robolectric. start builds it from an Intent holding a state extra
 * and a layout extra and runs it through setup, after which it shows an UpdateDialog. The dialog's
 * LayoutDialog view holds a title, a message, a progress row, extra line rows and a last row of
 * buttons. The tests check the texts and row visibility each state gives in both layouts, that
 * progress updates the bar and the percent, and that the buttons and the back key finish the
 * Activity with their result. They also check two ResUtil helpers: orientation scaling and colour
 * state lists.
 */
package valledor.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import valledor.framework.ui.res.LayoutDialog;
import valledor.framework.ui.res.ResUtil;
import valledor.framework.ui.res.UpdateDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateHintActivityTest {

    @Test
    public void downloadingDialogShowsProgressAndConfirmFinishesTheActivity() {
        // State 20 in layout 33 is the downloading view: it shows the progress row, and
        // isDialogReady must be true once setup has run.
        ActivityController<UpdateHintActivity> controller = start(20, 33);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.isDialogReady());
        LayoutDialog view = dialog.getDialog();
        assertEquals("新版本下载中", view.getTitleView().getText().toString());
        assertEquals("中国移动话费支付服务新版本正在下载，请稍候。", view.getMessageView().getText().toString());
        assertEquals(View.VISIBLE, view.getProgressRow().getVisibility());

        // setProgress moves both the bar and the percent text; 40 gives "40%".
        dialog.setProgress(40);
        assertEquals(40, view.getProgressBar().getProgress());
        assertEquals("40%", view.getPercentView().getText().toString());

        // Confirm sets RESULT_OK, finishes the Activity and closes the dialog.
        button(view, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void eachStateShowsItsTextsAndRows() {
        // state, message, visibility of the rows e, f and j
        Object[][] states = { { 17, "升级新版本，更便捷，更安全地使用话费进行快捷支付，是否下载？", View.VISIBLE },
                { 18, "中国移动话费支付服务下载出错，请检查网络后重试。", View.GONE },
                { 19, "中国移动话费支付服务新版本已经下载完毕，是否安装？", View.GONE } };
        // Layouts 33 and 34 must give the same texts and rows for each state.
        for (int layout : new int[] { 33, 34 }) {
            for (Object[] state : states) {
                start((Integer) state[0], layout);
                LayoutDialog view = ((UpdateDialog) ShadowDialog.getLatestDialog()).getDialog();
                // A label such as "17/33" names the failing case in the assertion message.
                String at = state[0] + "/" + layout;
                Object rows = state[2];
                assertEquals(at, state[1], view.getMessageView().getText().toString());
                assertEquals(at, rows, view.getThirdLineView().getVisibility());
                assertEquals(at, rows, view.getFourthLineView().getVisibility());
                assertEquals(at, rows, view.getBottomLineView().getVisibility());
                // None of these states shows the progress row; only state 20 does.
                assertEquals(at, View.GONE, view.getProgressRow().getVisibility());
            }
        }
        // any other state or layout builds no view
        start(21, 33);
        // The dialog for state 21 still exists as the latest one; only its view is null.
        assertNull(((UpdateDialog) ShadowDialog.getLatestDialog()).getDialog());
    }

    @Test
    public void cancelAndBackCloseTheActivity() {
        ActivityController<UpdateHintActivity> controller = start(17, 34);
        // Button 1 is cancel: the result is RESULT_CANCELED and the Activity is finishing.
        button(((UpdateDialog) ShadowDialog.getLatestDialog()).getDialog(), 1).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        controller = start(19, 33);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // Back is handled on key up and finishes the Activity; no result code is checked for it.
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void sizesScaleToTheScreenAndButtonsGetAColourPerState() {
        Activity activity = start(17, 33).get();
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Portrait keeps 100, landscape gives 60, which equals 100 × 480 / 800 on this screen, and
        // an undefined orientation gives -1.
        assertEquals(100, ResUtil.scaleByOrientation(activity.getWindowManager(), 100, config));
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertEquals(60, ResUtil.scaleByOrientation(activity.getWindowManager(), 100, config));
        config.orientation = Configuration.ORIENTATION_UNDEFINED;
        assertEquals(-1, ResUtil.scaleByOrientation(activity.getWindowManager(), 100, config));

        // One colour per state set, in order: the pressed state gets the first colour, and the
        // empty set, which matches any state, gets the second.
        StateListDrawable states = ResUtil.createStateListDrawable(
                new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { 0xff000001, 0xff000002 });
        assertEquals(2, states.getStateCount());
        assertEquals(0xff000001, ((ColorDrawable) states.getStateDrawable(0)).getColor());
        assertEquals(0xff000002, ((ColorDrawable) states.getStateDrawable(1)).getColor());
        // One state set against two colours: the lengths differ, and null is returned.
        assertNull(ResUtil.createStateListDrawable(new int[][] { {} }, new int[] { 1, 2 }));
    }

    private static ActivityController<UpdateHintActivity> start(int state, int layout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateHintActivity.class)
                .putExtra(UpdateHintActivity.EXTRA_STATE, state).putExtra(UpdateHintActivity.EXTRA_LAYOUT, layout);
        // setup runs create, start and resume, so the dialog is already showing when this returns.
        return Robolectric.buildActivity(UpdateHintActivity.class, intent).setup();
    }

    /** 0 the confirm button, 1 the cancel button. */
    private static View button(LayoutDialog view, int index) {
        // The button row is the last child of the LayoutDialog view.
        return ((ViewGroup) view.getChildAt(view.getChildCount() - 1)).getChildAt(index);
    }
}
