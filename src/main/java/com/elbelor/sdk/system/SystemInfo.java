/*
 * Gathers device, app, screen and network facts for the SDK and keeps its persisted settings in a
 * single private SharedPreferences namespace. Static helpers read and write typed values there,
 * with each write committed on its own, while an instance built from a Context adds campaign
 * blocking, install tracking, referrer state and device queries. Campaign blocks are stored as UTC
 * RFC3339 strings under "BLOCK_CAMPAIGN_"-prefixed keys and checked against getCurrentUTCTimestamp
 * through a plain string comparison. initUserAgentString must run once before getUserAgentString
 * returns anything but null, and getDeviceId reads the static aid, which code outside this class
 * is expected to assign.
 */
package com.elbelor.sdk.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elbelor.sdk.util.DipUtils;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only a Context plus cached country and carrier; all preference state lives in the
 * shared namespace, so separate instances see the same stored values.
 */
public class SystemInfo {
    
    private static final String TAG = "SystemInfo";
    
    /**
     * Advertising identifier preferred by getDeviceId when Play Services reports success; while it
     * stays null the MAC address is used instead.
     */
    public static String aid = null;

    /**
     * Filled once by initUserAgentString and returned unchanged afterwards, so it stays null until
     * an Activity has been passed in.
     */
    private static String userAgentString;

    private Context context;

    /**
     * Lazily filled from the locale by getCountry unless setCountry stores a value first.
     */
    private String country;
    private String carrier;

    /**
     * Only these three values come out of getCurrentReachabilityStatus, which getNetworkType maps
     * to "offline", "wifi" and "wwan".
     */
    public static final int REACHABILITY_STATUS_NOT_REACHABLE = 0;
    public static final int REACHABILITY_STATUS_VIA_WIFI      = 1;
    public static final int REACHABILITY_STATUS_VIA_WWAN      = 2;

    /**
     * Hidden folder name created under either the external or the internal cache dir by
     * getAssetBasePath.
     */
    public static final String CACHE_BASE_DIRNAME = ".ElbeLor";

    /**
     * Every key below, and the dynamically built "BLOCK_CAMPAIGN_" keys, share this one
     * preferences file opened in MODE_PRIVATE.
     */
    public static final String PREF_SPACE_NAME = "com.elbelor.sdk";
    public static final String PREF_KEY_CLIENT_ID = "CLIENT_ID";
    public static final String PREF_KEY_SECRET_KEY = "SECRET_KEY";
    public static final String PREF_KEY_EVENT_CACHE = "PREF_KEY_EVENT_CACHE";
    public static final String PREF_KEY_PUSH_OPEN_REQUESTED = "PREF_KEY_PUSH_OPEN_REQUESTED";
    public static final String PREF_KEY_PUSHENABLED = "PREF_KEY_PUSHENABLED";
    public static final String PREF_KEY_INSTALLED = "PREF_KEY_INSTALLED";
    public static final String PREF_KEY_VERSION = "PREF_KEY_VERSION_";
    public static final String PREF_KEY_SENT_REFERRER = "PREF_KEY_SENT_REFERRER";
    public static final String PREF_KEY_REFERRER = "PREF_KEY_REFERRER";
    public static final String PREF_KEY_PUSHDATA = "PREF_KEY_PUSHDATA";
    public static final String PREF_KEY_LED_COLOR = "PREF_KEY_LED_COLOR";
    public static final String PREF_KEY_LED_ON_MS = "PREF_KEY_LED_ON_MS";
    public static final String PREF_KEY_LED_OFF_MS = "PREF_KEY_LED_OFF_MS";
    public static final String PREF_KEY_VIBRATE_SEQ = "PREF_KEY_VIBRATE_SEQ";

    /**
     * Lazily created and shared by every caller: dateFormat uses the device time zone,
     * dateFormatUtc is pinned to UTC.
     */
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateFormatUtc;


    /**
     * The constructor is private, so instances come only from this factory; the Context is held
     * for the life of the instance.
     */
    public static SystemInfo createSystemInfoInstance(Context context)
    {
        return new SystemInfo(context);
    }

    private SystemInfo(Context context)
    {
        this.context = context;
    }

    /**
     * Each put/remove helper below opens its own editor and calls commit(), which writes
     * synchronously, so a method that calls several of them performs several separate disk writes.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_SPACE_NAME, Context.MODE_PRIVATE);
    }

    private static void putStringPref(Context context, String key, String value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putString(key, value).commit();
    }

    private static String getStringPref(Context context, String key, String defValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString(key, defValue);
    }

    private static void putIntPref(Context context, String key, int value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putInt(key, value).commit();
    }

    private static int getIntPref(Context context, String key, int defValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getInt(key, defValue);
    }

    private static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putBoolean(key, value).commit();
    }

    private static boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getBoolean(key, defValue);
    }

    private static void removePref(Context context, String key) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().remove(key).commit();
    }

    /**
     * Stores the id only when it is non-empty and then returns whatever is stored; passing null or
     * "" therefore reads the earlier value, or null if none was ever saved.
     */
    public static String getAndUpdateClientId(Context context, String clientId)
    {
        if (clientId != null && clientId.length() > 0) {
            putStringPref(context, PREF_KEY_CLIENT_ID, clientId);
        }

        return getStringPref(context, PREF_KEY_CLIENT_ID, null);
    }

    /**
     * Same store-if-non-empty-then-read rule as getAndUpdateClientId, applied to the secret key
     * entry.
     */
    public static String getAndUpdateSecretKey(Context context, String secretKey)
    {
        if (secretKey != null && secretKey.length() > 0) {
            putStringPref(context, PREF_KEY_SECRET_KEY, secretKey);
        }

        return getStringPref(context, PREF_KEY_SECRET_KEY, null);
    }

    /**
   * untilDate와 nowDate 가 UTC date string 일 때,
   * subDate string RFC3339 를 따르는 날자 픽스드 포멧을 따를 때,
   * untilDate 이후 지점에 대한 비교인지 유무 반환
   *
   *  다른 Timezone 을 사용하는 Date string 에 대해선 문제
   */


    public static boolean isPast(String untilDate, String subDate)
    {
        // A null until value counts as already past, so callers treat it as not blocked.
        boolean diff = true;

        if (untilDate != null) {
            // Comparing only the common prefix lets a shorter until value match at coarser
            // precision: an until value holding just the 10-character date part compares against
            // the date part of subDate, and on that same day compareTo returns 0, so the result is
            // false until the next day.
            int minlen = Math.min(untilDate.length(), subDate.length());

            // Lexicographic order equals time order here only because both strings have
            // fixed-width fields in the same zone; strictly greater is required, so an identical
            // timestamp is not yet past.
            diff = (subDate.substring(0, minlen)
                            .compareTo(untilDate.substring(0, minlen)) > 0);

            VPLog.cp(TAG, "is " + untilDate + " past to " + subDate + "? " + diff);
        } else {
            VPLog.cp(TAG, "is " + untilDate + " past to " + subDate + "? true");
        }

        return diff;
    }

    /**
     * Relies on the side effect of isSetBlockCampaignUntilUTC, which deletes each entry whose
     * until time has passed; the returned booleans are discarded.
     */
    public void clearExpiredBlockCampaign()
    {
        SharedPreferences pref = getSharedPreferences(context);

        Map<String, ?> all = pref.getAll();

        for (String key : all.keySet()) {
            if (key.startsWith("BLOCK_CAMPAIGN_")) {
                isSetBlockCampaignUntilUTC(key);
            }
        }
    }

    /**
     * Accepts either a bare campaign id or a key that already carries the "BLOCK_CAMPAIGN_"
     * prefix, and removes the stored entry once it has expired.
     */
    public boolean isSetBlockCampaignUntilUTC(String campaignId)
    {
        VPLog.cp(TAG, "isSetBlockCampaignUntilUTC(" + campaignId +")");
        // A null id is reported as blocked.
        if (campaignId == null) {
            return true;
        }

        String key = campaignId;
        if (!key.startsWith("BLOCK_CAMPAIGN_")) {
            key = "BLOCK_CAMPAIGN_" + key;
        }

        // No stored entry means the campaign was never blocked or the block was already cleared.
        String untilUTCDate = getStringPref(context, key, null);
        if (untilUTCDate == null) {
            VPLog.cp(TAG, "Not Blocked (" + campaignId + ") untilDate is null");

            return false;
        }

        // The stored value must use the same UTC layout as getCurrentUTCTimestamp, e.g. a "+00:00"
        // suffix, for the prefix comparison in isPast to hold.
        String nowUTCDate = getCurrentUTCTimestamp();

        if (isPast(untilUTCDate, nowUTCDate)) {
            VPLog.cp(TAG, "Not Blocked (" + campaignId + ")");

            // Removing the expired entry means later checks take the faster null path above.
            removePref(context, key);

            return false;
        } else {
            VPLog.cp(TAG, "Blocked (" + campaignId + ")");

            return true;
        }
    }

    /**
     * The key is always built by prefixing the given id; block=false deletes the entry, so a later
     * isSetBlockCampaignUntilUTC returns false.
     */
    public void saveBlockCampaignUntil(String campaignId, boolean block, String untilUTCDate)
    {
        String key = "BLOCK_CAMPAIGN_" + campaignId;

        if (block) {
            VPLog.cp(TAG, "saveBlockCampaignUntil : " + key + " = " + untilUTCDate);
            putStringPref(context, key, untilUTCDate);
        } else {
            VPLog.cp(TAG, "remove saveBlockCampaignUntil : " + key);
            removePref(context, key);
        }
    }

    /**
     * Push is treated as enabled until setPushEnable(false) has been stored.
     */
    public static boolean isPushEnabled(Context context) {
        return getBooleanPref(context, PREF_KEY_PUSHENABLED, true);
    }

    public static void setPushEnable(Context context, boolean enabled) {
        putBooleanPref(context, PREF_KEY_PUSHENABLED, enabled);
    }

    /**
     * Clears the install flag, the stored version and both referrer entries in one commit, so the
     * next hasSavedInstalled and hasSentReferrer both read false.
     */
    public void resetInstalled() {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit()
                .remove(PREF_KEY_INSTALLED)
                .remove(PREF_KEY_VERSION)
                .remove(PREF_KEY_SENT_REFERRER)
                .remove(PREF_KEY_REFERRER)
                .commit();
    }

    /**
     * Records the flag and the current versionName together; comparing getSavedVersion with
     * getApplicationVersion later shows whether the app was updated since.
     */
    public void saveInstalled()
    {
        SharedPreferences pref = getSharedPreferences(context);
        // Can be "" when the package lookup fails, and that empty string is what gets stored.
        String version = getApplicationVersion();
        pref.edit()
                .putBoolean(PREF_KEY_INSTALLED, true)
                .putString(PREF_KEY_VERSION, version)
                .commit();
    }

    public boolean hasSavedInstalled()
    {
        return getBooleanPref(context, PREF_KEY_INSTALLED, false);
    }

    public String getSavedVersion()
    {
        return getStringPref(context, PREF_KEY_VERSION, null);
    }

    public void saveSentReferrer() {
        putBooleanPref(context, PREF_KEY_SENT_REFERRER, true);
    }

    public boolean hasSentReferrer() {
        return getBooleanPref(context, PREF_KEY_SENT_REFERRER, false);
    }

    public String getReferrer() {
        return getStringPref(context, PREF_KEY_REFERRER, null);
    }

    public void setReferrer(String referrer) {
        putStringPref(context, PREF_KEY_REFERRER, referrer);
    }

    public static String getPushData(Context context) {
        return getStringPref(context, PREF_KEY_PUSHDATA, null);
    }

    public static void setPushData(Context context, String data) {
        putStringPref(context, PREF_KEY_PUSHDATA, data);
    }

    /**
     * Lights are shown only when both durations were stored as non-zero; with nothing stored both
     * read 0 here and the result is false.
     */
    public static boolean showNotificationLights(Context context) {
        int onMs = getIntPref(context, PREF_KEY_LED_ON_MS, 0);
        int offMs = getIntPref(context, PREF_KEY_LED_OFF_MS, 0);
        return (onMs != 0 && offMs != 0);
    }

    public static void setNotificationLights(Context context, int color, int onMs, int offMs) {
        putIntPref(context, PREF_KEY_LED_COLOR, color);
        putIntPref(context, PREF_KEY_LED_ON_MS, onMs);
        putIntPref(context, PREF_KEY_LED_OFF_MS, offMs);
    }

    /**
     * Falls back to this fixed colour when setNotificationLights was never called.
     */
    public static int getNotificationLightsColor(Context context) {
        return getIntPref(context, PREF_KEY_LED_COLOR, 0xFF00FF00);
    }

    /**
     * The 1000 ms defaults of these two getters apply only when no value is stored, which is also
     * the case where showNotificationLights returns false.
     */
    public static int getNotificationLightsOnMs(Context context) {
        return getIntPref(context, PREF_KEY_LED_ON_MS, 1000);
    }

    public static int getNotificationLightsOffMs(Context context) {
        return getIntPref(context, PREF_KEY_LED_OFF_MS, 1000);
    }

    /**
     * Vibration is on only when a non-empty comma-separated sequence has been stored by
     * setNotificationVibrate.
     */
    public static boolean useNotificationVibrate(Context context) {
        String seq = getStringPref(context, PREF_KEY_VIBRATE_SEQ, null);
        return (seq != null && !seq.isEmpty());
    }

    /**
     * Parses the stored sequence back into longs, e.g. "0,500,200" gives {0, 500, 200}; returns
     * null when nothing is stored, and Long.parseLong throws NumberFormatException for any token
     * that is not a number.
     */
    public static long[] getNotificationVibratePattern(Context context) {
        long[] pattern = null;
        String seq = getStringPref(context, PREF_KEY_VIBRATE_SEQ, null);
        if (seq != null && !seq.isEmpty()) {
            String[] tokens = seq.split(",");
            pattern = new long[tokens.length];
            for (int i = 0; i < tokens.length; ++i) {
                pattern[i] = Long.parseLong(tokens[i]);
            }
        }
        return pattern;
    }

    /**
     * Serialises the pattern as comma-joined numbers, e.g. {0, 500, 200} becomes "0,500,200",
     * which getNotificationVibratePattern splits back.
     */
    public static void setNotificationVibrate(Context context, long[] pattern) {
        if (pattern != null && pattern.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < pattern.length; ++i) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(String.valueOf(pattern[i]));
            }
            putStringPref(context, PREF_KEY_VIBRATE_SEQ, builder.toString());
        } else {
            // A null or empty pattern stores null, which SharedPreferences handles like remove, so
            // useNotificationVibrate then returns false.
            putStringPref(context, PREF_KEY_VIBRATE_SEQ, null);
        }
    }

    public File getAssetBasePath()
    {
        File top = null;

        // The external cache is used only when storage is mounted, both storage permissions are
        // granted and the external root is writable; otherwise the app-internal cache dir is used.
        String state = Environment.getExternalStorageState();

        File extRoot = Environment.getExternalStorageDirectory();

        // Storage 권한이 없는 어플리케이션이면,
        // CacheDir 이용
        if (Environment.MEDIA_MOUNTED.equals(state)
            && SdkUtils.CheckPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) 
            && SdkUtils.CheckPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) 
            && extRoot != null
            && extRoot.canWrite()) {
        	top = new File(context.getExternalCacheDir(), CACHE_BASE_DIRNAME);
        } else {
            top = new File(context.getCacheDir(), CACHE_BASE_DIRNAME);
        }

        // Returns <cache>/.ElbeLor/assets without creating it, so callers must make the
        // directories before writing.
        return new File(top, "assets");
    }
    
    /**
     * 기기를 식별하기 위한 ID를 얻습니다. GooglePlayServices를 사용할수있으면 AID를 리턴하고 아닐경우 Mac 주소를 리턴합니다.
     * 
     * @return 기기를 식별하기 위한 ID
     */
    public String getDeviceId() {
    	// -1 marks a failed reflective lookup or call, e.g. when the Play Services class is not on
    	// the classpath; the direct call below then asks again.
    	int isGooglePlayServicesAvailable = -1;
	    // Reflection lets this lookup run without linking the Play Services class directly; every
	    // failure is printed and leaves the value at -1.
	    try {
			Class<?> googlePlayServicesUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method isGooglePlayServicesAvailableMethod = googlePlayServicesUtilClass.getDeclaredMethod("isGooglePlayServicesAvailable", Context.class);
			isGooglePlayServicesAvailable = (Integer) isGooglePlayServicesAvailableMethod.invoke(null, context);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	if (isGooglePlayServicesAvailable == -1) {
    		Log.e(TAG, "############################");
    		Log.e(TAG, "### Elbelor - Notice ###");
    		Log.e(TAG, "Google Play Services Library is required to be included in your project to use Elbelor.");
    		Log.e(TAG, "Check out Google's guide : http://developer.android.com/google/play-services/setup.html");
    		Log.e(TAG, "############################");
    		Log.e(TAG, "############################");
    		Log.e(TAG, "### 밸류포션에서 알려드립니다   ###");
    		Log.e(TAG, "밸류포션을 적용하시려면 앱에 Google Play Services 라이브러리를 탑재하셔야 합니다.");
    		Log.e(TAG, "다음 링크를 참고하여 적용해주세요 : http://developer.android.com/google/play-services/setup.html");
    		Log.e(TAG, "############################");
    		// After the notice is logged the same check is made through a direct call.
    		isGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    	}
        String uuid = null;
        // The advertising id is used only when Play Services reports ConnectionResult.SUCCESS,
        // even if aid is already set.
        if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
            uuid = aid;
        }

        // Either no success result or a still-null aid leads to the MAC address.
        if (uuid == null) {
            uuid = Identifier.GetMAC(context);
        }

        if (uuid != null) {
            // Lowercasing first makes ids that differ only in letter case hash to the same value;
            // the SHA-256 result is re-encoded as Base64 through the two Encryptor calls.
            uuid = Encryptor.Base64StringFromHexData(Encryptor.Sha256DataFromString(uuid.toLowerCase()));
        }

        return uuid;
    }
    
    /**
     * 기기를 식별하기 위한 ID를 형식없이 추출합니다.
     * (MAC주소, AndroiID, IMEI)
     * 
     * @return {현재는 MAC주소, AndroiID, IMEI를 추출하여 조합하는 용도로만 사용중}
     */
    public String getExtraDeviceIds() {
    	// Builds a query-string-like text "mac=...&android_id=...&imei=..." with values appended
    	// unescaped; StringBuilder writes a null value as the text "null".
    	StringBuilder extraDeviceIds = new StringBuilder();
    	extraDeviceIds.append("mac=").append(Identifier.GetMAC(context));
		extraDeviceIds.append("&android_id=").append(Identifier.GetAndroidId(context));
		extraDeviceIds.append("&imei=").append(Identifier.GetIMEI(context));
    	return extraDeviceIds.toString();
    }
    
    /**
     * 애플리케이션의 이름을 리턴합니다.
     * 
     * @return 애플리케이션의 타이틀 이름
     */
    public String getApplicationName() {
        // Stays "" when the package lookup throws NameNotFoundException.
        String appName = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    
    /**
     * 애플리케이션의 설치 패키지명을 리턴합니다.
     * 
     * @return 예) com.example.app
     */
    public String getApplicationPackageName() {
        return context.getPackageName();
    }
    
    /**
     * 애플리케이션의 버전을 리턴합니다.
     * 
     * @return 애플리케이션의 버전(0.1.0과 같은 형태)
     */
    public String getApplicationVersion() {
        // Stays "" when the lookup fails; versionName itself is returned as the manifest gives it.
        String appVerName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVerName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVerName;
    }

    /**
     * 기기의 모델명을 리턴합니다.
     * 
     * @return Android 의 모델명
     */
    public String getModelName() {
        return Build.MODEL;
    }
    

    /**
     * 운영 체제를 리턴합니다.
     * 
     * @return Android 리턴
     */
    public String getOsName() {
        return "Android";
    }
    
    /**
     * OS의 버전을 리턴합니다.
     * 
     * @return Android의 버전
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    
	/**
	 * 국가 코드를 리턴합니다.
	 * 
	 * @return 국가코드 (KR, US와 같은 형태)
	 */
	public String getCountryCode() {
        // Reads the country of the current resource configuration, which follows the user's locale
        // setting rather than the network or SIM.
        return context.getResources().getConfiguration().locale.getCountry();
	}
	
    /**
     * 현재의 유닉스(UNIX) 시간을 국제 표준 RFC3339 형태의 날자 문자열로 변환한다.
     *
     *
     * @return RFC3339(yyyy-MM-dd'T'HH:mm:ssZ) 형태의 문자열 시간
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimestamp() {
        // The formatter is created once with the device time zone, so output changes if the
        // default zone changes after first use only through the format call, not through this
        // cached instance.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        }
        // Pattern letter Z yields a zone such as "+0900"; replacing the final two digits inserts
        // the colon RFC3339 expects, giving "+09:00".
        return dateFormat.format(new Date()).replaceFirst("(\\d\\d)$", ":$1");
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentUTCTimestamp() {
        // UTC is fixed on the cached formatter, so the zone suffix is always "+0000", rewritten
        // below to "+00:00".
        if (dateFormatUtc == null) {
            dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormatUtc.format(new Date()).replaceFirst("(\\d\\d)$", ":$1");
    }

    /**
     * 유닉스(UNIX) 시간을 국제 표준 RFC3339 형태의 날자 문자열로 변환한다.
     *
     * @param unixTimestamp 유닉스 시간
     * @return RFC3339(yyyy-MM-dd'T'HH:mm:ssZ) 형태의 문자열 시간
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimestamp(long unixTimestamp) {
        // Shares the same cached formatter with getCurrentTimestamp, so it also formats in the
        // device time zone.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        }
        return dateFormat.format(new Date(unixTimestamp)).replaceFirst("(\\d\\d)$", ":$1");
    }

	/**
	 * Resolves from the locale on first call and caches it; setCountry(null) makes the next call
	 * read the locale again.
	 */
	public String getCountry() {
		if (country == null) {
			country = getCountryCode();
		}
		return country;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	
    /**
     * 연결 유형을 리턴합니다.
     * 연결 상태에 따라서 wifi 또는 cellular, wwan 또는 unknown, offline가 리턴됩니다.
     * 
     * @return "wifi", "wwan", "unknown", "offline" 중 하나를 리턴
     */
    public String getNetworkType() {
    	// Translates the numeric status from getCurrentReachabilityStatus into the label used in
    	// outgoing data.
    	String networkName = "";

        int stat = getCurrentReachabilityStatus();
        switch (stat) {
            case REACHABILITY_STATUS_NOT_REACHABLE:
                networkName = "offline";
                break;
            case REACHABILITY_STATUS_VIA_WIFI:
                networkName = "wifi";
                break;
            case REACHABILITY_STATUS_VIA_WWAN:
                networkName = "wwan";
                break;
            default:
                networkName = "unknown";
        }
		return networkName;
	}

	/**
	 * 현재 연결 상태를 리턴합니다.
	 * 
	 * @return status 값 : 값이 1일 경우에는 와이파이(Wi-Fi) 값이 2일 경우 와이파이(Wi-Fi)가 아닌 셀룰러(cellular)
	 */
	public int getCurrentReachabilityStatus() {
        // Without ACCESS_NETWORK_STATE nothing is queried and the result stays NOT_REACHABLE, so
        // getNetworkType reports "offline" even on a live connection.
        int stat = REACHABILITY_STATUS_NOT_REACHABLE;

        if (SdkUtils.CheckPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifistat = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Wi-Fi is checked first and wins whenever it is connected, regardless of any mobile
            // link.
            if (wifistat != null && wifistat.isConnected()) {
                stat = REACHABILITY_STATUS_VIA_WIFI;
            } else {
                // Each mobile sub-type, plus WiMAX, is probed in this order and the first
                // connected one decides WWAN; a null NetworkInfo means that type does not exist on
                // the device.
                int[] wwan_types = new int[] {
                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI,
                        ConnectivityManager.TYPE_MOBILE_MMS,
                        ConnectivityManager.TYPE_MOBILE_SUPL,
                        ConnectivityManager.TYPE_WIMAX
                };

                for (int stype : wwan_types) {
                    NetworkInfo stat_ = conman.getNetworkInfo(stype);
                    if (stat_ != null && stat_.isConnected()) {
                        stat = REACHABILITY_STATUS_VIA_WWAN;
                        break;
                    }
                }
            }
        }
        return stat;
	}
	
	/**
	 * The flag is set by setPushOpenRequested and cleared by setPushOpenRequestHandled, so it
	 * remains true across restarts until handled.
	 */
	public static boolean isPushOpenRequested(Context context) {
        return getBooleanPref(context, PREF_KEY_PUSH_OPEN_REQUESTED, false);
    }

    public static void setPushOpenRequested(Context context) {
        putBooleanPref(context, PREF_KEY_PUSH_OPEN_REQUESTED, true);
    }
    
    public static void setPushOpenRequestHandled(Context context) {
        putBooleanPref(context, PREF_KEY_PUSH_OPEN_REQUESTED, false);
    }

    /**
     * Creates a throwaway WebView only on the first call to read the default user agent; later
     * calls do nothing, and WebView creation needs the UI thread.
     */
    public static void initUserAgentString(Activity act)
    {
        if (userAgentString == null) {
            WebView web = new WebView(act);

            userAgentString = web.getSettings().getUserAgentString();
        }
    }

    public static String getUserAgentString()
    {
        return userAgentString;
    }

    /**
     * Point subclass naming x as width and y as height, so it can be filled directly by
     * Display.getSize.
     */
    public static class Size extends Point
    {
        public Size()
        {
            super();
        }
        public Size(Point point)
        {
            super(point);
        }
        public Size(int x, int y)
        {
            super(x, y);
        }

        public int getWidth()
        {
            return x;
        }
        public int getHeight()
        {
            return y;
        }

        public void setWidth(int width)
        {
            x = width;
        }
        public void setHeight(int height)
        {
            y = height;
        }

        /**
         * Produces {"width": x, "height": y} in raw pixels; a JSONException is swallowed and
         * whatever was put before it is kept.
         */
        public JSONObject toJsonObject()
        {
            JSONObject json = new JSONObject();
            try {
                json.put("width", x);
                json.put("height", y);
            } catch (JSONException jex) {
                // ignore
            }

            return json;
        }

        /**
         * Same shape as toJsonObject, but each dimension goes through
         * DipUtils.convertPixelToCurrentDip first.
         */
        public JSONObject toJsonObjectDip()
        {
            JSONObject json = new JSONObject();
            try {
                json.put("width", DipUtils.convertPixelToCurrentDip(x));
                json.put("height", DipUtils.convertPixelToCurrentDip(y));
            } catch (JSONException jex) {
                // ignore
            }

            return json;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Size getDisplaySize(Activity act)
    {
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);

        Display disp = wm.getDefaultDisplay();

        Size sz = new Size();

        // getSize exists from API 13; older releases fall back to the separate width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            disp.getSize(sz);
        } else {
            sz.setWidth(disp.getWidth());
            sz.setHeight(disp.getHeight());
        }

        return sz;
    }

    public static Size getScreenSize(Activity act)
    {
        return getDisplaySize(act);
    }

    public static boolean isScreenLandscape(Activity act)
    {
        return !isScreenPortrait(act);
    }

    /**
     * Portrait only for "P", so any unrecognised orientation counts as landscape here and in
     * isScreenLandscape.
     */
    public static boolean isScreenPortrait(Activity act)
    {
        return getScreenOrientationShort(act).equals("P");
    }


    /**
     * Reduces the ActivityInfo constant from getScreenOrientation to "P" for portrait or reverse
     * portrait and "L" for everything else.
     */
    public static String getScreenOrientationShort(Activity act)
    {
        int systemOrientation = getScreenOrientation(act);
        String orientation = "L";

        switch (systemOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = "L";
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation = "P";
                break;

            default:
                VPLog.v("SystemInfo", "Unknown screen orientation. Defaulting to landscape.");
                break;
        }

        return orientation;
    }

    /**
     * Converts the display rotation into an ActivityInfo orientation constant, first working out
     * whether the device's natural orientation is portrait.
     */
    public static int getScreenOrientation(Activity act)
    {
        int systemRotation = act.getWindowManager().getDefaultDisplay().getRotation();
        int orientation;

        // Compare the rotation with the display's aspect to tell whether the device's natural orientation is portrait.
        boolean standardAspectRatio = false;
        DisplayMetrics dm  = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // True means a portrait-natural device: a 1080x1920 phone at ROTATION_0 is tall, and at
        // ROTATION_90 reports 1920x1080, which is wide. A tablet that is 1920x1200 at ROTATION_0
        // gives false, as does any square screen.
        if ((systemRotation == Surface.ROTATION_0 || systemRotation == Surface.ROTATION_180) && (height > width) ||
            (systemRotation == Surface.ROTATION_90 || systemRotation == Surface.ROTATION_270) && (width > height)) {
            standardAspectRatio = true;
        }
        int SCREEN_ORIENTATION_REVERSE_LANDSCAPE_TEMP = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        int SCREEN_ORIENTATION_REVERSE_PORTRAIT_TEMP = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        // On FROYO and older the reverse orientations are swapped for the plain ones, since those
        // releases do not support reverse values.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE_TEMP = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            SCREEN_ORIENTATION_REVERSE_PORTRAIT_TEMP = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Landscape-natural branch: ROTATION_0 is landscape and ROTATION_90 is portrait, e.g. the
        // tablet above turned to ROTATION_90 reports 1200x1920 and yields PORTRAIT.
        if (!standardAspectRatio) {
            // Display a landscape for square screen
            switch (systemRotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE_TEMP;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT_TEMP;
                    break;

                default:
                    VPLog.v("SystemInfo", "Unknown screen orientation. Defaulting to landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        } else {
            // Portrait-natural branch: ROTATION_0 is portrait and ROTATION_90 is landscape, e.g.
            // the phone above at ROTATION_90 yields LANDSCAPE, and ROTATION_270 yields reverse
            // landscape.
            switch (systemRotation)
            {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT_TEMP;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE_TEMP;
                    break;

                default:
                    VPLog.v("SystemInfo", "Unknown screen orientation. Defaulting to portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        return orientation;
    }
    
    /**
     * These three getters return the raw identifiers from Identifier, without the lowercasing and
     * hashing that getDeviceId applies.
     */
    public String getMAC() {
    	return Identifier.GetMAC(context);
    }
    
    public String getAndroidId() {
    	return Identifier.GetAndroidId(context);
    }
    
    public String getIMEI() {
    	return Identifier.GetIMEI(context);
    }
}
