/*
 * Relays a confirm click from the dialog layout to the owning UpdateDialog's confirm listener.
 */
package valledor.framework.ui.res;

final class ConfirmListener implements DialogListener {

    private UpdateDialog dialog;

    ConfirmListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick() {
        // The listener is read on each click, so one set later still applies; null drops the
        // click.
        if (dialog.confirmListener != null)
            dialog.confirmListener.onClick();
    }
}
