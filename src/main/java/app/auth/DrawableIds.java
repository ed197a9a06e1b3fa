package app.auth;

/** Drawable resource ID. */
public abstract class DrawableIds {
    /**
     * Must match the generated resource ID, or a different resource is used.
     */
    public static int passwordToggleIcon = 2131230842;
}
