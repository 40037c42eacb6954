/*
 * Stand-in for android.support.v7.app.MediaRouteActionProvider (mediarouter-v7), which no registry
 * serves.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouter;
import android.view.View;

/**
 * Puts a MediaRouteButton in the action bar. The menu item shows only while a route other than
 * the default one exists.
 */
public class MediaRouteActionProvider extends ActionProvider {

    private final Context mContext;
    private MediaRouteDialogFactory mDialogFactory = new MediaRouteDialogFactory();
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return mDialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
        if (mButton != null) {
            mButton.setDialogFactory(factory);
        }
    }

    /**
     * Null until the action bar has asked for the view.
     */
    public MediaRouteButton getMediaRouteButton() {
        return mButton;
    }

    @Override
    public View onCreateActionView() {
        mButton = new MediaRouteButton(mContext);
        mButton.setDialogFactory(mDialogFactory);
        return mButton;
    }

    /**
     * Shows the button's dialog; false while there is no button.
     */
    @Override
    public boolean onPerformDefaultAction() {
        return mButton != null && mButton.showDialog();
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(mContext).getRoutes()) {
            if (!route.isDefault()) {
                return true;
            }
        }
        return false;
    }
}
