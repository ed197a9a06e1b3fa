package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.e1_2;

import measurement.MeasurementListener;

/**
 * Forwards analytics calls to the measurement client.
 */
public class AnalyticsBridge {

    /**
     * Listener registered with the measurement client.
     */
    public interface EventListener extends MeasurementListener {}

    private final e1_2 measurement;

    /**
     * The client is stored as given. Every method dereferences it without a check, so it must not
     * be null.
     */
    public AnalyticsBridge(e1_2 measurement) {
        this.measurement = measurement;
    }

    public void logEvent(String origin, String name, Bundle params) {
        measurement.y(origin, name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is always true from this bridge.
        measurement.t(origin, name, value, true);
    }

    public void registerListener(EventListener listener) {
        measurement.j(listener);
    }
}
