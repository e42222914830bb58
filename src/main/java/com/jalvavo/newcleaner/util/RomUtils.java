/*
 * Provides two independent helpers over static state. refreshWifiInfo reads the current Wi-Fi
 * connection through WifiManager and caches the DHCP IP address, the BSSID with dashes turned to
 * colons, and the SSID without quotes. When no connection info is available, the SSID is a string
 * resource; getSsid returns the last cached SSID. detectRom looks in build.prop under the system
 * root directory for MIUI or EMUI property keys. Failing those, it checks the ro.build.display.id
 * system property for the word flyme.
 */
package com.jalvavo.newcleaner.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.jalvavo.newcleaner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomUtils {

	public static final String ROM_EMUI = "sys_emui";
	public static final String ROM_MIUI = "sys_miui";
	public static final String ROM_FLYME = "sys_flyme";

	/**
	 * ipAddress and bssid are written only when their source is non-null, so otherwise they keep
	 * the previous reading.
	 */
	private static int ipAddress;
	private static String bssid = "",lastWifiName = "";
	private static String ssid = "";

	public static String getSsid() {
		return ssid;
	}

	public static String refreshWifiInfo(Context context) {
		// Reset to the resource string first, so a missing WifiManager or WifiInfo, or a throwing
		// getSSID, leaves that string as the result.
		ssid = context.getResources().getString(R.string.screen_lock_wifi);
		try {
			if (context != null) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					DhcpInfo dhcpInfo = wm.getDhcpInfo();
					if (dhcpInfo != null) {
						ipAddress = dhcpInfo.ipAddress;
					}
					WifiInfo wi = wm.getConnectionInfo();
					if (wi != null) {
						String t = wi.getBSSID();
						if (t != null) {
							// e.g. 00-11-22-33-44-55 becomes 00:11:22:33:44:55.
							bssid = t.replace('-', ':');
						}
						try {
							ssid = wi.getSSID();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(ssid)) {
							// getSSID wraps a UTF-8 name in double quotes; removing every quote
							// character turns "Home" into Home.
							ssid = ssid.replace("\"", "");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssid;
	}

	// region ----------数据定义----------
	private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
	private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
	private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

	// endregion

	// region ----------私有变量----------
	private int placeholder;

	/**
	 * Returns ROM_MIUI, ROM_EMUI, ROM_FLYME or an empty string. MIUI keys are checked before EMUI
	 * keys, and Flyme is tried only when neither set is present. An unreadable build.prop returns
	 * an empty string without the Flyme check.
	 */
	public static String detectRom() {
		try {
			Properties buildProperties = new Properties();
			buildProperties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));

			// Any one of the three keys being present is enough; their values are not examined.
			if (buildProperties.getProperty(MIUI_VERSION_CODE_PROP, null) != null
					|| buildProperties.getProperty(MIUI_VERSION_NAME_PROP,
					null) != null
					|| buildProperties.getProperty(MIUI_STORAGE_PROP,
					null) != null) {
				return ROM_MIUI;
			} else if (buildProperties.getProperty(EMUI_API_LEVEL_PROP, null) != null
					|| buildProperties.getProperty(EMUI_VERSION_PROP, null) != null
					|| buildProperties.getProperty(HW_SYSTEM_VERSION_PROP,
					null) != null) {
				return ROM_EMUI;
			} else {
				String displayVersion = getDisplayVersion();
				if (displayVersion.toLowerCase().contains("flyme")) {
					return ROM_FLYME;
				}
				return "";
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return "";
		}

	}


	public static String getDisplayVersion() {
		return RomUtils.getSystemProperty("ro.build.display.id", "");
	}

	private static final String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
	private static final String EMUI_VERSION_PROP = "ro.build.version.emui";
	private static final String HW_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";

	/**
	 * Calls the hidden android.os.SystemProperties.get(key, default) by reflection, passing the
	 * Class object as a receiver that a static method ignores. Any failure, such as the class or
	 * method not being found, returns defaultValue.
	 */
	private static String getSystemProperty(String key, String defaultValue) {
		try {
			@SuppressLint("PrivateApi")
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			return (String) get.invoke(clz, key, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}
}
