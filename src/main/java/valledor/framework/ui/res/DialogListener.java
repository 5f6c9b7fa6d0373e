/*
 * Single no-argument callback that LayoutDialog runs for its confirm and cancel buttons.
 */
package valledor.framework.ui.res;

public interface DialogListener {

    public void onClick();
}
