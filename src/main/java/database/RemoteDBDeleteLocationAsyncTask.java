/*
 * Deletes one or more locations on the server. It first tells other clients, through a push
 * controller, to remove their map markers. doInBackground sends one notification per id, then a
 * single DELETE request carrying all ids, and returns 1 or 0 from that delete.
 */
package database;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import utilities.NetworkCommunicator;

/**
 * This class is responsible for deleting Location from remote database.
 *
 */

public class RemoteDBDeleteLocationAsyncTask extends AsyncTask<Integer, Void, Integer> {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String DEBUG_TAG = getClass().getSimpleName();

    @Override
    protected Integer doInBackground(Integer... ids) {
        // Notifications go out before the delete, whatever its outcome, with one request per id.
        // removeMarkerFromScreensViaFCM reads only its first argument.
        for (Integer id : ids) {
            removeMarkerFromScreensViaFCM(id);
        }

        // With zero ids the loop does nothing, and deleteLocation then fails on ids[0] with an
        // ArrayIndexOutOfBoundsException.
        return deleteLocation(ids);
    }

    /**
     * This method deletes Location from remote database. Returns 1 when the request was sent and
     * 0 when it could not be sent or its answer could not be read.
     */

    private int deleteLocation(Integer... ids) {
        // Create URL
        URL deleteLocationURL = null;
        HttpURLConnection httpURLConnection = null;
        StringBuilder paramsAsString = new StringBuilder();

        // For ids {4, 7, 9} the first step gives "4+", the loop adds "7+", and the last id gives
        // "4+7+9". A single id 4 gives "4".
        if (ids.length > 1) {
            // ids are joined with '+'
            paramsAsString = new StringBuilder(String.valueOf(ids[0])).append('+');
            for (int index = 1; index < ids.length - 1; index++) {
                paramsAsString.append(String.valueOf(ids[index])).append('+');
            }

            paramsAsString.append(ids[ids.length - 1]);
        } else {
            paramsAsString.append(ids[0]);
        }

        try {
            deleteLocationURL = new URL(
                    NetworkCommunicator.serverUrl() +
                            "deleteLocationController.php");
            httpURLConnection = (HttpURLConnection) deleteLocationURL.openConnection();
            // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoOutput(true);
            // A DELETE with a request body, so the ids travel in the body as "id=…" rather than in
            // the URL.
            httpURLConnection.setRequestMethod("DELETE");

            try {
                // getOutputStream opens the connection. A write failure returns 0 before any
                // response is read.
                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
                out.write("id=" + paramsAsString.toString());
                out.close();
                Log.v(DEBUG_TAG, "paramsAsString is:" + paramsAsString.toString() + "test");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Log.d(DEBUG_TAG, "registerAccountData() test");
                return 0;
            }

            try {
                // Reading the response code completes the exchange. Any code, error codes
                // included, still leads to a return of 1.
                int response = httpURLConnection.getResponseCode();
                Log.d(DEBUG_TAG, "The response is: " + response);
            } catch (IOException ioe) {
                Log.d(DEBUG_TAG, "error!");
                return 0;
            }
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (httpURLConnection != null) {
                // Runs on every path, including the early returns of 0, so an opened connection is
                // released.
                httpURLConnection.disconnect();
            }
        }

        return 1;
    }

    /**
     * This method informs other users through FCM that Location which they are currently viewing
     * does not exists any-more. More specifically, the marker on map which is representing the
     * Location is going to be cleared from screen.
     */

    private void removeMarkerFromScreensViaFCM(Integer... ids) {
        URL deleteLocationFCMURL = null;
        HttpURLConnection httpURLConnection = null;

        try {
            deleteLocationFCMURL = new URL(
                    NetworkCommunicator.serverUrl() +
                            "fcmRemoveLocationController.php");
            httpURLConnection = (HttpURLConnection) deleteLocationFCMURL.openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");

            try {
                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream());
                // Only the first id is sent, which is why doInBackground calls this once per id.
                out.write("id=" + ids[0]);
                out.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Failures here are logged and the method carries on, so a failed notification
                // does not stop the delete.
                Log.d(DEBUG_TAG, "registerAccountData() test");
            }

            try {
                int response = httpURLConnection.getResponseCode();
                Log.d(DEBUG_TAG, "The response is: " + response);
            } catch (IOException ioe) {
                Log.d(DEBUG_TAG, "error!");
            }
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
