/*
 * Wraps the device-management endpoint of the user API: listing, deleting and registering devices
 * for the user in UserSecurity. Each public action stores its kind in type and, for delete and
 * create, the target device, and then calls sendRequest. getRequestMethod and getRequestSuffix
 * derive the HTTP verb and the path from that stored state, so it must be set before the request
 * goes out. The response of every kind is parsed as a device list and handed to
 * DeviceManagementCallback, and parse errors are reported as code 500.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;

public class DeviceManagementHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = DeviceManagementHttpRequest.class.getSimpleName();

    /**
     * Selects the verb and the path: list maps to GET on the devices collection, delete to DELETE
     * and create to PUT on a single device.
     */
    private enum DeviceManagementHttpRequestType {
        list, delete, create;
    }

    private DeviceManagementCallback deviceManagementCallback;

    private DeviceManagementHttpRequestType type;
    /**
     * Static, so it is shared by every instance; each constructor clears it, deleteDevice and
     * registerDevice set it, and getRequestSuffix reads it for any non-list request.
     */
    private static DeviceItem device = null;

    public DeviceManagementHttpRequest(UserSecurity user, D3ApiHttpRequestProvider apiRequestProvider, DeviceManagementCallback deviceManagementCallback) {
        super(user, null, null, D3ApiHttpRequestAcceptMode.xml, D3ApiHttpRequestContentMode.xml, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.deviceManagementCallback = deviceManagementCallback;
        DeviceManagementHttpRequest.device = null;
    }

    /**
     * Reads type, which must have been set by one of the public actions; the default branch logs
     * an error and falls back to GET.
     */
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        HttpRequest.HttpRequestMethod retMethod;
        switch (this.type) {
            case list:
                D3Log.d(TAG, "GET");
                retMethod = HttpRequest.HttpRequestMethod.get;
                break;
            case delete:
                D3Log.d(TAG, "DELETE");
                retMethod = HttpRequest.HttpRequestMethod.delete;
                break;
            case create:
                D3Log.d(TAG, "PUT");
                retMethod = HttpRequest.HttpRequestMethod.put;
                break;
            default:
                D3Log.e(TAG, "Error in type");
                retMethod = HttpRequest.HttpRequestMethod.get;
                break;
        }
        return retMethod;
    }

    @Override
    protected String getRequestSuffix() {
        // For example, user ID 42 gives /users/42/devices for list, and with device ID abc gives
        // /users/42/devices/abc for delete or create; the latter form needs device to be set.
        String retSuffix;
        if (this.type == DeviceManagementHttpRequestType.list)
            retSuffix = "/users/" + this.userSecurity.getUserID() + "/devices";
        else
            retSuffix = "/users/" + this.userSecurity.getUserID() + "/devices/" + device.getDeviceID();

        return retSuffix;

    }

    /**
     * Disassociates a device from a user's account.
     *
     * @param device - must contain a Device ID
     */
    public void deleteDevice(DeviceItem device) {
        // Type and device are stored before sendRequest because the verb and the path are derived
        // from them.
        this.type = DeviceManagementHttpRequestType.delete;
        DeviceManagementHttpRequest.device = device;
        // A delete sends no body.
        sendRequest(null);
    }

    /**
     * Gets a list of devices that are associated with a user.
     */
    public void listDevices() {
        this.type = DeviceManagementHttpRequestType.list;
        sendRequest(null);
    }

    /**
     * Associates a device with a user's account.
     *
     * @param device - must contain Device ID, Name, Platform, PlatformDescription,
     *               PlatformVersion, OperatingSystem and OperatingSystemVersion
     */
    public void registerDevice(DeviceItem device) {
        this.type = DeviceManagementHttpRequestType.create;
        DeviceManagementHttpRequest.device = device;

        // The name is escaped for XML markup and the platform is normalized with toProperCase
        // before both are placed in the Device body.
        StringBuilder SOAPRequestXML = new StringBuilder();
        SOAPRequestXML.append("<Device><ID>").append(device.getDeviceID())
                .append("</ID><Name>").append(escapeXmlCharacter(device.getDeviceName()))
                .append("</Name><Platform>").append(toProperCase(device.getPlatform()))
                .append("</Platform><PlatformDescription>").append(device.getPlatformDescription())
                .append("</PlatformDescription><PlatformVersion>").append(device.getPlatformVersion())
                .append("</PlatformVersion><OperatingSystem>").append(device.getOperatingSystem())
                .append("</OperatingSystem><OperatingSystemVersion>").append(device.getOperatingSystemVersion())
                .append("</OperatingSystemVersion></Device>");
        sendRequest(SOAPRequestXML.toString());
    }

    /**
     * Ampersand is replaced first so the entities added by the later replacements are not escaped
     * twice; replaceAll treats "&" as a regex, which matches only that literal character.
     */
    private String escapeXmlCharacter(String deviceName) {
        return deviceName.replaceAll("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Lower-cases the whole string and upper-cases only its first character: "aNDROID tv" becomes
     * "Android tv". Null, empty or whitespace-only input is returned unchanged, and a leading
     * space stays first, so " ANDROID" becomes " android".
     */
    public static String toProperCase(String inputVal) {
        if (inputVal != null && inputVal.trim().length() != 0) {
            char[] array = inputVal.toLowerCase().toCharArray();
            array[0] = Character.toUpperCase(array[0]);

            return new String(array);
        }
        return inputVal;
    }

    /**
     * The same device-list parser is used whatever the type, so after a delete or create the
     * callback receives whatever device items the body contains.
     */
    @Override
    public void onRequestSuccess(BufferedReader bufferedReader, HashMap<String, String> responseHeaders, int responseCode) {
        try {
            /*
             * Parse response
             */
            D3SAXParser saxParser = new D3SAXParser();

            UserDevicesParser mUserDevicesParser = new UserDevicesParser();
            saxParser.parse(bufferedReader, mUserDevicesParser);
            DeviceItem[] deviceItems = mUserDevicesParser.getDeviceItems();
            if (this.deviceManagementCallback != null) {
                this.deviceManagementCallback.onRequestSuccess(deviceItems);
            }
        } catch (Exception e) {
            // Any exception from parsing, or one thrown by the success callback itself, is
            // reported as code 500 with no API error.
            D3Log.e(TAG, "API request succeeded : " + "Failed on parsing response " + e.getMessage());
            if (this.deviceManagementCallback != null) {
                this.deviceManagementCallback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500, null);
            }
        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
        // Passes the HTTP code and the API error from the base class through unchanged.
        if (this.deviceManagementCallback != null) {
            this.deviceManagementCallback.onRequestFailed(httpCode, error);
        }
    }

}
