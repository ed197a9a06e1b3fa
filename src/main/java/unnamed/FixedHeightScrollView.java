package unnamed;

import android.app.Activity;
import android.widget.ScrollView;

/** Scroll view whose height is capped at a fixed maximum. */
public final class FixedHeightScrollView extends ScrollView {
    public final int height;

    public FixedHeightScrollView(Activity act, int h) {
        super(act);
        height = h;
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec) {
        // The parent's height spec is replaced by AT_MOST height. Shorter content shrinks, and
        // taller content scrolls within the cap.
        super.onMeasure(wSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
