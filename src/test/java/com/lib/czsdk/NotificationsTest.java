/*
 * Tests CzSdk's OneSignal wiring on a Robolectric activity: one-time start-up, the delayed
 * permission request, the tag and alias facade, and the daily dialog that sends the user to the
 * app's notification settings. setUp resets the CzSdk and BillingManager statics and the OneSignal
 * fields these tests read, so each test starts uninitialised. idle moves the main looper's clock
 * forward so delayed posted work runs. notificationsOff makes the system report notifications as
 * disabled, which the prompt test needs.
 */
package com.lib.czsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Activity a;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // These statics outlive a test in one JVM; if they were left set, an earlier test's
        // start-up would make setupWith and Init skip the work asserted here.
        CzSdk.instance = null;
        CzSdk.oneSignalInitialized = false;
        BillingManager.instance = null;
        OneSignal.appId = null;
        OneSignal.debug.logLevel = null;
        OneSignal.user.tags.clear();
        OneSignal.user.aliases.clear();
        OneSignal.notifications.permissionRequests = 0;
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // This is the file CzSdk uses for CZ_NOTIF_HAS_ASKED and CZ_NOTIF_LAST_REPROMPT, so tests
        // can seed those keys and read them back.
        prefs = a.getSharedPreferences("CZ_SDK_PREFS", Activity.MODE_PRIVATE);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void notificationsOff() {
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    @Test
    public void setupWithStartsNotificationsOnce() {
        // After setup the tags equal exactly {app_version: 1.0}, so old and user_id are removed
        // and app_version is overwritten.
        OneSignal.user.tags.putAll(Map.of("old", "x", "user_id", "u", "app_version", "0.9"));
        CzSdk.setupWith(a, "g", true, "", false, "app1", null, null);
        assertEquals("app1", OneSignal.appId);
        assertEquals(LogLevel.VERBOSE, OneSignal.debug.logLevel);
        assertEquals(Map.of("app_version", "1.0"), OneSignal.user.tags);
        // The permission request is delayed by 800 ms. At 799 ms none has run, at 800 ms exactly
        // one has, and the asked flag is stored.
        idle(799);
        assertEquals(0, OneSignal.notifications.permissionRequests);
        idle(1);
        assertEquals(1, OneSignal.notifications.permissionRequests);
        assertTrue(prefs.getBoolean("CZ_NOTIF_HAS_ASKED", false));

        // A second start with another id neither switches to app2 nor asks again, and shows no
        // dialog.
        CzSdk.Init(a, "g", true, "app2");
        idle(3000);
        assertEquals("app1", OneSignal.appId);
        assertEquals(1, OneSignal.notifications.permissionRequests);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emptyAppIdSetsNothingUp() {
        notificationsOff();
        // Notifications off plus the asked flag is the state the prompt test shows a dialog in, so
        // only the empty app id explains why nothing starts.
        prefs.edit().putBoolean("CZ_NOTIF_HAS_ASKED", true).apply();
        CzSdk.Init(a, "g", false, "");
        idle(4000);
        assertNull(OneSignal.appId);
        assertFalse(CzSdk.oneSignalInitialized);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void facadeChangesTagsAndAliases() {
        OneSignal.user.tags.put("", "z");
        OneSignal.user.aliases.put("", "z");
        // Trace: k with a null value is stored as "", a is added then removed, and b stays. Adding
        // or removing with the "" key leaves the pre-seeded "" entry as "z".
        CzSdk.oneSignalAddTag("k", null);
        CzSdk.oneSignalAddTags(Map.of("a", "1", "b", "2"));
        CzSdk.oneSignalRemoveTag("a");
        CzSdk.oneSignalAddTag("", "v");
        CzSdk.oneSignalRemoveTag("");
        assertEquals(Map.of("", "z", "k", "", "b", "2"), OneSignal.user.tags);
        CzSdk.oneSignalAddAlias("l", "1");
        CzSdk.oneSignalAddAlias("m", "2");
        // An empty label or an empty id adds nothing, and removing "" leaves the seeded entry, so
        // only l survives.
        CzSdk.oneSignalAddAlias("", "3");
        CzSdk.oneSignalAddAlias("n", "");
        CzSdk.oneSignalRemoveAlias("m");
        CzSdk.oneSignalRemoveAlias("");
        assertEquals(Map.of("", "z", "l", "1"), OneSignal.user.aliases);
    }

    @Test
    public void promptShowsOncePerDayAndOpensSettings() {
        notificationsOff();
        CzSdk.promptEnableNotifications(a);
        // No dialog before Init, so the prompt needs the SDK to be started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        CzSdk.Init(a, "g", false, "app1");
        idle(3000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // reset clears the last-dialog record, so the null that follows proves the second start
        // within the day showed none.
        ShadowAlertDialog.reset();
        CzSdk.Init(a, "g", false, "app1");
        idle(3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This is the first dialog's positive button; after idle it has started the per-app
        // notification settings screen for this package.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(a.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        long dayAgo = System.currentTimeMillis() - Duration.ofHours(24).toMillis();
        // A last prompt exactly 24 hours ago is enough to show the dialog again.
        prefs.edit().putLong("CZ_NOTIF_LAST_REPROMPT", dayAgo).apply();
        CzSdk.promptEnableNotifications(a);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
