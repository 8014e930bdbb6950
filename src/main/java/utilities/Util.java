package utilities;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;

/**
 * Helpers shared by the screens: the toolbar, the network state, input checks and locations.
 */
public final class Util {

    /** The toolbar of the screen that set one up last, retitled by setToolbarTitle. */
    private static Toolbar toolbar;

    private Util() {
    }

    public static void setupToolbar(AppCompatActivity activity, String title, int toolbarId) {
        toolbar = (Toolbar) activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
    }

    public static void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean verifyEmailFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether a new fix is better than the current best: true when there is no current best, when
     * the new one is more than timeInterval newer, or when it is newer and not less accurate.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, long timeInterval) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > timeInterval) {
            return true;
        }
        if (timeDelta < -timeInterval) {
            return false;
        }
        boolean isNewer = timeDelta > 0;
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean sameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());
        if (accuracyDelta < 0) {
            return true;
        }
        if (isNewer && accuracyDelta == 0) {
            return true;
        }
        return isNewer && accuracyDelta <= 200 && sameProvider;
    }
}
