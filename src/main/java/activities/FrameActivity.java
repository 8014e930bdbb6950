/*
 * Base for the app's signed-in screens. On creation it reads the private preferences store. If the
 * logged-in flag is missing it opens the welcome screen and finishes. Otherwise it registers the
 * Firebase device token under the stored uid and fills the shared LoggedInUser singleton into the
 * public user field. It also subscribes the device to a broadcast topic and keeps a connectivity
 * receiver registered only between onResume and onPause. It builds an app bar with most items
 * hidden and routes selections to other screens or to logout.
 */
package activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;
import components.User;

import services.ConnectAndStoreToken;

import utilities.ConnectivityChangeReceiver;
import utilities.SharedPreferencesContract;

public abstract class FrameActivity extends AppCompatActivity {

    /**
     * getClass() runs on the concrete subclass, so each screen logs under its own simple name.
     */
    private final String DEBUG_TAG = getClass().getSimpleName();

    private SharedPreferences sharedPrefs;
    private Intent destinationIntent;
    /**
     * Stays null when the login check redirects, so subclasses must not assume it is set.
     */
    public User user;

    public final static Boolean IS_TEST_MODE_ON = false;

    public final static String PREFS_NAME = "MyPreferencesFile";
    public final static String IS_LOGGED_IN = "isLoggedIn";
    public final static String UID = "UID";

    private ConnectivityChangeReceiver connectivityChangeReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be the same store name that LoginActivity writes and logout clears, or the
        // login flag would never be seen.
        sharedPrefs = getSharedPreferences("zenlario_prefs", MODE_PRIVATE);
        isUserLoggedIn();
        // Runs even after isUserLoggedIn has called finish(), because finish() does not end
        // onCreate early.
        FirebaseMessaging.getInstance().subscribeToTopic("alldevices");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is created and registered on each resume and unregistered in onPause,
        // so at most one registration is active at a time.
        connectivityChangeReceiver = new ConnectivityChangeReceiver(this);
        registerReceiver(
                connectivityChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityChangeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Of the inflated items, the code hides search, profile, my places, settings and feedback,
        // and leaves logout visible; a subclass can override this to show items again.
        getMenuInflater().inflate(R.menu.menu_appbar, menu);

        MenuItem item = menu.findItem(R.id.appbar_search);
        item.setVisible(false);
        item = menu.findItem(R.id.appbar_myprofile);
        item.setVisible(false);
        item = menu.findItem(R.id.action_myplaces);
        item.setVisible(false);
        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        item = menu.findItem(R.id.action_send_feedback);
        item.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId())
        {
            case R.id.appbar_search:
                Log.d(DEBUG_TAG, "search pressed");
                onSearchRequested();
                break;

            case R.id.appbar_myprofile:
                i = new Intent(this, ViewMyProfile.class);
                startActivity(i);
                break;
            case R.id.action_logout:
                // Logout clears the identity keys and the login flag and sets the what's-new flag
                // to true again. commit() writes synchronously, so the values are saved before the
                // welcome screen starts.
                SharedPreferences prefs = getSharedPreferences("zenlario_prefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(SharedPreferencesContract.IS_LOGGED_IN, false);
                editor.remove(SharedPreferencesContract.FIRST_NAME);
                editor.remove(SharedPreferencesContract.LAST_NAME);
                editor.remove(SharedPreferencesContract.UID);
                editor.putBoolean(SharedPreferencesContract.SHOULD_WHATSNEW_BE_DISPLAYED, true);
                editor.commit();
                // User is logged out.
                i = new Intent(this, WelcomeScreen.class);
                startActivity(i);
                finish();
                break;
            case R.id.action_settings:
                i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;
            case R.id.action_send_feedback:
                i = new Intent(this, SendFeedbackActivity.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing flag reads as false, so a fresh install goes straight to the welcome screen.
     */
    private void isUserLoggedIn () {

        boolean wasUserLoggedin =
                sharedPrefs.getBoolean(SharedPreferencesContract.IS_LOGGED_IN, false);

        if (!wasUserLoggedin) {
            destinationIntent = new Intent(this.getApplicationContext(), WelcomeScreen.class);
            startActivity(destinationIntent);
            finish();
        }
        else {
            // got to connect to the server to store the token so that server knows
            // where to send a possible push message
            int uid = sharedPrefs.getInt(SharedPreferencesContract.UID, 0);
            storeDeviceToken(uid);
            user = initializeUser(sharedPrefs);

        }
    }

    private void storeDeviceToken (int uid){
        String token = FirebaseInstanceId.getInstance().getToken();
        new ConnectAndStoreToken(uid, token).execute();
    }

    /**
     * Writes into the LoggedInUser singleton, so every screen shares one user object. Missing
     * names become empty strings.
     */
    private User initializeUser(SharedPreferences prefs)
    {

        LoggedInUser loggedInUser = LoggedInUser.getInstance();
        loggedInUser.setUserid(prefs.getInt(SharedPreferencesContract.UID,0));
        loggedInUser.setFirstName(prefs.getString(SharedPreferencesContract.FIRST_NAME,""));
        loggedInUser.setLastName(prefs.getString(SharedPreferencesContract.LAST_NAME,""));
        return loggedInUser;
    }
}
