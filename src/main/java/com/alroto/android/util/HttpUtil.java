/*
 * Wraps Android HTTP connections for the app. callServices sends one JSON request described by a
 * RequestDTO and turns the outcome into a ResponseDTO carrying a body or an error code.
 * openHttpsConnection and openHttpConnection return a raw body stream only for a 200 answer.
 * processDeepLink turns an incoming Uri into a DeepLinkDTO. All methods are static and keep no
 * state; they share only the timeout and status constants.
 */
package com.alroto.android.util;

import android.net.Uri;

import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.ServiceConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

public class HttpUtil {
	private static String TAG = "HttpUtil";

	/**
	 * Timeouts are in milliseconds: 4000 ms to connect and 5000 ms per read, used by all three
	 * connection methods.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 4 * 1000;
	public static final int READ_CONNECTION_TIMEOUT = 5 * 1000;
	public static final int STATUS_200_OK = 200;
	/**
	 * SSL_FAIL and IO_ERROR are app-level codes stored in ResponseDTO, not HTTP statuses, so
	 * callers can switch on the one status field.
	 */
	public static final int SSL_FAIL = 201;
	public static final int IO_ERROR = 202;

	private HttpUtil() {

	}

	/**
	 * Checked failures become status codes rather than exceptions: a bad URL or I/O failure gives
	 * IO_ERROR and a handshake failure gives SSL_FAIL, each with the exception attached. The
	 * connection is disconnected in finally on every path.
	 */
	public static ResponseDTO callServices(final RequestDTO requestDTO) {
		ResponseDTO resDto = new ResponseDTO();
		HttpsURLConnection urlConnection = null;
		BufferedReader bufferedReader;
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		StringBuilder errorBuilder = new StringBuilder();
		// Delegates to the platform default verifier, so hostname checks match what
		// HttpsURLConnection does without one.
		HostnameVerifier hostVerifier = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}

		};

		try {

			URL url = new URL(requestDTO.getUrl());
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostVerifier);
			urlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(READ_CONNECTION_TIMEOUT);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");

			// The token is sent as the Authorization header exactly as given, so any scheme prefix
			// must already be part of it.
			if (requestDTO.getToken() != null) {
				urlConnection.setRequestProperty("Authorization", requestDTO.getToken());
			}

			// request types: 10 GET, 11 DELETE, 12 PUT, 13 POST
			switch (requestDTO.getRequestType()) {

			case ServiceConstants.GET_CODE:
				urlConnection.setRequestMethod(ServiceConstants.GET);
				urlConnection.setDoOutput(false);
				break;

			case ServiceConstants.POST_CODE:
				urlConnection.setRequestMethod(ServiceConstants.POST);

				break;

			case ServiceConstants.PUT_CODE:
				urlConnection.setRequestMethod(ServiceConstants.PUT);

				break;

			case ServiceConstants.DELETE_CODE:
				urlConnection.setRequestMethod(ServiceConstants.DELETE);

				break;
			}

			// Reading the input stream is what sends the request. A type matching no case leaves
			// the connection's default method, GET. An HTTP error status makes getInputStream
			// throw IOException, which the handler below takes.
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8);

			// readLine drops line terminators, so a multi-line body such as "{\n}" is stored as
			// "{}".
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}

			String JSON_DATA = stringBuilder.toString(); 

			resDto.setResponse(JSON_DATA);
			// Any response whose body could be read is recorded as 200, even if the server sent
			// another success code.
			resDto.setStatusCode(STATUS_200_OK);
				
			bufferedReader.close();
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
			resDto.setStatusCode(IO_ERROR);
			resDto.setException(e);
			AppLogger.println(TAG + " " + e.getMessage());
		} catch (SSLHandshakeException sslException) {
			sslException.printStackTrace();
			resDto.setStatusCode(SSL_FAIL);
			resDto.setException(sslException);
			AppLogger.println(TAG + " " + sslException.getMessage());

		} catch (IOException e) {
			// The code and exception are set first so that they stay on the response even if
			// reading the error stream fails.
			resDto.setStatusCode(IO_ERROR);
			resDto.setException(e);
			try {

				// The error stream exists only when the server answered with an error status. When
				// it is null, as after a timeout, no error message is set on
				// resDto.
				if (urlConnection.getErrorStream() != null) {
					bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), "UTF-8"), 8);

					while ((line = bufferedReader.readLine()) != null) {
						errorBuilder.append(line);
					}

					resDto.setStatusCode(IO_ERROR);
					resDto.setException(e);
					resDto.setErrorMessage(errorBuilder.toString());

					bufferedReader.close();

					AppLogger.println(TAG + " ERROR str is: " + errorBuilder.toString());
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			e.printStackTrace();
			AppLogger.println(TAG + " " + e.getMessage());

		} 
		
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return resDto;
	}

	/**
	 * Opens an HTTPS GET and returns the body stream only for status 200; any other status or an
	 * I/O failure returns null. On success the connection stays open and the caller must close the
	 * stream.
	 */
	public static InputStream openHttpsConnection(String urlStr) {
		InputStream inputStream = null;
		HostnameVerifier hostVerifier = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};

		int responseCode;
		try {
			URL url = new URL(urlStr);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setDoOutput(false);
			urlConnection.setHostnameVerifier(hostVerifier);
			urlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(READ_CONNECTION_TIMEOUT);

			// getResponseCode sends the request and reads the status line, so the network call
			// happens here.
			responseCode = urlConnection.getResponseCode();

			if (urlConnection != null && responseCode == STATUS_200_OK) {
				inputStream = urlConnection.getInputStream();
			} else {
				urlConnection.disconnect();
			}

		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Works like openHttpsConnection but has no custom hostname verifier.
	 */
	public static InputStream openHttpConnection(String urlStr) {
		InputStream inputStream = null;

		int responseCode;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(READ_CONNECTION_TIMEOUT);

			responseCode = urlConnection.getResponseCode();

			if (urlConnection != null && responseCode == STATUS_200_OK) {
				inputStream = urlConnection.getInputStream();
			} else {
				urlConnection.disconnect();
			}

		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return inputStream;
	}
	

	public static DeepLinkDTO processDeepLink(Uri data) {
		DeepLinkDTO linkDTO = new DeepLinkDTO();
		linkDTO.setUri(data);

		// Integer.parseInt throws NumberFormatException when contentId is missing or not numeric;
		// contentType may be null.
		int contentId = Integer.parseInt(data.getQueryParameter("contentId"));
		String contentType = data.getQueryParameter("contentType");
		String deepLinkValue = null;

		if (data != null) {
			List<String> segments = data.getPathSegments();

			if (segments != null) {

				// The first segment that matches wins, and within a segment "detail" is tested
				// before "play" and then "chromecast". Matching is by substring, so the path
				// /movie/details/42 gives "detail". With no match the value stays null.
				for (String segment : segments) {

					if (segment.contains("detail")) {
						deepLinkValue = "detail";
						break;
					}

					else if (segment.contains("play")) {
						deepLinkValue = "play";
						break;
					}

					else if (segment.contains("chromecast")) {
						deepLinkValue = "chromecast";
						break;
					}

				}
			}
		}

		linkDTO.setDeepLinkValue(deepLinkValue);
		linkDTO.setContentId(contentId);
		linkDTO.setContentType(contentType);
		
		return linkDTO;
	}

}
