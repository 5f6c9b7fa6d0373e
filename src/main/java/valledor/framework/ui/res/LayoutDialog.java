/*
 * Builds the update dialog's whole view tree in the constructor as a white vertical column. From
 * the top, the column holds a title, a fixed message, three empty lines, a progress row with a
 * percentage label, a bottom line, and a row of two equal-width buttons. Text sizes, padding and
 * button height come from sizes through size(). The getters hand the views out so the owner can
 * fill or hide them. The buttons read the listener fields only when clicked, so listeners can be
 * set after construction.
 */
package valledor.framework.ui.res;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The update dialog's view, built in code. sizes holds the layout values of UpdateDialog's tables:
 * 0 title text size, 1 text size, 2 padding, 3 button height; each is scaled to the screen, and 0
 * keeps the view's default.
 */
public final class LayoutDialog extends LinearLayout {

    private final WindowManager windowManager;
    private final int[] sizes;

    private final TextView title;
    private final TextView message;
    private final TextView secondLine;
    private final TextView thirdLine;
    private final TextView fourthLine;
    private final LinearLayout progressRow;
    private final ProgressBar progressBar;
    private final TextView percent;
    private final TextView bottomLine;
    private boolean built = false;

    private DialogListener confirmListener;
    private DialogListener cancelListener;

    /**
     * sizes needs at least four entries, because indices 0 to 3 are read here and in addButton. wm
     * is kept only for the scaling in size().
     */
    public LayoutDialog(WindowManager wm, Activity activity, int[] sizes) {
        super(activity);
        this.windowManager = wm;
        this.sizes = sizes;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = size(2);
        // Padding is applied only when the scaled value is positive, so a 0 entry leaves the
        // layout's own padding.
        if (padding > 0) {
            setPadding(padding, padding, padding, padding);
        }

        title = addText(size(0));
        message = addText(size(1));
        // Only the message gets fixed text here; the title and the other lines start empty until
        // the owner fills them.
        message.setText("升级新版本，更便捷，更安全地使用话费进行快捷支付，是否下载？");
        secondLine = addText(size(1));
        thirdLine = addText(size(1));
        fourthLine = addText(size(1));

        progressRow = new LinearLayout(activity);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // A width of 0 with weight 1 lets the bar take all the row width the percent label leaves.
        // With setMax(100), setProgress values map directly to percentages.
        progressRow.addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        percent = new TextView(activity);
        percent.setTextColor(Color.BLACK);
        percent.setText("0%");
        progressRow.addView(percent);
        addView(progressRow);

        bottomLine = addText(size(1));

        LinearLayout buttons = new LinearLayout(activity);
        addView(buttons);
        addButton(buttons, "确定", Color.rgb(0, 122, 204), Color.rgb(0, 80, 140)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a click before any listener is set does
                // nothing.
                if (confirmListener != null)
                    confirmListener.onClick();
            }
        });
        addButton(buttons, "取消", Color.rgb(120, 120, 120), Color.rgb(70, 70, 70)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick();
            }
        });
        // built is set last, so it is false only while the constructor is still running.
        built = true;
    }

    private int size(int index) {
        // A 0 entry returns 0 without calling ResUtil, which tells the callers to keep the view's
        // default. Any other entry is scaled for the current orientation.
        return sizes[index] == 0 ? 0
                : ResUtil.scaleByOrientation(windowManager, sizes[index], getResources().getConfiguration());
    }

    private TextView addText(int textSize) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.BLACK);
        if (textSize > 0) {
            // The size is applied as raw pixels, with no further density scaling.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        addView(text);
        return text;
    }

    private Button addButton(LinearLayout row, String label, int normal, int pressed) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        // State lists match in order: the pressed entry comes first, and the empty state set
        // matches every other state. So the darker color shows only while the button is pressed.
        button.setBackground(ResUtil.createStateListDrawable(
                new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { pressed, normal }));
        int height = size(3);
        // Width 0 with weight 1 splits the row equally between the two buttons. The height falls
        // back to wrap content when size(3) is 0.
        row.addView(button, new LayoutParams(0, height > 0 ? height : LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public final TextView getTitleView() {
        return title;
    }

    public final TextView getSecondLineView() {
        return secondLine;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    public final TextView getPercentView() {
        return percent;
    }

    public final View getThirdLineView() {
        return thirdLine;
    }

    public final View getFourthLineView() {
        return fourthLine;
    }

    public final boolean isBuilt() {
        return built;
    }

    public final TextView getMessageView() {
        return message;
    }

    public final LinearLayout getProgressRow() {
        return progressRow;
    }

    public final View getBottomLineView() {
        return bottomLine;
    }

    public final void setProgress(int progress) {
        // The bar and the label are set together so they show the same number; for example, 42
        // puts the bar at 42 of 100 and the label at "42%".
        progressBar.setProgress(progress);
        percent.setText(progress + "%");
    }

    public final void setOnDialogConfirmListener(DialogListener listener) {
        confirmListener = listener;
    }

    public final void setOnDialogCancelListener(DialogListener listener) {
        cancelListener = listener;
    }
}
