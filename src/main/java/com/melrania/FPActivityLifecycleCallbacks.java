/*
 * Tracks the game activity through application-wide lifecycle callbacks and forwards its pause,
 * resume and stop events to the FPAPI singleton. Construction captures the current activity's hash
 * code and local class name and registers this object with the application, and destroy
 * unregisters it. When an activity with the same local class name is created, its hash code
 * replaces the tracked one. Events from any other activity are only logged.
 */
package com.melrania;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class FPActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    private static final String TAG = "FPActivityLifecycleCallbacks";

    /**
     * These initializers run before the constructor body, so FPAPI.get().getActivity() must
     * already return an activity when this object is built.
     */
    private int mGameActivityHashCode         = FPAPI.get().getActivity().hashCode();
    private String mGameActivityName          = FPAPI.get().getActivity().getLocalClassName();
    private boolean mGameActivityOnDestroyWasCalled;

    public FPActivityLifecycleCallbacks()
    {
        // Once registered, this object receives callbacks for every activity in the application
        // until destroy() is called.
        FPAPI.get().getActivity().getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void destroy()
    {
        FPAPI.get().getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityCreated() for Activity " + activity.getLocalClassName());
        // If this is a new instance of the game activity, track its hashcode.
        String newGameActivityName = activity.getLocalClassName();

        if (mGameActivityName.equals(newGameActivityName)) {
            // Matching on class name lets a recreated game activity, such as a new instance built
            // after a configuration change, take over as the tracked instance so that its later
            // events are forwarded.
            mGameActivityHashCode = activity.hashCode();
        }  // ended mGameActivityName.equals if-block

        // If the activity names are the same, then we are beyond an onDestroy event and must reset the flag
        if(mGameActivityName.equals(newGameActivityName)){
            mGameActivityOnDestroyWasCalled = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityDestroyed() for Activity " + activity.getLocalClassName());
        // Set for any destroyed activity, not just the game one. It is cleared only when an
        // activity with the game's class name is created.
        mGameActivityOnDestroyWasCalled = true;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityPaused() for Activity " + activity.getLocalClassName());

        // Only the tracked instance, compared by hash code, triggers the FPAPI notification.
        if(activity.hashCode() == mGameActivityHashCode){
            FPAPI.get().activityWasPaused();
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityResumed for Activity " + activity.getLocalClassName());

        if(activity.hashCode() == mGameActivityHashCode){
            FPAPI.get().activityWasResumed();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityStarted for Activity " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        FPAPI.fpLog('i', TAG, "FPActivityLifecycleCallbacks onActivityStopped for Activity " + activity.getLocalClassName());

        if(activity.hashCode() == mGameActivityHashCode) {
            FPAPI.get().activityWasStopped();
        }  // ended activity hashcode == mGameActivityHashcode if-block
    }
}
