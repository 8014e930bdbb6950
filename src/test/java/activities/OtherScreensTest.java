/*
 * Robolectric tests of the screens outside the map and people flows: the email prompt for an
 * anonymous user, the feedback form's checks and send, logout, the toast on a lost connection,
 * that the remaining activities and welcome fragments build, and the local locations table. Where
 * a user is needed, each test first registers and logs one in through the inherited helpers. It
 * then drives views directly and checks toasts, shared preferences and the fake backend's recorded
 * state. Effects on the backend go through waitFor because they are expected to land after the
 * triggering call returns.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import activities.support.SessionActivity;
import activities.support.WhyRegisterActivity;

import com.zenlario.ZenlaRio.R;

import database.LocationLoggerDBHelper;

import fragments.MapsFragment;
import fragments.RequestEmailScreenDialog;
import fragments.WelcomeScreen_fragment2;
import fragments.WelcomeScreen_fragment3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.BackendTestCase;
import utilities.SharedPreferencesContract;

public class OtherScreensTest extends BackendTestCase {

    @Test
    public void anAnonymousUserIsAskedForAnEmailUntilOneIsGiven() throws Exception {
        final int anon = register("anonymous", "anonymous", "");
        logIn(anon, "anonymous", "anonymous");
        // Removing IS_EMAIL_PROVIDED leaves MainActivity with no record that an email was given,
        // which is the state that makes it ask.
        prefs().edit().remove(SharedPreferencesContract.IS_EMAIL_PROVIDED).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is a dialog fragment tagged requestEmail, and idling the looper lets its
        // pending show run before the lookup.
        ShadowLooper.idleMainLooper();
        RequestEmailScreenDialog ask = (RequestEmailScreenDialog) main.getSupportFragmentManager().findFragmentByTag("requestEmail");
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        EditText email = dialog.findViewById(R.id.editText_requestEmailFragment_email);
        // With the field empty the positive button starts disabled, and any text enables it, even
        // text that is not an address. Validation happens only on click and reports through a
        // toast.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        email.setText("not an email");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        email.setText("anon+maps@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Thank you for signing up!", ShadowToast.getTextOfLatestToast());
        // A valid address must reach the backend user and set the preference flag, both of which
        // are checked after the success toast.
        waitFor(() -> "anon+maps@example.com".equals(backend.users.get(anon).email));
        assertTrue(prefs().getBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, false));

        // A fresh MainActivity, now with the flag set to true, must not show the prompt again, so
        // the flag alone gates it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("requestEmail"));
    }

    @Test
    public void feedbackIsCheckedThenSentWholeAndTheScreenCloses() throws Exception {
        logIn(register("Ann", "Lee", "ann@example.com"), "Ann", "Lee");
        SendFeedbackActivity feedback = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        EditText from = feedback.findViewById(R.id.sendfeedback_editText_fromEmail);
        EditText text = feedback.findViewById(R.id.editText_userfeedback);
        // 'ann@' fails the address check, so the first toast is about the email even though the
        // feedback text is long enough.
        from.setText("ann@");
        text.setText("Maps & pins are great");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Please provide a correct email address so I can get back to you", ShadowToast.getTextOfLatestToast());

        from.setText("ann@example.com");
        // With a valid address, the short text 'ok' produces its own toast and the screen stays
        // open.
        text.setText("ok");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Please describe your feedback a bit more", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // The ampersand checks that the text arrives whole: the stored entry must read the
        // address, a colon, a space and the exact text.
        text.setText("Maps & pins are great");
        feedback.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        waitFor(() -> !backend.feedback.isEmpty());
        assertEquals("ann@example.com: Maps & pins are great", backend.feedback.get(0));
    }

    @Test
    public void loggingOutClearsTheUserAndShowsTheWelcomeScreen() throws Exception {
        logIn(register("Ann", "Lee", "ann@example.com"), "Ann", "Lee");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_logout);
        // getBoolean with a default of true passes assertFalse only if the key is stored as false.
        // In the same way, the default of false below passes only if the what's-new flag was
        // stored as true.
        assertFalse(prefs().getBoolean(SharedPreferencesContract.IS_LOGGED_IN, true));
        assertFalse(prefs().contains(SharedPreferencesContract.UID));
        assertTrue(prefs().getBoolean(SharedPreferencesContract.SHOULD_WHATSNEW_BE_DISPLAYED, false));
        assertEquals(WelcomeScreen.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResumedScreenTellsWhenTheConnectionDrops() throws Exception {
        logIn(register("Ann", "Lee", "ann@example.com"), "Ann", "Lee");
        // Only setup is needed here, because the resumed SettingsActivity is expected to react to
        // connectivity broadcasts itself.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION imitates a dropped
        // connection. Idling the looper delivers the broadcast before the toast is read.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherScreensOpen() throws Exception {
        logIn(register("Ann", "Lee", "ann@example.com"), "Ann", "Lee");
        assertEquals("Settings", Robolectric.buildActivity(SettingsActivity.class).setup().get().getSupportActionBar().getTitle());
        assertEquals("Location", Robolectric.buildActivity(LocationActivity.class).setup().get().getSupportActionBar().getTitle());
        assertEquals("Why to register", Robolectric.buildActivity(WhyRegisterActivity.class).setup().get().getSupportActionBar().getTitle());
        assertNotNull(Robolectric.buildActivity(SessionActivity.class).setup().get().findViewById(android.R.id.content));
        // EditProfile is only built. Its effect is seen as a GET to getPlacesController.php in the
        // backend log.
        Robolectric.buildActivity(EditProfile.class).setup();
        waitFor(() -> backend.log.contains("GET getPlacesController.php"));

        // The three fragments are added one at a time to WelcomeScreen's content view, and
        // commitNow makes each view exist before the check.
        WelcomeScreen host = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        for (Fragment fragment : new Fragment[]{new MapsFragment(), new WelcomeScreen_fragment2(), new WelcomeScreen_fragment3()}) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            assertNotNull(fragment.getView());
        }
    }

    @Test
    public void theLocalDatabaseHasItsLocationsTable() {
        // Opening a writable database makes the helper create its schema. The sqlite_master query
        // counts tables named exactly locations, so exactly one is expected.
        Cursor tables = new LocationLoggerDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"locations"});
        assertEquals(1, tables.getCount());
    }
}
