package com.dallero.tankcar.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The user id sent to the cloud: ANDROID_ID, or else a random id kept through SPUtil, so it is the
 * same on every call on one device.
 */
public class NetUtil {
	private static final String KEY_DEVICE_ID = "device_id";

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id != null && !id.isEmpty()) {
			return id;
		}
		id = SPUtil.getString(context, KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			SPUtil.putString(context, KEY_DEVICE_ID, id);
		}
		return id;
	}
}
