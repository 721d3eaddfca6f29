/*
 * Holds the machine's self-report as one flat bean, which reaches listeners through
 * BleListener.didGetMachineInfo. Each of its 41 fields has a setter that stores the value as
 * given, with no range checks. Only machineType, frameSerialNumber, maxMPH and maxResistanceLevel
 * have getters, and toString prints every field. Fields never set keep 0 or null, which toString
 * shows as 0 and null. Nothing synchronizes the fields, and BleListener callbacks may run off the
 * main thread.
 */
package com.landatia.sdk.ble.base;

/**
 * What the machine reports of itself (machine info frame, payload from byte 10).
 */
public class MachineInfo {
	/**
	 * Brand and the type fields are raw ints, and the class attaches no meaning to their values.
	 */
	private int brand;
	private int machineType;
	private int modelType;
	private int driveType;
	private int CSAFEManufacture;
	private int CSAFEId;
	private int CSAFEModelId;
	/**
	 * serialNumber, frameSerialNumber and machineIdentification are the text fields, and the class
	 * does not check their length or content.
	 */
	private String serialNumber;
	private String frameSerialNumber;
	private String machineIdentification;
	private int clubId;
	/**
	 * The limits come in min/max pairs for MPH, KPH, incline and resistance level, each set
	 * separately. Nothing checks a min against its max, so setMinMPH(5) followed by setMaxMPH(3)
	 * is stored as is.
	 */
	private int minMPH;
	private int maxMPH;
	private int minKPH;
	private int maxKPH;
	private int minIncline;
	private int maxIncline;
	private int minResistanceLevel;
	private int maxResistanceLevel;
	/**
	 * Accumulated distance and time have int setters, so a caller holding a fraction has to round
	 * it or cut it off first.
	 */
	private int accumulatedDistanceInMiles;
	private int accumulatedTime;
	/**
	 * Each version field from softwareVersion to OSVersion is a single int, stored without
	 * decoding.
	 */
	private int softwareVersion;
	private int DAPIAPIVersion;
	private int wiFiProtocolVersion;
	private int wiFiUARTVersion;
	private int bluetoothProtocolVersion;
	private int bluetoothUARTVersion;
	private int LCBVendor;
	private int LCBVersion;
	private int OSVersion;
	private int maxUsers;
	/**
	 * MACAddress and IPAddress are kept as text, in whatever form the setter received.
	 */
	private String MACAddress;
	private String IPAddress;
	/**
	 * The status fields from securitySwitch to autoLogin are stored as received. The class keeps
	 * no history, so each setter replaces the previous value.
	 */
	private int securitySwitch;
	private int runStatus;
	private int serviceCode;
	private int motorTemperature;
	private int busCurrent;
	private int busVoltage;
	private int lubeBeltMiles;
	private int autoLogin;

	public void setBrand(int brand) {
		this.brand = brand;
	}

	/**
	 * This getter and the other three return the stored value unchanged, which is 0 or null until
	 * the matching setter has run.
	 */
	public int getMachineType() {
		return machineType;
	}

	public void setMachineType(int machineType) {
		this.machineType = machineType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	public void setCSAFEManufacture(int CSAFEManufacture) {
		this.CSAFEManufacture = CSAFEManufacture;
	}

	public void setCSAFEId(int CSAFEId) {
		this.CSAFEId = CSAFEId;
	}

	public void setCSAFEModelId(int CSAFEModelId) {
		this.CSAFEModelId = CSAFEModelId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Returns the frame serial number as stored, or null if it was never set.
	 */
	public String getFrameSerialNumber() {
		return frameSerialNumber;
	}

	public void setFrameSerialNumber(String frameSerialNumber) {
		this.frameSerialNumber = frameSerialNumber;
	}

	public void setMachineIdentification(String machineIdentification) {
		this.machineIdentification = machineIdentification;
	}

	public void setClubId(int clubId) {
		this.clubId = clubId;
	}

	public void setMinMPH(int minMPH) {
		this.minMPH = minMPH;
	}

	/**
	 * maxMPH is the only speed limit with a getter; the KPH limits and the minimums are visible
	 * outside the class only in the toString output.
	 */
	public int getMaxMPH() {
		return maxMPH;
	}

	public void setMaxMPH(int maxMPH) {
		this.maxMPH = maxMPH;
	}

	public void setMinKPH(int minKPH) {
		this.minKPH = minKPH;
	}

	public void setMaxKPH(int maxKPH) {
		this.maxKPH = maxKPH;
	}

	public void setMinIncline(int minIncline) {
		this.minIncline = minIncline;
	}

	public void setMaxIncline(int maxIncline) {
		this.maxIncline = maxIncline;
	}

	public void setMinResistanceLevel(int minResistanceLevel) {
		this.minResistanceLevel = minResistanceLevel;
	}

	/**
	 * Likewise, maxResistanceLevel has a getter, while minResistanceLevel does not.
	 */
	public int getMaxResistanceLevel() {
		return maxResistanceLevel;
	}

	public void setMaxResistanceLevel(int maxResistanceLevel) {
		this.maxResistanceLevel = maxResistanceLevel;
	}

	public void setAccumulatedDistanceInMiles(int accumulatedDistanceInMiles) {
		this.accumulatedDistanceInMiles = accumulatedDistanceInMiles;
	}

	public void setAccumulatedTime(int accumulatedTime) {
		this.accumulatedTime = accumulatedTime;
	}

	public void setSoftwareVersion(int softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setDAPIAPIVersion(int DAPIAPIVersion) {
		this.DAPIAPIVersion = DAPIAPIVersion;
	}

	public void setWiFiProtocolVersion(int wiFiProtocolVersion) {
		this.wiFiProtocolVersion = wiFiProtocolVersion;
	}

	public void setWiFiUARTVersion(int wiFiUARTVersion) {
		this.wiFiUARTVersion = wiFiUARTVersion;
	}

	public void setBluetoothProtocolVersion(int bluetoothProtocolVersion) {
		this.bluetoothProtocolVersion = bluetoothProtocolVersion;
	}

	public void setBluetoothUARTVersion(int bluetoothUARTVersion) {
		this.bluetoothUARTVersion = bluetoothUARTVersion;
	}

	public void setLCBVendor(int LCBVendor) {
		this.LCBVendor = LCBVendor;
	}

	public void setLCBVersion(int LCBVersion) {
		this.LCBVersion = LCBVersion;
	}

	public void setOSVersion(int OSVersion) {
		this.OSVersion = OSVersion;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public void setMACAddress(String MACAddress) {
		this.MACAddress = MACAddress;
	}

	public void setIPAddress(String IPAddress) {
		this.IPAddress = IPAddress;
	}

	public void setSecuritySwitch(int securitySwitch) {
		this.securitySwitch = securitySwitch;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setMotorTemperature(int motorTemperature) {
		this.motorTemperature = motorTemperature;
	}

	public void setBusCurrent(int busCurrent) {
		this.busCurrent = busCurrent;
	}

	public void setBusVoltage(int busVoltage) {
		this.busVoltage = busVoltage;
	}

	public void setLubeBeltMiles(int lubeBeltMiles) {
		this.lubeBeltMiles = lubeBeltMiles;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Lists all 41 fields in declaration order by string concatenation. For example, an object
	 * given only setMaxMPH(12) prints brand=0, ..., serialNumber=null, ..., maxMPH=12.
	 */
	@Override
	public String toString() {
		return "MachineInfo{"
				+ "brand=" + brand
				+ ", machineType=" + machineType
				+ ", modelType=" + modelType
				+ ", driveType=" + driveType
				+ ", CSAFEManufacture=" + CSAFEManufacture
				+ ", CSAFEId=" + CSAFEId
				+ ", CSAFEModelId=" + CSAFEModelId
				+ ", serialNumber=" + serialNumber
				+ ", frameSerialNumber=" + frameSerialNumber
				+ ", machineIdentification=" + machineIdentification
				+ ", clubId=" + clubId
				+ ", minMPH=" + minMPH
				+ ", maxMPH=" + maxMPH
				+ ", minKPH=" + minKPH
				+ ", maxKPH=" + maxKPH
				+ ", minIncline=" + minIncline
				+ ", maxIncline=" + maxIncline
				+ ", minResistanceLevel=" + minResistanceLevel
				+ ", maxResistanceLevel=" + maxResistanceLevel
				+ ", accumulatedDistanceInMiles=" + accumulatedDistanceInMiles
				+ ", accumulatedTime=" + accumulatedTime
				+ ", softwareVersion=" + softwareVersion
				+ ", DAPIAPIVersion=" + DAPIAPIVersion
				+ ", wiFiProtocolVersion=" + wiFiProtocolVersion
				+ ", wiFiUARTVersion=" + wiFiUARTVersion
				+ ", bluetoothProtocolVersion=" + bluetoothProtocolVersion
				+ ", bluetoothUARTVersion=" + bluetoothUARTVersion
				+ ", LCBVendor=" + LCBVendor
				+ ", LCBVersion=" + LCBVersion
				+ ", OSVersion=" + OSVersion
				+ ", maxUsers=" + maxUsers
				+ ", MACAddress=" + MACAddress
				+ ", IPAddress=" + IPAddress
				+ ", securitySwitch=" + securitySwitch
				+ ", runStatus=" + runStatus
				+ ", serviceCode=" + serviceCode
				+ ", motorTemperature=" + motorTemperature
				+ ", busCurrent=" + busCurrent
				+ ", busVoltage=" + busVoltage
				+ ", lubeBeltMiles=" + lubeBeltMiles
				+ ", autoLogin=" + autoLogin
				+ "}";
	}
}
