package app.auth;

/** View resource IDs. */
public abstract class ViewIds {
    /**
     * Each value must match the generated view ID. A stale value finds a different view or none at
     * all.
     */
    public static int viewId01 = 2131361870;
    public static int viewId02 = 2131361872;
    public static int viewId03 = 2131361873;
    public static int viewId04 = 2131361885;
    public static int viewId05 = 2131361890;
    public static int viewId06 = 2131361908;
    public static int viewId07 = 2131361909;
    public static int viewId08 = 2131361911;
    public static int viewId09 = 2131361912;
    public static int viewId10 = 2131361913;
    public static int viewId11 = 2131361914;
    public static int viewId12 = 2131361932;
    public static int viewId13 = 2131361933;
    public static int viewId14 = 2131361934;
    public static int viewId15 = 2131361938;
    public static int viewId16 = 2131361970;
    public static int viewId17 = 2131361999;
}
