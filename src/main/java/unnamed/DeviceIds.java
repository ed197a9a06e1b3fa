/*
 * Reads Settings.Secure.ANDROID_ID through the activity's content resolver; the result is null
 * where that setting is unset.
 */
package unnamed;

import android.app.Activity;
import android.provider.Settings;

/** The device's id, as sent for guest play. */
public final class DeviceIds {
    private DeviceIds() {}

    public static String fromActivity(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
