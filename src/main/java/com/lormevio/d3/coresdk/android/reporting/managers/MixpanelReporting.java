package com.lormevio.d3.coresdk.android.reporting.managers;

import android.content.Context;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Mixpanel API. MixpanelAPI is a thin wrapper, this further enforces standard event
 * types, straight away sends the data to Mixpanel and provides option to turn off sending events
 * used mostly for testing or in development mode.
 */
public class MixpanelReporting {
	private MixpanelAPI api;
	public static final String FACEBOOK = "Facebook:";
	public static final String CAMPAIGN_REFERRER = "Campaign Referrer";
	private static final String TAG = MixpanelReporting.class.getSimpleName();

	/**
	 * Read only by the constructor, so it must be set before the first getInstance call. Enabling
	 * it later still leaves api null, and nothing is sent.
	 */
	private static boolean isEnabled;
	private static boolean isDebug;

	/**
	 * Constructor, use the factory method.
	 * Initializes the Mixpanel API object if reporting enabled
	 * 
	 * @param aAPIKey
	 * @param context
	 */
	private MixpanelReporting(String aAPIKey, Context context) {
		if (isEnabled) {
			// The application context is used so the cached singleton does not keep an Activity
			// alive.
			api = MixpanelAPI.getInstance(context.getApplicationContext(),
					aAPIKey);
		} else {
			api = null;
		}
	}

	private static MixpanelReporting reporting;

	/**
	 * Factory method to get the reporting object
	 * 
	 * @param aAPIKey
	 * @param mContext
	 * @return
	 */
	public static MixpanelReporting getInstance(String aAPIKey, Context mContext) {
		// Only the first call builds the instance. Later calls get it back with their key and
		// context ignored, even if setEnabled has changed since.
		if (reporting == null) {
			reporting = new MixpanelReporting(aAPIKey, mContext);
		}
		return reporting;
	}

	public static void setEnabled(boolean aIsEnabled) {
		isEnabled = aIsEnabled;
	}

	public static void setDebug(boolean aIsDebug) {
		isDebug = aIsDebug;
	}

	/**
	 * Send the event with the properties to Mixpanel
	 * 
	 * @param ev
	 * @param props
	 */
	public void sendEvent(Event ev, PropertyBuilder props) {
		if (isDebug) {
			D3Log.d(TAG, "SendING event " + ev + " props:" + props);
		}
		// Both checks are needed: setEnabled(false) after construction stops sending even though
		// api exists.
		if (isEnabled && api != null) {
			if (ev == Event.error) {
				PropertyBuilder.Property error_type = PropertyBuilder.Property.error_type;
				PropertyBuilder.Property error_text = PropertyBuilder.Property.error_text;
				Crashlytics.log("Mixpanel Error: " + props.jsonProps.optString(error_type.keyName())
						+ " " + props.jsonProps.optString(error_text.keyName()));
			}
			// props must not be null here. The builder's JSON object is passed as is, so the
			// builder should not be changed after sending.
			api.track(ev.keyName(), props.jsonProps);
			// Flushing after every event sends it straight away instead of waiting for Mixpanel's
			// batch.
			api.flush();
			if (isDebug) {
				D3Log.d(TAG, "SenT event (" + ev + ") " + props);
			}
		} else {
			if (isDebug) {
				D3Log.d(TAG, "SendING CANCELLED as NOT ENABLED ");
			}
		}
	}

	/**
	 * Register the super properties, these are added to every event
	 */
	public void registerSuperProperties(JSONObject superProps) {
		// Quietly does nothing if reporting was off when the instance was built, or if superProps
		// is null.
		if (api != null && superProps != null) {
			api.registerSuperProperties(superProps);
		}
	}

	/**
	 * Enum for the various events reported to Mixpanel
	 */
	public enum Event {
		launched("App Accessed"), registration_started("Registration Started"), registration_completed(
				"Registration Completed"), login_success("Login Success"), login_failed(
				"Login Failed"), logged_out("Logged Out"), content_selected(
				"Content Selected"), content_filtered("Content Filtered"), content_sorted(
				"Content Sorted"), content_shared("Content Shared"), content_searched(
				"Content Searched"), topic_selected("Topic Selected"), castIconSelected(
				"Cast Icon Selected"), castReceiverSelected("Receiver Selected"), playBackInitiated(
				"Video Play Initiated"), playBackStarted("Video Play Started"), playBackStopped(
				"Video Play Stopped"), accountUpdated("Account Updated"), feedbackSent(
				"Feedback Sent"), prerollStarted("Preroll Started"), prerollScrubbed(
				"Preroll Scrubbed"), logoSelected("Logo Selected"), playListContentAdded(
				"PLAYLIST - Content Added"), playListContentRemoved(
				"PLAYLIST - Content Removed"), openedFromPlatform(
				"Opened From Platform"), error("Error"), notice("Notice");

		private String key = null;

		private Event() {
			key = name();
		}

		private Event(String key) {
			this.key = key;
		}

		public String keyName() {
			return this.key;
		}

		/**
		 * Returns the display key, so logging an event shows "App Accessed" rather than
		 * "launched".
		 */
		@Override
		public String toString() {
			return keyName();
		}
	}

	/**
	 * Builder for the properties sent with an event to Mixpanel
	 */
	public static class PropertyBuilder {
		public enum Property {
			// Following ones are REALLY IMPORTANT for stats and should be sent
			// from sender as well as receiver
			accountId("Account ID", "AccountID", true), affiliate("Affiliate",
					true), authorized("Authorized", true), authenticated(
					"Authenticated", true), deviceId("Device ID", true), senderDeviceType(
					"Sender Device Type", "SenderDeviceType", true), deviceOrientation(
					"Device Orientation", "DeviceOrientation", true), deviceType(
					"Device Type", "DeviceType", true), contentId(
					"Content ID", "ContentID", true), contentType(
					"Content Type", "ContentType", true), title("Content Title",
					"ContentTitle", true), scheduledItemID("Schedule ID",
					"ScheduleID", true), accessType("Access Type",
					"AccessType", true), referrer("Referrer", "Referrer", true), rating(
					"Rating", true), selectedFrom("Selected From"), genre(
					"Genre", true),

			// Following ones are for SENDER ONLY
			sortOption("Sort Type"),

			// Social Type for Social Share event
			socialType("Social Type"),

			// Notice Type and text
			notice_type("Notice Type"), notice_text("Notice Text"),

			// Error Type and text
			error_type("Error Type"), error_text("Error Text"),

			// Following are for searched term and result of search
			searchTerm("Search Term"), searchResultCount("Search Result Count"),

			// Following is for FAQ topic and question being sent
			faq_Topic("FAQ Topic"), faq_Question("FAQ Question"),

			// Settings page topic
			setting_topic("Setting Topic"),

			// Media adapter
			mediaAdapter("Media Adapter", "MediaAdapter", true),

			// Receiver properties NOT SENT to SENDER (they have an option to be
			// sent to RECEIVER)
			receiverName("Receiver Name", "ReceiverName", true), receiverType(
					"Receiver Type"), connectionType, playerVersion,

			// Field edit on sender side
			fieldName("Field Name"),

			// Feedback related
			feedbackCategory("Feedback Category"), feedbackText("Feedback Text"),

			// Preroll scrub related
			prerollName("Preroll Name"), fromTime("From Time"), toTime(
					"To Time"),

			// If preroll is part of a series
			seriesName, season, episodeName, episodeNumber,

			isPromo, carrier,
			
		    buildNumber("buildNumber", "BuildNumber",true), 
			userVersion("userVersion","UserVersion",true), 
			
			token("Token", "Token",true),
			videoStartUpTime("videoStartUpTime","VideoStartUpTime",  true),
			
			connectedUsers("Connected Users", "ConnectedUsers", true),
			chromecastSessionID("Chromecast Session ID", "ChromecastSessionID", true);
			
			private String key = null;
			private String keyToReceiver = null;
			private boolean sendToReceiver = false;

			/**
			 * The key is the constant name, e.g. connectionType gives "connectionType". Such
			 * properties are never sent to the receiver.
			 */
			private Property() {
				key = name();
			}

			/**
			 * keyToReceiver is non-null only when isSendToReceiver is true. addProperty relies on
			 * this to skip receiver-side properties.
			 */
			private Property(String key, String keyAtReceiver,
					boolean isSendToReceiver) {
				this.key = key;
				this.sendToReceiver = isSendToReceiver;
				if (isSendToReceiver) {
					keyToReceiver = keyAtReceiver;
				} else {
					keyToReceiver = null;
				}
			}

			/**
			 * The same key is used on both sides, e.g. affiliate gives "Affiliate" for sender and
			 * receiver.
			 */
			private Property(String key, boolean isSendToRecv) {
				this(key, key, isSendToRecv);
			}

			/**
			 * Sender-only property: keyNameToReceiver returns null.
			 */
			private Property(String key) {
				this(key, false);
			}

			public String keyName() {
				return key;
			}

			public boolean isSendToReceiver() {
				return sendToReceiver;
			}

			public String keyNameToReceiver() {
				return keyToReceiver;
			}
		}

		/**
		 * getJSon returns this same object, so changes made through it show up in later sends.
		 */
		private JSONObject jsonProps = new JSONObject();
		/**
		 * Must not be null when accountId is added for the sender, because addProperty
		 * dereferences it there.
		 */
		private MixpanelReporting reporter = null;

		public PropertyBuilder(MixpanelReporting aReporter) {
			this.reporter = aReporter;
		}

		public PropertyBuilder addProperty(Property aProp, String aValue,
				boolean forReceiver) {
			// Null or empty values are dropped without notice, and any value already stored under
			// the key stays.
			if (aValue != null && !"".equals(aValue)) {
				// A receiver-side request for a sender-only property is skipped; this is logged
				// only in debug mode.
				if (forReceiver
						&& (!aProp.isSendToReceiver() || aProp
								.keyNameToReceiver() == null)) {
					if (isDebug)
						D3Log.d(TAG,
								"Property NOT TO BE added for Receiver "
										+ aProp.keyNameToReceiver() + "    "
										+ aValue + " "
										+ aProp.isSendToReceiver());
				} else {
					String key = forReceiver ? aProp.keyNameToReceiver()
							: aProp.keyName();
					if (isDebug)
						D3Log.d(TAG, "Property being added " + key + " => "
								+ aValue + " forReceiver: " + forReceiver);
					// identify runs before the put, so the distinct ID changes even if the put
					// fails.
					if (forReceiver == false
							&& aProp.equals(Property.accountId)) {
						// The account ID becomes the Mixpanel distinct ID
						if (reporter.api != null) {
							reporter.api.identify(aValue);
						}
					}
					try {
						// Putting an existing key replaces its earlier value.
						jsonProps.put(key, aValue);
					} catch (JSONException e) {
						D3Log.e(TAG, "Property addition FAILED " + key + "    "
								+ aValue, e);
					}
				}
			}
			return this;
		}

		public PropertyBuilder removeProperty(Property aProp, boolean forReceiver) {
			String key = forReceiver ? aProp.keyNameToReceiver() : aProp
					.keyName();
			if (isDebug)
				D3Log.d(TAG, "Property being removed " + key + " forReceiver: "
						+ forReceiver);
			jsonProps.remove(key);
			return this;
		}

		@Override
		public String toString() {
			return jsonProps.toString();
		}

		public JSONObject getJSon() {
			return jsonProps;
		}
	}
}
