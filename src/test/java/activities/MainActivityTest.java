/*
 * Robolectric tests of what the start activity does in each login state. With no stored login it
 * starts the welcome screen and finishes itself. After the inherited register and logIn helpers
 * have run, it hosts HomeFragment, and a device token reaches the fake backend's record for that
 * user.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenlario.ZenlaRio.R;

import fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import testsupport.BackendTestCase;

public class MainActivityTest extends BackendTestCase {

    @Test
    public void loggedOutStartGoesToWelcomeScreenWithItsButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, next).setup().get();
        // Idling the main looper runs the work queued during setup before the button's visibility
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_continue_anonymous).getVisibility());
    }

    @Test
    public void loggedInStartShowsTheMapAndSendsTheDeviceToken() throws Exception {
        final int ann = register("Ann", "Lee", "ann@example.com");
        logIn(ann, "Ann", "Lee");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer) instanceof HomeFragment);
        // The token is not asserted right after setup: the test passes only once the condition on
        // the backend's user record holds.
        waitFor(() -> backend.users.get(ann).deviceToken != null);
    }
}
