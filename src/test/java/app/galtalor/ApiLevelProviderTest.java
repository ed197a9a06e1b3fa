/*
 * Checks that ApiLevelProvider.b() yields an SdkRandom whose bounded draws stay in range and vary.
 */
package app.galtalor;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import kotlin.random.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platformrandom.SdkRandom;

@RunWith(RobolectricTestRunner.class)
public class ApiLevelProviderTest {
    @Test
    public void sdk35GetsVaryingSdkRandom() {
        Random random = new ApiLevelProvider().b();
        assertTrue(random instanceof SdkRandom);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            int n = random.nextInt(1024); // a power of two draws nextBits(10)
            assertTrue(n >= 0 && n < 1024);
            seen.add(n);
        }
        // Fifty equal draws out of 1024 would be all but impossible, so more than one distinct
        // value rules out a constant source.
        assertTrue(seen.size() > 1);
    }
}
