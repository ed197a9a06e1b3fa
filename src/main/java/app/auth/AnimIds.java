package app.auth;

/** Animation resource ID. */
public abstract class AnimIds {
    /**
     * Must match the generated resource ID, or a different resource is used.
     */
    public static int loadingAnimation = 2130771992;
}
