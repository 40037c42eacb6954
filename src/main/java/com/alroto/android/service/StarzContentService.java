/*
 * An Android started service that, on each start, submits a user request through UserListener and,
 * when USER_COMPLETED comes back on its handler, saves the response into AppConfig and sends a
 * local broadcast. A non-empty EXTRA_HOST extra in the start intent is passed on to the request
 * and stored in host. Whether host has been set decides which event name is broadcast. The service
 * refuses binding and asks Android not to restart it after it is killed.
 */
package com.alroto.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.service.listener.UserListener;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

public class StarzContentService extends Service {
    private static final String TAG = StarzContentService.class.getSimpleName();
    public static final String EXTRA_HOST = "EXTRA_HOST";
    private Context ctx;
    /**
     * Stays null until a start intent carries a non-empty EXTRA_HOST, and keeps that value across
     * later starts that carry none.
     */
    private String host;

    private static class MsgHandler extends WeakReferenceHandler<StarzContentService> {
        public MsgHandler(StarzContentService context) {
            super(context);
        }

        @Override
        protected void handleMessage(StarzContentService aContext, Message msg) {
            // Only the two user codes are acted on; any other what value falls to default and is
            // ignored.
            switch (msg.what) {
                case ServiceConstants.USER_ERROR:
                    AppLogger.e(TAG, "USER_ERROR", msg.obj);
                    break;
                case ServiceConstants.USER_COMPLETED:
                    AppLogger.log(TAG, "USER_COMPLETED", Log.INFO);
                    // The cast relies on UserListener sending its response as msg.obj together
                    // with USER_COMPLETED.
                    UserResponse userResponse = (UserResponse) msg.obj;
                    aContext.saveUserContent(userResponse);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Broadcasts "updatePlaylistEvent" once any start has supplied a host and "resumePointEvent"
     * otherwise; for example, a first start with no extra gives resumePointEvent.
     */
    private void saveUserContent(UserResponse response) {
        AppConfig.getInstance().savePlayListInfo(response);
        String action = "resumePointEvent";
        if (host != null) {
            action = "updatePlaylistEvent";
        }
        Intent i = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.ctx = this;
        // A null intent, or one without extras or with an empty host, falls through to the
        // host-less request below.
        if (intent != null && intent.getExtras() != null) {
            String newHost  = intent.getExtras().getString(EXTRA_HOST);
            if (newHost != null && newHost.length() > 0) {
                this.host = newHost;
                new UserListener().submitUserRequest(new MsgHandler(this), ctx, host);
                // Returning here keeps the host-less request below from also being submitted.
                return START_NOT_STICKY;
            }
        }
        new UserListener().submitUserRequest(new MsgHandler(this), ctx);
        // START_NOT_STICKY tells Android not to recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
