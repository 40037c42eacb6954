package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.D3ApiRequestSimpleCallback;
import com.lormevio.d3.coresdk.android.api.response.ClientLogData;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.UUID;

/**
 * This Class is the instantiation of a client HTTP POST to the d3 log server.  It is to be fired and forget as it will simple log all messages fired at it
 * <p/>
 * Leave the response handlers set to null if you are constructing this class and just want it to fire and forget
 */
public class ClientLogHttpRequest
        extends D3ApiHttpRequest
        implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    /**
     * Created once per class load, so every entry sent without a device id during this process
     * carries the same generated id.
     */
    private static final String Uuid = UUID.randomUUID().toString();
    private static final String TAG = "ClientLogHttpRequest";
    private D3ApiRequestSimpleCallback d3ApiRequestSimpleCallback;

    public ClientLogHttpRequest(
            D3ApiHttpRequestProvider provider,
            D3ApiRequestSimpleCallback d3ApiRequestSimpleCallback
    )
    {
        super(
            null, null, null,
            D3ApiHttpRequestAcceptMode.xml,
            D3ApiHttpRequestContentMode.xml,
            provider,
            null
        );
        // Routes the base request's outcome back to this instance, which forwards it to the simple
        // callback only when one was given.
        setD3ApiHttpRequestCallbacks(this);
        this.d3ApiRequestSimpleCallback = d3ApiRequestSimpleCallback;
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.post;
    }

    @Override
    protected String getRequestSuffix() {
        return "/utilities/clientLog";
    }

    public void sendClientLog(ClientLogData clientLogData){

        // Null and empty ids are both replaced. The caller's ClientLogData is changed in place, so
        // it keeps the generated id afterwards.
        if(clientLogData.getDeviceId() == null || "".equals(clientLogData.getDeviceId())){

            D3Log.w(TAG, "Using Generated Random UUID: "+ Uuid);

            clientLogData.setDeviceId(Uuid);

        }

        StringBuffer requestXML = new StringBuffer();

        // Values sent through getCheckValue never produce an empty element: an absent value is
        // sent as "Not Provided".
        requestXML
                .append("<ClientLogEntry>")
                .append("<CreatedDateTime>")
                .append(clientLogData.getCreateDate())
                .append("</CreatedDateTime>")
                .append("<DeviceID>")
                .append(getCheckValue(clientLogData.getDeviceId()))
                .append("</DeviceID>")
                .append("<Message>")
                .append(getCheckValue(clientLogData.getMessage()))
                .append("</Message>")
                .append("<MessageCategory>")
                .append(getCheckValue(clientLogData.getMessageCategory().getValue()))
                .append("</MessageCategory>")
                .append("<SourceName>")
                .append(getCheckValue(clientLogData.getSourceName()))
                .append("</SourceName>")
                .append("<SourceVersion>")
                .append(getCheckValue(clientLogData.getSourceVersion()))
                .append("</SourceVersion>")
                .append("</ClientLogEntry>");

        sendRequest(requestXML.toString());

    }

    @Override
    public void onRequestSuccess(
            BufferedReader bufferedReader,
            HashMap<String, String> headers,
            int statusCode
    )
    {
        //get nothing back as it's a fire and forget logging routine

        if(d3ApiRequestSimpleCallback != null)
            d3ApiRequestSimpleCallback.onRequestSuccess();
    }

    @Override
    public void onRequestFailed(
            D3ApiHttpRequestHTTPCode statusCode,
            D3APIError d3APIError
    )
    {
        // The D3APIError details are dropped here, because the simple callback only receives the
        // status code.
        if(d3ApiRequestSimpleCallback != null)
            d3ApiRequestSimpleCallback.onRequestFailed(statusCode);
    }

    /**
     * "&" is replaced first so the entities added for "<" and ">" are not escaped a second time.
     * For example, "a<b&c" becomes "a&lt;b&amp;c", not "a&amp;lt;b&amp;c".
     */
    private String getCheckValue(String value){
        if(value == null || "".equalsIgnoreCase(value)){
            value = "Not Provided";
        }
        // escape XML special characters so the value cannot break the request body
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

}
