/*
 * Fetches, on a background thread, a list of users linked to the logged-in user for a given type
 * from the server's friend-types endpoint, and hands it to the friends screen as a cursor.
 * doInBackground calls connect, which sends a GET with both user ids and the type as query
 * parameters and reads the whole body as one string. convertIntoMatrixCursor turns the JSON
 * "friends" array into rows of id and full name. onPostExecute then runs on the UI thread and
 * passes the cursor, or null when nothing could be fetched or parsed, to the fragment's
 * processFinish.
 */
package database;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import fragments.FriendsFragment;

import interfaces.CursorDelegator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.NetworkCommunicator;

public class RemoteDBGetFriendTypes extends AsyncTask<Void, Void, MatrixCursor> {

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    private CursorDelegator delegate = null;
    private FriendsFragment friendsFragment;
    private int selectedUser, loggedInUser;
    private String type;
    private Context context;

    /**
     * Casts the fragment to FriendsFragment, so passing any other Fragment throws
     * ClassCastException here; the context is taken once, at construction.
     */
    public RemoteDBGetFriendTypes(final Fragment friendsFragment, final int loggedInUser, final int selectedUser, final String type){
        this.friendsFragment = (FriendsFragment) friendsFragment;
        this.context = friendsFragment.getContext();
        this.loggedInUser = loggedInUser;
        this.selectedUser = selectedUser;
        this.type = type;
    }

    /**
     * Used when no second user is involved: selectedUser is set to -1, which is still sent to the
     * server as user2=-1.
     */
    public RemoteDBGetFriendTypes(final Fragment friendsFragment, final int loggedInUser, final String type){
        this.friendsFragment = (FriendsFragment) friendsFragment;
        this.context = friendsFragment.getContext();
        this.loggedInUser = loggedInUser;
        this.selectedUser = -1;
        this.type = type;
    }

    @Override
    protected MatrixCursor doInBackground(Void... integers) {

        MatrixCursor matrixCursor = null;

        // An empty type skips the network call entirely, so the fragment receives a null cursor.
        if(!type.isEmpty()){
            matrixCursor = connect(loggedInUser, selectedUser, type);
        } else {
            type = null;
        }

        return matrixCursor;
    }

    @Override
    protected void onPostExecute(MatrixCursor cursor) {
        // The assignment compiles only because FriendsFragment is a CursorDelegator; this runs on
        // the UI thread, so the fragment can update its views directly.
        delegate = friendsFragment;
        delegate.processFinish(cursor);
    }


    private MatrixCursor connect(final int loggedInUserId, final int selectedUserId, final String type){

        URL url;
        String response = "";

        try{
            // type goes into the query string without URL encoding, so it must not contain
            // characters such as & or spaces.
            url = new URL(NetworkCommunicator.serverUrl() + "getFriendTypesController.php?user1=" + loggedInUserId + "&user2=" + selectedUserId + "&type=" + type);

            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8,nl;q=0.6,fr;q=0.4,de;q=0.2");
                conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

                conn.setInstanceFollowRedirects(true);

                conn.connect();

                // The status code is read and logged in its own try so that a failure here does
                // not stop the body from being read below.
                try {
                    Log.d(DEBUG_TAG, "The response is: " + conn.getResponseCode());
                } catch (IOException e) {
                    Log.d(DEBUG_TAG, "error!");
                }

                InputStreamReader inputStreamReader = null;
                try{
                    inputStreamReader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String buffer;
                    // readLine drops line breaks, so the body is joined into one line, which does
                    // not change how the JSON parses.
                    while((buffer = bufferedReader.readLine()) != null){
                        response += buffer;
                    }

                } catch (IOException e){
                    e.printStackTrace();
                    Log.d(DEBUG_TAG, "errorzzzzz");
                } finally {
                    if(inputStreamReader != null){
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e){
            e.printStackTrace();
        }

        Log.v(DEBUG_TAG, "TESTTTT " + response);
        // Any network failure leaves response as "", which makes the JSON parse fail and this
        // method return null.
        return convertIntoMatrixCursor(response);
    }

    private MatrixCursor convertIntoMatrixCursor(final String jsonResponse){

        JSONObject responseObj;
        JSONArray responseArray;
        MatrixCursor matrixCursor = null;

        try {
            // A body without a "friends" array throws before the cursor exists, giving null; a row
            // missing user_id, firstName or lastName throws inside the loop, and the cursor is
            // returned holding only the rows added before it.
            responseObj = new JSONObject(jsonResponse);
            responseArray = responseObj.getJSONArray("friends");

            String [] tableColumns = new String [] {"_ID", "name"};
            matrixCursor = new MatrixCursor(tableColumns);

            for(int i = 0; i < responseArray.length(); i++){
                // Each row is id then full name joined by one space, e.g. user_id "12", firstName
                // "A" and lastName "B" give the row ["12", "A B"].
                matrixCursor.addRow(new String[]{responseArray.getJSONObject(i).getString("user_id"),
                        responseArray.getJSONObject(i).getString("firstName") + " " +
                        responseArray.getJSONObject(i).getString("lastName")});
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return matrixCursor;
    }
}
