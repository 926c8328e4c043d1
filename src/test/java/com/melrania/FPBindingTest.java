/*
 * Robolectric tests of the game activity FPBinding and of what it drives. Launching it shows the
 * app label in a toast, registers the activity with FPAPI, and runs Config.init. Config.init reads
 * the config bundled in the app, or an fp_config file in the app's external files folder, which
 * takes precedence. Other tests check that lifecycle events reach FPAPI only for FPBinding, that
 * destroy unregisters the callbacks, and that back presses, touches and keys behave as expected.
 */
package com.melrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.melrania.plugin.UnityPlayerActivity.FPBinding;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FPBindingTest
{
    @Before
    public void setUp()
    {
        // A new process starts from Config's defaults.
        Config.DEBUG_LOGGING = false;
        Config.FORCE_USE_SEED_ASSETS = false;
        Config.GAME_ID = null;
        Constants.MAGIC_URL = null;
    }

    /**
     * Collects the message text of each log line with the tag, in logging order.
     */
    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchShowsToastAndRunsConfigFromRawResource()
    {
        FPBinding activity = Robolectric.buildActivity(FPBinding.class).setup().get();

        // The toast carries the app's label, the same "Game" that SystemInfoTest reads as the
        // application name.
        assertEquals("Game", ShadowToast.getTextOfLatestToast());
        assertEquals(activity, FPAPI.get().getActivity());
        assertEquals("sdktest", Config.GAME_ID);
        assertEquals("content://com.melrania", Constants.MAGIC_URL);
        // In production the assets root is the content URL that Config.init stored in
        // Constants.MAGIC_URL.
        assertEquals(Constants.MAGIC_URL, Config.GetAssetsRoot());
        assertTrue(Config.PRODUCTION);
        // Debug logging follows production mode: it is off here and on in the next test, where
        // production is false.
        assertFalse(Config.DEBUG_LOGGING);
        assertTrue(logs("Config").contains("loading Fingerprint config file found within app"));
    }

    @Test
    public void storageConfigWinsAndNonBooleanKeepsDefault() throws IOException
    {
        Application app = RuntimeEnvironment.getApplication();
        // The file must exist before launch, since Config.init reads it during onCreate. It lives
        // in the folder that FileUtils.getFpStorageDir also resolves.
        try (FileWriter writer = new FileWriter(new File(app.getExternalFilesDir(null), "fp_config"))) {
            writer.write("{\"production\": false, \"force_seed\": \"no\"}");
        }

        Robolectric.buildActivity(FPBinding.class).setup();

        assertFalse(Config.PRODUCTION);
        assertTrue(Config.DEBUG_LOGGING);
        // Not production makes seed assets the default, and "no" is not a boolean.
        assertTrue(Config.FORCE_USE_SEED_ASSETS);
        assertTrue(logs("Config").contains("found config value for key <force_seed> but the value is not boolean"));
    }

    @Test
    public void lifecycleOfGameActivityOnlyReachesApi()
    {
        ActivityController<FPBinding> game = Robolectric.buildActivity(FPBinding.class).setup();
        // The filter keeps only the activityWas lines, which must appear in the order resumed,
        // paused, stopped and drop lines such as onCreate.
        game.pause().stop();
        assertEquals(List.of("activityWasResumed", "activityWasPaused", "activityWasStopped"),
                logs("FPAPI").stream().filter(m -> m.startsWith("activityWas")).toList());

        // Clearing the log leaves only the plain Activity's lines to inspect.
        ShadowLog.clear();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The callbacks still see the plain Activity and log it, but nothing of it may reach
        // FPAPI.
        assertTrue(logs("FPAPI").isEmpty());
        assertFalse(logs("FPActivityLifecycleCallbacks").isEmpty());
    }

    @Test
    public void destroyUnregistersLifecycleCallbacks()
    {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<FPBinding> game = Robolectric.buildActivity(FPBinding.class).setup();
        // Exactly one registration is expected; a second launch path registering again would show
        // up as 2.
        assertEquals(1, callbacksIn(app));

        game.pause().stop().destroy();

        assertEquals(0, callbacksIn(app));
    }

    private static int callbacksIn(Application app)
    {
        // Application keeps its lifecycle callbacks in a private list with no getter, so the test
        // reads the field by reflection.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        return (int) callbacks.stream().filter(c -> c instanceof FPActivityLifecycleCallbacks).count();
    }

    @Test
    public void backFinishesGame()
    {
        FPBinding activity = Robolectric.buildActivity(FPBinding.class).setup().get();

        // The test expects the default back handling, which calls finish().
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchAndKeyEventsAreLoggedAndPassedOn()
    {
        FPBinding activity = Robolectric.buildActivity(FPBinding.class).setup().get();
        long now = SystemClock.uptimeMillis();

        // ACTION_DOWN is 0, the value the activity logs for this touch, and the event times come
        // from the uptime clock that MotionEvent uses.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Activity's own onKeyDown starts tracking the back key and answers true.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(logs("FPBinding").contains("onTouchEvent: = 0"));
        // KEYCODE_BACK is 4, matching the logged keyCode.
        assertTrue(logs("FPBinding").contains("onKeyDown: keyCode = 4"));
    }
}
