package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activities.MainActivity;
import activities.UserProfileActivity;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlario.ZenlaRio.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import services.MyFirebaseMessagingService;
import testsupport.BackendTestCase;
import utilities.NetworkCommunicator;

public class MessagesTest extends BackendTestCase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void bobPostedOnAnnsPlace() throws Exception {
        twoFriendsWithAPlaceEach();
        NetworkCommunicator.sendHttpRequest("storeLocationMessagesController.php", "user_id=" + bob
                + "&message=Nice+coffee&time=" + (System.currentTimeMillis() / 1000 - 120)
                + "&location_id=" + annsPlace + "&location_owner_id=" + ann, "POST", true, true);
    }

    private void startMapAs(int user, String first, String last, int markers) throws Exception {
        logIn(user, first, last);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        mapShown(markers);
    }

    private void mapShown(int markers) throws Exception {
        main = controller.get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer);
        waitFor(() -> home.markerArrayList.size() == markers);
    }

    private Marker marker(int placeId) {
        for (Marker marker : home.markerArrayList) {
            if (((Location) marker.getTag()).getExtras().getInt("locationRowID") == placeId) return marker;
        }
        return null;
    }

    private ViewMarkerFragment openWindow(int placeId, int messages) throws Exception {
        assertFalse(home.onMarkerClick(marker(placeId)));
        ShadowLooper.idleMainLooper();
        final ViewMarkerFragment window = (ViewMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("viewMarker");
        final ListView list = window.getView().findViewById(R.id.lv_locationMessages);
        waitFor(() -> list.getAdapter() != null && list.getCount() == messages
                && ((TextView) window.getView().findViewById(R.id.markerUserName)).length() > 0);
        return window;
    }

    private static String text(ViewMarkerFragment window, int id) {
        return ((TextView) window.getView().findViewById(id)).getText().toString();
    }

    private static String message(ViewMarkerFragment window, int position) {
        ListView list = window.getView().findViewById(R.id.lv_locationMessages);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_locationMessages_message)).getText().toString();
    }

    @Test
    public void aMarkersWindowShowsThePlaceAndItsMessagesAndSendsAReply() throws Exception {
        startMapAs(ann, "Ann", "Lee", 2);
        ViewMarkerFragment window = openWindow(annsPlace, 1);
        assertEquals("Cafe", text(window, R.id.markerTitle));
        assertEquals("Ann", text(window, R.id.markerUserName));
        assertEquals("Nice coffee", message(window, 0));

        ((EditText) window.getView().findViewById(R.id.editTextLocationReply)).setText("Thanks & 100% sure");
        window.getView().findViewById(R.id.btnSendLocationReply).performClick();
        waitFor(() -> backend.messages.size() == 2);
        window.dismiss();

        window = openWindow(annsPlace, 2);
        assertEquals("Thanks & 100% sure", message(window, 1));
    }

    private static void pushMessage(String message, int place) {
        push(data("type", "locationMessageUpdates", "user_id", "1", "name", "Ann Lee", "message", message,
                "time", "" + System.currentTimeMillis() / 1000, "location_id", "" + place, "location_owner_id", "1"), null);
    }

    /** Opens the place's window while the server holds its requests, and takes a step before they are answered. */
    private void openWhileTheServerWaits(int placeId, Runnable step) {
        synchronized (backend) {
            home.onMarkerClick(marker(placeId));
            ShadowLooper.idleMainLooper();
            step.run();
        }
    }

    @Test
    public void aWindowTakesAPushBeforeItsMessagesAndSurvivesRecreation() throws Exception {
        startMapAs(bob, "Bob", "Ray", 2);
        openWhileTheServerWaits(annsPlace, () -> pushMessage("Early", annsPlace));
        final ViewMarkerFragment early = (ViewMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("viewMarker");
        waitFor(() -> ((ListView) early.getView().findViewById(R.id.lv_locationMessages)).getCount() == 2);

        controller.recreate();
        mapShown(2);
        ViewMarkerFragment window = (ViewMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("viewMarker");
        assertEquals("Cafe", text(window, R.id.markerTitle));
        window.getView().findViewById(R.id.btnShowLocationWindowPopupMenu).performClick();
        window.onMenuItemClick(new RoboMenuItem(R.id.markermenu_action_dismiss));
        waitFor(() -> backend.dismissed.contains(bob + ":" + annsPlace));
    }

    @Test
    public void aWindowClosedOrCutOffBeforeItsAnswersShowsNothing() throws Exception {
        startMapAs(ann, "Ann", "Lee", 2);
        openWhileTheServerWaits(annsPlace, () -> {
            ((ViewMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("viewMarker")).dismiss();
            ShadowLooper.idleMainLooper();
        });
        waitForBackgroundTasks();

        serverUnreachable();
        home.onMarkerClick(marker(bobsPlace));
        ShadowLooper.idleMainLooper();
        waitForBackgroundTasks();
        ViewMarkerFragment window = (ViewMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("viewMarker");
        assertEquals("Park", text(window, R.id.markerTitle));
        assertEquals("", text(window, R.id.markerUserName));
        assertEquals(0, ((ListView) window.getView().findViewById(R.id.lv_locationMessages)).getCount());
    }

    @Test
    public void theOwnerDeletesThePlaceAndAnotherUserDismissesIt() throws Exception {
        startMapAs(ann, "Ann", "Lee", 2);
        ViewMarkerFragment window = openWindow(annsPlace, 1);
        window.getView().findViewById(R.id.btnShowLocationWindowPopupMenu).performClick();
        window.onMenuItemClick(new RoboMenuItem(R.id.markermenu_action_delete));
        assertEquals(1, home.markerArrayList.size());
        waitFor(() -> !backend.places.containsKey(annsPlace) && backend.messages.isEmpty());

        startMapAs(bob, "Bob", "Ray", 1);
        storePlace(ann, "Museum", 9, 9);
        Shadows.shadowOf(main).clickMenuItem(R.id.appbar_refreshMap);
        waitFor(() -> home.markerArrayList.size() == 2);
        int museum = java.util.Collections.max(backend.places.keySet());
        openWindow(museum, 0).onMenuItemClick(new RoboMenuItem(R.id.markermenu_action_dismiss));
        waitFor(() -> backend.dismissed.contains(bob + ":" + museum));

        startMapAs(bob, "Bob", "Ray", 1);
        assertEquals(null, marker(museum));
    }

    private static void push(Map<String, String> data, RemoteMessage.Notification notification) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, notification));
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    @Test
    public void pushesUpdateTheOpenWindowTheMapAndTheNotifications() throws Exception {
        startMapAs(ann, "Ann", "Lee", 2);
        ViewMarkerFragment window = openWindow(annsPlace, 1);
        long now = System.currentTimeMillis() / 1000;
        push(data("type", "locationMessageUpdates", "user_id", "'" + bob + "'", "name", "Bob Ray", "message", "Fresh+cake",
                "time", "" + now, "location_id", "" + annsPlace, "location_owner_id", "" + ann), null);
        push(data("type", "locationMessageUpdates", "user_id", "" + bob, "name", "Bob Ray", "message", "Elsewhere",
                "time", "" + now, "location_id", "" + bobsPlace, "location_owner_id", "" + bob), null);
        ListView list = window.getView().findViewById(R.id.lv_locationMessages);
        assertEquals(2, list.getCount());
        assertEquals("Fresh cake", message(window, 1));
        window.dismiss();

        push(data("type", "deleteLocation", "location_id", "" + bobsPlace, "latitude", "3.5", "longitude", "4.5"), null);
        assertEquals(null, marker(bobsPlace));
        assertTrue(marker(annsPlace) != null);

        int beach = storePlace(bob, "Beach", 7, 8);
        push(data("type", "newLocation"), null);
        waitFor(() -> marker(beach) != null);
        assertEquals(3, home.markerArrayList.size());

        push(data("user_id", "" + bob), new RemoteMessage.Notification("Friend request", "Bob Ray wants to be friends", "OPEN_PROFILE"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Friend request", Shadows.shadowOf(notification).getContentTitle().toString());
        Intent opens = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserProfileActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(bob, opens.getIntExtra("user_id", -1));

        push(data("user_id", "" + ann), new RemoteMessage.Notification("Friend request", "Ann Lee wants to be friends", "OPEN_PROFILE"));
        notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals(ann, Shadows.shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("user_id", -1));
        push(data(), new RemoteMessage.Notification("News", "A new version is out", "OPEN_PROFILE"));
        assertEquals("News", Shadows.shadowOf(Shadows.shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
    }
}
