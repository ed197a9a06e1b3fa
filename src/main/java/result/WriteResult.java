/*
 * Two-valued result that a cache write reports: success or failure.
 */
package result;

/** Outcome of one cache write. */
public enum WriteResult {
    SUCCEEDED,
    FAILED
}
