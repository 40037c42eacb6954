/*
 * Shows the user's registered devices in a list. On view creation it records a viewed report and
 * requests the device list from the server, and the request callbacks post messages to a handler
 * that either fills the list or shows an error dialog. The list joins server devices with devices
 * stored serialized in shared preferences and drops entries marked undo. The entry whose ID
 * matches this device's Android ID is flagged current and moved to the top.
 */
package com.lormevio.d3.android.common.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.adapter.DeviceListAdapter;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ObjectSerializer;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.DeviceManagementHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.alroto.android.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class DeviceManagerFragment extends Fragment {
	/**
	 * Name of the shared-preferences file whose "devices" key holds the serialized stored device
	 * list read by getStoredDevices.
	 */
	public static final String PREFS_DEVICES_NAME = "devices_removed";

	private static final String TAG = StarzSettingsViewFragment.class
			.getSimpleName();
	private Context ctx;
	private ArrayList<DeviceItem> deviceItems;

	private TextView deviceText;
	@SuppressWarnings("unused")
	private LayoutInflater inflater;
	private ListView deviceListView;
	private Hashtable<String, String> eventproperties;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// The response can arrive after the fragment is detached, when getActivity() is null
			// and the views and resources below can't be used, so the message is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			/**
			 * device list received
			 */
			case 0:
				deviceListView
						.setAdapter(new DeviceListAdapter(
								getActivity(),
								R.id.device_name,
								createDeviceList((DeviceItem[]) msg.obj)));
				deviceListView.invalidate();

				// Counts only server entries not marked undo; stored devices merged into the list
				// don't count toward the threshold.
				int i = 0;
				for (DeviceItem item : ((DeviceItem[]) msg.obj)) {
					if (!item.getUndo()) {
						i++;
					}
				}

				// The dev_text message shows when five or more server devices remain; fewer get
				// strzset_text.
				if (i >= 5) {
					deviceText.setText(TextUtils.getString(getActivity(),
							R.string.dev_text));
				} else {
					deviceText.setText(TextUtils.getString(getActivity(),
							R.string.strzset_text));
				}
				break;
			case 1:
				showServerErrorDialog((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before getInstance() below, which throws if init has never been called.
		DeviceManagerFragmentReporting.init(TAG, getActivity());

		// The application context is kept for the preference and Android ID lookups in
		// createDeviceList and getStoredDevices.
		ctx = getActivity().getApplicationContext();
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.device_management, container,
				false);

		DeviceManagerFragmentReporting.getInstance().reportViewed();

		deviceText = (TextView) view.findViewById(R.id.dev_text);
		deviceListView = (ListView) view.findViewById(R.id.deviceList);
		view.findViewById(R.id.btn_done_devmgm).setVisibility(View.GONE);

		// Starts the asynchronous request; the list stays empty until the handler gets a result.
		getUserDevices();

		return view;
	}

	/**
	 * Builds the displayed list with server devices first, then stored ones, leaving out any with
	 * undo set, and then moves the current device to index 0.
	 */
	public List<DeviceItem> createDeviceList(DeviceItem[] deviceItems) {

		List<DeviceItem> deviceItemList = new ArrayList<DeviceItem>();

		for (DeviceItem item : deviceItems) {
			// The current flag is refreshed for every server device.
			if (item.getDeviceID()
					.equalsIgnoreCase(
							Settings.Secure.getString(ctx.getContentResolver(),
									Settings.Secure.ANDROID_ID))) {
				item.setCurrent(true);
			} else {
				item.setCurrent(false);
			}
			if (!item.getUndo()) {
				deviceItemList.add(item);
			}
		}

		// Any failure while reading stored devices is swallowed, so the list then holds only
		// server devices.
		try {
			DeviceItem[] list = getStoredDevices().toArray(new DeviceItem[0]);
			for (DeviceItem item : list) {

				if (!item.getUndo()) {
					deviceItemList.add(item);
				}
			}
		} catch (Exception e) {

		}

		// Each current entry is swapped into index 0, so [A, B, C] with C current becomes [C, B,
		// A]. If several are current, the last one swapped ends up first.
		int i = 0;
		for (DeviceItem item : deviceItemList) {
			if (item.isCurrent()) {
				Collections.swap(deviceItemList, 0, i);
			}
			i++;
		}

		return deviceItemList;
	}

	/**
	 * Deserializes the "devices" entry on every call and replaces deviceItems with the result;
	 * when the key is absent, the default passed in is a serialized empty list.
	 */
	public List<DeviceItem> getStoredDevices() {

		if (deviceItems == null) {
			deviceItems = new ArrayList<DeviceItem>();
		}
		Context context = ctx;

		SharedPreferences settings = context.getSharedPreferences(
				PREFS_DEVICES_NAME, 0);

		try {
			deviceItems = (ArrayList<DeviceItem>) ObjectSerializer
					.deserialize(settings.getString("devices",
							ObjectSerializer
									.serialize(new ArrayList<DeviceItem>())));
		} catch (IOException e) {
			// On IOException, deviceItems keeps its previous value, which is at least the empty
			// list allocated above.
			e.printStackTrace();
		}

		return deviceItems;
	}

	/**
	 * getUserDevices get user device list
	 */
	public void getUserDevices() {

		try {
			// Needs the cached user security from the application object, so getActivity() must be
			// non-null; if it is null, the exception is caught below and no message is sent.
			DeviceManagementHttpRequest mDeviceManagementHttpRequest = new DeviceManagementHttpRequest(
					((ApplicationHelper) getActivity().getApplication())
							.getCachedUserSecurity(),
					D3ApiHttpRequest.getProvider(Providers.getProvider()),
					new DeviceManagementCallback() {
						@Override
						public void onRequestSuccess(
								DeviceItem[] deviceItemsResponse) {
							// The callbacks pass their results to the handler instead of touching
							// the views directly.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = deviceItemsResponse;
							handler.sendMessage(msg);

						}

						@Override
						public void onRequestFailed(
								D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpCode,
								D3APIError d3apiError) {
							AppLogger.e(TAG, "getUserDevices onRequestFailed "
									+ httpCode.getMsg());
							// Turns the HTTP code into the message text for the error dialog shown
							// by the handler.
							String message = D3ApiHttpRequest.D3ApiHttpRequestHTTPCode
									.getMessageForErrorCode(httpCode.getCode());
							AppLogger.d(TAG, "CODE showServerErrorDialog()");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = message;
							handler.sendMessage(msg);
						}
					});

			mDeviceManagementHttpRequest.listDevices();

		} catch (Exception e) {
			// A failure while building or starting the request only prints the stack trace, so the
			// list stays empty and no dialog appears.
			e.printStackTrace();
		}

	}

	/**
	 * Shows a dialog titled with the server_error string, the given message and a single close
	 * button.
	 */
	private void showServerErrorDialog(String errorMsg) {
		MessageBox messageBox = new MessageBox(getActivity());
		messageBox.show(
				TextUtils.getString(getActivity(), R.string.server_error),
				errorMsg,
				TextUtils.getString(getActivity(), R.string.btn_close), null,
				null);
	}

}
