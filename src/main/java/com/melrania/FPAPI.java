package com.melrania;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * The fingerprint API: one instance, which the game's activity hands its lifecycle to.
 */
public class FPAPI
{
    private static final String TAG = "FPAPI";

    private static final FPAPI sInstance = new FPAPI();

    private Activity mActivity;
    private FPActivityLifecycleCallbacks mLifecycleCallbacks;

    public static FPAPI get()
    {
        return sInstance;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public void onCreate(Activity activity, JSONObject options)
    {
        // The activity is kept first: Config and the lifecycle callbacks read it through get().
        mActivity = activity;
        fpLog('i', TAG, "onCreate with options " + options);
        Config.init();
        mLifecycleCallbacks = new FPActivityLifecycleCallbacks();
    }

    public void onResume(Activity activity)
    {
        mActivity = activity;
        fpLog('i', TAG, "onResume");
    }

    public void onPause()
    {
        fpLog('i', TAG, "onPause");
    }

    public void onDestroy()
    {
        fpLog('i', TAG, "onDestroy");
        if (mLifecycleCallbacks != null) {
            mLifecycleCallbacks.destroy();
            mLifecycleCallbacks = null;
        }
    }

    /**
     * Whether the API consumed the back press; nothing of its own is showing, so it never does.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    public void activityWasPaused()
    {
        fpLog('i', TAG, "activityWasPaused");
    }

    public void activityWasResumed()
    {
        fpLog('i', TAG, "activityWasResumed");
    }

    public void activityWasStopped()
    {
        fpLog('i', TAG, "activityWasStopped");
    }

    public static void fpLog(char level, String tag, String msg)
    {
        fpLog(level, tag, msg, null);
    }

    /**
     * Writes to android.util.Log at the given level ('v', 'd', 'i', 'w', 'e'); 'v' and 'd' lines
     * go out only when Config.DEBUG_LOGGING is set.
     */
    public static void fpLog(char level, String tag, String msg, Throwable tr)
    {
        switch (level) {
            case 'v':
                if (Config.DEBUG_LOGGING) {
                    Log.v(tag, msg, tr);
                }
                break;
            case 'd':
                if (Config.DEBUG_LOGGING) {
                    Log.d(tag, msg, tr);
                }
                break;
            case 'w':
                Log.w(tag, msg, tr);
                break;
            case 'e':
                Log.e(tag, msg, tr);
                break;
            default:
                Log.i(tag, msg, tr);
                break;
        }
    }
}
