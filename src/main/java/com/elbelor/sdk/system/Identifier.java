/*
 * Reads device and advertising identifiers from Android services, each method returning null when
 * the value cannot be had. The advertising ID is fetched through reflection, and the IMEI and MAC
 * are read only after a permission check. Play services' getAdvertisingIdInfo blocks, so initAid
 * must not be called on the main thread.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.reflect.Method;

public class Identifier {

	private static final String TAG = "Identifier";
	
	public static String initAid(Context context) {
	    String gaid = null;
	    AdvertisingIdClient.Info info = null;
	    
	    // Any failure is printed and leaves info null. This includes a missing class or method,
	    // and an exception thrown inside getAdvertisingIdInfo, which arrives wrapped in
	    // InvocationTargetException.
	    try {
	    	Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	    	Method method = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
	    	info = (AdvertisingIdClient.Info) method.invoke(null, context);
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }

	    if (info != null && info.getId() != null) {
	      gaid = info.getId();
	      VPLog.d(TAG, "Google Advertising Id received : " + gaid);
	    }
	    else {
	      VPLog.d(TAG, "Google Advertising Id NOT received");
	    }

	    return gaid;
	  }

	public static String GetAndroidId(Context context){
		
		String androidId = null;
		// Read only on API 9 and above; older devices get null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
		                                                    android.provider.Settings.Secure.ANDROID_ID);			
		}
		
		return androidId; 
	}
	
	public static String GetIMEI(Context context) {
		
		String imei = null;
		
		// Without READ_PHONE_STATE, TelephonyManager is never touched and null is returned.
		if(SdkUtils.CheckPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
		    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}

		return imei;
	
	}
	
	public static String GetMAC(Context context) {
		
		String mac = null;
		
		// Follows the same pattern with ACCESS_WIFI_STATE; the address comes from the current
		// Wi-Fi connection info.
		if(SdkUtils.CheckPermissionGranted(context, "android.permission.ACCESS_WIFI_STATE")) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			mac = wifiInfo.getMacAddress();
			
		}
		return mac;
		
	}

}
