/*
 * Mutable static layout resource IDs; DefaultAuthTheme inflates loginLayout and registerLayout
 * from here.
 */
package app.auth;

/** Layout resource IDs. */
public abstract class LayoutIds {
    public static int loadingLayout = 2131558431;
    public static int loginLayout = 2131558432;
    public static int registerLayout = 2131558433;
    public static int termLayout = 2131558434;
}
