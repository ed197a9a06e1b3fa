// Stand-in for the measurement client (not to be had here): records events and user properties and
// tells each registered listener of each event logged.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import measurement.MeasurementListener;

public final class e1_2 {
    /** Each event logged, as {origin, name, params}. */
    public final List<Object[]> events = new ArrayList<>();
    public final Map<String, Object> userProperties = new HashMap<>();
    private final List<MeasurementListener> listeners = new ArrayList<>();

    /** Registers a listener. */
    public void j(MeasurementListener listener) {
        listeners.add(listener);
    }

    /** Sets a user property. */
    public void t(String origin, String name, Object value, boolean fromApp) {
        userProperties.put(name, value);
    }

    /** Logs an event. */
    public void y(String origin, String name, Bundle params) {
        events.add(new Object[] {origin, name, params});
        for (MeasurementListener listener : listeners) {
            listener.onEvent(origin, name, params);
        }
    }
}
