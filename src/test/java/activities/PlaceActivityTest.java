/*
 * Robolectric tests of PlaceActivity, which shows one place's details, and of the ways into and
 * out of it: a map marker's info window, the edit screen, the delete menu item and the My places
 * list. Before each test, twoFriendsWithAPlaceEach sets up Ann and Bob with a place each, and Ann
 * is logged in. The open helper returns only after the owner name is filled, which marks the
 * details as loaded. Results are checked both on screen and in the fake backend's places map and
 * log.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zenlario.ZenlaRio.R;

import fragments.HomeFragment;
import fragments.PlacesFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import testsupport.BackendTestCase;
import utilities.Constants;

public class PlaceActivityTest extends BackendTestCase {

    @Before
    public void annLoggedIn() throws Exception {
        twoFriendsWithAPlaceEach();
        logIn(ann, "Ann", "Lee");
    }

    private static PlaceActivity open(Intent intent) throws Exception {
        final PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) place.findViewById(R.id.ownerName)).length() > 0);
        return place;
    }

    /**
     * Any TextView can be read this way by id, including an EditText, since that is a subclass.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMarkersInfoWindowOpensThePlaceWithEditOnlyForItsOwner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer);
        // Both places must be on the map first. Only the marker whose Location tag carries Ann's
        // id under owner gets its info window clicked.
        waitFor(() -> home.markerArrayList.size() == 2);
        for (Marker marker : home.markerArrayList) {
            if (((Location) marker.getTag()).getExtras().getInt("owner") == ann) home.onInfoWindowClick(marker);
        }
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(annsPlace, intent.getIntExtra(Constants.DB_LOCATIONS_LOCATION_ID, -1));

        PlaceActivity own = open(intent);
        assertEquals("Cafe", own.getSupportActionBar().getTitle().toString());
        assertEquals("About Cafe", text(own, R.id.placeDescription));
        assertEquals("Ann Lee", text(own, R.id.ownerName));
        // The creation time is shown exactly as the string stored in the backend.
        assertEquals(backend.places.get(annsPlace).timeCreated, text(own, R.id.placeTimeCreated));
        // Only the owner sees the edit button. On Bob's place, opened by Ann, it is GONE rather
        // than INVISIBLE.
        assertEquals(View.VISIBLE, own.findViewById(R.id.button_placeactivity_editPlace).getVisibility());

        PlaceActivity others = open(new Intent().putExtra(Constants.DB_LOCATIONS_LOCATION_ID, bobsPlace));
        assertEquals("Bob Ray", text(others, R.id.ownerName));
        assertEquals(View.GONE, others.findViewById(R.id.button_placeactivity_editPlace).getVisibility());

        // details that come back after the user pressed back change nothing
        List<Runnable> held = holdRequests();
        // Nothing is awaited after release: an owner name of zero length means the held reply did
        // not fill the views of the destroyed screen.
        ActivityController<PlaceActivity> left = Robolectric.buildActivity(PlaceActivity.class, intent).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        release(held);
        assertEquals(0, ((TextView) left.get().findViewById(R.id.ownerName)).length());
    }

    @Test
    public void editingSavesTheNewTextsAndCancelSavesNothing() throws Exception {
        // A controller is kept so that this same PlaceActivity can be paused and resumed after the
        // edit.
        ActivityController<PlaceActivity> controller = Robolectric.buildActivity(PlaceActivity.class,
                new Intent().putExtra(Constants.DB_LOCATIONS_LOCATION_ID, annsPlace)).setup();
        final PlaceActivity place = controller.get();
        waitFor(() -> ((TextView) place.findViewById(R.id.ownerName)).length() > 0);
        place.findViewById(R.id.button_placeactivity_editPlace).performClick();
        // The edit button starts EditPlaceActivity. Its intent is used again below for the cancel
        // case.
        Intent editIntent = Shadows.shadowOf(place).getNextStartedActivity();

        EditPlaceActivity edit = Robolectric.buildActivity(EditPlaceActivity.class, editIntent).setup().get();
        // The edit screen opens prefilled with the current title.
        assertEquals("Cafe", text(edit, R.id.editText_editPlaceActivity_editLocationTitle));
        ((EditText) edit.findViewById(R.id.editText_editPlaceActivity_editLocationTitle)).setText("Tea & cake");
        ((EditText) edit.findViewById(R.id.editText_editPlaceActivity_editLocationDescription)).setText("Green tea, 2+2=4");
        edit.findViewById(R.id.button_editPlaceActivity_confirmLocationEdit).performClick();
        assertTrue(edit.isFinishing());
        waitFor(() -> "Tea & cake".equals(backend.places.get(annsPlace).title));
        // The latitude is still 1.5 after the edit, so saving new texts leaves the place's
        // position as it was.
        assertEquals("1.5", backend.places.get(annsPlace).latitude);

        // Pausing and resuming makes PlaceActivity show the new description, with its plus and
        // equals signs intact.
        controller.pause().resume();
        waitFor(() -> "Green tea, 2+2=4".equals(text(place, R.id.placeDescription)));

        EditPlaceActivity cancelled = Robolectric.buildActivity(EditPlaceActivity.class, editIntent).setup().get();
        ((EditText) cancelled.findViewById(R.id.editText_editPlaceActivity_editLocationTitle)).setText("Nothing");
        cancelled.findViewById(R.id.button_editPlaceActivity_cancelLocationEdit).performClick();
        assertTrue(cancelled.isFinishing());
        // A cancel gives the backend no change to wait for, so a fixed 200 ms pause lets any stray
        // save land before the title is checked.
        Thread.sleep(200);
        assertEquals("Tea & cake", backend.places.get(annsPlace).title);
    }

    @Test
    public void deletingThePlaceRemovesItAndShowsMyPlaces() throws Exception {
        PlaceActivity place = open(new Intent().putExtra(Constants.DB_LOCATIONS_LOCATION_ID, annsPlace));
        Shadows.shadowOf(place).clickMenuItem(R.id.appbar_placeActivity_deletePlace);
        waitFor(() -> !backend.places.containsKey(annsPlace));
        // Besides removing the place, the delete must log a deleteLocation push carrying the place
        // id and its coordinates 1.5,2.5.
        assertTrue(backend.log.contains("push deleteLocation " + annsPlace + " at 1.5,2.5"));

        Intent next = Shadows.shadowOf(place).getNextStartedActivity();
        // The intent PlaceActivity starts afterwards must make MainActivity show PlacesFragment
        // rather than the map.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer) instanceof PlacesFragment);
    }

    @Test
    public void myPlacesListsOwnPlacesAndATapOpensOne() throws Exception {
        // A second place for Ann, so My places must list two: the one from the setup and this one.
        storePlace(ann, "Library 100%", 5.25, 6.75);
        // the map's places come back only after the user has tapped "My places"
        List<Runnable> held = holdRequests();
        // Holding replies from the start means MainActivity's map load is answered only after My
        // places has been tapped and is showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_myplaces);
        release(held);
        // The list view exists only once PlacesFragment is shown, hence the null check before
        // counting.
        waitFor(() -> main.findViewById(R.id.listView_myPlaces) != null
                && ((ListView) main.findViewById(R.id.listView_myPlaces)).getCount() == 2);
        ListView list = main.findViewById(R.id.listView_myPlaces);

        // Row 0 is the new Library place. Its texts show the row format: the title as stored, a
        // relative time, a Latitude: prefix and a Posts: count of 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Library 100%", ((TextView) row.findViewById(R.id.list_item_myplaces_locationTitle)).getText().toString());
        assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.list_item_myplaces_timeCreated)).getText().toString());
        assertEquals("Latitude: 5.25", ((TextView) row.findViewById(R.id.list_item_myplaces_latitude)).getText().toString());
        assertEquals("Posts: 0", ((TextView) row.findViewById(R.id.list_item_myplaces_numberOfMessages)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), intent.getComponent().getClassName());
        // The tap sends the largest key in the backend's places map, the place just stored, and
        // carries Ann's id under owner.
        assertEquals((int) java.util.Collections.max(backend.places.keySet()), intent.getIntExtra(Constants.DB_LOCATIONS_LOCATION_ID, -1));
        assertEquals(ann, intent.getIntExtra("owner", -1));
    }
}
