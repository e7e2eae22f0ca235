/*
 * Gathers device, network, display and package facts into a map of 15 string entries. It reads the
 * TelephonyManager, the ConnectivityManager, the DisplayMetrics and this app's own PackageInfo,
 * and asks the calling activity for cell location, IMSI, model and channel. Values from the system
 * that are null or unreadable become empty strings through orEmpty.
 */
package com.ixraro.kongfupanda;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * 手机信息: 上报给SDK用户服务器的字段
 */
public class HttpUtils {

	public static HashMap<String, String> newHttpHeader(Context context) {
		// The cast means the context must be the KongfuPanda activity. Any other Context throws
		// ClassCastException here, before anything is read.
		KongfuPanda activity = (KongfuPanda) context;
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, and the Network entry then becomes empty.
		NetworkInfo network = cm.getActiveNetworkInfo();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String imei = null;
		String phoneNumber = null;
		try {
			imei = tel.getDeviceId();
			phoneNumber = tel.getLine1Number();
		} catch (SecurityException e) {
			// not granted to this app: sent as ""
		}
		String appVersion = null;
		String permission = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			appVersion = info.versionName;
			// requestedPermissions is null for an app that requests none, so Permission is then
			// sent empty instead of being joined.
			if (info.requestedPermissions != null) {
				permission = TextUtils.join(",", info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always there
		}

		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Channel", orEmpty(activity.LoadChannelID(context)));
		header.put("AndroidVersion", Build.VERSION.RELEASE);
		// Unlike the other entries, this one and the IMSI and Model entries go in without orEmpty,
		// so a null from the activity stays null in the map.
		header.put("CellLocation", activity.getBaseStationInfo());
		header.put("SMSC", ""); // no public API gives the SMS centre
		header.put("Network", network == null ? "" : orEmpty(network.getTypeName()));
		header.put("IMEI", orEmpty(imei));
		header.put("IMSI", activity.getImsi());
		header.put("SDKVersion", String.valueOf(Build.VERSION.SDK_INT));
		// The width comes first, so a 720 by 1280 display gives 720x1280.
		header.put("Screen", dm.widthPixels + "x" + dm.heightPixels);
		header.put("Model", activity.getDeviceModel());
		header.put("AppPackage", context.getPackageName());
		header.put("AppVersion", orEmpty(appVersion));
		header.put("Permission", orEmpty(permission));
		header.put("PhoneNumber", orEmpty(phoneNumber));
		header.put("UUID", orEmpty(PrefsUtils.getUUID(context)));
		return header;
	}

	/**
	 * This keeps nulls out of every entry it wraps, so readers of the map get an empty string
	 * there instead.
	 */
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
