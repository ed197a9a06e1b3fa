// Stand-in for the push-notification SDK (not to be had here). It keeps the app id, log level, tags
// and aliases in memory as the calls set and remove them; a permission request completes with
// whether the app's notifications are enabled.
package com.onesignal;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.debug.LogLevel;

import java.util.Collection;
import java.util.HashMap;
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

    public static Debug getDebug() {
        return debug;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static User getUser() {
        return user;
    }

    public static final class Debug {
        public LogLevel logLevel;

        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }
    }

    public static final class User {
        public final Map<String, String> tags = new HashMap<>();
        public final Map<String, String> aliases = new HashMap<>();

        public void addTags(Map<String, String> values) {
            tags.putAll(values);
        }

        public void addAlias(String label, String id) {
            aliases.put(label, id);
        }

        public void removeTags(Collection<String> keys) {
            tags.keySet().removeAll(keys);
        }

        public void removeTag(String key) {
            tags.remove(key);
        }

        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        public void removeAlias(String label) {
            aliases.remove(label);
        }

        /** A copy of the current tags. */
        public Map<String, String> getTags() {
            return new HashMap<>(tags);
        }
    }

    public static final class Notifications {
        public int permissionRequests;

        /** Requests the permission and completes with whether notifications are enabled. */
        public void requestPermission(boolean fallbackToSettings, Continuation<Boolean> continuation) {
            permissionRequests++;
            // Shows no prompt and ignores the settings fallback; unlike the SDK, which asks the
            // user, it resumes at once with the current enabled state.
            continuation.resumeWith(NotificationManagerCompat.from(context).areNotificationsEnabled());
        }
    }
}
