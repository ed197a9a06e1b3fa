// Stand-in for AppsFlyer (not to be had here), reached by reflection: records its key, its start
// and each event.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    /** Each event logged, as {name, values}. */
    public final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Keeps only the key and drops the listener, so, unlike the SDK, no conversion data ever
     * reaches it.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new Object[] {name, values});
    }
}
