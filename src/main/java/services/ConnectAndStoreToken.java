/*
 * Posts a user ID and a refreshed token to the server's token-registration script over HTTP. It
 * runs off the main thread as an AsyncTask that holds both values. The static
 * sendRegistrationToServer lets callers already on a background thread make the same post
 * directly. Failures are only logged; nothing is returned or retried.
 */
package services;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import utilities.NetworkCommunicator;

public class ConnectAndStoreToken extends AsyncTask<Void, Void, Void> {
    private int userID;
    private String refreshedToken;
    private static final String DEBUG_TAG = "ConnectAndStoreToken";

    public ConnectAndStoreToken(int userID, String refreshedToken) {
        this.userID = userID;
        this.refreshedToken = refreshedToken;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return sendRegistrationToServer(userID, refreshedToken);
    }
    
    /**
     * Static entry point for callers already off the main thread; it blocks on network I/O, so it
     * must not run on the UI thread.
     */
    public static Void sendRegistrationToServer(final int userID, final String refreshedToken) {
        return connectAndRegisterToken(userID, refreshedToken);
    }

    private static Void connectAndRegisterToken(int userID, String refreshedToken) {
        HttpURLConnection urlConnection;
        URL url;
        // The script name is appended directly, so the base URL must end with the path separator
        // for the request to reach it.
        final String gatewayURL = NetworkCommunicator.serverUrl();
        String registerAndUpdateTokenURL = "registerAndUpdateToken.php";

        try {
            url = new URL(gatewayURL + registerAndUpdateTokenURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            try {
                // Connecting may take up to 15 s and each read up to 10 s; a timeout surfaces as
                // an IOException that is caught and only logged.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                try {           /* Output the parameters, encoded */
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    // The body is form-encoded: the int ID needs no escaping, and the token is
                    // URL-encoded so characters such as + or & survive. String.valueOf turns a
                    // null token into the text null.
                    writer.write("user=" + userID + "&token=" + URLEncoder.encode(String.valueOf(refreshedToken), "UTF-8"));
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(DEBUG_TAG, "registerAccountData() test");
                }

                try {
                    // Reading the status code completes the exchange; the code is only logged and
                    // never checked.
                    Log.d(DEBUG_TAG, "The response is: " + urlConnection.getResponseCode());
                    Log.d(DEBUG_TAG, "The loggedInUser is: " + userID);
                } catch (IOException e) {
                    Log.d(DEBUG_TAG, "error!");
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            finally {
                urlConnection.disconnect();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
