package com.alroto.android.service.runnable;

import android.content.Context;

import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.google.gson.JsonSyntaxException;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.ResponseFactory;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

/**
 * Fetches the signed-in user's data on the network engine and reports back to the requester. Every
 * path ends in a call to onError or onComplete.
 */
public class UserRunnable extends RequestBase {
	private static final String TAG = UserRunnable.class.getSimpleName();
	private RequestDTO userRequest;
    private String playAuthHost;
    private Context context;

    public UserRunnable(final Context context, final INetworkListener requester) {
        this.context = context;
		// assign them to the instance variables of RequestBase
		this.setRequester(requester);
        // The engine gets this object here, so every field it reads must already be set. Keep this
        // call last.
        NetworkEngine.getInstance().execute(this);
    }

    /**
     * Same as above, but the request goes to the given playAuthHost instead of the default one.
     */
    public UserRunnable(final Context context, final INetworkListener requester, final String playAuthHost) {
        this.playAuthHost = playAuthHost;
        this.context = context;
        // assign them to the instance variables of RequestBase
        this.setRequester(requester);
        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {
        // Starts as an empty response so the status check below still has an object when no
        // request was built.
        ResponseDTO response = new ResponseDTO();
		UserResponse userResponse = new UserResponse();
        ApplicationHelper applicationHelper = (ApplicationHelper)context.getApplicationContext();
        // Without a login no request is made, and the requester gets an IllegalStateException
        // instead.
        if (applicationHelper.isLogin()) {
            // A null host selects the default request.
            if (playAuthHost != null) {
                userRequest = RequestFactory.getUserModelRequest(context, playAuthHost);
            } else {
                userRequest = RequestFactory.getUserModelRequest(context);
            }

            try {
                if (userRequest != null) {
                    response = HttpUtil.callServices(userRequest);
                    // brief pause after the service call before the response is checked
                    Thread.sleep(150);
                }
            } catch (InterruptedException e) {
                failInterrupted(e);
                return;
            }

            // Any status other than 200 goes to onError with the exception the response carries.
            if (response.getStatusCode() == HttpUtil.STATUS_200_OK) {
                // On a 200 status the engine is notified before the body is parsed.
                NetworkEngine.getInstance().didComplete(this);
                try {
                    // If parsing throws, onError is called and the run ends there.
                    userResponse = ResponseFactory.parseUserResponse(response.getResponse());
                } catch (JsonSyntaxException e) {
                    getRequester().onError(e);
                    return;
                } catch (IOException e) {
                    getRequester().onError(e);
                    return;
                }
                // this is one of the good call, you got the data
                // pass it to the listener here
                getRequester().onComplete(userResponse);
            } else {
                // else, something went wrong, report the error to the listener
                getRequester().onError(response.getException());
            }
        } else {
            AppLogger.w(TAG, "Not logged in, so skipping the User call");
            IllegalStateException ise = new IllegalStateException("User not logged in, so cannot retrieve user info");
            getRequester().onError(ise);
        }
    }
}
