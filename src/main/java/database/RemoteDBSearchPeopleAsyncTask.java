/*
 * Runs a people search against the remote server off the main thread and hands the matching user
 * records to a listener. doInBackground normalizes the query and calls queryDatabase, which
 * performs an HTTP GET and returns the raw response body. onPostExecute, on the UI thread, parses
 * that body as a JSON object with a "users" array and passes the collected objects to delegate.
 */
package database;

import activities.SearchableActivity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import interfaces.AsyncResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Util;

import utilities.NetworkCommunicator;

/**
 * Sends a user search query to the remote database.
 * The server returns an array of JSONObjects that contain info about the matching users, which are passed to the delegate.
 */
public class RemoteDBSearchPeopleAsyncTask extends AsyncTask<String, Void, String> {
    private final String DEBUG_TAG = this.getClass().getSimpleName();

    /**
     * Read in onPostExecute once results arrive, so it has to be assigned before the task
     * executes.
     */
    public AsyncResponse delegate = null;

    private Context context;
    /**
     * Filled only in onPostExecute from the response's "users" array, then handed to delegate as a
     * whole.
     */
    private ArrayList<JSONObject> jsonDecodedOutputArrayList = new ArrayList<>();

    public RemoteDBSearchPeopleAsyncTask(SearchableActivity searchableActivity) {
        // Only the application context is kept, not the activity; it serves the connectivity check
        // in doInBackground.
        context = searchableActivity.getApplicationContext();

    }

    @Override
    protected String doInBackground(String... params) {
        if (!Util.isNetworkConnected(context)) {
            return null;
        }
        // Trims the query, turns each whitespace or '*' character into '+', then percent-encodes
        // everything except '+'; for example " Ann Lee " becomes "Ann+Lee" and "a  b" becomes
        // "a++b".
        return queryDatabase(Uri.encode(params[0].trim().replaceAll("[\\s*]", "+"), "+"));
    }

    @Override
    protected void onPostExecute(String result) {
        // No network connection, nothing to parse
        if (result == null) {
            return;
        }
        try {
            // If queryDatabase failed and returned an empty or partial body, parsing throws
            // JSONException, which is only printed, so delegate is not called.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jArray = jsonObject.getJSONArray("users");
            for (int i = 0; i < jArray.length(); i++) {
                jsonDecodedOutputArrayList.add(jArray.getJSONObject(i));
            }
            delegate.processJSONObjects(jsonDecodedOutputArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String queryDatabase(String q) {

        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;

        try {
            // The already encoded query is appended as the q parameter as it is.
            URL url = new URL(NetworkCommunicator.serverUrl() + "searchPeopleController.php?q=" + q);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8,nl;q=0.6,fr;q=0.4,de;q=0.2");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
            conn.setInstanceFollowRedirects(true);

            // Starts the query
            conn.connect();
            int response = 0;
            try {
                // The status code is only logged; the body is read below whatever its value.
                response = conn.getResponseCode();
                Log.d(DEBUG_TAG, "The response is: " + response);
            } catch (IOException e) {
                Log.d(DEBUG_TAG, "error!");
            }

            try {
                is = conn.getInputStream(); //  is is readed by the inputstreamreader

                isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                // readLine strips line endings, so the body is joined into one string before
                // parsing.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException io) {
                io.printStackTrace();
                Log.d(DEBUG_TAG, "errorzzzzz");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            // Closing the reader also closes the input stream it wraps.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }// if inputstreamreader is open
        }// finally

        // After a failure this can be empty or cut short.
        return sb.toString();
    }// queryDatabase method

}// class
