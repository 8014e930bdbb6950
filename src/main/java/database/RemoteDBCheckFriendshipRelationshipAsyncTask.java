/*
 * Asks the server for the relationship status between two users in the background. The status
 * string is handed to a callback on the UI thread. The constants name the status values and the
 * actions, and the nested interface lets the starting screen receive the answer.
 */
package database;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.NetworkCommunicator;

/**
 * This class is for checking if there is any relationship between users (if any there are friends).
 */
public class RemoteDBCheckFriendshipRelationshipAsyncTask extends AsyncTask<Void, Void, String> {

    //possible state
    public static final String ADD_FRIEND = "add_friend";
    /**
     * State strings. PENDING is also what the add-friend task returns when its request goes
     * through.
     */
    public static final String PENDING = "pending";
    public static final String ARE_FRIENDS = "are_friends";
    public static final String BLOCKED = "blocked";
    //action states
    public static final String CHECK_IF_PENDING = "check_if_pending";
    public static final String CHECK_IF_BLOCKED = "check_if_blocked";
    public static final String CHECK_IF_FRIENDS = "check_if_friends";
    public static final String REMOVE_FRIENDSHIP = "remove_friendship";
    public static final String ACCEPT_FRIENDSHIP = "accept_friendship";
    public static final String BLOCK_USER = "block_user";
    private final String DEBUG_TAG = getClass().getSimpleName();
    private int loggedInUser;
    private int selectedUser;

    /**
     * Must be set before execute(), because onPostExecute calls it unconditionally.
     */
    public RemoteDBCheckFriendshipRelationshipAsyncTask.ChangeButton response = null;

    public RemoteDBCheckFriendshipRelationshipAsyncTask(int loggedInUser, int selectedUser) {
        this.loggedInUser = loggedInUser;
        this.selectedUser = selectedUser;
    }

    @Override
    protected String doInBackground(Void... params) {

        // For users 3 and 8 the query is "user1=3&user2=8".
        String urlLocationParameters = "user1=" + this.loggedInUser + "&" + "user2=" + this.selectedUser;
        String friendshipRequestStatus = null;

        try {

            JSONObject resultJSONObject = null;
            // Sent as a GET with no request body, reading the reply.
            resultJSONObject = NetworkCommunicator.sendHttpRequest("friendshipController.php", urlLocationParameters, "GET", false, true);
            Log.d(DEBUG_TAG, String.valueOf(resultJSONObject));

            // A null reply leaves the status null. A missing "friendship_request_status" key
            // throws JSONException, which is caught and also leaves null.
            if (resultJSONObject != null) {
                friendshipRequestStatus = resultJSONObject.getString("friendship_request_status");
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return friendshipRequestStatus;

    }

    @Override
    protected void onPostExecute(String friendsStatus) {
        // Delivers null when the request or parsing failed, so the callback must accept null as
        // well as the state strings.
        response.checkRelationshipBetweenUsers(friendsStatus);
    }

    /**
     * Callback shared by both friendship tasks. friendshipRequestSent is called after a successful
     * add, and checkRelationshipBetweenUsers receives the fetched status.
     */
    public interface ChangeButton {
        String IS_FRIENDSHIPS_REQUEST_SENT = "IS_FRIENDSHIPS_REQUEST_SENT";
        String IS_FRIENDS = "IS_FRIENDS";
        String IS_BLOCKED = "IS_BLOCKED";
        String IS_FRIENDS_AND_IS_BLOCKED = "IS_FRIENDS_AND_IS_BLOCKED";

        void friendshipRequestSent();

        void checkRelationshipBetweenUsers(String checkRelationshipStatus);

    }

}
