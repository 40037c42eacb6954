/*
 * Stand-in for android.support.v7.app.MediaRouteControllerDialog (mediarouter-v7), which no
 * registry serves. A plain Dialog whose view holds a control frame and a disconnect button.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.support.v7.mediarouter.R;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Controls the selected route: shows the view from onCreateMediaControlView inside
 * media_route_control_frame, and media_route_disconnect_button goes back to the default route.
 */
public class MediaRouteControllerDialog extends Dialog {

    private boolean mVolumeControlEnabled = true;

    public MediaRouteControllerDialog(Context context) {
        super(context);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The stand-in draws no volume slider, so the flag is only kept.
     */
    public void setVolumeControlEnabled(boolean enable) {
        mVolumeControlEnabled = enable;
    }

    /**
     * The view placed in the control frame; none by default.
     */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MediaRouter router = MediaRouter.getInstance(getContext());
        setTitle(router.getSelectedRoute().getName());

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout controlFrame = new FrameLayout(getContext());
        controlFrame.setId(R.id.media_route_control_frame);
        View controlView = onCreateMediaControlView(savedInstanceState);
        if (controlView != null) {
            controlFrame.addView(controlView);
        }
        root.addView(controlFrame);

        Button disconnect = new Button(getContext());
        disconnect.setId(R.id.media_route_disconnect_button);
        disconnect.setText("Stop casting");
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.selectRoute(router.getDefaultRoute());
                dismiss();
            }
        });
        root.addView(disconnect);

        setContentView(root);
    }
}
