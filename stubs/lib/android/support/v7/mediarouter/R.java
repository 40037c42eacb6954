/*
 * Stand-in for android.support.v7.mediarouter.R (the resource class of mediarouter-v7), which no
 * registry serves. Each id points at the app's id of the same name, as resource merging would.
 */
package android.support.v7.mediarouter;

public final class R {

    public static final class id {
        public static final int image = com.lormevio.d3.android.program.R.id.image;
        public static final int title = com.lormevio.d3.android.program.R.id.title;
        public static final int media_route_control_frame = com.lormevio.d3.android.program.R.id.media_route_control_frame;
        public static final int media_route_disconnect_button = com.lormevio.d3.android.program.R.id.media_route_disconnect_button;
        public static final int emptyView = com.lormevio.d3.android.program.R.id.emptyView;
    }
}
