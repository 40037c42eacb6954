/*
 * Requests a user's resume points with a GET on /users/{userID}/media/resumePoints, asking for
 * JSON, and streams the reply into ResumePoint objects for a ResumePointsCallbacks.
 * getResumePoints builds the path that getRequestSuffix later hands to the base class, then sends
 * the request. This instance is its own response callback: onRequestSuccess parses and
 * onRequestFailed forwards. The parser walks a top-level array token by token, fills the current
 * ResumePoint from field names matched case-insensitively, and decides at each END_OBJECT whether
 * to keep it.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.ResumePointsCallbacks;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ResumePoint;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.util.ApiParsingUtils;
import com.lormevio.d3.coresdk.android.util.D3Log;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ResumePointsHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks 
{
	private static final String TAG = ResumePointsHttpRequest.class.getSimpleName();
	
	private String apiEndPoint = "";
	
	private JsonFactory jsonFactory;
	
	private ResumePointsCallbacks userMediaCallbacks;
	
	/**
	 * When true, an object is kept only if it has a non-null lastViewed and ResumePointSeconds
	 * above zero. The three-argument constructor sets it to true.
	 */
	private boolean ignoreZeros;

	
	public ResumePointsHttpRequest(UserSecurity userSecurity, D3ApiHttpRequestProvider d3ApiHttpRequestProvider, ResumePointsCallbacks userMediaCallbacks, boolean ignoreZeros)
	{
		super(userSecurity, null, null, D3ApiHttpRequestAcceptMode.json, null, d3ApiHttpRequestProvider, null);

		setD3ApiHttpRequestCallbacks(this);
		
		jsonFactory = new JsonFactory();
		
		this.userMediaCallbacks = userMediaCallbacks;
		
		this.ignoreZeros = ignoreZeros;
	}
	
	public ResumePointsHttpRequest(UserSecurity userSecurity, D3ApiHttpRequestProvider d3ApiHttpRequestProvider, ResumePointsCallbacks userMediaCallbacks)
	{
		this(userSecurity, d3ApiHttpRequestProvider, userMediaCallbacks, true);
	}
	
	
	public void getResumePoints()
	{
		// userSecurity comes from the base class. Without it, a fixed placeholder path is used and
		// the request is still sent.
		if(userSecurity != null)
		{
			apiEndPoint = "/users/" + userSecurity.getUserID() + "/media/resumePoints" ;
		}
		else
		{
			D3Log.w(TAG, "UserSecurity is null");
			
			apiEndPoint = "/users/xxxxxxxxxxxxxxxxxxxx/media/resumePoints" ;
		}
			
		// apiEndPoint must be assigned before this call because getRequestSuffix returns it.
		sendRequest(null);
	}
	
	@Override
	protected String getRequestSuffix() 
	{		
		return apiEndPoint;
	}

	@Override
	protected HttpRequest.HttpRequestMethod getRequestMethod() 
	{
		return HttpRequest.HttpRequestMethod.get;
	}

	@Override
	public void onRequestSuccess(BufferedReader reader, HashMap<String, String> headers, int responseCode)
	{
		// The response code is not checked here; any body reaching this method is parsed as a
		// resume point array.
		try
		{
			ArrayList<ResumePoint> resumePoints = new ArrayList<ResumePoint>();
			ResumePoint resumePoint = new ResumePoint();
			
			JsonParser jp;
			jp = jsonFactory.createJsonParser(reader);
			JsonToken token = jp.nextToken();  // expected to be START_ARRAY
			// A body that does not open with an array, such as a single object, fails with
			// code_unknown and no error details.
			if (token != JsonToken.START_ARRAY)
			{	
				D3Log.w(TAG, "Response started with incorrect token: " + jp.getText());
				
				userMediaCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown, null);
			}
			else
			{
				while (jp.nextToken() != JsonToken.END_ARRAY)
				{
					if(jp.getCurrentToken() == JsonToken.START_OBJECT)
					{
						resumePoint = new ResumePoint();
					}
					else if ("ID".equalsIgnoreCase(jp.getCurrentName()))
					{
						// Each known field is met on its FIELD_NAME token. nextToken moves to the
						// value, so the loop's own nextToken then steps past it. A JSON null is
						// stored as null rather than the text null.
						token = jp.nextToken();
						resumePoint.id = token == JsonToken.VALUE_NULL ? null : jp.getText();
						
						D3Log.d(TAG, "ID: " + jp.getText());
					}
					else if ("CatalogItemID".equalsIgnoreCase(jp.getCurrentName()))
					{
						token = jp.nextToken();
						resumePoint.contentItemId = token == JsonToken.VALUE_NULL ? null : jp.getText();
						
						D3Log.d(TAG, "CatalogItemID: " + jp.getText());
					}
					else if ("MediaItemID".equalsIgnoreCase(jp.getCurrentName()))
					{
						token = jp.nextToken();
						resumePoint.mediaItemId = token == JsonToken.VALUE_NULL ? null : jp.getText();
						
						D3Log.d(TAG, "MediaItemID: " + jp.getText());
					}
					else if ("LastViewed".equalsIgnoreCase(jp.getCurrentName()))
					{
						token = jp.nextToken();
						resumePoint.lastViewed = ApiParsingUtils.stringToDate(jp.getText());
						
						D3Log.d(TAG, "LastViewed: " + jp.getText());
					}
					else if ("ResumePointSeconds".equalsIgnoreCase(jp.getCurrentName()))
					{
						token = jp.nextToken();
						// getValueAsInt yields 0 for null or non-numeric values. Such a point
						// counts as zero seconds and is dropped when ignoreZeros is set.
						resumePoint.resumePointSecs = jp.getValueAsInt();
						
						D3Log.d(TAG, "ResumePointSeconds: " + jp.getText());
					}
					else if ("IsCompleted".equalsIgnoreCase(jp.getCurrentName()))
					{
						token = jp.nextToken();
						// getValueAsBoolean yields false when the value cannot be read as a
						// boolean.
						resumePoint.isCompleted = jp.getValueAsBoolean();
						
						D3Log.d(TAG, "isCompleted: " + jp.getText());
					}
					// Don't add ResumePoint if last viewed's timestamp is not present. Or resumepoint secs is zero.
					else if(jp.getCurrentToken() == JsonToken.END_OBJECT)
					{
						if(ignoreZeros)
						{
							// For example, a point with a LastViewed date and 125 seconds is kept.
							// One with 0 seconds, or with no LastViewed, is only logged.
							if(resumePoint.lastViewed != null && resumePoint.resumePointSecs > 0)
								resumePoints.add(resumePoint);
							else
								D3Log.w(TAG, "ResumePoint not added: " + resumePoint.id);
						}
						else
						{
							resumePoints.add(resumePoint);
						}
					}
					else 
					{
						// An unknown field reaches this branch twice: once on its name and once on
						// its value, because getCurrentName still reports the field name on the
						// value token.
						D3Log.w(TAG,"Ignoring the Invalid token while parsing ResumePoints: " + jp.getCurrentName());
					}
				}
				// The array is built only after END_ARRAY, so the callback gets every kept point
				// at once, in response order.
				userMediaCallbacks.onRequestSuccess(resumePoints.toArray(new ResumePoint[resumePoints.size()]));
			}
		} 
		catch (JsonParseException e)
		{
			// JsonParseException extends IOException, so this handler must stay before the
			// IOException one. Otherwise malformed JSON would be reported as code_500 instead of
			// code_unknown with errorCode -1.
			D3Log.e(TAG, "JsonParseException", e);
			
			D3APIError d3apiError = new D3APIError();
			d3apiError.errorCode = "-1"; 
			d3apiError.errorMessage = e.getMessage();
			
			userMediaCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown, d3apiError);
		} 
		catch (IOException e)
		{
			// Read failures other than malformed JSON become code_500, with errorCode 500 and the
			// exception message.
			D3Log.e(TAG, "IOException", e);

			D3APIError d3apiError = new D3APIError();
			d3apiError.errorCode = "500"; 
			d3apiError.errorMessage = e.getMessage();
			
			userMediaCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500, d3apiError);
		}
	}
		
	@Override
	public void onRequestFailed(D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
	{
		// Failures from the base class go straight through with their code and error object.
		userMediaCallbacks.onRequestFailed(d3ApiHttpRequestHTTPCode, d3apiError);		
	}
	
}
