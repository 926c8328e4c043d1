/*
 * Robolectric tests of SystemInfo's helpers against the test application. They cover campaign
 * blocks stored in shared preferences and their UTC expiry, and stored settings: client id,
 * notification vibration and lights, and the installed version. They also cover the hashed device
 * id, and app, network and screen facts. setUp builds one instance per test from the application.
 * The device-id test sets the static aid field and resets it to null, since the field outlives a
 * test.
 */
package com.elbelor.sdk.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest
{
    private Application app;
    private SystemInfo systemInfo;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        systemInfo = SystemInfo.createSystemInfoInstance(app);
    }

    @Test
    public void campaignBlocksExpireByUtcTime()
    {
        // A null first time always counts as past. Otherwise the first time is past only when
        // strictly before the second, so equal times give false.
        assertTrue(SystemInfo.isPast(null, "2026-12-16T10:00:00+00:00"));
        assertTrue(SystemInfo.isPast("2026-12-16T10:00:00+00:00", "2026-12-16T10:00:01+00:00"));
        assertFalse(SystemInfo.isPast("2026-12-16T10:00:00+00:00", "2026-12-16T10:00:00+00:00"));

        // One block lies in the past and one in the future. The third is set and then lifted with
        // false and a null time, so it must read as not set.
        systemInfo.saveBlockCampaignUntil("expired", true, "2000-01-01T00:00:00+00:00");
        systemInfo.saveBlockCampaignUntil("live", true, "2999-01-01T00:00:00+00:00");
        systemInfo.saveBlockCampaignUntil("lifted", true, "2999-01-01T00:00:00+00:00");
        systemInfo.saveBlockCampaignUntil("lifted", false, null);

        assertTrue(systemInfo.isSetBlockCampaignUntilUTC("live"));
        assertFalse(systemInfo.isSetBlockCampaignUntilUTC("lifted"));
        // Clearing removes only the expired entry; entries are kept under "BLOCK_CAMPAIGN_" plus
        // the campaign name.
        systemInfo.clearExpiredBlockCampaign();
        assertFalse(SystemInfo.getSharedPreferences(app).contains("BLOCK_CAMPAIGN_expired"));
        assertTrue(SystemInfo.getSharedPreferences(app).contains("BLOCK_CAMPAIGN_live"));
    }

    @Test
    public void storedSettingsRoundTrip()
    {
        assertEquals("client-1", SystemInfo.getAndUpdateClientId(app, "client-1"));
        // An empty id leaves the stored one in place and returns it.
        assertEquals("client-1", SystemInfo.getAndUpdateClientId(app, ""));

        SystemInfo.setNotificationVibrate(app, new long[] {0, 200, 100});
        assertTrue(SystemInfo.useNotificationVibrate(app));
        assertArrayEquals(new long[] {0, 200, 100}, SystemInfo.getNotificationVibratePattern(app));
        // An empty pattern switches vibration off, and the stored pattern then reads back as null.
        SystemInfo.setNotificationVibrate(app, new long[0]);
        assertFalse(SystemInfo.useNotificationVibrate(app));
        assertNull(SystemInfo.getNotificationVibratePattern(app));

        // Lights stay off until setNotificationLights has been called.
        assertFalse(SystemInfo.showNotificationLights(app));
        SystemInfo.setNotificationLights(app, 0xFFFF0000, 500, 1500);
        assertTrue(SystemInfo.showNotificationLights(app));

        // The saved version is the app's version, "1.0" in the test manifest, which
        // appDeviceAndScreenFacts also checks.
        systemInfo.saveInstalled();
        assertEquals("1.0", systemInfo.getSavedVersion());
        systemInfo.resetInstalled();
        assertFalse(systemInfo.hasSavedInstalled());
    }

    @Test
    public void deviceIdIsHashedMacWithoutPlayServices() throws Exception
    {
        // No wifi permission, no advertising id: no device id.
        assertNull(systemInfo.getDeviceId());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("AA:BB:CC:00:11:22");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Even with an advertising id present, the id expected below is the MAC hash.
        SystemInfo.aid = "advertising-id-not-used";

        // The expected value is the SHA-256 of the MAC in lower case, in standard Base64, which is
        // the scheme of Encryptor's two helpers.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("aa:bb:cc:00:11:22".getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest), systemInfo.getDeviceId());
        // aid is static and would leak into later tests otherwise.
        SystemInfo.aid = null;
    }

    @Test
    @Config(qualifiers = "w400dp-h300dp-land-xhdpi")
    public void appDeviceAndScreenFacts()
    {
        assertEquals("Game", systemInfo.getApplicationName());
        assertEquals("1.0", systemInfo.getApplicationVersion());
        // Network facts need ACCESS_NETWORK_STATE; Robolectric's default network is mobile.
        assertEquals("offline", systemInfo.getNetworkType());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("wwan", systemInfo.getNetworkType());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemInfo.Size size = SystemInfo.getDisplaySize(activity);
        // xhdpi is density 2.0, so a 400 dp wide landscape screen is 800 px, and converting back
        // to dip gives 800 / 2.0 = 400.
        assertEquals(800, size.getWidth());
        assertEquals(400, size.toJsonObjectDip().optInt("width"));
        assertTrue(SystemInfo.isScreenLandscape(activity));
    }
}
