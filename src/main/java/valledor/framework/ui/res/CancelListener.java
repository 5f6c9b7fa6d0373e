/*
 * Relays a cancel click from the dialog layout to the owning UpdateDialog's cancel listener.
 */
package valledor.framework.ui.res;

final class CancelListener implements DialogListener {

    private UpdateDialog dialog;

    CancelListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick() {
        // The listener is read on each click, so one set later still applies; null drops the
        // click.
        if (dialog.cancelListener != null)
            dialog.cancelListener.onClick();
    }
}
