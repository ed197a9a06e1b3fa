// Stand-in for androidx.core's NotificationManagerCompat (not served here): hands on to the
// platform's NotificationManager.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /** Whether the app's notifications are enabled. */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
