/*
 * Reads or updates a user's account record through the D3 API at /users/{id}/account. Callers pick
 * a constructor, then call getAccountInfo to fetch the record, or call one of the
 * updateAccountInfo overloads, which build an XML UserAccount body and pass it to sendRequest. The
 * instance registers itself as the base request's callbacks, so responses come back to
 * onRequestSuccess or onRequestFailed. onRequestSuccess parses the XML with
 * AccountInformationParser into a UserSecurity. Both methods forward to the AccountInfoCallback
 * given at construction, if there is one.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;

public class AccountInfoHttpRequest extends D3ApiHttpRequest implements
		D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

	private static final String TAG = AccountInfoHttpRequest.class
			.getSimpleName();
	private static String suffix = "/users/";
	/**
	 * When true the request uses PUT, otherwise GET. Only the second constructor can set it.
	 */
	private boolean update = false;

	private AccountInfoCallback callback;

	public AccountInfoHttpRequest(UserSecurity user,
			D3ApiHttpRequest.D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
			AccountInfoCallback accountInfoCallback) {
		// Read-only form: it asks for an XML response, sends no content type and always issues
		// GET.
		super(user, null, null,
				D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.xml, null,
				d3ApiHttpRequestProvider, null);
		this.setD3ApiHttpRequestCallbacks(this);
		this.update = false;
		callback = accountInfoCallback;

	}

	public AccountInfoHttpRequest(UserSecurity user,
			D3ApiHttpRequest.D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
			boolean update, AccountInfoCallback accountInfoCallback) {
		// Sets the content mode to XML for the body. With update false it still issues GET.
		super(user, null, null, null,
				D3ApiHttpRequest.D3ApiHttpRequestContentMode.xml,
				d3ApiHttpRequestProvider, null);
		this.setD3ApiHttpRequestCallbacks(this);
		this.update = update;
		callback = accountInfoCallback;

	}

	@Override
	protected HttpRequest.HttpRequestMethod getRequestMethod() {
		return ((this.update) ? HttpRequest.HttpRequestMethod.put : HttpRequest.HttpRequestMethod.get);
	}

	@Override
	protected String getRequestSuffix() {
		// For example, user ID 42 gives "/users/42/account".
		return suffix + this.userSecurity.getUserID() + "/"
				+ "account";
	}

	// Escapes characters that would break the XML body; null stays null.
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the & inside &lt; and &gt; would be escaped a second
		// time.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * Sends one Preference entry, named by sub. Each string is escaped before it is inserted, so
	 * sub "News & Alerts" becomes <Name>News &amp; Alerts</Name>. A null argument is concatenated
	 * as the text "null". IsAccountRegistered is always sent as true.
	 */
	public void updateAccountInfo(String email, String phone, String zipcode,
			String sub, boolean newsletterEnabled) {
		String SOAPRequestXML = "<" + "UserAccount" + ">"
				+ "<UserID>" + this.userSecurity.getUserID() + "</UserID>"
				+ "<EmailAddress>" + escapeXml(email) + "</EmailAddress>"
				+ "<ContactDetails><" + "ContactDetail" + ">"
				+ "<ZipCode>" + escapeXml(zipcode) + "</ZipCode>" + "<PhoneNumber>"
				+ escapeXml(phone) + "</PhoneNumber>" + "</" + "ContactDetail"
				+ "></ContactDetails>" + "<Preferences><" + "Preference"
				+ ">" + "<Name>" + escapeXml(sub) + "</Name>" + "<Enabled>"
				+ (newsletterEnabled ? "true" : "false") + "</Enabled>" + "</"
				+ "Preference" + ">" + "</Preferences>"
				+ "<IsAccountRegistered>true</IsAccountRegistered>" + "</"
				+ "UserAccount" + ">";

		this.sendRequest(SOAPRequestXML);
	}

	/**
	 * Builds the same body as the five-argument form, but with two Preference entries: show first
	 * and newsletter second, each with its own Enabled flag.
	 */
	public void updateAccountInfo(String email, String phone, String zipcode,
			String show, boolean showEnabled, String newsletter,
			boolean newsletterEnabled) {
		String SOAPRequestXML = "<" + "UserAccount" + ">"
				+ "<UserID>" + this.userSecurity.getUserID() + "</UserID>"
				+ "<EmailAddress>" + escapeXml(email) + "</EmailAddress>"
				+ "<ContactDetails><" + "ContactDetail" + ">"
				+ "<ZipCode>" + escapeXml(zipcode) + "</ZipCode>" + "<PhoneNumber>"
				+ escapeXml(phone) + "</PhoneNumber>" + "</" + "ContactDetail"
				+ "></ContactDetails>" + "<Preferences><" + "Preference"
				+ ">" + "<Name>" + escapeXml(show) + "</Name>" + "<Enabled>"
				+ (showEnabled ? "true" : "false") + "</Enabled>" + "</"
				+ "Preference" + ">" + "<" + "Preference" + ">"
				+ "<Name>" + escapeXml(newsletter) + "</Name>" + "<Enabled>"
				+ (newsletterEnabled ? "true" : "false") + "</Enabled>" + "</"
				+ "Preference" + ">" + "</Preferences>"
				+ "<IsAccountRegistered>true</IsAccountRegistered>" + "</"
				+ "UserAccount" + ">";

		this.sendRequest(SOAPRequestXML);
	}

	public void getAccountInfo() {
		// Passes a null body because a fetch carries no content.
		this.sendRequest(null);
	}

	@Override
	public void onRequestSuccess(BufferedReader reader,
			HashMap<String, String> map, int statusCode) {
		// The headers map and statusCode are not used here; only the body decides the outcome.
		UserSecurity userAccount = null;
		try {
			D3SAXParser mParser = new D3SAXParser();
			AccountInformationParser mAccountInformationParser = new AccountInformationParser();
			mParser.parse(reader, mAccountInformationParser);
			userAccount = mAccountInformationParser.getUserAccount();
		} catch (Exception e) {
			// A parse failure is reported as code_500 with no D3APIError. The return keeps the
			// success callback from also firing.
			D3Log.e(TAG, "API request succeeded : Failed on parsing response "
					+ e.getMessage());
			if (this.callback != null) {
				callback.onRequestFailed(
						D3ApiHttpRequestHTTPCode.code_500, null);
			}
			return;
		}

		if (this.callback != null) {
			// Success is reported with code_204 whatever statusCode the server returned.
			callback.onRequestSuccess(userAccount,
					D3ApiHttpRequestHTTPCode.code_204);
		}
	}

	@Override
	public void onRequestFailed(D3ApiHttpRequestHTTPCode errorCode,
			D3APIError d3Error) {
		if (this.callback != null) {
			callback.onRequestFailed(errorCode, d3Error);
		}
	}

}
