/*
 * Collects account fields from the SAX events of an account response into one UserSecurity. That
 * object is created in the constructor and returned by getUserAccount after parsing. Element names
 * are matched case-insensitively, whatever their root or nesting.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;

class AccountInformationParser implements D3SAXParseListener {

	private static final String TAG = AccountInfoHttpRequest.class
			.getSimpleName();

	UserSecurity userSecurity;
	String preferenceKey;

	public AccountInformationParser() {

		userSecurity = new UserSecurity();
	}

	/*
	 * Return the parsed profile information
	 */
	public UserSecurity getUserAccount() {
		return userSecurity;
	}

	@Override
	public void elementFound(String rootName, String elementName,
			ArrayList<D3SAXParser.Attribute> attributes, String text) {
		// Missing text stores a placeholder string rather than null, so later readers see "no
		// email", "no zipcode" or "no phone number".
		if ("EmailAddress".equalsIgnoreCase(elementName)) {
			if (text != null) {
				D3Log.d(TAG, "CODE " + text);
				userSecurity.setEmailAddress(text);
			} else
				userSecurity.setEmailAddress("no email");
		} else if ("ZipCode".equalsIgnoreCase(elementName)) {
			if (text != null) {
				D3Log.d(TAG, "CODE " + text);
				userSecurity.setZipCode(text);
			} else {
				D3Log.d(TAG, "CODE " + "no zipcode");
				userSecurity.setZipCode("no zipcode");
			}
		} else if ("PhoneNumber".equalsIgnoreCase(elementName)) {
			if (text != null) {
				D3Log.d(TAG, "CODE " + text);
				userSecurity.setPhoneNumber(text);
			} else
				userSecurity.setPhoneNumber("no phone number");
		} else if ("Preference".equalsIgnoreCase(elementName)) {
			// Clears the key so that an Enabled value is not paired with an earlier preference's
			// Name.
			preferenceKey = null;
		} else if ("Name".equalsIgnoreCase(elementName)) {
			// Any element called Name sets the key, so it must be reported before the matching
			// Enabled.
			preferenceKey = text;
		} else if ("Enabled".equalsIgnoreCase(elementName)) {
			// Boolean.valueOf gives true only for "true" in any letter case. Null or any other
			// text gives false.
			userSecurity.setPreferenceSetting(preferenceKey,
					Boolean.valueOf(text));
		} else if ("IsAccountRegistered".equalsIgnoreCase(elementName)) {
			// Null text leaves the flag unchanged. Any text other than "true", in any case, sets
			// it to false.
			if (text != null) {
				D3Log.d(TAG, "CODE "
						+ "IsAccountRegistered" + " " + text);
				if (text.equalsIgnoreCase("true")) {
					userSecurity.setAccountRegistered(true);
				} else
					this.userSecurity.setAccountRegistered(false);
			}
		}
	}

	@Override
	public void elementClosed(String rootName, String elementName) {

	}

}
