/*
 * Sends a friend request from the logged-in user to the selected user in the background, then asks
 * the server to push a notification about it. If the add request succeeds, the task returns the
 * PENDING state and tells the response callback that the request was sent.
 */
package database;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import utilities.NetworkCommunicator;

/**
 * This class is for adding new friend in the remote database.
 */
public final class RemoteDBAddNewFriendAsyncTask extends AsyncTask<Void, Void, String> {

    private final String DEBUG_TAG = getClass().getSimpleName();
    private int loggedInUser;
    private int selectedUser;

    /**
     * Must be assigned before execute() whenever the request can succeed, because onPostExecute
     * calls it without a null check.
     */
    public RemoteDBCheckFriendshipRelationshipAsyncTask.ChangeButton response = null;

    public RemoteDBAddNewFriendAsyncTask(int loggedInUser, int selectedUser) {
        this.loggedInUser = loggedInUser;
        this.selectedUser = selectedUser;
    }

    @Override
    protected String doInBackground(Void... params) {

        // Sent as the form body, e.g. ids 3 and 8 give "user1=3&user2=8".
        String urlLocationParameters = "user1=" + this.loggedInUser + "&" + "user2=" + this.selectedUser;
        // Stays null unless the request reaches the server.
        String result = null;

        try {
            NetworkCommunicator.sendHttpRequest("addFriendController.php", urlLocationParameters, "POST", true, true);
            // Set only after the add request returns, so an IOException from it leaves result
            // null. A later failure in the notification call still keeps PENDING.
            result = RemoteDBCheckFriendshipRelationshipAsyncTask.PENDING;
            NetworkCommunicator.sendHttpRequestToFCM("fcmSendNotification.php", "user1=" + this.loggedInUser + "&" + "user2=" + this.selectedUser + "&" + "action=" + "newfriendrequest", "POST");
            Log.v(DEBUG_TAG, "\tJust used NetworkCommunicator.sendHttpRequestToFCM()\nAnd loggedInUser is: " + loggedInUser);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        // Null means the add request failed, and then the callback is skipped.
        if (result != null) {
            response.friendshipRequestSent();
        }
    }

}
