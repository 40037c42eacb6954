/*
 * Lists or deletes messages, depending on the method code, and reports a parsed MessageResponse or
 * an error to the requester. The constructor stores the context, the target message and the
 * method, then queues itself with the engine. runPrivate picks the request and logs its URL; for a
 * delete it also raises a flag in the shared AppConfig before sending. submitMessagesRequest calls
 * the service, pauses 150 ms and parses the body on a 200 status.
 */
package com.alroto.android.service.runnable;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.alroto.android.model.MessageOuter;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.ResponseFactory;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.response.MessageResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

public class MessageRunnable extends RequestBase {

    private Context context;
    private RequestDTO messageRequest;
    /**
     * Read only by the DELETE_MESSAGE case; GET_MESSAGES ignores it, so it may be null there.
     */
    private MessageOuter messageOuter;

    public MessageRunnable(Context context, INetworkListener requester, int method, MessageOuter messageOuter) {
        this.context = context;
        this.messageOuter = messageOuter;
        setRequester(requester);
        setMethod(method);


        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        // Any other method code leaves messageRequest unset before submission.
        switch (getMethod()) {

            case GET_MESSAGES:
                messageRequest = RequestFactory.getMessagesRequest(context);
                AppLogger.println("GET MESSAGE REQUEST is: " + messageRequest.getUrl());
                break;
            case DELETE_MESSAGE:
                messageRequest = RequestFactory.getDeleteMessageRequest(context,messageOuter);
                AppLogger.println("DELETE MESSAGE REQUEST is: " + messageRequest.getUrl());
                // Set on the AppConfig singleton before the request is sent, so the flag is
                // already true even if the delete then fails.
                AppConfig.getInstance().setDeleteMessage(true);
                break;
        }

        submitMessagesRequest();
    }

    private void submitMessagesRequest() {

        ResponseDTO httpResponse = new ResponseDTO();
        MessageResponse response = new MessageResponse();

        //
        // call service
        //
        try {
            // Sent without a null check, so messageRequest must have been set by the switch above.
            httpResponse = HttpUtil.callServices(messageRequest);
            Thread.sleep(150L);

        } catch (final InterruptedException e) {
            failInterrupted(e);
            return;
        }

        // Check the status code
        if (httpResponse.getStatusCode() == HttpUtil.STATUS_200_OK) {
            // HTTP STATUS CODE: OK 200
            NetworkEngine.getInstance().didComplete(this);

            String sResponse = httpResponse.getResponse();

            try {
                // Catches JsonParseException, the Gson parent of JsonSyntaxException, so a wider
                // range of parse errors reaches onError than in the sibling runnables; the stack
                // trace is printed as well.
                response = ResponseFactory.parseMessageResponse(sResponse);

            } catch (JsonParseException e) {
                getRequester().onError(e);
                e.printStackTrace();
                return;
            } catch (IOException e) {
                getRequester().onError(e);
                e.printStackTrace();
                return;
            }

            getRequester().onComplete(response);

        } else {
            getRequester().onError(httpResponse.getException());

        }
    }

}
