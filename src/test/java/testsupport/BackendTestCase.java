package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import utilities.NetworkCommunicator;
import utilities.SharedPreferencesContract;

/**
 * Runs each test against a fresh back-end stand-in on this machine, which server.url points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        int port = backend.start(0);
        System.setProperty("server.url", "http://localhost:" + port + BackendServer.BASE_PATH);
    }

    @After
    public void stopBackend() {
        // server.url stays on this machine, so requests still running find no server.
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets every task started so far finish, then runs what they posted to the main looper. */
    protected static void waitForBackgroundTasks() throws Exception {
        final boolean[] done = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
        ShadowLooper.idleMainLooper();
    }

    /** Holds every request the app starts from now on, as a slow server would, until released. */
    protected static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Lets the held requests go and runs their answers on the main looper, where a crash throws. */
    protected static void release(List<Runnable> held) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable request : held) AsyncTask.SERIAL_EXECUTOR.execute(request);
        waitForBackgroundTasks();
    }

    /** Points the app at a port of this machine where no server listens. */
    protected static void serverUnreachable() {
        System.setProperty("server.url", "http://localhost:1" + BackendServer.BASE_PATH);
    }

    /** Registers a user through the server's own script and returns the new id. */
    protected int register(String firstName, String lastName, String email) throws Exception {
        NetworkCommunicator.sendHttpRequest("registerController.php", "firstName=" + firstName + "&lastName=" + lastName
                + "&email=" + email + "&password=secret123&gender=f&birthDate=1970-01-01&registerDate=2026-01-01", "POST", true, true);
        JSONObject login = NetworkCommunicator.sendHttpRequest("loginController.php", "email=" + email + "&pssw=secret123", "GET", false, true);
        return login.getJSONObject("user_info").getInt("user_id");
    }

    /** Stores a place through the server's own script and returns its id. */
    protected int storePlace(int owner, String title, double latitude, double longitude) throws Exception {
        NetworkCommunicator.sendHttpRequest("storeLocationController.php", "latitude=" + latitude + "&longitude=" + longitude
                + "&markerID=null&title=" + title + "&snippet=About " + title + "&timeCreated=" + (System.currentTimeMillis() - 300000)
                + "&timeExpires=0&owner=" + owner, "POST", true, true);
        return Collections.max(backend.places.keySet());
    }

    /** Makes the two users friends through the server's own scripts. */
    protected static void befriend(int asker, int accepter) throws Exception {
        NetworkCommunicator.sendHttpRequest("addFriendController.php", "user1=" + asker + "&user2=" + accepter, "POST", true, true);
        NetworkCommunicator.sendHttpRequest("createNewFriendshipController.php", "user1=" + asker + "&user2=" + accepter, "GET", false, true);
    }

    protected int ann, bob, annsPlace, bobsPlace;

    /** Ann and Bob, friends, with a place each: Ann's "Cafe" and Bob's "Park". */
    protected void twoFriendsWithAPlaceEach() throws Exception {
        ann = register("Ann", "Lee", "ann@example.com");
        bob = register("Bob", "Ray", "bob@example.com");
        befriend(bob, ann);
        annsPlace = storePlace(ann, "Cafe", 1.5, 2.5);
        bobsPlace = storePlace(bob, "Park", 3.5, 4.5);
    }

    /** Puts the user in the prefs as the app does after logging in. */
    protected static void logIn(int userId, String firstName, String lastName) {
        prefs().edit().putInt(SharedPreferencesContract.UID, userId)
                .putBoolean(SharedPreferencesContract.IS_LOGGED_IN, true)
                .putString(SharedPreferencesContract.FIRST_NAME, firstName)
                .putString(SharedPreferencesContract.LAST_NAME, lastName)
                .putBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, true).commit();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zenlario_prefs", Context.MODE_PRIVATE);
    }
}
