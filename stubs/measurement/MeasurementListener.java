// Stand-in for the measurement client's event listener type (not to be had here).
package measurement;

import android.os.Bundle;

public interface MeasurementListener {
    void onEvent(String origin, String name, Bundle params);
}
