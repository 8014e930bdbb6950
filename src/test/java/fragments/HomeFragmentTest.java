/*
 * Robolectric tests of the map on the home screen: which places get markers and in what colour,
 * the privacy popup and the refresh item, creating a place by long press or at the current
 * position, and saving while the user leaves the map. Before each test, a third user, Cid, with a
 * place of his own joins Ann and Bob, and Ann is logged in, so the default map shows two of the
 * three places. startMap builds MainActivity, takes its HomeFragment and child map fragment, and
 * waits for two markers. The main, home and map fields it fills are then shared by each test and
 * the helpers.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import activities.MainActivity;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenlario.ZenlaRio.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import services.LocationService;
import testsupport.BackendTestCase;

public class HomeFragmentTest extends BackendTestCase {

    private MainActivity main;
    private HomeFragment home;
    private GoogleMap map;

    @Before
    public void threeUsersWithAPlaceEach() throws Exception {
        twoFriendsWithAPlaceEach();
        storePlace(register("Cid", "Moe", "cid@example.com"), "Shop", 5.5, 6.5);
        logIn(ann, "Ann", "Lee");
    }

    private void startMap() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer);
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentByTag("homeFragment")).getMapAsync(m -> map = m);
        // getMapAsync hands the map to a callback that stores it. The wait covers both that
        // callback and the two default markers.
        waitFor(() -> map != null && map.markers.size() == 2);
    }

    private Set<String> titles() {
        Set<String> titles = new HashSet<>();
        for (Marker marker : map.markers) titles.add(marker.title);
        return titles;
    }

    /**
     * hue turns a colour resource into HSV and keeps element 0, the hue in degrees from 0 to 360,
     * which is what each marker icon is compared against.
     */
    private static float hue(int colorRes) {
        float[] hsv = new float[3];
        Color.colorToHSV(RuntimeEnvironment.getApplication().getResources().getColor(colorRes), hsv);
        return hsv[0];
    }

    @Test
    public void theMapShowsOwnAndFriendsPlacesInTheirColours() throws Exception {
        startMap();
        assertEquals(new HashSet<>(java.util.Arrays.asList("Cafe", "Park")), titles());
        for (Marker marker : map.markers) {
            // Ann's own Cafe must use the primary colour and Bob's Park the secondary one, matched
            // within 0.01 degrees.
            int colour = marker.title.equals("Cafe") ? R.color.colorPrimaryRegular : R.color.colorSecondaryRegular;
            assertEquals(hue(colour), marker.icon.hue, 0.01f);
        }
    }

    @Test
    public void thePrivacyPopupAndTheRefreshItemReloadTheMarkers() throws Exception {
        startMap();
        // The privacy button opens the popup, and its choices are then passed to onMenuItemClick
        // directly as RoboMenuItems.
        main.findViewById(R.id.btnPlacesPrivacy).performClick();

        home.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.menu_item_placesPrivacyShowMyPlaces));
        waitFor(() -> map.markers.size() == 1);
        assertEquals("Cafe", map.markers.get(0).title);

        // Show all places adds Cid's Shop, for three markers in all.
        home.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.menu_item_placesPrivacyShowAllPlaces));
        waitFor(() -> map.markers.size() == 3);

        // Beach is stored only on the server. After refresh there are still three markers, with
        // Beach included, out of four places in all. So Cid's Shop drops out, and the refresh goes
        // back to own and friends' places.
        storePlace(bob, "Beach", 7.5, 8.5);
        Shadows.shadowOf(main).clickMenuItem(R.id.appbar_refreshMap);
        waitFor(() -> titles().contains("Beach"));
        assertEquals(3, map.markers.size());
    }

    /**
     * Idling the main looper attaches a dialog fragment that was just requested, so the lookup by
     * the tag dialog finds it.
     */
    private CreateMarkerFragment creationDialog() {
        ShadowLooper.idleMainLooper();
        return (CreateMarkerFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aLongPressCreatesAPlaceWithItsTitleOrTheDefaults() throws Exception {
        startMap();
        home.onMapLongClick(new LatLng(10.25, 20.75));
        AlertDialog dialog = (AlertDialog) creationDialog().getDialog();
        ((EditText) dialog.findViewById(R.id.editText_createMarker_title)).setText("Picnic & 50% off");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().contains("Picnic & 50% off"));
        // The new place is key 4, after the three from the setup. The owner is compared as a
        // string, and the latitude is stored as the text 10.25.
        BackendServer.Place stored = backend.places.get(4);
        assertEquals("Picnic & 50% off", stored.title);
        assertEquals(String.valueOf(ann), String.valueOf(stored.owner));
        assertEquals("10.25", stored.latitude);

        home.onMapLongClick(new LatLng(11, 21));
        dialog = (AlertDialog) creationDialog().getDialog();
        // Confirming with the title left empty stores the defaults Marker and No description as
        // key 5.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.places.size() == 5);
        assertEquals("Marker", backend.places.get(5).title);
        assertEquals("No description", backend.places.get(5).snippet);
        waitFor(() -> titles().contains("Marker"));

        // a place the server did not store gets no marker
        home.onMapLongClick(new LatLng(12, 22));
        dialog = (AlertDialog) creationDialog().getDialog();
        ((EditText) dialog.findViewById(R.id.editText_createMarker_title)).setText("Lost");
        // The server becomes unreachable only after the dialog is up, so only the save fails. Four
        // markers remain: the two defaults plus the two places created above.
        serverUnreachable();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForBackgroundTasks();
        assertEquals(4, map.markers.size());
    }

    @Test
    public void aPlaceSavedAsTheUserLeavesTheMapIsStoredWithoutAMarker() throws Exception {
        startMap();
        home.onMapLongClick(new LatLng(13, 23));
        AlertDialog dialog = (AlertDialog) creationDialog().getDialog();
        ((EditText) dialog.findViewById(R.id.editText_createMarker_title)).setText("Museum");
        // Replies are held across the confirm and the switch to My places, so the save's reply
        // arrives after the map has been left. The place is still stored, but the map keeps its
        // two markers.
        List<Runnable> held = holdRequests();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_myplaces);
        release(held);
        assertEquals("Museum", backend.places.get(4).title);
        assertEquals(2, map.markers.size());
    }

    @Test
    public void theCurrentPositionButtonAsksForThePermissionThenCreatesAPlaceThere() throws Exception {
        startMap();
        main.findViewById(R.id.btnCreatePointAtCurrentLocation).performClick();
        // Without the location permission, the first click only requests ACCESS_FINE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.btnCreatePointAtCurrentLocation).performClick();
        // Once the permission is granted, the same click starts LocationService instead.
        Intent start = Shadows.shadowOf(main).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());

        LocationManager manager = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The service is run by hand with the network provider enabled, and a dialog is expected
        // to show while no fix has arrived yet.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A simulated fix at 48.5, 9.25 must open the creation dialog and move the camera to that
        // exact point.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(9.25);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertNotNull(creationDialog());
        assertEquals(48.5, map.cameraTarget.latitude, 1e-9);
        assertEquals(9.25, map.cameraTarget.longitude, 1e-9);
    }
}
