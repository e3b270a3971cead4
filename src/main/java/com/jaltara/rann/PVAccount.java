/*
 * Reads the device's Android secure ID through the context saved by Initialize and hands it to
 * native code, so Initialize must run before LoadDeviceID.
 */
package com.jaltara.rann;

import android.content.Context;
import android.provider.Settings;

public class PVAccount {
	public static final String LOGTAG				= "[PVAccount_Java]";

	public static Context	m_Context;
	public boolean Initialize(Context MainActivity) {
		m_Context = MainActivity;
		return true;
	}
	public void Finalize() {

	}

	public static String m_sDeviceID;
	public void LoadDeviceID() {

		m_sDeviceID = Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
		onLoadDeviceIDResult(m_sDeviceID);
	}
	public native static void onLoadDeviceIDResult(String sDeviceID);

}
