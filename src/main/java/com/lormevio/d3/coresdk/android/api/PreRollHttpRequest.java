/*
 * Fetches a pre-roll list with a GET to a full URL supplied by the caller, and turns the XML reply
 * into a list of endpoint strings for a PreRollCallback. retrievePreRolls stores the URL and then
 * calls sendRequest. The base class reads the URL back through getUrl, and this instance registers
 * itself as its own response callbacks, so onRequestSuccess and onRequestFailed do the parsing and
 * reporting. The location attribute of each url element becomes one entry. Entries ending in a 404
 * file are dropped, and an empty result is reported as a 404 failure.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.PreRollCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PreRollHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks
{
	private static final String TAG = "PreRollHttpRequest";

	private PreRollCallback _callback = null;

	private String _endpoint = null;

	public PreRollHttpRequest(D3ApiHttpRequestProvider d3ApiHttpRequestProvider, PreRollCallback cb)
	{
		super(null, null, null, null, null, d3ApiHttpRequestProvider, null);

		_callback = cb;

		setD3ApiHttpRequestCallbacks(this);
	}

	@Override
	public String getUrl()
	{
		return _endpoint;
	}

	/**
	 * _endpoint must be set before sendRequest because getUrl hands it to the base request. A
	 * later call overwrites it for the next request.
	 */
	public void retrievePreRolls(String prerollEndpoint)
	{
		_endpoint = prerollEndpoint;

		sendRequest(null);
	}

	@Override
	protected int getTimeout()
	{
		return 5000;
	}

	@Override
	protected String getRequestSuffix()
	{
		return null;
	}

	@Override
	protected HttpRequest.HttpRequestMethod getRequestMethod()
	{
		return HttpRequest.HttpRequestMethod.get;
	}

	@Override
	public void onRequestSuccess(BufferedReader reader, HashMap<String, String> headers, int responseCode)
	{
		// Only 200 is parsed. Any other code is mapped through getForErrorCode and passed to the
		// callback without reading the body.
		if (responseCode == 200/* HttpStatus.SC_OK */)
		{
			ArrayList<String> prerollEndpoints = new ArrayList<String>();

			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(reader);

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					String URL = null;

					if (eventType == XmlPullParser.START_TAG)
					{
						// With namespace awareness on, getName returns the local name, so a
						// prefixed url element still matches. A url element with no location
						// attribute adds nothing.
						if (xpp.getName().equals("url"))
						{
							URL = xpp.getAttributeValue(null, "location");

							if (URL != null)
							{
								prerollEndpoints.add(URL);
							}
						}

					}
					eventType = xpp.next();
				}

				// Parsing runs even with no callback, but the 404 filtering and any report happen
				// only when one is set.
				if (_callback != null)
				{
					prerollEndpoints = removeInvalidPrerollEndpoints(prerollEndpoints);

					// An empty list after filtering is reported as code_404, not success. For
					// example, a reply whose only url is .../404.mp4 ends up here.
					if (prerollEndpoints == null || prerollEndpoints.size() <= 0)
					{
						_callback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_404, null);
					}
					else
					{
						_callback.onRequestSuccess(prerollEndpoints, D3ApiHttpRequestHTTPCode.code_200);
					}
				}
			}
			catch (Exception ex)
			{
				// Any parser failure, including malformed XML, ends as code_500 with no error
				// object.
				D3Log.d(TAG, "XML Exception while parsing prerolls: " + ex.getLocalizedMessage());

				if (_callback != null)
				{
					_callback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500, null);
				}
			}
		}
		else
		{
			D3Log.d(TAG, "Server error while fetching prerolls. Response code: " + responseCode);

			if (_callback != null)
			{
				_callback.onRequestFailed(D3ApiHttpRequestHTTPCode.getForErrorCode(responseCode), null);
			}
		}
	}

	@Override
	public void onRequestFailed(com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
	{
		if (_callback != null)
		{
			_callback.onRequestFailed(d3ApiHttpRequestHTTPCode, d3apiError);
		}
	}

	private ArrayList<String> removeInvalidPrerollEndpoints(ArrayList<String> prerollEndPoints)
	{
		Pattern preroll404URL = Pattern.compile("/404\\.\\w*$");

		for (Iterator<String> iter = prerollEndPoints.iterator(); iter.hasNext();)
		{
			String preroll = iter.next();

			D3Log.w("PreRoll", "Playlist items " + preroll404URL.matcher(preroll).find());

			if (preroll404URL.matcher(preroll).find())
			{
				// Removing through the iterator avoids a ConcurrentModificationException. The list
				// passed in is changed in place and then returned.
				iter.remove();
			}
		}

		return prerollEndPoints;
	}

}
