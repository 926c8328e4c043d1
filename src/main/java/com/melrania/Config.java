package com.melrania;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the config data, setting the values for the exposed public config variables.
 *
 * This class loads the fp_config file from the external storage (first location) or from the app's resources (second
 * location).  The fp_config file is in JSON format.  It allows for specifying the following key/value pairs:
 *
 *   production (boolean)
 *   debug_logging (boolean)
 *   force_seed (boolean)
 */
public class Config
{
    private static final String TAG = "Config";

    public static final String LOCALYTICS_PLATFORM_APPKEY = "YOUR_LOCALYTICS_APP_KEY";
    public static final String DEV_IP = "10.1.10.49";
    public static final String DEV_SERVER = "http://" + DEV_IP + ":8080";

    public static String ASSETS_ROOT = "production";

    public static final boolean USE_FP_ZIP_FILE = false;
    public static final boolean USE_SEPARATE_ACTIVITY = true;

    public static final boolean AIR_NATIVE_EXTENSION_ON_DESTROY_WORKAROUND = false;

    public static boolean PRODUCTION = true;

    public static boolean DEBUG_LOGGING = false;

    public static boolean FORCE_USE_SEED_ASSETS = false;

    public static String GAME_ID = "sdktest";

    public static String BUILD_TIME = "Wed Jan 21 16:25:26 PST 2015";

    public static void init()
    {
        // Load up the config data.
        JSONObject fpConfig = loadConfig();
        if (fpConfig == null) {
            fpConfig = new JSONObject();
        }  // ended fpConfig null if-block

        Constants.MAGIC_URL = "content://" + FPAPI.get().getActivity().getApplication().getPackageName();

        // Figure out the gameId
        final Bundle appData = Config.loadAppMetaData();
        GAME_ID = appData.getString("game_id");

        // Extract settings from the config data.
        PRODUCTION = getConfigBoolean(fpConfig, "production", true);
        if(!PRODUCTION) {
            FPAPI.fpLog('i',TAG,">>>>>>>>>>>>>>>>>> DEBUG MODE ENABLED <<<<<<<<<<<<<<<<<<");
            // Make the defaults different if we are not running in production.
            DEBUG_LOGGING = true;
            FORCE_USE_SEED_ASSETS = true;
        }
        FORCE_USE_SEED_ASSETS = getConfigBoolean(fpConfig, "force_seed", FORCE_USE_SEED_ASSETS);
        DEBUG_LOGGING = getConfigBoolean(fpConfig, "debug_logging", DEBUG_LOGGING);

        // Log the final setting of the config values.
        FPAPI.fpLog('i',TAG,"Fingerprint config settings:\n" +
                            "    PRODUCTION - " + PRODUCTION + '\n' +
                            "    FORCE_USE_SEED_ASSETS - " + FORCE_USE_SEED_ASSETS + '\n' +
                            "    DEBUG_LOGGING - " + DEBUG_LOGGING + "\n\n");
    }  // ended method init

    static JSONObject loadConfig()
    {
        JSONObject jsonConfigObject = null;
        // Does our app directory exist?
        File extDir = FileUtils.getFpStorageDir();

        // See if there is a config file on the external storage.
        InputStream inStream = null;
        File configFile = new File(extDir, "fp_config");
        if (extDir != null && configFile.exists()) {
            FPAPI.fpLog('i',TAG,"loading Fingerprint config file found on external storage");
            try {
                inStream = new FileInputStream(configFile);
            } catch (FileNotFoundException e) {
                FPAPI.fpLog('e',TAG,"unable to open config file from external storage: ", e);
            }  // ended try/catch
        }
        else {
            // See if there is a config file within the app resources.
            FPAPI.fpLog('i',TAG,"loading Fingerprint config file found within app");
            Activity activity = FPAPI.get().getActivity();
            int fpConfigId = activity.getResources().getIdentifier("fp_config", "raw", activity.getPackageName());
            try {
                inStream = activity.getResources().openRawResource(fpConfigId);
            } catch (Exception e) {
                // it's not there
            }  // ended try/catch
        }  // ended configFile if/else-block

        if (inStream == null) {
            FPAPI.fpLog('d',TAG,"no config file found");
            return jsonConfigObject;
        }

        // We got a config file, load up the data.
        try {
            int size = inStream.available();

            byte[] buffer = new byte[size];
            inStream.read(buffer);

            inStream.close();

            String strConfigData = new String(buffer, "UTF-8");

            FPAPI.fpLog('d',TAG,"loaded fingerprint config data: " + strConfigData);

            // The data should be JSON.  Decode it.
            jsonConfigObject = new JSONObject(strConfigData);
        } catch (Exception e) {
            FPAPI.fpLog('e',TAG,"unable to read config data: ", e);
        }  // ended try/catch

        return jsonConfigObject;
    }  // ended method loadConfig

    /**
     * Look for a key in the config object and return the value.
     * @param fpConfig - fingerprint config data.
     * @param key - key to look for.
     * @param defaultValue - default value if key is not found.
     * @return - the value of the key if found otherwise the default value.
     */
    private static boolean getConfigBoolean(JSONObject fpConfig, String key, boolean defaultValue)
    {
        boolean value = defaultValue;
        Object configObject = getConfigObject(fpConfig, key);
        if (configObject instanceof Boolean) {
            value = (Boolean) configObject;
        }
        else if (configObject != null) {
            FPAPI.fpLog('e', TAG, "found config value for key <" + key + "> but the value is not boolean");
        }  // ended configObject instanceof if/else-block

        return value;
    }  // ended method getConfigBoolean

    private static Object getConfigObject(JSONObject fpConfig, String key)
    {
        Object configObject = null;
        if (fpConfig.has(key)) {
            try {
                configObject = fpConfig.get(key);
            } catch (JSONException e) {
                FPAPI.fpLog('e', TAG, "unable to get the value for key <" + key + ">: " + e);
            }  // ended try/catch
        }  // ended fpConfig.has if-block
        return configObject;
    }  // ended method getConfigObject

    /**
     * Read the app's manifest meta-data; an empty bundle if it is not available.
     */
    private static Bundle loadAppMetaData()
    {
        final Activity activity = FPAPI.get().getActivity();
        Bundle metaData = new Bundle();
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager()
                              .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            return metaData;
        }

        if (appInfo.metaData != null) {
            metaData = appInfo.metaData;
        }

        return metaData;
    }  // ended method loadAppMetaData

    public static String GetAssetsRoot()
    {
        return (ASSETS_ROOT == "production" ? Constants.MAGIC_URL : DEV_SERVER);
    }

    public static String GetDefaultServer()
    {
        return (PRODUCTION ? "https://backend.example" : DEV_SERVER);
    }

    public static boolean GetIsPartnerModeEnabled()
    {
        boolean bResult = false;

        try {
            Bundle metaData = Config.loadAppMetaData();

            bResult = metaData.getBoolean("FPPartnerMode", false);
        }
        catch(Exception e) {
        }

        return bResult;
    }
}
