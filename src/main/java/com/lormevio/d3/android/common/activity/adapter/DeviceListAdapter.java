/*
 * Shows each of the user's devices as a row whose button switches between removing the device and
 * undoing that removal, and keeps the server, local storage and the wizard screen in step with
 * each switch. A removal holds the device in the in-memory devices list and sends a delete
 * request. Outside the wizard it also appends the device to a serialized list in
 * SharedPreferences. An undo sends a register request and drops the device from that stored list.
 * Inside the wizard, WizardActivity's done button and removed flag follow whether any held removal
 * remains, and every switch posts an update event through the reporting singleton set up in the
 * constructor.
 */
package com.lormevio.d3.android.common.activity.adapter;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.FontAwareButton;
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
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<DeviceItem> {

	private LayoutInflater mInflater;
	/**
	 * Per instance, so each adapter reads the list it was constructed with; getView
	 * indexes this list rather than getItem.
	 */
	private List<DeviceItem> list;
	private FragmentActivity parentActivity;
	private static final String TAG = DeviceListAdapter.class.getSimpleName();
	/**
	 * Name of the SharedPreferences file that holds the removed devices as one serialized
	 * ArrayList under the key "devices".
	 */
	public static final String PREFS_NAME = "devices_removed";
	/**
	 * Working copy of that stored list, reloaded from preferences at the start of every
	 * storeDevice call.
	 */
	private ArrayList<DeviceItem> deviceItems;
	/**
	 * Devices removed through the row buttons since this adapter was built. deviceHolder adds to
	 * it on every removal, while removeDeviceFromHolder takes entries out only on undo inside the
	 * wizard; it stays null until the first removal.
	 */
	private ArrayList<DeviceItem> devices;

	protected Hashtable<String, String> eventproperties;

	public DeviceListAdapter(FragmentActivity context, int resource, List<DeviceItem> objects) {
		super(context, resource, objects);
		parentActivity = context;
		mInflater = LayoutInflater.from(parentActivity);
		list = objects;
		// Points the shared reporting singleton at this activity and tag; a later adapter replaces
		// both.
		DeviceListAdapterReporting.init(TAG, context);
	}

	/**
	 * Reads the stored list, then either adds the device (remove false) or drops every entry whose
	 * ID matches ignoring case (remove true), and writes the whole list back. A missing key
	 * deserializes to an empty list. If deserializing throws, the previous in-memory list, or a
	 * new empty one, is what gets written. Adding does not check for duplicates.
	 */
	public void storeDevice(DeviceItem device, boolean remove) {
		if (deviceItems == null)
			deviceItems = new ArrayList<DeviceItem>();
		SharedPreferences settings = parentActivity.getSharedPreferences(PREFS_NAME, 0);
		try {
			deviceItems = (ArrayList<DeviceItem>) ObjectSerializer.deserialize(settings.getString("devices",
					ObjectSerializer.serialize(new ArrayList<DeviceItem>())));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (remove) {
			// remove
			try {
				DeviceItem storeddevice;
				// Iterates over an array copy so that removing from deviceItems inside the loop
				// does not disturb the iteration.
				for (DeviceItem theElement : (DeviceItem[]) deviceItems.toArray(new DeviceItem[0])) {
					storeddevice = theElement;
					if (device.getDeviceID().equalsIgnoreCase(storeddevice.getDeviceID()))
						deviceItems.remove(storeddevice);
				}
			} catch (Exception e) { // do nothing
			}
		} else {
			// add
			deviceItems.add(device);
		}

		SharedPreferences.Editor editor = settings.edit();
		try {
			editor.putString("devices", ObjectSerializer.serialize(deviceItems));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowview;
		ViewHolder holder;

		// reuse views
		if (convertView == null) {
			// The layout is picked when a row is first inflated, so a recycled row keeps the
			// layout of the mode it was created in.
			if (!ApplicationHelper.inWizard) {
				rowview = mInflater.inflate(R.layout.device_list_item, null);
			} else {
				rowview = mInflater.inflate(R.layout.device_list_item_wizard, null);
			}
			// configure view holder
			holder = new ViewHolder();
			holder.name = (EllipsizedFontAwareTextView) rowview.findViewById(R.id.device_name);
			holder.subtext = (EllipsizedFontAwareTextView) rowview.findViewById(R.id.currentdevice);
			holder.button = (FontAwareButton) rowview.findViewById(R.id.btn_remove);
			final ViewHolder clickHolder = holder;
			// Created once per inflated row; it reads the device from the button's tag at click
			// time, so a recycled row acts on whichever item it currently shows.
			clickHolder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DeviceItem device = (DeviceItem) clickHolder.button.getTag();
					// Availability flips before the branch is chosen. Example: an available device
					// whose button shows the remove label becomes unavailable, and because the
					// label is still remove it takes the removal branch; a second click makes it
					// available again and takes the undo branch.
					device.isAvailable = !device.isAvailable;
					if (device.isAvailable
							|| !clickHolder.button.getText().toString()
									.equalsIgnoreCase(TextUtils.getString(parentActivity, R.string.dev_remove))) {
						if (ApplicationHelper.inWizard) {
							removeDeviceFromHolder(device);
							AppLogger.d(TAG, "CODE " + (getDevice() == null ? 0 : getDevice().size()));
							// Once no held removals remain, the wizard's done button is disabled.
							if (getDevice() == null || getDevice().size() == 0) {
								WizardActivity.done.setEnabled(false);
								WizardActivity.mRemoved = false;
							}
						}
						DeviceListAdapterReporting.getInstance().reportUpdated();
						clickHolder.button.setText(TextUtils.getString(parentActivity, R.string.dev_remove));
						device.setUndo(false);
						// Undo: drop the device from the stored removals and register it with the
						// server again.
						storeDevice(device, true);
						undoDevice(device);
					} else {
						// Removal: hold the device, show the undo label and ask the server to
						// delete it.
						deviceHolder(device);
						clickHolder.button.setText(TextUtils.getString(parentActivity, R.string.dev_undo));
						device.setUndo(true);
						removeDevice(device);

						DeviceListAdapterReporting.getInstance().reportUpdated();
						// Outside the wizard the removal is persisted; inside it only the done
						// button and the flag change.
						if (!ApplicationHelper.inWizard)
							storeDevice(device, false);
						else {
							WizardActivity.done.setEnabled(true);
							WizardActivity.mRemoved = true;
						}
					}
				}
			});
			rowview.setTag(holder);
			// The tag is set on both the new and the recycled path because the click listener
			// reads the device from it.
			holder.button.setTag(list.get(position));
		} else {
			rowview = convertView;
			holder = (ViewHolder) rowview.getTag();
			holder.button.setTag(list.get(position));
		}
		// populate view
		holder = (ViewHolder) rowview.getTag();
		holder.name.setText(list.get(position).getDeviceName());
		// The label follows isAvailable, so a removed device still shows undo after it scrolls
		// away and back.
		if (!list.get(position).isAvailable) {
			holder.button.setText(TextUtils.getString(parentActivity, R.string.dev_undo));
		} else {
			holder.button.setText(TextUtils.getString(parentActivity, R.string.dev_remove));
		}

		// The current device gets no button and shows the subtext line instead.
		if (list.get(position).isCurrent) {
			holder.button.setVisibility(View.GONE);
			holder.subtext.setVisibility(View.VISIBLE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
			holder.subtext.setVisibility(View.GONE);
		}
		return rowview;
	}

	/**
	 * Kept in the row's tag so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		EllipsizedFontAwareTextView name;
		EllipsizedFontAwareTextView subtext;
		FontAwareButton button;
	}

	protected void deviceHolder(DeviceItem device) {
		if (devices == null)
			devices = new ArrayList<DeviceItem>();
		devices.add(device);
	}

	/**
	 * Drops only the first held device whose ID matches, ignoring case, and does nothing when
	 * nothing is held.
	 */
	protected void removeDeviceFromHolder(DeviceItem device) {
		if (devices != null && !devices.isEmpty()) {
			Iterator<DeviceItem> iter = devices.iterator();
			while (iter.hasNext()) {
				DeviceItem deviceItem = iter.next();
				if (deviceItem.getDeviceID().equalsIgnoreCase(device.getDeviceID())) {
					AppLogger.d(TAG, "REMOVE DEVICE FROM HOLDER");
					iter.remove();
					break;
				}
			}
		}
	}

	/**
	 * Returns the live held list itself, or null before any removal.
	 */
	public ArrayList<DeviceItem> getDevice() {
		return devices;
	}

	/**
	 * Builds a delete request from the cached user security and the current provider. Success is
	 * only logged, and a failure that isLogoutRequired accepts logs the user out. Exceptions while
	 * building or sending the request are printed and swallowed, so the row's changed state stays
	 * even if no request goes out.
	 */
	public void removeDevice(DeviceItem device) {
		final ApplicationHelper applicationHelper = (ApplicationHelper) parentActivity.getApplicationContext();
		try {
			final UserSecurity userSecurity = applicationHelper.getCachedUserSecurity();
			final DeviceManagementHttpRequest mDeviceManagementHttpRequest = new DeviceManagementHttpRequest(
					userSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()),
					new DeviceManagementCallback() {

						@Override
						public void onRequestSuccess(DeviceItem[] deviceItem) {
							AppLogger.i(TAG, " removeDevice onRequestSuccess");
						}

						@Override
						public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode error,
								D3APIError apiError) {
							AppLogger.e(TAG, "removeDevice onRequestFailed " + error.getMsg());
							if (applicationHelper.isLogoutRequired(apiError)) {
								applicationHelper.logoutUser(parentActivity);
							}
						}
					});
			mDeviceManagementHttpRequest.deleteDevice(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of removeDevice that registers the device again. On failure inside the wizard it
	 * also clears WizardActivity.mRemoved but leaves the done button as it is.
	 */
	public void undoDevice(DeviceItem device) {
		final ApplicationHelper applicationHelper = (ApplicationHelper) parentActivity.getApplicationContext();
		try {
			final UserSecurity userSecurity = applicationHelper.getCachedUserSecurity();
			final DeviceManagementHttpRequest mDeviceManagementHttpRequest = new DeviceManagementHttpRequest(
					userSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()),
					new DeviceManagementCallback() {

						@Override
						public void onRequestSuccess(DeviceItem[] deviceItem) {
							AppLogger.i(TAG, " undoDevice onRequestSuccess");
						}

						@Override
						public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode error,
								D3APIError apiError) {
							AppLogger.e(TAG, "undoDevice onRequestFailed " + error.getMsg());

							if (ApplicationHelper.inWizard)
								WizardActivity.mRemoved = false;

							if (applicationHelper.isLogoutRequired(apiError)) {
								applicationHelper.logoutUser(parentActivity);
							}
						}
					});
			mDeviceManagementHttpRequest.registerDevice(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
