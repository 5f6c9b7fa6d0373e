/*
 * Callback interface whose single method onDone reports that some work has finished.
 */
package valledor.framework.ui.res;

public interface Callback {

    public void onDone();
}
