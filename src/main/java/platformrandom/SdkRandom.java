/*
 * Backs Kotlin's Random with ThreadLocalRandom, through nextBits alone.
 */
package platformrandom;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.Random;

/** A random source that draws from the platform's thread-local generator. */
public final class SdkRandom extends Random {
    /**
     * For 10 bits, nextInt() >>> 22 leaves a value in 0..1023, and the mask -1 keeps it. For 0
     * bits, the shift by 32 is no shift at all, and the mask 0 clears everything.
     */
    @Override
    public int nextBits(int bitCount) {
        // The upper bitCount bits of one draw; no bits at all for a count of 0.
        return (ThreadLocalRandom.current().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
