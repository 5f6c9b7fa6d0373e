package valledor.framework.ui;

import android.app.Activity;
import android.os.Bundle;

import valledor.framework.ui.res.DialogListener;
import valledor.framework.ui.res.KeyHandler;
import valledor.framework.ui.res.UpdateDialog;

/**
 * Shows an UpdateDialog: its state (17 upgrade offer, 18 download error, 19 install question,
 * 20 downloading) and layout (33 or 34) come from the Intent. Confirm sets RESULT_OK, cancel
 * RESULT_CANCELED, and both finish the activity.
 */
public class UpdateHintActivity extends Activity {

    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_LAYOUT = "layout";

    private UpdateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new UpdateDialog(this, 0, getIntent().getIntExtra(EXTRA_STATE, 0),
                getIntent().getIntExtra(EXTRA_LAYOUT, 0));
        dialog.setKeyHandler(new KeyHandler(this));
        dialog.setConfirmListener(new DialogListener() {
            @Override
            public void onClick() {
                close(RESULT_OK);
            }
        });
        dialog.setCancelListener(new DialogListener() {
            @Override
            public void onClick() {
                close(RESULT_CANCELED);
            }
        });
        dialog.show();
    }

    private void close(int result) {
        dialog.dismiss();
        setResult(result);
        finish();
    }
}
