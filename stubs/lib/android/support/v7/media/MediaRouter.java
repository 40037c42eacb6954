/*
 * Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7), which no registry serves.
 * Holds the routes of this process: the default route (this phone) and whatever a provider adds;
 * the cast stand-in adds its one device.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the available routes and the selected one, and tells callbacks when the selection
 * changes.
 */
public final class MediaRouter {

    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<Callback>();
    private final RouteInfo mDefaultRoute;
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
        mDefaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", new Bundle());
        mRoutes.add(mDefaultRoute);
        mSelectedRoute = mDefaultRoute;
    }

    /**
     * One router per process, whatever the context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    /**
     * Publishes a route, or returns the one already published under that id.
     */
    public RouteInfo addRoute(String id, String name, Bundle extras) {
        for (RouteInfo route : mRoutes) {
            if (route.getId().equals(id)) {
                return route;
            }
        }
        RouteInfo route = new RouteInfo(this, id, name, extras);
        mRoutes.add(route);
        return route;
    }

    public List<RouteInfo> getRoutes() {
        return mRoutes;
    }

    public RouteInfo getDefaultRoute() {
        return mDefaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    /**
     * Callbacks hear onRouteUnselected for the old route, then onRouteSelected for the new one.
     * Selecting the route already selected does nothing.
     */
    public void selectRoute(RouteInfo route) {
        if (route == mSelectedRoute) {
            return;
        }
        RouteInfo old = mSelectedRoute;
        mSelectedRoute = route;
        for (Callback callback : mCallbacks) {
            callback.onRouteUnselected(this, old);
        }
        for (Callback callback : mCallbacks) {
            callback.onRouteSelected(this, route);
        }
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Selection events. Both methods are empty by default.
     */
    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    /**
     * One destination for media. Cast routes carry their CastDevice in the extras.
     */
    public static class RouteInfo {
        private final MediaRouter mRouter;
        private final String mId;
        private final String mName;
        private final Bundle mExtras;

        RouteInfo(MediaRouter router, String id, String name, Bundle extras) {
            mRouter = router;
            mId = id;
            mName = name;
            mExtras = extras;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean isDefault() {
            return this == mRouter.mDefaultRoute;
        }

        public boolean isSelected() {
            return this == mRouter.mSelectedRoute;
        }

        public void select() {
            mRouter.selectRoute(this);
        }

        @Override
        public String toString() {
            return "RouteInfo{ id=" + mId + ", name=" + mName + " }";
        }
    }
}
