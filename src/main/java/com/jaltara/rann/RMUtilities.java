/*
 * Provides device, locale, memory and package queries, plus a few intent and haptic actions,
 * through static references to one framework activity and its system services. The constructor
 * stores those references and starts a background thread that resolves an advertising identifier
 * into a volatile field. Static getters therefore work only after an instance exists, and getAdId
 * can still return the initial placeholder until that thread finishes. hasNotch combines a
 * reflective vendor query with two model-name lists and caches a positive reflective answer in a
 * static flag.
 */
package com.jaltara.rann;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class RMUtilities {

	/**
	 * Starts as the placeholder "WAITING" and is overwritten once by the thread started in the
	 * constructor; volatile so that threads calling getAdId see the new value.
	 */
	private static volatile String adId = "WAITING";
	/**
	 * Set by each constructor call; every static method that dereferences it throws
	 * NullPointerException if no instance has been created yet.
	 */
	private static  RMFrameworkActivity activity;
	private static ActivityManager activityManager;
	private static WindowManager windowManager;
	/**
	 * Caches only a positive result of the reflective check in hasNotch and is never reset, so a
	 * negative answer is recomputed on each call.
	 */
	protected static boolean notchFound = false;

	@SuppressLint("HardwareIds")
	RMUtilities(RMFrameworkActivity activity) {
		RMUtilities.activity = activity;
		activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);

		windowManager = (WindowManager)RMUtilities.activity.getSystemService(Context.WINDOW_SERVICE);
		// The identifier lookup blocks, so it runs on its own thread; until it completes, getAdId
		// returns "WAITING".
		new Thread(() -> { fetchAdId(); }).start();
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMUtilities has been created.");
	}

	public static String getPackageName() {
		return activity.getPackageName();
	}

	public static String getAppLabel() {
		String label = "Unknown";
		PackageManager pm = activity.getApplicationContext().getPackageManager();
		// Any lookup failure, such as the package not being found, leaves the "Unknown" default.
		try {
			ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
			if (ai != null)
				label = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {

		}

		return label;
	}

	public static String getAdId() {
		return adId;
	}

	public static String getEmptyString() {
		return "";
	}

	public static  String getLanguageTag() {
		Locale locale;
		// Uses the first entry of the locale list on API 24 and later, where that list exists, and
		// the single legacy locale field on older versions; toLanguageTag gives the hyphenated
		// form, e.g. en-US.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = activity.getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = activity.getResources().getConfiguration().locale;
		}

		return locale.toLanguageTag();
	}

	public static  String getLocaleName() {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = activity.getResources().getConfiguration().getLocales().get(0);
		} else{
			locale = activity.getResources().getConfiguration().locale;
		}

		// Same locale choice as getLanguageTag, but Locale.toString joins the parts with an
		// underscore, e.g. en_US instead of en-US.
		return locale.toString();
	}

	public static  String getDeviceModel() {
		// Raw build model string; hasNotch normalizes this value before matching it against its
		// lists.
		return Build.MODEL;
	}

	public static  String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	// Uses the advertising id when Play services is present, otherwise falls back to ANDROID_ID.
	private static void fetchAdId() {

		try {
			// Loading the client class by name throws when the Play services ads library is
			// absent, which sends control through the catch to the ANDROID_ID fallback.
			Class adClient = activity.getClassLoader().loadClass("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if(adClient != null) {
				// A blocking call that must not run on the main thread, which is why fetchAdId is
				// started on a separate thread.
				adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
				RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Getting ADID was succeed. " + adId);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception above, including a missing library or a failed identifier
		// request.
		adId= Settings.Secure.getString(activity.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Getting ADID was failed. instead using ANDROID_ID " + adId);
	}


	public long getAvailableMemory() {
		// Fills a fresh MemoryInfo from the activity manager and returns the memory currently
		// available to the system, in bytes; getTotalMemory reads the total from the same
		// structure.
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}

	public  int getDensityDpi() {
		return activity.getResources().getDisplayMetrics().densityDpi;
	}

	public long getTotalMemory() {
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.totalMem;
	}

	public static int getNewViewId() {
		AtomicInteger integer = new AtomicInteger(1);
		// Delegates to the platform generator, which hands out a new id for use with setId on each
		// call.
		return View.generateViewId();
	}

	public static String getApkFileName() {
		PackageManager packageManager = activity.getPackageManager();
		String fileName = "Unknown";
		File file;
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
			// publicSourceDir is the full path of the installed package file; getName keeps only
			// its last component, so a path ending in /base.apk yields base.apk. Any Throwable
			// leaves "Unknown".
			file = new File(appInfo.publicSourceDir);
			fileName = file.getName();
			return fileName;
		} catch (Throwable e) {

		}

		return fileName;
	}

	public static boolean hasNotch() {
		// The checks run in order: the cached flag, the vendor utility, an exact match against the
		// first list, then a prefix match against the second list. The first hit returns true.
		if(notchFound)
			return true;

		// Huawei devices expose the notch size through a vendor utility class.
		try {
			ClassLoader cl = activity.getClassLoader();
			// Resolved by name through reflection so this runs on devices without the class; any
			// failure, such as a missing class or method or a bad cast, only logs and falls
			// through to the model lists.
			Class shSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method hasNotch = shSizeUtil.getMethod("hasNotchInScreen");
			// The static method is invoked and its int array result is read at index 1; only a
			// value above 5 counts as a notch and sets the cache.
			int[] rc = (int[])hasNotch.invoke(shSizeUtil);
			if(rc[1] > 5) {
				notchFound = true;
				return notchFound;
			}

		} catch (Exception e) {
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_LOG, "[FWK] hasNotch, not hwuawei case.");
		}

		// Normalizes the model for comparison: upper case, all whitespace removed, then one fixed
		// brand token deleted. For example, "Mi 8 SE" becomes "MI8SE".
		String modelName = getDeviceModel().toUpperCase().replaceAll("\\s+","").replaceAll("HUAWEI", "");

		// Models matched exactly (whitespace and case ignored).
		final String huaweiModels = "" +
				"," + "ASUS_ZE620KL\n" +
				"," + "ASUS_ZS620KL" +
				"," + "PAAM00" +
				"," + "CPH1819" +
				"," + "PAD-M00\n" +
				"," + "PADM00" +
				"," + "PAFM00" +
				"," + "PAFT00" +
				"," + "CPH1825" +
				"," + "CPH1881" +
				"," + "CPH1823" +
				"," + "CPH1851" +
				"," + "PBMM00" +
				"," + "PBBT00" +
				"," + "PBCM30" +
				"," + "CPH1893" +
				"," + "OPPO R15" +
				"," + "OPPO R15 Dream Mirror" +
				"," + "OPPO F7" +
				"," + "OPPO A3" +
				"," + "OPPO A30" +
				"," + "OPPO F7 Youth" +
				"," + "OPPO Find X" +
				"," + "OPPO A5" +
				"," + "OPPO A3s" +
				"," + "OPPO F9" +
				"," + "OPPO F9 Pro" +
				"," + "OPPO R17" +
				"," + "OPPO R17 Pro" +
				"," + "OPPO R15 Neo" +
				"," + "OPPO AX5" +
				"," + "OPPO A7x," +
				"," + "OPPO A70" +
				"," + "OPPO K1" +
				"," + "OPPO R15x" +
				"," + "OPPO R17 Neo" +
				"," + "ONEPLUS A6000" +
				"," + "ONEPLUS A6003" +
				"," + "ONEPLUS A6010" +
				"," + "ONEPLUS A6013" +
				"," + "ONE A6000" +
				"," + "ONE A6003" +
				"," + "ONE A6010" +
				"," + "ONE A6013" +
				"," + "LM-G710,LG-G710" +
				"," + "LM-G710VM,LG-G710VM" +
				"," + "LM-G710N,LG-G710N" +
				"," + "LM-G710P,LG-G710P" +
				"," + "LM-G710EM,LG-G710EM" +
				"," + "LG-V405,LM-V405" +
				"," + "LG-V405TA,LM-V405TA" +
				"," + "LG-V405UA,LM-V405UA" +
				"," + "LG-V409,LM-V409" +
				"," + "LG-V409N,LM-V409N" +
				"," + "LG-V409V,LM-V409V" +
				"," + "LEAGOO S9" +
				"," + "LEAGOO M11" +
				"," + "OUKITEL U18" +
				"," + "OUKITEL U19" +
				"," + "OUKITEL C12 Pro" +
				"," + "FS8010" +
				"," + "FS8018" +
				"," + "707SH" +
				"," + "801SH" +
				"," + "SH-03K" +
				"," + "SH-M09" +
				"," + "SH-04L" +
				"," + "SH-M06" +
				"," + "SH-M09" +
				"," + "SH-M10" +
				"," + "SH-M13" +
				"," + "SH-Z01" +
				"," + "SH-Z10" +
				"," + "Mi 8" +
				"," + "Mi 8 SE" +
				"," + "Mi 8 Explorer Edition" +
				"," + "Redmi 6 Pro" +
				"," + "Mi Max 3 Pro" +
				"," + "Mi A2 Lite" +
				"," + "Pocophone F1" +
				"," + "Poco F1" +
				"," + "Mi 8 Lite" +
				"," + "Mi 8 Youth" +
				"," + "Redmi Note 6 Pro,Redmi Note 6Pro" +
				"," + "Mi8 Screen Fingerprint Edition" +
				"," + "Mi 8 Pro" +
				"," + "Mi 8 Under Display Edition" +
				"," + "Mi Mix 3,Mi Mix3" +
				"," + "Panasonic ELUGA Y" +
				"," + "Panasonic ELUGA X1" +
				"," + "Panasonic ELUGA X1 Pro" +
				"," + "Panasonic ELUGA X1Pro" +
				"," + "Panasonic ELUGA Z1," +
				"," + "Panasonic ELUGA Z1 Pro" +
				"," + "Panasonic ELUGA Z1Pro" +
				"," + "One Power" +
				"," + "P30 Note,P30Note" +
				"," + "P30 Play,P30Play" +
				"," + "moto One Power,XT1942,XT1942-1,XT1942-2" +
				"," + "moto P30 Note,moto P30Note" +
				"," + "moto P30 Play,moto P30Play" +
				"," + "moto P30,XT1943" +
				"," + "One,One Android One" +
				"," + "moto One,One Android One" +
				"," + "moto One,moto One Android One" +
				"," + "motorola One,motorola One Android One" +
				"," + "Lenovo Z5,L78011" +
				"," + "Lenovo Z5 Pro,Z5Pro" +
				"," + "Lenovo S5 Pro,S5Pro" +
				"," + "Nokia X6,TA-1099" +
				"," + "Nokia X6," +
				"," + "Nokia X5,TA-1109" +
				"," + "Nokia 6.1 Plus,6.1 Plus Android One" +
				"," + "Nokia 6.1 Plus,TA-1103" +
				"," + "Nokia 6.1 Plus,TA-1116" +
				"," + "Nokia 5.1 Plus,5.1+" +
				"," + "Nokia 5.1 Plus,5.1Plus" +
				"," + "Nokia 5.1 Plus,TA-1105" +
				"," + "Nokia 5.1 Plus,TA-1108" +
				"," + "Nokia 5.1 Plus,TA-1112" +
				"," + "Nokia 5.1 Plus,TA-1120" +
				"," + "Nokia 7.1 Plus,7.1Plus" +
				"," + "Nokia 7.1 Plus,7.1+" +
				"," + "Nokia 7.1 Plus,TA-1131" +
				"," + "Nokia X7,TA-1131" +
				"," + "Nokia 7.1,TA-1085" +
				"," + "Nokia 7.1,TA-1095" +
				"," + "Nokia 7.1,TA-1096" +
				"," + "Nokia 7.1,TA-1100" +
				"," + "Pixel 3 XL,Pixel3XL" +
				"," + "SUGAR S20," +
				"," + "SUGAR S20s," +
				"," + "Nut R1,Nuts R1" +
				"," + "X5_Soul_Pro" +
				"," + "X5_Soul_Mini" +
				"," + "X5_Soul," +
				"," + "X5_Soul_Style," +
				"," + "Wiko View 2" +
				"," + "Wiko View 2 Pro" +
				"," + "Wiko View 2 Go" +
				"," + "Wiko View 2 Go" +
				"," + "Wiko View 2 Plus" +
				"," + "ZTE Axon 9 Pro,ZTE Axon 9Pro" +
				"," + "DOOGEE X70," +
				"," + "DOOGEE BL5500 Lite,DOOGEE BL5500Lite" +
				"," + "GOME U9," +
				"," + "UMIDIGI Z2," +
				"," + "UMIDIGI Z2 Pro" +
				"," + "UMIDIGI One" +
				"," + "UMIDIGI One Pro" +
				"," + "UMIDIGI Z2 Special Edition,UMIDIGI Z2 SE" +
				"," + "UMIDIGI A3 Pro" +
				"," + "HiSense H20," +
				"," + "HiSense H18," +
				"," + "HiSense H12," +
				"," + "HiSense H12 Lite" +
				"," + "Alcatel 5V," +
				"," + "P20 Lite,ANE-L02" +
				"," + "ANE-L02K" +
				"," + "ANE-L03" +
				"," + "ANE-L12JPZ" +
				"," + "ANE-L21" +
				"," + "ANE-L22" +
				"," + "ANE-L23" +
				"," + "ANE-LX1" +
				"," + "nova 3e" +
				"," + "ANE-AL00" +
				"," + "ANE-L21" +
				"," + "ANE-TL00" +
				"," + "ANE-LX1" +
				"," + "ANE-LX2" +
				"," + "ANE-LX2J" +
				"," + "ANE-LX3" +
				"," + "P20" +
				"," + "EML-L09" +
				"," + "EML-L22" +
				"," + "EML-L29" +
				"," + "P20 Pro,CLT-L04" +
				"," + "P20 Pro,CLT-L09" +
				"," + "P20 Pro,CLT-L29" +
				"," + "Honor 10" +
				"," + "COL-AL00" +
				"," + "COL-AL10" +
				"," + "COL-L29" +
				"," + "COL-TL00" +
				"," + "COL-TL10" +
				"," + "Honor 9i" +
				"," + "LLD-AL20" +
				"," + "LLD-AL30" +
				"," + "Honor Play" +
				"," + "COR-AL00" +
				"," + "COR-L29" +
				"," + "COR-TL10" +
				"," + "Honor 10 GT" +
				"," + "Honor 10GT" +
				"," + "nova 3" +
				"," + "nova3" +
				"," + "PAR-AL00" +
				"," + "PAR-LX1" +
				"," + "PAR-LX1M" +
				"," + "PAR-LX9" +
				"," + "PAR-TL20" +
				"," + "Honor 9N" +
				"," + "nova3i" +
				"," + "INE-AL00" +
				"," + "INE-TL00" +
				"," + "INE-LX2" +
				"," + "P smart+" +
				"," + "INE-LX1" +
				"," + "Honor 8X Max SD660,ARE-AL00" +
				"," + "Glory 8x" +
				"," + "JSN-L21" +
				"," + "JSN-L42" +
				"," + "Honor 8X Max Sd636" +
				"," + "Mate 20 Lite,SNE-LX1" +
				"," + "SNE-LX2" +
				"," + "SNE-LX3" +
				"," + "Maimang7" +
				"," + "Mang7" +
				"," + "Mate20" +
				"," + "HMA-AL00" +
				"," + "HMA-L09" +
				"," + "HMA-L29" +
				"," + "HMA-TL00" +
				"," + "Honor 8C" +
				"," + "Honor Play 8C" +
				"," + "BKK-AL10" +
				"," + "Mate 20 Pro" +
				"," + "LYA-AL00" +
				"," + "LYA-AL00P" +
				"," + "LYA-L09" +
				"," + "LYA-L29" +
				"," + "LYA-TL00" +
				"," + "Enjoy 9 Plus" +
				"," + "Enjoy 9+" +
				"," + "JKM-AL00" +
				"," + "Y9(2019)" +
				"," + "JKM-LX1" +
				"," + "JKM-LX3" +
				"," + "Enjoy Max" +
				"," + "Mate 20 X" +
				"," + "Mate 20 RS Porsche Design" +
				"," + "Honor Magic 2,TNY-TL00" +
				"," + "koobee F2 Plus,F2+" +
				"," + "koobee F2 Plus,F2Plus";
		// Splitting on runs of commas and newlines turns each comma-joined alias, such as
		// LM-G710,LG-G710, into separate entries. Each entry then loses its whitespace and is
		// compared ignoring case, so the model "Pixel 3 XL", normalized to PIXEL3XL, equals the
		// entry "Pixel 3 XL". Repeated entries do no harm because the first match returns.
		for(String v : huaweiModels.split("[,\n]+")) {
			// The leading comma makes split produce an empty first element, and this skips it.
			if (v.length() == 0) continue;

			if(v.replaceAll("\\s+", "").equalsIgnoreCase(modelName)) {
				return true;
			}
		}

		// Model prefixes.
		final String xiaoMiModels = 	"" +
				",SM-G975\n" +
		",SM-G887\n" +
		"," + "SM-A102\n" +
		"," + "SM-S102\n" +
		"," + "SM-A716\n" +
		"," + "Asus Zenfone Max Pro\n" +
		"," + "ZB631\n" +
		"," + "PAR-LX\n" +
		"," + "moto g(6)\n" +
		"," + "vivo 2006\n" +
		"," + "POCOPHONE F1\n" +
		"," + "LM-Q9\n";

		// Entries in this second list are matched as prefixes after upper-casing and whitespace
		// removal, so a model SM-G975F matches the entry SM-G975.
		for(String v : xiaoMiModels.split("[,\n]+")) {
			if(v.length() == 0) continue;

			if(modelName.startsWith(v.toUpperCase().replaceAll("\\s+", "")))
				return true;
		}

		// No check recognized the device, and this negative result is not cached.
		return false;
	}


	public void openUri(Uri uri) {
		Intent i;
		i = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the opened activity off the back stack once the user leaves it;
		// setFlags replaces any flags already on the new intent.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// Throws ActivityNotFoundException when no installed app handles the URI, and nothing here
		// catches it.
		activity.startActivity(i);
	}


	public void shareText(String title, String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		// title serves as both the message subject and the chooser heading; wrapping the intent in
		// a chooser makes the system ask for a target app each time rather than use a default.
		Intent shareIntent = Intent.createChooser(sendIntent, title);
		activity.startActivity(shareIntent );
	}


 	public void destroyApp() {
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] Destroying app...");
		// Traces first, then leaves the actual shutdown to the activity's exitApp.
		activity.exitApp();
	}

	public void performHaptic(int pattern) {
		int pitch = 0;
		// Any pattern up to 10, including zero and negatives, maps to feedback constant 3, and
		// larger values map to 0. For example, 4 gives 3 and 20 gives 0. The chosen constant is
		// passed to the render view's performHapticFeedback.
		if(pattern <= 10)
			pitch = 3;

		RMFrameworkActivity.renderView.performHapticFeedback(pitch);
	}
}
