/*
 * Robolectric tests of finding other users and of the friendship states between Ann and Bob, who
 * are registered before each test, with two places stored for Bob. Search runs through
 * SearchableActivity, and a tap opens UserProfileActivity with a user_id extra. The profile's
 * friendship button is then driven through its labels and popup menu, while the fake backend's
 * friendships list is checked. The remaining tests cover the older add-friend task's callback and
 * the friend list on one's own profile, including replies that arrive after that screen has been
 * left.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenlario.ZenlaRio.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import database.RemoteDBAddNewFriendAsyncTask;
import database.RemoteDBCheckFriendshipRelationshipAsyncTask;

import java.util.ArrayList;
import java.util.List;

import testsupport.BackendTestCase;

public class PeopleTest extends BackendTestCase {

    @Before
    public void twoUsers() throws Exception {
        ann = register("Ann", "Lee", "ann@example.com");
        bob = register("Bob", "Ray", "bob@example.com");
        storePlace(bob, "Park", 1, 2);
        storePlace(bob, "Pool", 3, 4);
    }

    /**
     * rowText builds a row through the adapter instead of reading the ListView's laid-out
     * children, so it needs no layout pass; textId picks the TextView inside that row.
     */
    private static String rowText(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void searchingListsMatchingPeopleOrSaysNoneAndATapOpensTheProfile() throws Exception {
        logIn(ann, "Ann", "Lee");
        // The query has leading, trailing and doubled spaces, and it must still match exactly one
        // user, shown as Bob Ray.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " bob  ray ");
        SearchableActivity found = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();
        final ListView list = found.findViewById(R.id.lv_searchable_activity);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob Ray", rowText(list, 0, R.id.listText));

        // The tap must start UserProfileActivity with the tapped user's id under user_id; -1 is
        // only the default for a missing extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent profile = Shadows.shadowOf(found).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getIntExtra("user_id", -1));

        // A query with no match must leave the empty view reading No users found.
        SearchableActivity none = Robolectric.buildActivity(SearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zed")).setup().get();
        final TextView empty = none.findViewById(R.id.listview_searchableActivity_emptyTextView);
        waitFor(() -> "No users found".equals(empty.getText().toString()));
    }

    /**
     * Each call logs the viewer in and builds a new profile screen, so the label reflects the
     * backend at that moment. The method returns the button only once its text equals the expected
     * label.
     */
    private Button profileButton(int viewer, int viewed, String label) throws Exception {
        logIn(viewer, "", "");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("user_id", viewed)).setup().get();
        final Button button = profile.findViewById(R.id.btnAddFriend);
        waitFor(() -> label.equals(button.getText().toString()));
        return button;
    }

    private static void choose(Button button, int item) throws Exception {
        button.performClick();
        // The popup that the click opened is taken as Robolectric's latest one, and its item is
        // passed straight to the hosting activity, which must implement OnMenuItemClickListener
        // for the cast to work.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((PopupMenu.OnMenuItemClickListener) button.getContext()).onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void theFriendshipButtonFollowsRequestsAcceptanceAndUnfriending() throws Exception {
        logIn(ann, "Ann", "Lee");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("user_id", bob)).setup().get();
        final TextView name = profile.findViewById(R.id.textViewUserName);
        // The profile fields are filled after loading, so the test waits for a non-empty name.
        // Total locations: 2 matches the two places stored for Bob in the setup.
        waitFor(() -> name.length() > 0);
        assertEquals("Bob Ray", name.getText().toString());
        assertEquals("Total locations: 2", ((TextView) profile.findViewById(R.id.textViewTotalUserLocations)).getText().toString());

        Button annSees = profileButton(ann, bob, "Add friend");
        // The label must switch on the click itself, while the stored request is awaited
        // afterwards.
        annSees.performClick();
        assertEquals("Request sent", annSees.getText().toString());
        waitFor(() -> backend.friendships.size() == 1);

        // Bob sees the pending request as Accept friendship?. Accepting it makes both sides read
        // Friends, and Ann unfriending returns both to Add friend.
        choose(profileButton(bob, ann, "Accept friendship?"), R.id.friendsbutton_accept_request);
        profileButton(bob, ann, "Friends");
        choose(profileButton(ann, bob, "Friends"), R.id.friendsbutton_unfriend);
        profileButton(ann, bob, "Add friend");
        profileButton(bob, ann, "Add friend");

        // A fresh request can be cancelled by its sender, which empties the friendships list
        // again.
        profileButton(ann, bob, "Add friend").performClick();
        waitFor(() -> backend.friendships.size() == 1);
        choose(profileButton(ann, bob, "Request sent"), R.id.friendsbutton_cancel_request);
        waitFor(() -> backend.friendships.isEmpty());

        profileButton(ann, bob, "Add friend").performClick();
        waitFor(() -> backend.friendships.size() == 1);
        // A request that its receiver denies also removes the friendship row.
        choose(profileButton(bob, ann, "Accept friendship?"), R.id.friendsbutton_deny_request);
        waitFor(() -> backend.friendships.isEmpty());

        // On one's own profile the button still reads Add friend but is disabled.
        assertFalse(profileButton(ann, ann, "Add friend").isEnabled());
    }

    @Test
    public void theOlderAddFriendTaskTellsOfASentRequestOnly() throws Exception {
        final List<String> told = new ArrayList<>();
        // Only friendshipRequestSent records anything, since the test counts how often the task
        // reports a sent request.
        RemoteDBCheckFriendshipRelationshipAsyncTask.ChangeButton button = new RemoteDBCheckFriendshipRelationshipAsyncTask.ChangeButton() {
            public void friendshipRequestSent() {
                told.add("sent");
            }

            public void checkRelationshipBetweenUsers(String status) {
            }
        };
        RemoteDBAddNewFriendAsyncTask add = new RemoteDBAddNewFriendAsyncTask(ann, bob);
        add.response = button;
        add.execute();
        waitForBackgroundTasks();
        // After the background tasks have finished, one friendship is stored and the callback has
        // fired once.
        assertEquals(1, backend.friendships.size());
        assertEquals(1, told.size());

        // With the server unreachable, the reverse request produces no callback, so the count
        // stays at one.
        serverUnreachable();
        add = new RemoteDBAddNewFriendAsyncTask(bob, ann);
        add.response = button;
        add.execute();
        waitForBackgroundTasks();
        assertEquals(1, told.size());
    }

    @Test
    public void myProfileListsMyFriendsOnly() throws Exception {
        int cid = register("Cid", "Moe", "cid@example.com");
        // Cid befriends both other users and is the one logged in, so the list must show exactly
        // Ann and then Bob.
        befriend(ann, cid);
        befriend(bob, cid);
        logIn(cid, "Cid", "Moe");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.appbar_myprofile);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();

        ViewMyProfile mine = Robolectric.buildActivity(ViewMyProfile.class, next).setup().get();
        final ListView friends = mine.findViewById(R.id.listView_friends);
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        assertEquals("Ann Lee", rowText(friends, 0, android.R.id.text1));
        assertEquals("Bob Ray", rowText(friends, 1, android.R.id.text1));
        assertEquals(View.VISIBLE, friends.getVisibility());

        // friends that come back after the user pressed back change nothing
        List<Runnable> held = holdRequests();
        // The whole lifecycle down to destroy runs while replies are held, so release hands the
        // friend list to a destroyed activity. The adapter staying null shows that this late
        // result is dropped.
        ActivityController<ViewMyProfile> left = Robolectric.buildActivity(ViewMyProfile.class, next).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        release(held);
        assertNull(((ListView) left.get().findViewById(R.id.listView_friends)).getAdapter());
    }
}
