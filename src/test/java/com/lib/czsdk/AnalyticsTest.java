/*
 * Tests how CzSdk routes analytics under Robolectric. setupWith must start Firebase with the
 * application context and AppsFlyer with its dev key, and pushEvent must send to each provider
 * that the channel flag selects. AnalyticsBridge must pass calls on unchanged. Each test resets
 * the static state first.
 */
package com.lib.czsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import app.analytics.AnalyticsBridge;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final AppsFlyerLib af = AppsFlyerLib.getInstance();
    private Activity a;

    @Before
    public void setUp() {
        // The SDK singletons and the recorded events are static and would otherwise carry over
        // from the previous test.
        CzSdk.instance = null;
        CzSdk.oneSignalInitialized = false;
        BillingManager.instance = null;
        FirebaseApp.initializedWith = null;
        FirebaseAnalytics.events.clear();
        af.events.clear();
        af.devKey = null;
        af.started = false;
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void setupWithStartsProvidersAndPushEventReachesBoth() {
        CzSdk.setupWith(a, "g", false, "afKey", true, "", null, null);
        assertSame(a.getApplicationContext(), FirebaseApp.initializedWith);
        assertEquals("afKey", af.devKey);
        assertTrue(af.started);

        // Parameters of several Java types check how each one is carried into the Firebase Bundle.
        Map<String, Object> p = Map.of("level", 3, "score", 12.5, "name", "a", "ok", true,
                "other", (short) 5);
        CzSdk.pushEvent("level_up", p, CzSdk.PROVIDER_ALL);
        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals("level_up", FirebaseAnalytics.events.get(0)[0]);
        Bundle b = (Bundle) FirebaseAnalytics.events.get(0)[1];
        // The Bundle must keep the int, double, String and boolean values as they are, while the
        // short arrives as the string 5.
        Map<String, Object> typed = Map.of("level", 3, "score", 12.5, "name", "a", "ok", true,
                "other", "5");
        assertEquals(typed.size(), b.size());
        for (String k : typed.keySet())
            assertEquals(k, typed.get(k), b.get(k));
        // AppsFlyer gets the name and a map equal to p, with the short left as a short.
        assertArrayEquals(new Object[] {"level_up", p}, af.events.get(0));
    }

    @Test
    public void channelsAndGuards() {
        // Before any setup, and with an empty name after Init, pushEvent must record nothing on
        // either side.
        CzSdk.pushEvent("e", null, CzSdk.PROVIDER_ALL);
        CzSdk.Init(a, "g", false, "");
        CzSdk.pushEvent("", null, CzSdk.PROVIDER_ALL);
        assertTrue(FirebaseAnalytics.events.isEmpty() && af.events.isEmpty());

        // PROVIDER_FIREBASE reaches Firebase alone, and PROVIDER_APPSFLYER below reaches AppsFlyer
        // alone.
        CzSdk.pushEvent("f", null, CzSdk.PROVIDER_FIREBASE);
        assertEquals(1, FirebaseAnalytics.events.size());
        assertTrue(af.events.isEmpty());
        CzSdk.pushEvent("af", null, CzSdk.PROVIDER_APPSFLYER);
        assertEquals(1, FirebaseAnalytics.events.size());
        assertEquals("af", af.events.get(0)[0]);
    }

    @Test
    public void bridgeForwardsToMeasurementClient() {
        e1_2 m = new e1_2();
        AnalyticsBridge bridge = new AnalyticsBridge(m);
        List<String> heard = new ArrayList<>();
        // The listener hears the origin and name of each logged event.
        bridge.registerListener((origin, name, params) -> heard.add(origin + ":" + name));
        Bundle params = new Bundle();
        bridge.logEvent("app", "ev", params);
        bridge.setUserProperty("app", "tier", 7);
        assertArrayEquals(new Object[] {"app", "ev", params}, m.events.get(0));
        assertEquals(List.of("app:ev"), heard);
        assertEquals(Map.of("tier", 7), m.userProperties);
    }
}
