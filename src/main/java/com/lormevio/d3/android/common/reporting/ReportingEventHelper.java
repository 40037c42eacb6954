/*
 * Builds the property maps that screens attach to analytics events, and defines the enums that
 * supply event numbers, page names and numbered property keys. Each generator reads the cached
 * user security and the restored affiliate from the application. It then resolves distributor,
 * user ID, device type, authentication, timestamp, device ID and app version, and writes most
 * values twice, under an eVar key and a prop key with the same number. The static display name set
 * through setAffliate and the static device type are shared by every call, so a display name set
 * once keeps affecting later maps until it is replaced.
 */
package com.lormevio.d3.android.common.reporting;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

public class ReportingEventHelper {

    /**
     * Fallback distributor used when neither the affiliate nor the stored display name supplies a
     * name, so the distributor keys are never left empty.
     */
    private static final String NO_DISTRIBUTOR= "No Distributor";

    // Reporting values are currently hard-coded rather than brand specific.
    private static final boolean isDeluxe = true;

    /**
     * Shorthand for the non-registration path, where the authentication flag follows the cached
     * user security.
     */
    public static Hashtable<String, String> generateCommonEventProperties(Activity caller, String pageName) {
        return ReportingEventHelper.generateCommonEventProperties(caller,pageName,false);
    }

    /**
     * Returns a new Hashtable on every call, and callers add their screen-specific keys to it
     * before posting. isRegistration changes only the authentication flag. The registration branch
     * resolves distributor and user ID the same way but never sets isAuthenticated, so it reports
     * "No".
     */
    public static Hashtable<String, String> generateCommonEventProperties(Activity caller, String pageName, boolean isRegistration) {

        Hashtable<String,String> eventproperties = new Hashtable<>();

        ApplicationHelper app = null;
        UserSecurity userSecurity = null;
        MvpdAffiliate mvpdAffiliate = null;

        // A null caller skips the application lookup, leaving user security and affiliate null, so
        // the user falls back to "Anonymous" and the distributor to the display name or the
        // default. The cast requires the application class to be an ApplicationHelper.
        if(null != caller){
            app = (ApplicationHelper)caller.getApplication();
        }
        boolean isAuthenticated = false;
        if(app != null){
            userSecurity = app.getCachedUserSecurity();
            mvpdAffiliate = app.restoreAffiliate();
        }

        // Hashtable rejects null values, so pageName must be non-null or this put throws
        // NullPointerException.
        eventproperties.put("pageName", pageName);

        if(isRegistration){
            String aDistributor = "[]";
            // Precedence here is the affiliate's name, then the stored display name, then the
            // default. For example, affiliate name "North" with display name "South" reports
            // "North".
            if(mvpdAffiliate!=null&&mvpdAffiliate.getMvpdName()!=null){
                aDistributor = mvpdAffiliate.getMvpdName();
            }
            else if(mDisplayName != null){
                aDistributor = mDisplayName;
            }else{
                aDistributor = NO_DISTRIBUTOR;
            }

            // The same value goes under both keys; for distributor(1) these are "eVar1" and
            // "prop1".
            eventproperties.put(ReportingEventProperty.distributor.getEvarFor(), aDistributor);
            eventproperties.put(ReportingEventProperty.distributor.getPropFor(), aDistributor);

            String UserID = null;
            if(userSecurity!=null) {
                UserID = userSecurity.getUserID();
            }
            // A security object that carries no ID is reported the same as no security object.
            if(UserID==null){
                UserID = "Anonymous";
            }

            eventproperties.put(ReportingEventProperty.userID.getEvarFor(), UserID);
            eventproperties.put(ReportingEventProperty.userID.getPropFor(), UserID);
        }
        else {

            String aDistributor = "[]";
            if(mvpdAffiliate!=null&&mvpdAffiliate.getMvpdName()!=null){
                aDistributor = mvpdAffiliate.getMvpdName();
            }
            else if(mDisplayName != null){
                aDistributor = mDisplayName;
            }else{
                aDistributor = NO_DISTRIBUTOR;
            }

            eventproperties.put(ReportingEventProperty.distributor.getEvarFor(), aDistributor);
            eventproperties.put(ReportingEventProperty.distributor.getPropFor(), aDistributor);

            String UserID = null;
            // The user counts as authenticated only when cached user security exists and carries a
            // user ID. A security object with a null ID resets the flag below, so the map reports
            // "No".
            if (userSecurity != null) {
                UserID = userSecurity.getUserID();
                isAuthenticated = true;
            }
            if(UserID == null) {
                UserID = "Anonymous";
                isAuthenticated = false;
            }

            eventproperties.put(ReportingEventProperty.userID.getEvarFor(), UserID);
            eventproperties.put(ReportingEventProperty.userID.getPropFor(), UserID);
        }

        //Device type
        if(Platform.getTypeForFeedback(caller).equalsIgnoreCase("Tablet")) {
            // The platform type is compared ignoring case, so "tablet" or "TABLET" also produce
            // the tablet label; every other value is reported as a handset.
            deviceType = "Android Tablet";
        } else {
            deviceType = "Android Handset";
        }

        // deviceType is a static field, assigned just above and read here within the same call;
        // its value remains after the call returns.
        eventproperties.put(ReportingEventProperty.devicetype.getEvarFor(), deviceType);
        eventproperties.put(ReportingEventProperty.devicetype.getPropFor(), deviceType);

        //Authentication Status
        eventproperties.put(ReportingEventProperty.isAuthenicated.getEvarFor(), isAuthenticated ? "Yes" : "No");
        eventproperties.put(ReportingEventProperty.isAuthenicated.getPropFor(), isAuthenticated ? "Yes" : "No");

        // Timestamp.toString gives the current local time as text in the form yyyy-mm-dd
        // hh:mm:ss.f, not as epoch milliseconds.
        eventproperties.put("timestamp", new Timestamp(new Date().getTime()).toString());

        //Unique Device Identifier
        eventproperties.put("eVar Number", Platform.getDeviceID(caller));
        eventproperties.put("visitorID", Platform.getDeviceID(caller));

        // The device ID is fetched again for each of the four keys it is stored under: the literal
        // "eVar Number" and "visitorID" keys above, and "eVar24"/"prop24" here.
        eventproperties.put(ReportingEventProperty.deviceID.getEvarFor(),Platform.getDeviceID(caller));
        eventproperties.put(ReportingEventProperty.deviceID.getPropFor(),Platform.getDeviceID(caller));

        // The version name is trimmed and lowercased, for example " 2.4.0-RC " becomes "2.4.0-rc".
        // Any exception, including a missing package, is printed and leaves both user_version keys
        // out, while the rest of the map is still returned.
        try {
            eventproperties.put(ReportingEventProperty.user_version.getEvarFor(),
                    caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionName.trim().toLowerCase());
            eventproperties.put(ReportingEventProperty.user_version.getPropFor(),
                    caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionName.trim().toLowerCase());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // versionCode is an int turned into text, for example 312 becomes "312"; trimming and
        // lowercasing leave digits unchanged. A failure leaves both build_number keys out.
        try {
            eventproperties.put(ReportingEventProperty.build_number.getEvarFor(),
                    String.valueOf(caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionCode).trim().toLowerCase());
            eventproperties.put(ReportingEventProperty.build_number.getPropFor(),
                    String.valueOf(caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionCode).trim().toLowerCase());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Only the version and build keys can be absent; every other key above is written with no
        // condition.
        return eventproperties;
    }
    /**
     * Variant for a just-completed registration that always reports the user as authenticated
     * ("Yes"). It resolves the distributor with the opposite precedence to
     * generateCommonEventProperties, preferring the stored display name over the affiliate. The
     * remaining keys are built the same way.
     */
    public static Hashtable<String, String> generateRegistrationCompleteEventProperties(Activity caller, String pageName) {

        Hashtable<String,String> eventproperties = new Hashtable<>();

        ApplicationHelper app = null;
        UserSecurity userSecurity = null;
        MvpdAffiliate mvpdAffiliate = null;

        if(null != caller)
            app = (ApplicationHelper)caller.getApplication();

        if(app != null){
            userSecurity = app.getCachedUserSecurity();
            mvpdAffiliate = app.restoreAffiliate();
        }


        eventproperties.put("pageName",pageName);

        // With display name "South" and affiliate name "North", this reports "South", whereas the
        // common generator reports "North".
        String aDistributor = mDisplayName;
        if(aDistributor == null && mvpdAffiliate != null)
            aDistributor = mvpdAffiliate.getMvpdName();

        // distributor cannot be null. If null default value is no distributor
        if(aDistributor == null){
            aDistributor = NO_DISTRIBUTOR;
        }

        eventproperties.put(ReportingEventProperty.distributor.getEvarFor(), aDistributor);
        eventproperties.put(ReportingEventProperty.distributor.getPropFor(), aDistributor);

        String UserID = null;

        if(userSecurity!=null) {
            UserID = userSecurity.getUserID();
        }
        // A missing security object or ID becomes "Anonymous", yet the authentication keys below
        // still say "Yes".
        if(UserID==null){
            UserID = "Anonymous";
        }

        eventproperties.put(ReportingEventProperty.userID.getEvarFor(), UserID);
        eventproperties.put(ReportingEventProperty.userID.getPropFor(), UserID);

        //Device type
        if(Platform.getTypeForFeedback(caller).equalsIgnoreCase("Tablet"))
            deviceType = "Android Tablet";
        else
            deviceType = "Android Handset";

        eventproperties.put(ReportingEventProperty.devicetype.getEvarFor(), deviceType);
        eventproperties.put(ReportingEventProperty.devicetype.getPropFor(), deviceType);

        //Authentication Status
        eventproperties.put(ReportingEventProperty.isAuthenicated.getEvarFor(), "Yes");
        eventproperties.put(ReportingEventProperty.isAuthenicated.getPropFor(), "Yes");

        eventproperties.put("timestamp", new Timestamp(new Date().getTime()).toString());

        //Unique Device Identifier
        eventproperties.put("eVar Number", Platform.getDeviceID(caller));
        eventproperties.put("visitorID", Platform.getDeviceID(caller));

        eventproperties.put(ReportingEventProperty.deviceID.getEvarFor(),Platform.getDeviceID(caller));

        eventproperties.put(ReportingEventProperty.deviceID.getPropFor(),Platform.getDeviceID(caller));

        // A missing package prints the stack trace and leaves both user_version keys unset; the
        // map is still returned.
        try {
            eventproperties.put(ReportingEventProperty.user_version.getEvarFor(),
                    caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionName.trim().toLowerCase());
            eventproperties.put(ReportingEventProperty.user_version.getPropFor(),
                    caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionName.trim().toLowerCase());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            eventproperties.put(ReportingEventProperty.build_number.getEvarFor(),
                    String.valueOf(caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionCode).trim().toLowerCase());
            eventproperties.put(ReportingEventProperty.build_number.getPropFor(),
                    String.valueOf(caller.getPackageManager().getPackageInfo(caller.getPackageName(), 0).versionCode).trim().toLowerCase());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return eventproperties;
    }

    /**
     * Scratch value shared by all calls; each generator assigns it immediately before putting it
     * into its map.
     */
    private static String deviceType;
    /**
     * Display name stored by setAffliate and read by both generators as a distributor source. Null
     * means none is set, and the value persists across calls until replaced.
     */
    public static String mDisplayName;
    /**
     * Overwrites the stored display name. Passing null makes later maps fall back to the affiliate
     * name or the default distributor.
     */
    public static void setAffliate(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * Pairs each event with the numeric code and readable name placed into a ReportingEvent. The
     * codes are fixed per constant and are not contiguous; for example, viewed posts 2 with
     * "viewed" and resumed posts 37.
     */
    public enum ReportingEventNumber {
        launched(1, "launched"),
        viewed(2, "viewed"),
        play_initiated(3, "play initiated"),
        title_inspected(4, "title inspected"),
        subnav(5, "subnav"),
        sorted(6, "sorted"),
        genre_filter(7, "genre filter"),
        rating_filter(8, "rating filter"),
        searched(9, "searched"),
        episode_inspected(10, "episode inspected"),
        updated(11, "updated"),
        sent(12, "sent"),
        facebook_share(13, "facebook share"),
        twitter_share(14, "twitter share"),
        login_success(15, "login success"),
        login_failure(16, "login failure"),
        logged_out(17, "logged out"),
        registration_started(18, "registration started"),
        registration_completed(19, "registration completed"),
        topic_inspected(20, "topic inspected"),
        question_inspected(21, "question inspected"),
        pin_accepted(25, "PIN accepted"),
        pin_invalid(26, "PIN invalid"),
        started(27, "started"),
        paused(28, "paused"),
        captions_enabled(29, "captions enabled"),
        license_error(32, "license error"),
        playback_stopped(33, "playback stopped"),
        buffering(34, "buffering"),
        playback_error(35, "playback error"),
        resumed(37, "resumed"),
        series_inspected(38, "series inspected"),
        catalog_loaded(40, "catalog loaded"),
        preroll_started(41, "preroll started"),
        preroll_buffering(42, "preroll buffering"),
        preroll_scrubbed(43, "preroll scrubbed"),
       ;

        private int code;
        private String event;

        ReportingEventNumber(int code, String event) {
            this.code = code;
            this.event = event;
        }

        public int getCode() {
            return this.code;
        }

        public String getEvent() {
            return this.event;
        }
    }



    /**
     * Values for the pageName property.
     */
    public enum ReportingEventPageName{

        applaunch("App Launch"),
        featuredlanding("Featured Landing"),//Featured Landing
        movieslanding("Movies Landing"),//Movies Landing
        originalslanding("Originals Landing"),//Originals Landing
        serieslanding("Series Landing"),//Series Landing
        search("Search"),//Search
        episodedetail("Episode Detail"),//Episode Detail
        moviedetail("Movie Detail"),//Movie Detail
        originalsdetail("Originals Detail"),//Originals Detail
        seriesdetail("Series Detail"),//Series Detail
        collection("Collection"),//Collection
        resumelist("Resume List"),//Resume List
        affiliatelogin("Affiliate Log In"),//Affiliate Log In
        welcomenotice("Welcome Notice"),//Welcome Notice
        televisionprovider("Television Provider"),//Television Provider
        loginandregistrationlanding("Login and Register Landing"),//Login and Register Landing
        registrationaccountinfo("Registration Account Info"),//Registration Account Info
        registrationconfirmation("Registration Confirmation"),//Registration Confirmation
        accountinfo("Account Info"),//Account Info
        devicemanagement("Device Management"),//Device Management
        parentalcontrols("Parental Controls"),//Parental Controls
        pinentry("PIN Entry"),//PIN Entry
        welcometour("Welcome Tour"),//Welcome Tour
        servicesettings("Service Settings"),//Service Settings
        mydevices("My Devices"),//My Devices
        sendfeedback("Send Feedback"),//Send Feedback
        faq("FAQ"),//FAQs
        termsofuse("Terms Of Use"),//Terms Of Use
        privacypolicy("Privacy Policy"),//Privacy Policy
        logout("Logout"),//Logout
        georestrictionnotice("Geo-Restriction Notice"),//Geo-Restriction Notice
        devicemanagementnotice("Device Management Notice"),//Device Management Notice
        loginnotice("Log In Notice"),//Log In Notice
        playerpage("Player Page"),//Player Page
        videoplayer("Video Player"),//Video Player
        splashscreen("Splash Screen"),//Splash Screen
        catalogloading("Catalog Loading"),//Catalog Loading
        authorizationfailure("Authorization Failure Notice"),//Authorization Failure Notice
        authorizationfailureMoreInfo("Authorization Failure More Info"),
        mediaAuthZfailure("Media AuthZ Failure Notice"),
        playListPlayBackStartedQueue("PLAYLIST - Added"),
        playListPlayBackStartedHistory("PLAYLIST - Recently Watched"),
        errorNotice("Error Notice"),
        ;

        private String value;
        ReportingEventPageName(String eventproperty) {
            this.value = eventproperty;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Reporting properties, each reported under an eVar and a prop key with the same number.
     */
    public enum ReportingEventProperty{
        /*
            Value, Evar, Prop
            distributor, 1, 1
            isAuthenicated, 2, 2
            content_title, 4, 4
            category, 5, 5
            collection_name, 6, 6
            error_text, 7, 7
            faq_question, 8, 8
            faq_topic, 9, 9
            language, 10, 10
            bit_rate, 11, 11
            percent_played, 12, 12
            time, 13, 13
            search_result_count, 14, 14
            search_term, 15, 15
            rating, 16, 16
            sort_type, 17, 17
            contentID, 18, 18
            assetID, 19, 19
            genre, 20, 20
            previous_bit_rate, 21, 21
            collection_type, 22, 22
            userID, 23, 23
            deviceID, 24, 24
            play_type, 25, 25
            buffering_count, 26, 26
            bit_rate_selections, 27, 27
            asset_type, 28, 28
            asset_title, 29, 29
            devicetype, 30, 30
            build_number, 31, 31
            user_version, 32, 32
            catalog_type, 34, 34
            authz_type, 35, 35
            preroll_name, 36, 36
            preroll_scrub_from_time, 37, 37
            preroll_scrub_to_time, 38, 38
            network_type, 39, 39
         */

        distributor(1),
        isAuthenicated(2),
        content_title(4),
        category(5),
        collection_name(6),
        error_text(7),
        faq_question(8),
        faq_topic(9),
        language(10),
        bit_rate(11),
        percent_played(12),
        time(13),
        search_result_count(14),
        search_term(15),
        rating(16),
        sort_type(17),
        contentID(18),
        assetID(19),
        genre(20),
        previous_bit_rate(21),
        collection_type(22),
        userID(23),
        deviceID(24),
        play_type(25),
        buffering_count(26),
        bit_rate_selections(27),
        asset_type(28),
        asset_title(29),
        devicetype(30),
        build_number(31),
        user_version(32),
        catalog_type(34),
        authz_type(35),
        preroll_name(36),
        preroll_scrub_from_time(37),
        preroll_scrub_to_time(38),
        network_type(39),
        ;


        /**
         * Single number behind both keys, so each property maps to a matching pair, such as
         * "eVar23" and "prop23" for userID.
         */
        private int eventproperty;

        ReportingEventProperty(int eventproperty) {
            this.eventproperty = eventproperty;
        }

        /**
         * Keys are built by plain concatenation, so numbers absent from the constants, such as 3
         * and 33, never produce a key.
         */
        public String getEvarFor(){
            return "eVar"+eventproperty;
        }
        public String getPropFor(){
            return "prop"+eventproperty;
        }
    }


}
