/*
 * Sends an email and password to the server's login endpoint in the background and acts on the
 * reply on the UI thread. login posts the two values form-encoded and returns the body as a
 * string, while doInBackground turns an I/O failure into the code 3. onPostExecute reads the first
 * character as a status code: 1, 2, 3 and 4 show a toast, while 0 stores the login state and user
 * id in shared preferences, opens MainActivity and finishes the calling activity.
 */
package database;

import activities.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import utilities.NetworkCommunicator;

public class RemoteDBLoginAsyncTask extends AsyncTask<String, Void, String> {

    private final String DEBUG_TAG = this.getClass().getSimpleName();
    /**
     * Must be an Activity, because the success path casts it in order to finish the login screen.
     */
    private Context context;
    private String object;

    public RemoteDBLoginAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts as 4, but login either returns its body or throws, in which case 3 is used, so
        // this initial value is always replaced.
        String feedback = String.valueOf(4);
        try {
            feedback = login(params);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(DEBUG_TAG, "errorrrrrr");
            feedback = String.valueOf(3);
        }

        return feedback;
    }

    @Override
    protected void onPostExecute(String result) {

        // An empty answer, or one that does not start with a digit, is a query error.
        switch (result.isEmpty() || !Character.isDigit(result.charAt(0)) ? 3 : Integer.parseInt(String.valueOf(result.charAt(0)))){
            // Only the first character counts, so a reply such as "21" still gives code 2.
            case 4: Toast.makeText(context, "Please insert both fields", Toast.LENGTH_SHORT).show();
                break;
            case 1: Toast.makeText(context, "The email provided is incorrect", Toast.LENGTH_SHORT).show();
                break;
            case 3: Toast.makeText(context, "Query error", Toast.LENGTH_SHORT).show();
                break;
            case 2: Toast.makeText(context, "Incorrect login credentials", Toast.LENGTH_SHORT).show();
                break;
            case 0: SharedPreferences preferences = context.getSharedPreferences("MyPreferencesFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor preferencesEditor = preferences.edit();

                    // the user id follows a fixed 6-character prefix in the response
                    preferencesEditor.putBoolean("isLoggedIn", true);
                    // For a reply "0abcde15" the six characters "0abcde" are skipped and 15 is
                    // stored as UID; a reply shorter than six characters, or one whose remainder
                    // is not an integer, makes this line throw.
                    preferencesEditor.putInt("UID", Integer.parseInt(result.substring(6)));
                    // commit writes synchronously, so the values are saved before MainActivity is
                    // started below.
                    preferencesEditor.commit();

                    Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                    break;
            // Any other digit, 5 to 9, shows nothing.
            default:
                break;
        }
    }

    private String login(final String[] details) throws IOException {

        String response = "";
        URL url;

        url = new URL(NetworkCommunicator.serverUrl() + "loginController.php");

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        // The credentials travel in the body, not in the URL.
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8,nl;q=0.6,fr;q=0.4,de;q=0.2");
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        conn.setInstanceFollowRedirects(true);

        conn.connect();
        // Closing the writer flushes the form body before the response is read below.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
        // details[0] is the email and details[1] the password, so execute needs at least two
        // values; both are URL-encoded so characters like & or = cannot split the form fields.
        out.write("email=" + URLEncoder.encode(String.valueOf(details[0]), "UTF-8")
                + "&pssw=" + URLEncoder.encode(String.valueOf(details[1]), "UTF-8"));
        out.close();

        try {
            Log.d(DEBUG_TAG, "The response is: " + conn.getResponseCode());
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "error!");
        }

        InputStreamReader inputStreamReader = null;
        // An error while reading the body is logged and swallowed, returning "" or a partial body,
        // which onPostExecute reports as a query error unless it starts with a digit.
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
                // An IOException from close is not caught here, so it leaves login and
                // doInBackground turns it into code 3.
                inputStreamReader.close();
            }
        }

        return response;
    }
}
