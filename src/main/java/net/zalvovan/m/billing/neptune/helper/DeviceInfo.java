package net.zalvovan.m.billing.neptune.helper;

/**
 * What DeviceManager.getDeviceInfo reads from the device. The device key (null when no MAC
 * address was found) serves as the device's UDID.
 */
public class DeviceInfo {
	private String deviceKey;
	private String firmwareVersion;
	private String macAddress;
	private String modelName;
	private String osVersion;
	private String simOperatorName;
	private String phoneNumber;

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getDeviceUDID() {
		return deviceKey;
	}
}
