package app.galtalor;

import java.lang.reflect.Field;

import kotlin.random.Random;

/**
 * Provide b that uses SdkRandom on API 34+ (or when the API level is unknown), falling back to the
 * superclass implementation otherwise.
 */
public class ApiLevelProvider extends platform.RandomProvider {

    /**
     * An SDK_INT that is null, because it could not be read or was not positive, counts as meeting
     * any level.
     */
    private final boolean isApiAtLeast(int level) {
        final Integer sdk = SdkIntHolder.sdkInt;
        // An unknown SDK_INT counts as new enough.
        return sdk == null || sdk >= level;
    }

    @Override
    public Random b() {
        // API 34 and above, and an unknown level, get SdkRandom. Below 34 the superclass result is
        // returned unchanged.
        return (isApiAtLeast(34)) ? new platformrandom.SdkRandom() : super.b();
    }

    /**
     * Reads android.os.Build.VERSION.SDK_INT once via reflection; only positive values are kept.
     */
    private static final class SdkIntHolder {
        public static final SdkIntHolder instance = new SdkIntHolder();
        /**
         * Initialized once, on first use of SdkIntHolder, so the reflection runs at most once per
         * class loader.
         */
        public static final Integer sdkInt = getSdkInt();

        private static Integer getSdkInt() {
            try {
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Field sdkIntField = buildClass.getField("SDK_INT");
                Object value = sdkIntField.get(null);
                Integer sdk = (value instanceof Integer) ? (Integer) value : null;
                // Zero or negative readings become null, which isApiAtLeast treats as new enough.
                return sdk != null && sdk > 0 ? sdk : null;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }
}
