/*
 * String keys for user-entered email, name, zip code and phone fields, plus the survey and
 * newsletter options.
 */
package com.lormevio.d3.android.common.util;

public interface AppSettings {
	String OPT_USER_EMAIL = "email";
	String OPT_SURVEY = "survey";
	String OPT_NEWS_LETTER = "subscription";
	String OPT_NEWS_NAME = "subscriptionname";
	String OPT_USER_NAME = "username";
	String OPT_USER_ZIP = "zipcode";
	String OPT_USER_PHONE = "phonenumber";
}
