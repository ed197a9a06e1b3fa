/*
 * Lists, as mutable static ints, the view resource IDs for the auth screens' buttons, inputs,
 * password toggles and loading views. Because the fields aren't final, they can be reassigned at
 * run time and are not compile-time constants, so they can't serve as switch case labels.
 */
package app.auth;

/** View resource IDs. */
public abstract class ViewIds {
    public static int backButton = 2131361870;
    public static int confirmPasswordInput = 2131361872;
    public static int confirmPasswordToggle = 2131361873;
    public static int emailInput = 2131361885;
    public static int forgotPasswordText = 2131361890;
    public static int guestButton = 2131361908;
    public static int guestLabel = 2131361909;
    public static int loadingCard = 2131361911;
    public static int loadingImage = 2131361912;
    public static int loadingProgress = 2131361913;
    public static int loadingText = 2131361914;
    public static int loginButton = 2131361932;
    public static int passwordInput = 2131361933;
    public static int passwordToggle = 2131361934;
    public static int registerButton = 2131361938;
    public static int siteButton = 2131361970;
    public static int usernameInput = 2131361999;
}
