/*
 * Hands out Kotlin's shared default random source from b().
 */
package platform;

import kotlin.random.Random;

/** Gives the random source to use on this platform. */
public class RandomProvider {
    /** The default random source. */
    public Random b() {
        return Random.Default;
    }
}
