/*
 * Fetches the messages of one location from the server in the background and hands them to a
 * delegate as a list of JSON objects. doInBackground requests the messages for the first id given.
 * onPostExecute then unpacks the "locationmessages" array on the UI thread and calls the delegate.
 */
package database;

import android.os.AsyncTask;

import interfaces.AsyncResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.NetworkCommunicator;

/**
 * This class fetches Location Messages from remote database for a given Location.
 *
 */

public class RemoteDBFetchLocationMessagesAsyncTask extends AsyncTask<Integer, Void, JSONObject> {
    private final String DEBUG_TAG = getClass().getSimpleName();
    /**
     * Must be set before execute(), because onPostExecute calls it without a null check.
     */
    public AsyncResponse delegate;
    /**
     * Also filled by doInBackground, though onPostExecute uses its own parameter.
     */
    private JSONObject resultJSONObject = null;

    @Override
    protected JSONObject doInBackground(Integer... ids) {

        // Only the first id is used, e.g. 12 gives "locationid=12". With no ids this throws.
        String urlLocationParameters = "locationid=" + ids[0];

        try {
            resultJSONObject = NetworkCommunicator.sendHttpRequest(
                    "getLocationMessagesController.php", urlLocationParameters, "GET", false, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultJSONObject;
    }

    @Override
    protected void onPostExecute(JSONObject resultJSONObject) {
        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

        // A failed request gives no object, and then no messages.
        if (resultJSONObject != null) {
            try {
                // A missing "locationmessages" key throws here and leaves the list empty. A bad
                // element further on keeps the objects read before it.
                int length = resultJSONObject.getJSONArray("locationmessages").length();
                JSONArray jsonArray = resultJSONObject.getJSONArray("locationmessages");
                for (int i = 0; i < length; i++) {
                    jsonList.add(jsonArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called on every run, with an empty list when the request or parsing failed.
        delegate.processJSONObjects(jsonList);
    }
}
