/*
 * Collects DeviceItem objects from SAX events for a device list reply. A Device element starts a
 * new current item, and child elements with text fill its fields. Closing Device appends the item
 * to the list that getDeviceItems copies into an array.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;

import java.util.ArrayList;

class UserDevicesParser implements D3SAXParseListener
{

	/**
	 * The list grows across every parse this instance handles and is never cleared, so reusing an
	 * instance appends to earlier results.
	 */
	ArrayList<DeviceItem>	deviceNames		= new ArrayList<DeviceItem>();

	public DeviceItem		mDeviceItem;

	@Override
	public void elementFound(String root, String element, ArrayList<D3SAXParser.Attribute> attributeList, String text)
	{
		if ("Device".equalsIgnoreCase(element))
		{
			// Element names are compared ignoring case. Each Device element gets a fresh item with
			// undo set to false.
			mDeviceItem = new DeviceItem();
			mDeviceItem.setUndo(false);
		}
		else if ("ID".equalsIgnoreCase(element))
		{
			// Null text leaves the field as it was.
			if (text != null)
			{
				mDeviceItem.setDeviceID(text);
			}
		}
		else if ("Name".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setDeviceName(text);
			}
		}
		else if ("Platform".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setPlatform(text);
			}
		}
		else if ("PlatformDescription".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setPlatformDescription(text);
			}
		}
		else if ("PlatformVersion".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setPlatformVersion(text);
			}
		}
		else if ("OperatingSystem".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setOperatingSystem(text);
			}
		}
		else if ("OperatingSystemVersion".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setOperatingSystemVersion(text);
			}
		}
		else if ("IsRegistered".equalsIgnoreCase(element))
		{
			if (text != null)
			{
				mDeviceItem.setRegister(text);
			}
		}
	}

	@Override
	public void elementClosed(String root, String element)
	{
		if (element.equalsIgnoreCase("Device"))
		{
			// Only closing Device adds the item, so a Device whose close never arrives is not
			// listed.
			deviceNames.add(mDeviceItem);
		}

	}

	public DeviceItem[] getDeviceItems()
	{
		// Returns a new array on each call, in the order the Device elements closed.
		return deviceNames.toArray(new DeviceItem[deviceNames.size()]);
	}

}
