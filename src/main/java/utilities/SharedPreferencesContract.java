package utilities;

/**
 * Keys of the app's "zenlario_prefs" shared preferences.
 */
public final class SharedPreferencesContract {

    public static final String UID = "UID";
    public static final String IS_LOGGED_IN = "isLoggedIn";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String SHOULD_WHATSNEW_BE_DISPLAYED = "shouldWhatsNewBeDisplayed";
    public static final String IS_EMAIL_PROVIDED = "isEmailProvided";

    private SharedPreferencesContract() {
    }
}
