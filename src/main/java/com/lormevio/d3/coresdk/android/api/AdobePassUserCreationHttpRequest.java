/*
 * Creates a user account from Adobe Pass data. It builds an AdobePassUser XML body holding the
 * MVPD ID, the device ID and a media token, and sends it to /apuser. Sending the request and
 * handling the response are inherited from UserCreationHttpRequest.
 */
package com.lormevio.d3.coresdk.android.api;

import android.util.Base64;

import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

public class AdobePassUserCreationHttpRequest extends UserCreationHttpRequest {

	public AdobePassUserCreationHttpRequest(
			D3ApiHttpRequest.D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
			UserCreationCallback userCreationCallback) {
		super(d3ApiHttpRequestProvider, userCreationCallback);
	}

	@Override
	public void createUserAccount(UserSecurity userSecurity,
			AdobePassManager adobePassManager) {
		StringBuffer requestXML = new StringBuffer();
		// The create-user token is turned into bytes with the platform default charset and
		// Base64-encoded with NO_WRAP, so the MediaToken text contains no line breaks.
		requestXML.append("<").append("AdobePassUser").append(">")
				.append("<").append("MVPDID").append(">")
				.append(userSecurity.getMvpdid()).append("</")
				.append("MVPDID").append(">").append("<")
				.append("DeviceID").append(">")
				.append(userSecurity.getDeviceID()).append("</")
				.append("DeviceID").append(">").append("<")
				.append("MediaToken").append(">")
				.append(Base64.encodeToString(adobePassManager.getCreateUserToken().getBytes(), Base64.NO_WRAP))
				.append("</").append("MediaToken").append(">")
				.append("</").append("AdobePassUser").append(">");

		this.sendRequest(requestXML.toString());
	}

	@Override
	protected String getRequestSuffix() {
		return "/" + "apuser";
	}

}
