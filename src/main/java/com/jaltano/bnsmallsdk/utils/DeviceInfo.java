package com.jaltano.bnsmallsdk.utils;

public class DeviceInfo {

	/**
	 * Fixed platform code sent as a string; "2" marks Android.
	 */
	public String os = "2";// 系统类型 2 为 android
	public String imei;
	public String device_id;
}
