/*
 * Loads one user's first name, last name and location ids from the server in the background and
 * delivers them to a UI component as a three-item list. The caller passes the user id to execute;
 * connect sends a GET with it and returns the raw body, which doInBackground parses into a
 * JSONObject. onPostExecute, on the UI thread, pulls the three fields, flattens the location ids
 * into plain comma-separated text and calls processFinish on the component, which it treats as an
 * AsyncResponse.
 */
package database;

import android.os.AsyncTask;
import android.util.Log;

import interfaces.AsyncResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.NetworkCommunicator;

/**
 * T only serves to store the component; it must implement AsyncResponse, or the cast in
 * onPostExecute throws ClassCastException.
 */
public class RemoteDBGetUserInfoAsyncTask<T> extends AsyncTask<Integer, Void, JSONObject> {

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    /**
     * Public, but any value set from outside is replaced by the component in onPostExecute.
     */
    public AsyncResponse delegate = null;
    private T uiComponent;

    public RemoteDBGetUserInfoAsyncTask(T uiComponent) {
        this.uiComponent = uiComponent;
    }

    @Override
    protected JSONObject doInBackground(Integer... integers) {
        // Only the first id is used, and execute must be given at least one, or indexing
        // integers[0] throws.
        String response = connect(integers[0]);
        JSONObject jsonObj = null;
        try {
            // A failed request yields "", which is not valid JSON, so jsonObj stays null.
            jsonObj = parseQueryResult(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        delegate = (AsyncResponse) uiComponent;

        // No answer, or one that is no JSON, leaves the values empty.
        String firstName = "", lastName = "", locationIds = "";
        if (result != null) {
            // Fields are read in order, so if a later one is missing the earlier values are kept
            // and the rest stay empty.
            try {
                firstName = result.getString("firstName");
                lastName = result.getString("lastName");
                locationIds = result.getString("location_ids");
                // Strips brackets and then double quotes from the location list taken as text,
                // e.g. ["3","5"] becomes 3,5.
                locationIds = locationIds.replaceAll("[\\[\\]]", "");
                locationIds = locationIds.replaceAll("[\"]", "");
                Log.d(DEBUG_TAG, "\t" + locationIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list always holds exactly three strings in this order: first name, last name,
        // location ids.
        ArrayList<String> userInfo = new ArrayList<>();
        userInfo.add(firstName);
        userInfo.add(lastName);
        userInfo.add(locationIds);

        delegate.processFinish(userInfo);
    }

    private JSONObject parseQueryResult(final String response) throws JSONException {
        return new JSONObject(response);
    }

    private String connect(int userId){

        String response = "";
        URL url;

        try {
            url = new URL(NetworkCommunicator.serverUrl() + "getUserInfoController.php?userid=" + userId);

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

                try {
                    // Logged in its own try so a failure to read the status does not stop the body
                    // from being read.
                    Log.d(DEBUG_TAG, "The response is: " + conn.getResponseCode());
                } catch (IOException e) {
                    Log.d(DEBUG_TAG, "error!");
                }

                InputStreamReader inputStreamReader = null;
                try{
                    inputStreamReader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String buffer;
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

        // Lines are joined without separators; on any failure this returns whatever was read so
        // far, or "" if nothing was.
        return response;
    }
}
