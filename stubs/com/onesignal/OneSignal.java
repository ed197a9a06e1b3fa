// Stand-in for the push-notification SDK (not to be had here). It keeps the app id, log level, tags
// and aliases in memory as the calls set and remove them; a permission request completes with
// whether the app's notifications are enabled.
package com.onesignal;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import debug.LogLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

public final class OneSignal {
    public static String appId;
    public static Context context;
    public static final Debug debug = new Debug();
    public static final User user = new User();
    public static final Notifications notifications = new Notifications();

    private OneSignal() {}

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context;
        OneSignal.appId = appId;
    }

    public static Debug a() {
        return debug;
    }

    public static Notifications b() {
        return notifications;
    }

    public static User e() {
        return user;
    }

    public static final class Debug {
        public LogLevel logLevel;

        /** Sets the log level. */
        public void a(LogLevel level) {
            logLevel = level;
        }
    }

    public static final class User {
        public final Map<String, String> tags = new HashMap<>();
        public final Map<String, String> aliases = new HashMap<>();

        /** Adds tags. */
        public void c(Map<String, String> values) {
            tags.putAll(values);
        }

        /** Adds an alias. */
        public void d(String label, String id) {
            aliases.put(label, id);
        }

        /** Removes tags. */
        public void e(List<String> keys) {
            tags.keySet().removeAll(keys);
        }

        /** Removes a tag. */
        public void f(String key) {
            tags.remove(key);
        }

        /** Adds a tag. */
        public void g(String key, String value) {
            tags.put(key, value);
        }

        /** Removes an alias. */
        public void h(String label) {
            aliases.remove(label);
        }

        /** The current tags. */
        public Map<String, String> i() {
            return new HashMap<>(tags);
        }
    }

    public static final class Notifications {
        public int permissionRequests;

        /** Requests the permission and completes with whether notifications are enabled. */
        public void c(boolean fallbackToSettings, Continuation<Boolean> continuation) {
            permissionRequests++;
            continuation.resumeWith(NotificationManagerCompat.from(context).areNotificationsEnabled());
        }
    }
}
