/*
 * Serializable holder for one device's details: name, platform fields, OS version, ID and register
 * string, plus flags for availability, being current and an undo mark. Every string field starts
 * empty rather than null, so getters return "" until a setter runs.
 */
package com.lormevio.d3.coresdk.android.api.response;

import java.io.Serializable;

public class DeviceItem implements Serializable {
	/**
	 * A fixed serial ID keeps older serialized instances readable while the field layout stays
	 * compatible; change it only if old data should be rejected.
	 */
	private static final long serialVersionUID = 8247180322688168393L;

	public static final String OS = "Android";


	protected String devicename = "";
	private String platform = "";
	private String platformdescription = "";
	private String platformversion = "";
	private String operatingsystem = "";
	private String operatingsystemversion = "";
	private String deviceid = "";
	private String register = "";

	//flag to indicate logic from deleting the device
	private boolean undo = false;
	
	/**
	 * Public as well as exposed through accessors, so callers can set it directly; a new device
	 * starts available and not current.
	 */
	public boolean isAvailable = true;
	public boolean isCurrent = false;
	

	public String getDeviceID() {
		return this.deviceid;
	}

	public String getDeviceName() {
		return this.devicename;
	}

	public String getPlatform() {
		return this.platform;
	}

	public String getPlatformDescription() {
		return this.platformdescription;
	}

	public String getPlatformVersion() {
		return this.platformversion;
	}

	/**
	 * Returns the fixed OS constant; the value stored by setOperatingSystem is not read here.
	 */
	public String getOperatingSystem() {
		return OS;
	}

	public String getOperatingSystemVersion() {
		return this.operatingsystemversion;
	}

	public String getRegister() {
		return this.register;
	}
	
	public void setDeviceID(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDeviceName(String devicename) {
		this.devicename = devicename;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPlatformDescription(String platformdescription) {
		this.platformdescription = platformdescription;
	}

	public void setPlatformVersion(String platformversion) {
		this.platformversion = platformversion;
	}

	public void setOperatingSystem(String operatingsystem) {
		this.operatingsystem = operatingsystem;
	}

	public void setOperatingSystemVersion(String operatingsystemversion) {
		this.operatingsystemversion = operatingsystemversion;
	}

	public void setRegister(String register) {
		this.register = register;
	}	
	
	public boolean isAvailable() {
		return isAvailable;
	}
	
	public void setAvailable(boolean value) {
		this.isAvailable = value;
	}

	public boolean isCurrent() {
		return isCurrent;
	}
	
	public void setCurrent(boolean value) {
		this.isCurrent = value;
	}
	
	public void setUndo(boolean undo) {
		this.undo = undo;
	}
	
	public boolean getUndo() {
		return this.undo;
	}
}
