package com.melrania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.EventManager;
import com.elbelor.sdk.event.DataModel;
import com.melrania.plugin.UnityPlayerActivity.FPBinding;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, with the app's log on the console (not part of the
 * test run):
 *   mvn -B test -Dtest=AppStart#launch       Unity's part: launch the game's activity
 *   mvn -B test -Dtest=AppStart#sendEvents   the README's analytics example, with the event
 *                                            server's stand-in running on port 8085
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Before
    public void showLog()
    {
        ShadowLog.stream = System.out;
    }

    @Test
    public void launch()
    {
        Robolectric.buildActivity(FPBinding.class).setup();
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendEvents() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        // What the system grants the installed app from its manifest.
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        CountDownLatch sent = new CountDownLatch(3);

        ElbeLorCore core = new ElbeLorCore(context);
        for (int level = 1; level <= 3; level++) {
            JSONObject data = new JSONObject().put("event", "level_up").put("level", level);
            EventManager.appendEvent(new DataModel(data, sent::countDown));
        }

        assertTrue("events not sent: is the event server's stand-in running?", sent.await(30, TimeUnit.SECONDS));
        // The last batch is counted after its after-actions run; the manager is idle once it is.
        EventManager manager = core.getEventManager();
        while (manager.getCurrentState() != EventManager.STATE_IDLE || manager.size() > 0) {
            Thread.sleep(10);
        }
        System.out.println("Batches sent: " + manager.getSuccessCount());
    }
}
