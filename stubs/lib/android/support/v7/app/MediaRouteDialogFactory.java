/*
 * Stand-in for android.support.v7.app.MediaRouteDialogFactory (mediarouter-v7), which no registry
 * serves.
 */
package android.support.v7.app;

/**
 * Makes the dialogs the route button shows. Subclasses return their own fragments.
 */
public class MediaRouteDialogFactory {

    public MediaRouteDialogFactory() {
    }

    /**
     * Shown while no route but the default one is selected.
     */
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    /**
     * Shown while another route is selected.
     */
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
