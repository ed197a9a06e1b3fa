package com.lib.czsdk;

import android.app.Activity;

/**
 * Theme contract for the auth screens; CzSdk.authTheme holds the active implementation.
 */
public interface CzAuthTheme {
    /**
     * Loading and banner constants share the values 0 and 1 but are separate sets, one for
     * loadingStyle and one for bannerStyle.
     */
    int LOADING_CLASSIC = 0;
    int LOADING_RING = 1;
    int BANNER_CLASSIC = 0;
    int BANNER_TOAST = 1;

    void presentLogin(Activity activity);

    void presentRegister(Activity activity);

    int surfaceColor();

    int strokeColor();

    int accentColor();

    int cornerRadiusDp();

    int loadingStyle();

    int bannerStyle();

    String bannerTitle();

    String bannerBody(String name);
}
