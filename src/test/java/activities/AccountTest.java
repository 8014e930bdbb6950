package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlario.ZenlaRio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import database.RemoteDBLoginAsyncTask;
import database.RemoteDBRegisterAsyncTask;
import fragments.WelcomeScreen_fragment1;

import java.util.List;

import org.json.JSONObject;

import testsupport.BackendTestCase;
import utilities.SharedPreferencesContract;

public class AccountTest extends BackendTestCase {

    @Test
    public void continuingAnonymouslyCreatesAnAccountAndEntersTheApp() throws Exception {
        // the user before on this device had given an email address
        prefs().edit().putBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, true).commit();
        final WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        welcome.findViewById(R.id.btn_continue_anonymous).performClick();

        waitFor(() -> prefs().getBoolean(SharedPreferencesContract.IS_LOGGED_IN, false));
        int uid = prefs().getInt(SharedPreferencesContract.UID, 0);
        assertEquals("anonymous", backend.users.get(uid).firstName);
        assertEquals("anonymous", prefs().getString(SharedPreferencesContract.LAST_NAME, ""));
        assertFalse(prefs().getBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, true));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // a server that lists no places as an empty array
        WelcomeScreen_fragment1 first = (WelcomeScreen_fragment1) welcome.getSupportFragmentManager().getFragments().get(0);
        first.updateComponent(new JSONObject("{\"user_info\":{\"user_id\":\"42\",\"firstName\":\"anonymous\",\"lastName\":\"anonymous\"},\"locations\":[]}"));
        assertEquals(42, prefs().getInt(SharedPreferencesContract.UID, 0));
    }

    @Test
    public void registeringChecksTheFormThenThanksOrRefusesAUsedEmail() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.registerSubmitFormButton).performClick();
        assertEquals("Please fill out all fields", ShadowToast.getTextOfLatestToast());

        fill(register, "Ann", "Lee", "ann@example.com", "pa%ss&w+rd=1", "pa%ss&w+rd=1");
        ((RadioButton) register.findViewById(R.id.radiogroup).findViewById(R.id.radioFemale)).setChecked(true);
        register.findViewById(R.id.registerSubmitFormButton).performClick();
        waitFor(() -> register.getFragmentManager().findFragmentByTag("REGISTRATION_COMPLETE") != null);
        assertEquals("f", backend.users.values().iterator().next().gender);
        assertEquals("pa%ss&w+rd=1", backend.users.values().iterator().next().password);

        DialogFragment thanks = (DialogFragment) register.getFragmentManager().findFragmentByTag("REGISTRATION_COMPLETE");
        ((AlertDialog) thanks.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        ShadowToast.reset();
        register.findViewById(R.id.registerSubmitFormButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email address is already used. Please use another one.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.users.size());

        // an answer that comes after the user pressed back changes nothing, and the account stays
        ActivityController<RegisterActivity> left = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(left.get(), "Bob", "Ray", "bob@example.com", "secret123", "secret123");
        ((RadioButton) left.get().findViewById(R.id.radioMale)).setChecked(true);
        List<Runnable> held = holdRequests();
        left.get().findViewById(R.id.registerSubmitFormButton).performClick();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        release(held);
        assertEquals(2, backend.users.size());

        // an answer that comes after the user pressed Home thanks them on their return
        ActivityController<RegisterActivity> away = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(away.get(), "Cy", "Day", "cy@example.com", "secret123", "secret123");
        ((RadioButton) away.get().findViewById(R.id.radioMale)).setChecked(true);
        held = holdRequests();
        away.get().findViewById(R.id.registerSubmitFormButton).performClick();
        away.pause().saveInstanceState(new Bundle()).stop();
        release(held);
        away.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(away.get().getFragmentManager().findFragmentByTag("REGISTRATION_COMPLETE"));

        // no answer: nothing is said, and the screen stays
        ShadowToast.reset();
        serverUnreachable();
        register.findViewById(R.id.registerSubmitFormButton).performClick();
        waitForBackgroundTasks();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderRegisterAndLoginTasksSendTheFieldsEncodedInTheBody() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        new RemoteDBRegisterAsyncTask(register).execute("Ann", "Lee", "ann@example.com", "pa%ss&w+rd=1", "f", "1970-01-01", "2026-01-01 10:00:00");
        waitFor(() -> register.getFragmentManager().findFragmentByTag("REGISTRATION_COMPLETE") != null);
        assertEquals("pa%ss&w+rd=1", backend.users.values().iterator().next().password);

        new RemoteDBLoginAsyncTask(register).execute("ann@example.com", "pa%ss&w+rd=1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // the server answers JSON, not the digit code this task reads
        assertEquals("Query error", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.log.contains("POST loginController.php"));
    }

    @Test
    public void registerFormRefusesBadNamesAndPasswordsAndResets() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((RadioButton) register.findViewById(R.id.radioMale)).setChecked(true);
        fill(register, "Ann1", "L", "not-an-email", "short", "other");
        register.findViewById(R.id.registerSubmitFormButton).performClick();
        ShadowLooper.idleMainLooper();
        EditText first = register.findViewById(R.id.registerFirstName);
        EditText last = register.findViewById(R.id.registerLastName);
        EditText password2 = register.findViewById(R.id.registerPassword2);
        assertEquals("A-Z only (no spaces, numbers or other characters allowed.", first.getHint().toString());
        assertEquals("Name needs to be 2 characters or longer.", last.getHint().toString());
        assertEquals("Passwords do not match", password2.getHint().toString());
        assertEquals(0, backend.users.size());

        register.findViewById(R.id.registerResetFormButton).performClick();
        assertEquals("", ((EditText) register.findViewById(R.id.registerEmail)).getText().toString());

        register.findViewById(R.id.tvWhyRegister).performClick();
        assertEquals(activities.support.WhyRegisterActivity.class.getName(),
                Shadows.shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingInStoresTheUserOrRefusesAWrongPassword() throws Exception {
        int ann = register("Ann", "Lee", "ann@example.com");
        backend.users.get(ann).password = "pa%ss&w+rd=1";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong-password");
        login.findViewById(R.id.btLogin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect login credentials", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean(SharedPreferencesContract.IS_LOGGED_IN, false));

        ((EditText) login.findViewById(R.id.etPassword)).setText("pa%ss&w+rd=1");
        login.findViewById(R.id.btLogin).performClick();
        waitFor(() -> prefs().getBoolean(SharedPreferencesContract.IS_LOGGED_IN, false));
        assertEquals(ann, prefs().getInt(SharedPreferencesContract.UID, 0));
        assertTrue(backend.log.contains("POST loginController.php"));
        assertEquals("Lee", prefs().getString(SharedPreferencesContract.LAST_NAME, ""));
        assertTrue(prefs().getBoolean(SharedPreferencesContract.IS_EMAIL_PROVIDED, false));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // the screen's surface plays the background video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) login.findViewById(R.id.svLoginBackground)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // a server that lists no places as an empty array
        login.updateComponent(new JSONObject("{\"user_info\":{\"user_id\":\"42\",\"firstName\":\"Cy\",\"lastName\":\"Po\",\"email\":\"cy@example.com\"},\"locations\":[]}"));
        assertEquals(42, prefs().getInt(SharedPreferencesContract.UID, 0));
    }

    @Test
    public void loginNeedsBothFieldsAndLinksToRegisterAndTheDeletionNotice() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btLogin).performClick();
        assertEquals("Please enter both fields", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvDeleteAccount).performClick();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(notice.getText().toString().contains("account deletion is in the making"));
    }

    private static void fill(RegisterActivity register, String first, String last, String email, String pw1, String pw2) {
        ((EditText) register.findViewById(R.id.registerFirstName)).setText(first);
        ((EditText) register.findViewById(R.id.registerLastName)).setText(last);
        ((EditText) register.findViewById(R.id.registerEmail)).setText(email);
        ((EditText) register.findViewById(R.id.registerPassword1)).setText(pw1);
        ((EditText) register.findViewById(R.id.registerPassword2)).setText(pw2);
    }
}
