/*
 * Retrieves a provider's catalog in one of two ways. The one-argument retrieveCatalog goes through
 * the base request to /catalogs/ plus the provider value, asking for JSON with gzip encoding. The
 * two-argument form instead issues its own GET to a full URL on a new thread, using Apache
 * HttpClient. Both report through the D3ApiHttpRequestCallbacks passed to the constructor, which
 * this class does not replace with itself.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CatalogHttpRequest extends D3ApiHttpRequest {

	private static String suffix = "/catalogs/";

	public CatalogHttpRequest(D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
			D3ApiHttpRequestCallbacks d3ApiHttpRequestCallbacks) {
		super(null, null, null,
				D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.json, null,
				d3ApiHttpRequestProvider, d3ApiHttpRequestCallbacks);
	}

	public void retrieveCatalog(String isModifiedSince) {
		// A null or empty date sends no If-Modified-Since header, so the full catalog is
		// requested.
		if (isModifiedSince != null && !"".equalsIgnoreCase(isModifiedSince)) {
			this.addRequestHeader("If-Modified-Since", isModifiedSince);
		}
		this.addRequestHeader("Accept-Encoding", "gzip");
		this.sendRequest(null);
	}

	public void retrieveCatalog(final String catalogURL, final String isModifiedSince) {

		// The callbacks are invoked on this worker thread, not on the caller's thread.
		Thread Thread = new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(catalogURL);
				if (isModifiedSince != null
						&& !"".equalsIgnoreCase(isModifiedSince)) {
					httpGet.addHeader("If-Modified-Since",
							isModifiedSince);
				}

				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					// check status code
					BufferedReader bufferedReader = null;
					// Only status 200 opens a reader. Any other status, such as 304, consumes the
					// entity and still reaches onRequestSuccess, with a null reader and that
					// status.
					if (statusCode == HttpStatus.SC_OK) {
						// get the bytes from the entity
						bufferedReader = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity()
										.getContent()));
					} else if (httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}

					if (d3ApiHttpRequestCallbacks != null) {
						// The callback must finish reading before it returns, because the finally
						// block then shuts down the connection manager.
						d3ApiHttpRequestCallbacks.onRequestSuccess(bufferedReader, null,
								statusCode);
					}

				} catch (ClientProtocolException e1) {
					// Every failure is reported as code_unknown, with the exception message
					// wrapped by createD3Error.
					if (d3ApiHttpRequestCallbacks != null) {
						d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown,
								createD3Error(e1));
					}
					e1.printStackTrace();
				} catch (IOException e1) {
					if (d3ApiHttpRequestCallbacks != null) {
						d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown,
								createD3Error(e1));
					}
					e1.printStackTrace();
				} catch (Exception e) {
					if (d3ApiHttpRequestCallbacks != null) {
						d3ApiHttpRequestCallbacks.onRequestFailed(D3ApiHttpRequestHTTPCode.code_unknown,
								createD3Error(e));
					}
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

			}

		};
		Thread.start();

	}

	private D3APIError createD3Error(Exception e) {
		D3APIError err = new D3APIError();
		err.errorMessage = e.getMessage();
		return err;
	}

	@Override
	protected HttpRequest.HttpRequestMethod getRequestMethod() {
		return HttpRequest.HttpRequestMethod.get;
	}

	@Override
	protected String getRequestSuffix() {
		return suffix + this.provider.getValue();
	}

}
