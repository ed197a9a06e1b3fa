package app.auth;

/** Attribute resource ID. */
public abstract class AttrIds {
    /**
     * Must match the generated resource ID, or a different resource is used.
     */
    public static int loadingAnimation = 2130771992;
}
