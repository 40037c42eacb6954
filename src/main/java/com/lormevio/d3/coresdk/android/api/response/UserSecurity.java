/*
 * Holds one user's account and login details in memory, saves them to a private SharedPreferences
 * file and loads them back. Plain fields go through accessors. The Newsletter and Survey flags
 * live in an enum-keyed map, which storeUserSecurity writes as two comma-separated strings and
 * restoreUserSecurity splits apart again. merge copies non-empty values from another instance into
 * this one, and clearUserSecurity resets the in-memory fields without touching the saved file.
 */
package com.lormevio.d3.coresdk.android.api.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.HashMap;
import java.util.Map;

public class UserSecurity  {

	private static final String TAG = "UserSecurity";

	/**
	 * Name of the SharedPreferences file; every key below lives inside this one file, so renaming
	 * any key constant leaves values saved under the old key unread.
	 */
	private static final String PREFS_NAME = "UserSecurity";

	private static final String PREF_KEY_USERID           = "userId";
	private static final String PREF_KEY_USERPASSWORD     = "userPassword";
	private static final String PREF_KEY_DEVICEID         = "deviceId";
	private static final String PREF_KEY_ISNEWUSER        = "isNewUser";
	private static final String PREF_KEY_ISADOBEPASS      = "isAdobePass";
	private static final String PREF_KEY_EMAILADDRESS     = "emailAddress";
	private static final String PREF_KEY_SESSIONGUID      = "sessionGuid";
	private static final String PREF_KEY_ZIPCODE          = "zipCode";
	private static final String PREF_KEY_PHONENUMBER      = "phoneNumber";
	/**
	 * These two keys hold preference names and their true/false values as parallel comma-separated
	 * lists, where entry i of one pairs with entry i of the other.
	 */
	private static final String PREF_KEY_USRPREF_NAME     = "userPreferencesKey";
	private static final String PREF_KEY_USRPREF_VAL      = "userPreferencesValue";
	private static final String PREF_KEY_USERNAME		  ="username";
	private static final String PREF_KEY_PASSWORD		  ="password";
	private static final String PREF_KEY_MVPDID 		  ="mvpdid";

	private String userID;
	/**
	 * Starts as an empty string, while the other string fields stay null until set or restored.
	 */
	private String shortLivedPassword = "";
	private String deviceID;
	private boolean isNewUser;
	/**
	 * Held only in memory: storeUserSecurity, restoreUserSecurity, clearUserSecurity and merge
	 * never read or write it.
	 */
	private boolean isAccountRegistered;
	private boolean isAdobePass;
	private String emailAddress;
	private String zipCode;
	private String phoneNumber;
	private String username;
	private String password;
	private String mvpdid;

	/**
	 * Constant names double as the saved text (toString on save, valueOf on load), so renaming a
	 * constant makes setPreferenceSetting log and skip entries saved under the old name.
	 */
	public enum Preferences {Newsletter, Survey};

	private Map <Preferences, Boolean> userPreferences = new HashMap<Preferences, Boolean>();

	public UserSecurity() {
	}

	public UserSecurity(String userID, String shortLivedPassword) {
		this.userID = userID;
		this.shortLivedPassword = shortLivedPassword;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getShortLivedPassword() {
		return shortLivedPassword;
	}

	public void setShortLivedPassword(String shortLivedPassword) {
		this.shortLivedPassword = shortLivedPassword;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public boolean isNewUser() {
		return isNewUser;
	}
	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	public boolean isAccountRegistered() {
		return this.isAccountRegistered;
	}

	public void setAccountRegistered(boolean isAccountRegistered) {
		this.isAccountRegistered = isAccountRegistered;
	}

	public boolean isAdobePass() {
		return isAdobePass;
	}
	public void setAdobePass(boolean isAdobePass) {
		D3Log.d(TAG, "WATCH OUT SETTING isAdobePass " + isAdobePass);
		this.isAdobePass = isAdobePass;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isNewsletterEnabled() {
		// A flag that was never set reads as false because getPreferenceSetting falls back to the
		// given default.
		return getPreferenceSetting(Preferences.Newsletter, false);
	}

	public void setNewsletterEnabled(boolean newsletterEnabled) {
		// Goes through the String overload, so the enum name is turned into text and parsed back
		// by valueOf.
		setPreferenceSetting(Preferences.Newsletter.toString(), newsletterEnabled);
	}

	public boolean isSurveyEnabled() {
		return getPreferenceSetting(Preferences.Survey, false);
	}

	public void setSurveyEnabled(boolean surveyEnabled) {
		setPreferenceSetting(Preferences.Survey.toString(), surveyEnabled);
	}

	/**
	 * Returns the live map rather than a copy, so changes by the caller change what
	 * storeUserSecurity writes.
	 */
	public Map <Preferences, Boolean> getUserPreferences() {
		return userPreferences;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public String getMvpdid() {
		return mvpdid;
	}

	public void setMvpdid(String mvpdid) {
		// Null becomes an empty string, so after this setter runs getMvpdid does not return null.
		this.mvpdid = mvpdid == null ? "" : mvpdid;
	}


	public boolean getPreferenceSetting(Preferences preference, boolean defaultVal) {
		boolean returnVal = defaultVal;
		// containsKey is checked first because get on a missing key returns null, and calling
		// booleanValue on null would throw.
		if (userPreferences.containsKey(preference)) {
			returnVal = userPreferences.get(preference).booleanValue();
		}
		return returnVal;
	}

	public void setPreferenceSetting(String preference, boolean value) {
		try {
			if (preference != null) {
				// valueOf needs the exact, case-sensitive constant name; an unknown name such as
				// "newsletter" throws IllegalArgumentException, which is caught and logged,
				// leaving the map unchanged.
				userPreferences.put(Preferences.valueOf(preference), value);
			}
		}
		catch (Exception ex) {
			D3Log.e(TAG,"Unable to store user preference " + preference + "   " + ex);
		}
	}
	public void clearUserPreferences() {
		userPreferences.clear();
	}


	public void storeUserSecurity(Context context) {
		try {
			// Mode 0 is Context.MODE_PRIVATE.
			SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString(PREF_KEY_USERID, userID);
			ed.putString(PREF_KEY_USERPASSWORD, shortLivedPassword);
			ed.putString(PREF_KEY_DEVICEID, deviceID);
			ed.putBoolean(PREF_KEY_ISNEWUSER, isNewUser);
			ed.putBoolean(PREF_KEY_ISADOBEPASS, isAdobePass);
			ed.putString(PREF_KEY_EMAILADDRESS, emailAddress);
			ed.putString(PREF_KEY_ZIPCODE, zipCode);
			ed.putString(PREF_KEY_PHONENUMBER, phoneNumber);

			// With no preferences, both list keys are removed, so a later restore cannot bring
			// back flags saved earlier.
			if( userPreferences != null && userPreferences.size()>0){
				// Keys and values are stored as two comma-separated lists in the same order
				StringBuffer prefStr = new StringBuffer();
				StringBuffer valuesStr = new StringBuffer();
				String delim = "";
				// Example: {Newsletter=true, Survey=false} gives "Newsletter,Survey" and
				// "true,false". The delimiter is empty for the first entry, so neither string
				// starts with a comma. Both strings are built in one pass, so their positions line
				// up whatever order the HashMap yields.
				for(Map.Entry<Preferences, Boolean> preference : userPreferences.entrySet()) {
					prefStr.append( delim).append( preference.getKey());
					valuesStr.append( delim).append( preference.getValue());
					delim = ",";
				}
				ed.putString(PREF_KEY_USRPREF_NAME, prefStr.toString());
				ed.putString(PREF_KEY_USRPREF_VAL, valuesStr.toString());
			} else {
				ed.remove(PREF_KEY_USRPREF_NAME);
				ed.remove(PREF_KEY_USRPREF_VAL);
			}
			ed.putString(PREF_KEY_USERNAME,username);
			ed.putString(PREF_KEY_PASSWORD,password);
			ed.putString(PREF_KEY_MVPDID,mvpdid);
			// commit writes synchronously; any exception from this block is caught and logged
			// instead of reaching the caller.
			ed.commit();
			D3Log.d(TAG, "storeUserDeviceLogin() commit successfull");

		}
		catch (Exception e) {
			D3Log.e(TAG, "Error storeUserDeviceLogin() ", e);
		}
	}

	public void restoreUserSecurity(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences(PREFS_NAME, 0);

		// Missing keys restore as empty strings or false, so a fresh install yields blank values
		// rather than nulls.
		userID = mPrefs.getString(PREF_KEY_USERID,"");
		shortLivedPassword = mPrefs.getString(PREF_KEY_USERPASSWORD,"");
		deviceID = mPrefs.getString(PREF_KEY_DEVICEID,"");
		isNewUser = mPrefs.getBoolean(PREF_KEY_ISNEWUSER,false);
		isAdobePass = mPrefs.getBoolean(PREF_KEY_ISADOBEPASS, false);
		emailAddress = mPrefs.getString(PREF_KEY_EMAILADDRESS,"");
		zipCode = mPrefs.getString(PREF_KEY_ZIPCODE,"");
		phoneNumber = mPrefs.getString(PREF_KEY_PHONENUMBER,"");

		String prefStr = mPrefs.getString(PREF_KEY_USRPREF_NAME, null);
		String valueStr = mPrefs.getString(PREF_KEY_USRPREF_VAL, null);

		// Both lists must exist. If either key is absent, the current in-memory map is kept as it
		// is, not cleared.
		if(prefStr !=null && valueStr !=null){

			String[] prefKey = prefStr.split(",");
			String[] prefVal = valueStr.split(",");

			for(int i=0; i<prefKey.length; i++) {
				// Boolean.valueOf gives true only for "true" in any case, so other text restores
				// as false. Restored entries are added to the current map and overwrite entries
				// with the same name.
				setPreferenceSetting(prefKey[i],Boolean.valueOf(prefVal[i]));
			}
		}
		username=mPrefs.getString(PREF_KEY_USERNAME,"");
		password=mPrefs.getString(PREF_KEY_PASSWORD,"");
		mvpdid=mPrefs.getString(PREF_KEY_MVPDID,"");
	}

	/**
	 * Resets memory only; the saved file keeps its values until storeUserSecurity runs, which then
	 * writes the cleared values and removes both preference keys.
	 */
	public void clearUserSecurity() {
		userID = "";
		shortLivedPassword = "";
		deviceID = "";
		isNewUser = false;
		isAdobePass = false;
		emailAddress = "";
		zipCode = "";
		phoneNumber = "";
		clearUserPreferences();
		username = "";
		password = "";
		mvpdid = "";
	}

	/**
	 * Each string field is replaced only when the other object's value is non-null and non-empty,
	 * so blank values never wipe existing data; equalsIgnoreCase against "" is just an emptiness
	 * test.
	 */
	public UserSecurity merge(UserSecurity userSecurity) {

		if (userSecurity.getUserID() != null && !"".equalsIgnoreCase(userSecurity.getUserID())) {
			userID = userSecurity.getUserID();
		}

		if (userSecurity.getShortLivedPassword() != null && !"".equalsIgnoreCase(userSecurity.getShortLivedPassword())) {
			shortLivedPassword = userSecurity.getShortLivedPassword();
		}

		if (userSecurity.getDeviceID() != null && !"".equalsIgnoreCase(userSecurity.getDeviceID())) {
			deviceID = userSecurity.getDeviceID();
		}

		// Always copied, even when false. isAdobePass and isAccountRegistered are not merged at
		// all.
		isNewUser = userSecurity.isNewUser();

		// Takes the other object's map itself, so both instances then share one map and a change
		// made through either shows in both.
		userPreferences = userSecurity.getUserPreferences();

		if (userSecurity.getEmailAddress() != null && !"".equalsIgnoreCase(userSecurity.getEmailAddress())) {
			emailAddress = userSecurity.getEmailAddress();
		}
		if (userSecurity.getZipCode() != null && !"".equalsIgnoreCase(userSecurity.getZipCode())) {
			zipCode = userSecurity.getZipCode();
		}

		if (userSecurity.getPhoneNumber() != null && !"".equalsIgnoreCase(userSecurity.getPhoneNumber())) {
			phoneNumber = userSecurity.getPhoneNumber();
		}

		if(userSecurity.getUsername() !=null && !"".equalsIgnoreCase(userSecurity.getUsername())) {
			username = userSecurity.getUsername();
		}

		if(userSecurity.getPassword() !=null && !"".equalsIgnoreCase(userSecurity.getPassword())) {
			password = userSecurity.getPassword();
		}

		if(userSecurity.getMvpdid() !=null && !"".equalsIgnoreCase(userSecurity.getMvpdid())) {
			mvpdid = userSecurity.mvpdid;
		}
		// Returns this so calls can be chained; a null argument throws NullPointerException at the
		// first check.
		return this;
	}
}
