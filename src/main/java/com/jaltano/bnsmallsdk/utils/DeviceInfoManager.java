/*
 * Collects device facts for the SDK: an identifier derived from telephony and Android ids, IMEI,
 * manufacturer and model, network type, status and navigation bar heights, screen size, tablet
 * class and installed packages. init must run before getInstance, which returns null until then.
 * init keeps the application context that the instance methods use, while the static helpers take
 * a Context argument. The device UUID and IMEI are cached in a DeviceInfo object once read, so
 * later calls skip the telephony lookups.
 */
package com.jaltano.bnsmallsdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.List;
import java.util.UUID;

public class DeviceInfoManager {
	private static DeviceInfoManager mDeviceInfoManager = null;
	/**
	 * Application context rather than an activity, so the singleton does not keep an activity
	 * alive.
	 */
	private static Context applicationContext;
	private DeviceInfo mDeviceInfo = null;

	private DeviceInfoManager() {
		mDeviceInfo = new DeviceInfo();
	}

	public static DeviceInfoManager getInstance() {
		return mDeviceInfoManager;
	}

	public static void init(Context applicationContext) {
		SmallLog.show("DeviceInfoManager", "init device manager");
		// Only the first call creates the instance; later calls keep the original context.
		if (mDeviceInfoManager == null) {
			mDeviceInfoManager = new DeviceInfoManager();
			DeviceInfoManager.applicationContext = applicationContext
					.getApplicationContext();
		}
	}

	public String getOS() {
		return mDeviceInfo.os;
	}

	/**
	 * 获取设备 uuid
	 */
	public String getDeviceUUID() {
		if (!TextUtils.isEmpty(mDeviceInfo.device_id)) {
			return mDeviceInfo.device_id;
		}

		String uuid = "";
		TelephonyManager tm = (TelephonyManager) applicationContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			try {
				// Concatenation turns a null id into the text "null", so a missing value still
				// hashes to a fixed number. If these calls throw, for example without phone-state
				// permission, the exception is caught, nothing is cached and "" is returned, so
				// the next call tries again.
				final String tmDevice = "" + tm.getDeviceId();
				final String tmSerial = "" + tm.getSimSerialNumber();
				final String androidId = ""
						+ Settings.Secure.getString(
								applicationContext.getContentResolver(),
								Settings.Secure.ANDROID_ID);

				// The most significant bits come from the Android id hash; the least significant
				// bits put the device id hash in the upper half and the sim serial hash in the
				// lower half.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| tmSerial.hashCode());

				uuid = deviceUuid.toString();
				mDeviceInfo.device_id = uuid;
			} catch (Exception ex) {
				SmallLog.show("DeviceInfoManager", "getDeviceUUID error");
				ex.printStackTrace();
			}

		}
		return uuid;
	}

	/**
	 * Get IMEI
	 */
	public String getIMEI() {
		if (!TextUtils.isEmpty(mDeviceInfo.imei)) {
			return mDeviceInfo.imei;
		}

		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) applicationContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			}

			// A null IMEI is stored as null, so the empty check above fails next time and the
			// lookup is repeated.
			mDeviceInfo.imei = imei;
			return imei == null || imei.isEmpty() ? "" : imei;
		} catch (Exception ex) {
			SmallLog.show("DeviceInfoManager", "getIMEI error");
			ex.printStackTrace();
		}

		return "";
	}

	/**
	 * 获取设备厂商和型号
	 */
	@SuppressLint("DefaultLocale")
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Example: manufacturer "samsung" and model "SM-G950F" give "Samsung SM-G950F"; a model
		// that already starts with the manufacturer, compared case-sensitively, is returned alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	@SuppressLint("DefaultLocale")
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		// Only the first character changes; a string that starts with an uppercase letter is
		// returned as is.
		if (Character.isUpperCase(first)) {
			return s;
		}
		return Character.toUpperCase(first) + s.substring(1);
	}

	/**
	 * 获取 andorid id
	 */
	public String getAndroidID() {
		try {
			return Settings.Secure.getString(
					applicationContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
			SmallLog.show("DeviceInfoManager", "getAndroidID error");
			ex.printStackTrace();
		}
		return "";
	}

	public static String getNetworkType(Context context) {
		// Maps the numeric state to a label; NW_TYPE_NONE and any unlisted code fall to the
		// default 未知.
		String netType = "未知";
		int netWorkid = getNetworkState(context);
		switch (netWorkid) {
		case NW_TYPE_2G:
			netType = "2G";
			break;
		case NW_TYPE_3G:
			netType = "3G";
			break;
		case NW_TYPE_4G:
			netType = "4G";
			break;
		case NW_TYPE_MW:
			netType = "移动网络";
			break;
		case NW_TYPE_WIFI:
			netType = "WIFI";
			break;
		default:
			netType = "未知";
			break;
		}
		return netType;
	}

	/**
	 * Internal codes: Wi-Fi is 1, the mobile generations use their generation number, and 5 means
	 * mobile of unknown generation.
	 */
	private static final int NW_TYPE_NONE = 0;
	private static final int NW_TYPE_2G = 2;
	private static final int NW_TYPE_3G = 3;
	private static final int NW_TYPE_4G = 4;
	private static final int NW_TYPE_MW = 5;
	private static final int NW_TYPE_WIFI = 1;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private static int getNetworkState(Context ctx) {
		ConnectivityManager connManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return NW_TYPE_NONE;
		}

		// Checks run in order: no active or no available network gives NONE, a connected or
		// connecting Wi-Fi comes next, and only then is mobile examined.
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if ((null == activeNetInfo)
				|| (!activeNetInfo.isAvailable())) {
			return NW_TYPE_NONE;
		}

		NetworkInfo netInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null) {
			NetworkInfo.State state = netInfo.getState();
			if ((state != null)
					&& ((NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state))) {
				return NW_TYPE_WIFI;
			}
		}

		NetworkInfo mobNetInfoActivity = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfoActivity != null) {
			NetworkInfo.State state = mobNetInfoActivity.getState();
			// The generation comes from the active network's subtype, while the fallback test
			// below uses the mobile network's subtype name.
			String nettype = mobNetInfoActivity.getSubtypeName();
			if ((state == null)
					|| ((NetworkInfo.State.CONNECTED != state)
							&& (NetworkInfo.State.CONNECTING != state))) {
				return NW_TYPE_NONE;
			}
			switch (activeNetInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NW_TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NW_TYPE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NW_TYPE_4G;
			default:
				// Subtypes not listed above are classed as 3G only when their name is one of these
				// three, and otherwise reported as generic mobile.
				if ((nettype.equalsIgnoreCase("TD-SCDMA"))
						|| (nettype.equalsIgnoreCase("WCDMA"))
						|| (nettype.equalsIgnoreCase("CDMA2000"))) {
					return NW_TYPE_3G;
				} else {
					return NW_TYPE_MW;
				}
			}
		}

		// Reached when Wi-Fi is not connected and the device reports no mobile network info at
		// all.
		return NW_TYPE_NONE;
	}

	/**
	 * 判断网络是否链接
	 */
	public boolean isHaveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when an active network exists and background data is allowed.
		return (null != info && manager.getBackgroundDataSetting());
	}

	/**
	 *获取系统状态栏的高度
	 **/
	public float getStatusBarHeight() {
		try {
			int result = 0;
			// Looks up the framework dimension by name; if it does not exist the id is 0 and
			// height 0 is returned. The value is in pixels.
			int resourceId = applicationContext.getResources()
					.getIdentifier("status_bar_height", "dimen", "android");

			if (resourceId > 0) {
				result = applicationContext.getResources().getDimensionPixelSize(
						resourceId);
			}

			return result;
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
    }

	/**
	 * 返回导航栏的高度
	 * @return
     */
	public int getNavigationBarHeight() {
		try {
			int resourceId = applicationContext.getResources()
					.getIdentifier("navigation_bar_height", "dimen", "android");

			int navigationBarHeight = 0;
			if (resourceId > 0) {
				navigationBarHeight = applicationContext.getResources()
						.getDimensionPixelSize(resourceId);
			}

			return navigationBarHeight;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	/**检查当前设备是否存在(虚拟的)物理按键，这里主要指的是底部的虚拟导航键
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean isNavigationBarShow(Context context) {
		// API 17 以上 直接比较屏幕实际高度与可用高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);

			// getRealSize includes system decorations that getSize leaves out, so a difference in
			// height means a bar is taking vertical space.
			return realSize.y != size.y;
		} else {
			boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			// Below API 17 there is no real size to compare, so a device with neither a hardware
			// menu key nor a back key is taken to show an on-screen bar.
			return !(menu || back);
		}
	}

	/**
	 * 获取当前设备的大小
	 * @param context
	 */
	public static String getScreen(Context context) {
		// Larger dimension first, so the text is the same in both orientations, for example
		// "1920*1080".
		return Math.max(getScreenWidth(context), getScreenHeight(context)) + "*"
				+ Math.min(getScreenWidth(context), getScreenHeight(context));
	}

	/**
	 * 获取当前设备的宽
	 */
	public static int getScreenWidth(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	/**
	 * 获取当前设备的高
	 */
	public static int getScreenHeight(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
	}

	/**
	 * 判断是否是pad
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isPad(Context context) {
		boolean isSmallScreenSize = (context.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

		boolean isLargeScreenSize = (context.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// True for large and extra-large screen layouts.
		return isLargeScreenSize;
	}

	/**
	 * 判断 装置是否安装对应的 app
	 * @param packageName
	 */
	public boolean appIsInstall(String packageName) {
		List<PackageInfo> packages = applicationContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			String packageNameC = packages.get(i).packageName;
			// Compared case-insensitively against each package the package manager returns.
			if (packageNameC.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;
	}

}
