/*
 * Saves a newly created map marker's location on the remote server, asks the server to send a
 * notification about it, and then has the target fragment draw the marker. doInBackground calls
 * storeLocation, which POSTs the location and its extras and puts the returned row ID into the
 * location's extras under "locationRowID"; sendHttpRequestToFCM then reads that key, so it must
 * run second. The Location's extras bundle is the shared state and must already hold TITLE,
 * SNIPPET, MARKER_ID, TIME_EXPIRES and owner. A null result from a failed store makes
 * onPostExecute skip the marker.
 */
package database;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import fragments.CreateMarkerFragment;

import interfaces.MarkerVisibility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import utilities.NetworkCommunicator;

public class RemoteDBStoreLocationAsyncTask extends AsyncTask<Location, Void, Location> {
    private final String DEBUG_TAG = this.getClass().getSimpleName();

    private MarkerVisibility delegate;
    private Context context;
    private CreateMarkerFragment createMarkerFragment;
    /**
     * Cast to MarkerVisibility in onPostExecute to receive the stored location, so it is expected
     * to implement that interface.
     */
    private Fragment targetFragment;
    private String title;
    private String snippet;

    public RemoteDBStoreLocationAsyncTask(CreateMarkerFragment createMarkerFragment, Fragment targetFragment, String title, String snippet) {
        context = createMarkerFragment.getContext();
        this.createMarkerFragment = createMarkerFragment;
        this.targetFragment = targetFragment;
        this.title = title;
        this.snippet = snippet;
    }

    //Store location on a remote database
    @Override
    protected Location doInBackground(Location... params) {
        try {
            Location location = storeLocation(params[0]);
            // Runs only after storeLocation returned, so the row ID is in the extras; errors while
            // writing this request or reading its reply are logged inside it and do not cancel the
            // marker.
            sendHttpRequestToFCM(location);
            return location;
        } catch (IOException | NumberFormatException e) {
            // Not stored: no notification is sent and no marker is shown.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Location result) {
        if (result == null) {
            return;
        }
        delegate = (MarkerVisibility) targetFragment;
        try {
            // Title and snippet come from the location's extras, which storeLocation kept when it
            // copied the bundle.
            delegate.showMarkerOnMap(result.getLatitude(), result.getLongitude(), result.getExtras().getString("TITLE"), result.getExtras().getString("SNIPPET"), result);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private Location storeLocation(Location location) throws IOException {
        HttpURLConnection urlConnection = null;
        // Any path that reaches the bundle update below has replaced this with a parsed server
        // value; otherwise an exception leaves the method.
        int locationRowID = 0;

        try {
            //Create connection
            URL url = new URL(NetworkCommunicator.serverUrl() + "storeLocationController.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");

            //Send data
            try {
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                // Form-encoded body: title and snippet are URL-encoded, while the numeric fields
                // and the marker ID are concatenated as they are.
                out.write("latitude=" + location.getLatitude()
                        + "&longitude=" + location.getLongitude()
                        + "&markerID=" + location.getExtras().getString("MARKER_ID")
                        + "&title=" + URLEncoder.encode(location.getExtras().getString("TITLE"), "UTF-8")
                        + "&snippet=" + URLEncoder.encode(location.getExtras().getString("SNIPPET"), "UTF-8")
                        + "&timeCreated=" + location.getTime()
                        + "&timeExpires=" + location.getExtras().getLong("TIME_EXPIRES")
                        + "&owner=" + location.getExtras().getInt("owner")
                );
                out.close();

                InputStream in = urlConnection.getInputStream();
                StringBuffer sb;
                try {
                    sb = new StringBuffer();
                    int c;
                    // Each byte is appended as one char, which suits the numeric reply parsed
                    // below.
                    while ((c = in.read()) != -1) {
                        sb.append((char) c);
                    }
                    Log.d(DEBUG_TAG, sb.toString());
                    // Trimmed so a trailing newline does not break parsing, e.g. "42\n" gives 42;
                    // a non-numeric body throws NumberFormatException, which doInBackground
                    // catches and turns into a null result.
                    locationRowID = Integer.parseInt(sb.toString().trim());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(DEBUG_TAG, "storeLocation() error");
                // Rethrown so doInBackground returns null and no notification or marker follows.
                throw e;
            }

            //Check response of server
            int response = 0;
            try {
                // Read after the body, so this status is only logged and does not affect the
                // stored row ID.
                response = urlConnection.getResponseCode();
                Log.d(DEBUG_TAG, "The response is: " + response);
            } catch (IOException e) {
                Log.d(DEBUG_TAG, "error!");
            }

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        //Add locationRowID to bundle
        Bundle locationBundle = new Bundle(location.getExtras());
        locationBundle.putInt("locationRowID", locationRowID);
        location.setExtras(locationBundle);

        return location;
    }

    private boolean sendHttpRequestToFCM(Location location) throws IOException {
        HttpURLConnection urlConnection = null;

        try {
            //Create connection
            URL url = new URL(NetworkCommunicator.serverUrl() + "firebasenotifications/" + "newLocationNotificationMessage.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            //Send data
            try {
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                // Sends the row ID added by storeLocation plus the display fields; getInt yields 0
                // for owner if that key is absent.
                out.write("latitude=" + location.getLatitude()
                        + "&longitude=" + location.getLongitude()
                        + "&title=" + URLEncoder.encode(location.getExtras().getString("TITLE"), "UTF-8")
                        + "&snippet=" + URLEncoder.encode(location.getExtras().getString("SNIPPET"), "UTF-8")
                        + "&locationRowID=" + location.getExtras().getInt("locationRowID")
                        + "&owner=" + location.getExtras().getInt("owner")
                );
                out.close();

                InputStream in = urlConnection.getInputStream();
                StringBuffer sb;
                try {
                    sb = new StringBuffer();
                    int c;
                    while ((c = in.read()) != -1) {
                        sb.append((char) c);
                    }
                    Log.d(DEBUG_TAG, sb.toString());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Unlike storeLocation, write and read failures here are only logged and not
                // rethrown.
                e.printStackTrace();
                Log.d(DEBUG_TAG, "storeLocation() error");
            }

            //Check response of server
            int response = 0;
            try {
                response = urlConnection.getResponseCode();
                Log.d(DEBUG_TAG, "The response is: " + response);
            } catch (IOException e) {
                Log.d(DEBUG_TAG, "error!");

            }

        } finally {
            if (urlConnection != null) {
                // Disconnecting in finally releases the connection whether or not the request
                // succeeded.
                urlConnection.disconnect();
            }
        }

        return false;
    }
}
