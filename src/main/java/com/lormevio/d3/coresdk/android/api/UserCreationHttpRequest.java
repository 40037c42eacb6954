/*
 * Base for requests that create a user account with an XML POST and pass the resulting
 * UserSecurity to a UserCreationCallback. Subclasses supply createUserAccount. This class fixes
 * the method and the XML accept and content modes, and registers itself as the response callbacks.
 * A reply is parsed by running D3SAXParser into a UserCreationResponseParser, and failures reach
 * the callback as a bare HTTP code.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.adobepass.AdobePassManager;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.parser.UserCreationResponseParser;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;

public abstract class UserCreationHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks
{
	private static final String TAG = "UserCreationHttpRequest";

	private UserCreationCallback callback;

	public UserCreationHttpRequest(D3ApiHttpRequestProvider d3ApiHttpRequestProvider, UserCreationCallback userCreationCallback)
	{
		super(null, null, null, D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.xml, D3ApiHttpRequest.D3ApiHttpRequestContentMode.xml, d3ApiHttpRequestProvider, null);
		setD3ApiHttpRequestCallbacks(this);

		callback = userCreationCallback;
	}

	@Override
	public void onRequestSuccess(BufferedReader reader, HashMap<String, String> headers, int responseCode)
	{
		// The response code is not checked. Whatever UserSecurity the parser builds is passed on.
		try
		{
			D3SAXParser mUserRegistrationXMLParser = new D3SAXParser();

			UserCreationResponseParser mUserRegistrationParser = new UserCreationResponseParser();

			mUserRegistrationXMLParser.parse(reader, mUserRegistrationParser);

			UserSecurity userSecurity = mUserRegistrationParser.getUserSecurity();

			if (callback != null)
			{
				callback.onRequestSuccess(userSecurity);
			}

		}
		catch (Exception e)
		{
			// Any exception from parsing, or from the callback's own onRequestSuccess, lands here
			// and is reported as code_500.
			D3Log.e(TAG, "API request succeeded : Failed on parsing response " + e.getMessage());

			if (callback != null)
			{
				callback.onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_500);
			}
		}
	}

	@Override
	public void onRequestFailed(D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
	{

		if (callback != null)
		{
			// Only the code is forwarded. The callback's onRequestFailed, as called here, takes no
			// D3APIError, so it is dropped.
			callback.onRequestFailed(d3ApiHttpRequestHTTPCode);
		}
	}

	@Override
	protected HttpRequest.HttpRequestMethod getRequestMethod()
	{
		return HttpRequest.HttpRequestMethod.post;
	}

	public abstract void createUserAccount(UserSecurity userSecurity, AdobePassManager adobePassManager);

}
