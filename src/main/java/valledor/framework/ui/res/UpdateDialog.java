/*
 * Full-screen translucent dialog showing one of four update screens: state 17 hides only the
 * progress row, 18 shows a download error, 19 asks whether to install, and 20 shows download
 * progress. setState picks layout values by state and layout code, builds a new LayoutDialog from
 * them, adjusts its texts and visibility, and wires its buttons through CancelListener and
 * ConfirmListener to the listener fields here. Because those relays read the fields on each click,
 * listeners may be set after construction, which already calls setState. Released keys go to an
 * optional KeyHandler before the default Dialog handling.
 */
package valledor.framework.ui.res;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public final class UpdateDialog extends Dialog {

    private Activity activity = null;

    private LayoutDialog dialog;

    private int mode;
    private int index;
    private int count;
    private int step;
    private int code;

    private int state;

    /**
     * Package-visible so ConfirmListener can read it at click time; null means confirm clicks do
     * nothing.
     */
    DialogListener confirmListener = null;

    /**
     * Read by CancelListener in the same way; null drops cancel clicks.
     */
    DialogListener cancelListener = null;

    private KeyHandler keyHandler = null;

    /**
     * Shared buffer that setState fills and hands to each new LayoutDialog. The copy loops
     * overwrite only as many leading slots as the source array holds, so later slots keep earlier
     * values, and a source longer than 16 would throw ArrayIndexOutOfBoundsException.
     */
    private int[] layoutValues = new int[16];

    /**
     * Field initializers run after super and before this body, so setState below sees the layout
     * arrays and the buffer. An invalid state or layout leaves dialog null.
     */
    public UpdateDialog(Activity activity, int step, int state, int layout) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        setCancelable(true);
        setOnCancelListener(null);
        this.activity = activity;
        setState(state, layout);
    }

    private int[] layout17Default = {};
    private int[] layout17Alt = {};
    private int[] layout18Default = {};
    private int[] layout18Alt = {};
    private int[] layout19Default = {};
    private int[] layout19Alt = {};
    private int[] layout20Default = {};
    private int[] layout20Alt = {};

    /**
     * Rebuilds from the current layoutValues without copying new ones. An unknown state still
     * replaces the dialog field, but it returns before setting the content or listeners.
     */
    private void showState(int state) {
        dialog = new LayoutDialog(activity.getWindowManager(), activity,
                layoutValues);
        switch (state) {
            case 17:
                dialog.getProgressRow().setVisibility(View.GONE);
                break;
            case 18:
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("中国移动话费支付服务下载出错，请检查网络后重试。");
                dialog.getSecondLineView().setText("");
                dialog.getProgressRow().setVisibility(View.GONE);
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                break;
            case 19:
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("中国移动话费支付服务新版本已经下载完毕，是否安装？");
                dialog.getSecondLineView().setText("");
                dialog.getProgressRow().setVisibility(View.GONE);
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                break;
            case 20:
                dialog.getTitleView().setText("新版本下载中");
                dialog.getMessageView().setText("中国移动话费支付服务新版本正在下载，请稍候。");
                dialog.getSecondLineView().setText("");
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                dialog.getProgressRow().setVisibility(View.VISIBLE);
                dialog.getProgressBar().setVisibility(View.VISIBLE);
                dialog.getPercentView().setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        setContentView(dialog);

        dialog.setOnDialogCancelListener(new CancelListener(this));
        dialog.setOnDialogConfirmListener(new ConfirmListener(this));
    }

    public final LayoutDialog getDialog() {
        return this.dialog;
    }

    /**
     * Ignored until a LayoutDialog exists.
     */
    public final void setProgress(int progress) {
        if (dialog != null)
            dialog.setProgress(progress);
    }

    /**
     * Accepts states 17 to 20 with layout 33 or 34; any other pair returns before touching the
     * buffer or the dialog, so the previous screen stays. For example, setState(20, 34) copies
     * layout20Alt, builds a new LayoutDialog, shows the progress row, bar and percent, and
     * replaces the content view.
     */
    public final void setState(int state, int layout) {
        switch (state) {
            case 17:
                if (layout == 33) {
                    for (int i = 0; i < layout17Default.length; ++i)
                        layoutValues[i] = layout17Default[i];
                } else if (layout == 34) {
                    for (int i = 0; i < layout17Alt.length; ++i)
                        layoutValues[i] = layout17Alt[i];
                } else {
                    return;
                }
                break;
            case 18:
                if (layout == 33) {
                    for (int i = 0; i < layout18Default.length; ++i)
                        layoutValues[i] = layout18Default[i];
                } else if (layout == 34) {
                    for (int i = 0; i < layout18Alt.length; ++i)
                        layoutValues[i] = layout18Alt[i];
                } else {
                    return;
                }
                break;
            case 19:
                if (layout == 33) {
                    for (int i = 0; i < layout19Default.length; ++i)
                        layoutValues[i] = layout19Default[i];
                } else if (layout == 34) {
                    for (int i = 0; i < layout19Alt.length; ++i)
                        layoutValues[i] = layout19Alt[i];
                } else {
                    return;
                }
                break;
            case 20:
                if (layout == 33) {
                    for (int i = 0; i < layout20Default.length; ++i)
                        layoutValues[i] = layout20Default[i];
                } else if (layout == 34) {
                    for (int i = 0; i < layout20Alt.length; ++i)
                        layoutValues[i] = layout20Alt[i];
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        // The first switch already rejected unknown states, so the default case below cannot run.
        dialog = new LayoutDialog(activity.getWindowManager(), activity, layoutValues);
        switch (state) {
            case 17:
                // State 17 keeps the LayoutDialog's own texts and hides only the progress row.
                dialog.getProgressRow().setVisibility(View.GONE);
                break;
            case 18:
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("中国移动话费支付服务下载出错，请检查网络后重试。");
                dialog.getSecondLineView().setText("");
                dialog.getProgressRow().setVisibility(View.GONE);
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                break;
            case 19:
                dialog.getTitleView().setText("");
                dialog.getMessageView().setText("中国移动话费支付服务新版本已经下载完毕，是否安装？");
                dialog.getSecondLineView().setText("");
                dialog.getProgressRow().setVisibility(View.GONE);
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                break;
            case 20:
                dialog.getTitleView().setText("新版本下载中");
                dialog.getMessageView().setText("中国移动话费支付服务新版本正在下载，请稍候。");
                dialog.getSecondLineView().setText("");
                dialog.getThirdLineView().setVisibility(View.GONE);
                dialog.getFourthLineView().setVisibility(View.GONE);
                dialog.getBottomLineView().setVisibility(View.GONE);
                dialog.getProgressRow().setVisibility(View.VISIBLE);
                dialog.getProgressBar().setVisibility(View.VISIBLE);
                dialog.getPercentView().setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        // Listeners are wired after each rebuild because every call creates a fresh LayoutDialog.
        setContentView(dialog);

        dialog.setOnDialogCancelListener(new CancelListener(this));
        dialog.setOnDialogConfirmListener(new ConfirmListener(this));
    }

    public final void setConfirmListener(DialogListener listener) {
        this.confirmListener = listener;
    }

    public final void setKeyHandler(KeyHandler handler) {
        this.keyHandler = handler;
    }

    public final void setCancelListener(DialogListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Requires a dialog built by a valid setState; with dialog null this throws
     * NullPointerException.
     */
    public final boolean isDialogReady() {
        return dialog.isBuilt();
    }

    /**
     * The handler's result is ignored, so the default Dialog key handling still runs after it.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler != null)
            keyHandler.handleKey(keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
