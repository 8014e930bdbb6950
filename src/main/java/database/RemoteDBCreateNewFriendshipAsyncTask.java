/*
 * Asks the server, from a background thread, to create a friendship between two users, and ignores
 * the reply.
 */
package database;

import android.os.AsyncTask;

import java.io.IOException;

import utilities.NetworkCommunicator;

/**
 * This class creates a new friendship between two users in the remote database.
 */
public class RemoteDBCreateNewFriendshipAsyncTask extends AsyncTask<Void, Void, Void> {
    private final String DEBUG_TAG = getClass().getSimpleName();
    private int loggedInUser;
    private int selectedUser;

    public RemoteDBCreateNewFriendshipAsyncTask(int loggedInUser, int selectedUser) {
        this.loggedInUser = loggedInUser;
        this.selectedUser = selectedUser;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // For users 3 and 8 this gives "user1=3&user2=8", sent as the GET query.
        String urlLocationParameters = "user1=" + this.loggedInUser + "&" + "user2=" + this.selectedUser;

        try {

            // The reply is discarded and an IOException is only printed, so the caller never
            // learns whether the friendship was made.
            NetworkCommunicator.sendHttpRequest("createNewFriendshipController.php", urlLocationParameters, "GET", false, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

}
