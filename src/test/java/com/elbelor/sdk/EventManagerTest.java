/*
 * Robolectric tests of the event pipeline end to end. Each test points an ElbeLorCore at a local
 * EventServer by writing the URL and retry settings into the app's manifest meta-data before the
 * core is built. It appends DataModel events through the static EventManager.appendEvent, then
 * waits on latches or polls until the manager settles. The tests check batching by EventFetchMax,
 * requeueing on failure up to EventRetryMax, holding events while offline, and that answers
 * arriving after stop() change nothing.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.elbelor.sdk.event.DataModel;
import com.elbelor.sdk.util.vphttpclient.Response;

import eventserver.EventServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest
{
    private Application app;
    private Bundle metaData;
    private EventServer server;
    private ElbeLorCore core;

    @Before
    public void setUp() throws IOException
    {
        app = RuntimeEnvironment.getApplication();
        // The system grants what the manifest asks for when the app is installed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Edits to this bundle must come before new ElbeLorCore, because its constructor copies
        // the meta-data into its config only once.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // Port 0 leaves the choice of port open, so the URL is built from whatever getPort()
        // reports.
        server = new EventServer(0);
        metaData.putString("EventServerUrl", "http://127.0.0.1:" + server.getPort() + "/events");
        // A 20 ms retry interval replaces the 10000 ms default to keep the retry tests short. With
        // EventRetryMax 2, the tests expect three failed tries before an event is dropped.
        metaData.putInt("EventRetryInterval", 20);
        metaData.putInt("EventRetryMax", 2);
    }

    @After
    public void tearDown()
    {
        // Every test must assign core before this runs. A test that builds two cores must stop the
        // first one itself, because only the last is stopped here.
        core.getEventManager().stop();
        server.stop();
    }

    private static DataModel event(int number, Runnable afterAction) throws JSONException
    {
        return new DataModel(new JSONObject().put("event", "level_up").put("number", number), afterAction);
    }

    @Test
    public void appendedEventsArriveInBatchesAndRunAfterActions() throws Exception
    {
        // Ten events with at most 3 per batch need at least four POSTs (3+3+3+1), which the
        // batch-size check below bounds.
        metaData.putInt("EventFetchMax", 3);
        core = new ElbeLorCore(app);
        // Each event's afterAction counts the latch down, so reaching zero means all ten were
        // acknowledged.
        CountDownLatch sent = new CountDownLatch(10);

        for (int i = 0; i < 10; i++) {
            EventManager.appendEvent(event(i, sent::countDown));
        }

        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertEquals(10, server.eventCount.get());
        assertTrue(Collections.max(server.batchSizes) <= 3);
        assertEquals(0, core.getEventManager().size());
        // An answer still being handled when tearDown's stop() runs would find no buffer.
        awaitUntil(() -> core.getEventManager().getCurrentState() == EventManager.STATE_IDLE);
    }

    /** Appends one event and waits until it has failed past EventRetryMax (2) and is dropped. */
    private void assertRetriedThenDropped() throws Exception
    {
        AtomicBoolean afterActionRan = new AtomicBoolean();
        DataModel dataModel = event(1, () -> afterActionRan.set(true));
        EventManager.appendEvent(dataModel);

        // Dropping an event fires no callback, so the test polls the retry count. It then sleeps
        // 200 ms, ten retry intervals, to show no fourth try follows.
        awaitUntil(() -> dataModel.getRetryCount() >= 3);
        Thread.sleep(200);
        assertEquals(3, dataModel.getRetryCount());
        assertEquals(0, core.getEventManager().size());
        // The afterAction runs only after a successful send, so a dropped event must never trigger
        // it.
        assertFalse(afterActionRan.get());
        assertEquals(0, server.eventCount.get());
    }

    @Test
    public void errorAnswerOrUnreachableServerRequeuesUntilRetryMax() throws Exception
    {
        // The stand-in answers 404 outside /events.
        metaData.putString("EventServerUrl", "http://127.0.0.1:" + server.getPort() + "/elsewhere");
        core = new ElbeLorCore(app);
        assertRetriedThenDropped();
        core.getEventManager().stop();

        // Binding to port 0 and closing the socket yields a port with nothing listening, so the
        // POST fails with an IOException and code -1.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        metaData.putString("EventServerUrl", "http://127.0.0.1:" + closedPort + "/events");
        core = new ElbeLorCore(app);
        assertRetriedThenDropped();
    }

    @Test
    public void noNetworkKeepsEventsQueuedAndRetriesUntilOnline() throws Exception
    {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With neither wifi nor mobile info there is no network. The test expects the event to
        // stay queued without any try counted against it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        core = new ElbeLorCore(app);
        CountDownLatch sent = new CountDownLatch(1);

        DataModel dataModel = event(1, sent::countDown);
        EventManager.appendEvent(dataModel);
        Thread.sleep(200);
        // The event never left the queue, so no try counts against it.
        assertEquals(1, core.getEventManager().size());
        assertEquals(0, dataModel.getRetryCount());
        assertEquals(0, server.eventCount.get());

        // Only the connectivity state changes here; the test expects the manager to notice on its
        // own and deliver within 10 s.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        assertEquals(1, server.eventCount.get());
        awaitUntil(() -> core.getEventManager().getCurrentState() == EventManager.STATE_IDLE);
    }

    @Test
    public void answerArrivingAfterStopLeavesManagerStopped() throws Exception
    {
        core = new ElbeLorCore(app);
        EventManager manager = core.getEventManager();
        manager.stop();

        // The clients of batches that were in flight at stop() answer afterwards.
        manager.onSuccess(null, new Response(200, "{\"took\":1}"));
        manager.onFail(null, new Response(-1, "java.net.SocketTimeoutException"));

        assertEquals(EventManager.STATE_STOPPED, manager.getCurrentState());
        // No batch may be counted as sent after stop().
        assertEquals(0, manager.getSuccessCount().get());
    }

    /** Waits up to 10 s for the condition. */
    private static void awaitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Returns silently at the deadline, so callers assert the outcome afterwards wherever it
        // matters.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }
}
