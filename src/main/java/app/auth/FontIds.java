package app.auth;

/** The bundled font resource ID. */
public abstract class FontIds {
    /**
     * Must match the generated font ID. LoginBanner loads its typeface from it.
     */
    public static int fontResId = 2131296256;
}
