package utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the server's php scripts. The server's address is the Java system property
 * "server.url" (the base URL up to and including "LocationLogger_Android_Location/"), read at
 * each request.
 */
public final class NetworkCommunicator {

    public static final String DEFAULT_SERVER_URL = "http://www.server.example/LocationLogger_Android_Location/";

    private NetworkCommunicator() {
    }

    public static String serverUrl() {
        return System.getProperty("server.url", DEFAULT_SERVER_URL);
    }

    /**
     * Sends the query after '?' for GET and as the body otherwise, and returns the JSON object
     * the server answers, or null when the answer is no JSON object.
     */
    public static JSONObject sendHttpRequest(String phpFile, String query, String method, boolean doOutput, boolean doInput) throws IOException {
        boolean inUrl = "GET".equals(method);
        String address = serverUrl() + phpFile;
        if (inUrl && query != null) {
            address += "?" + query.replace(" ", "%20");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(method);
            connection.setDoInput(doInput);
            if (!inUrl && doOutput && query != null) {
                connection.setDoOutput(true);
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                out.write(query);
                out.close();
            }
            if (!doInput) {
                connection.getResponseCode();
                return null;
            }
            return parse(readAll(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /** Sends to the server's firebasenotifications/ scripts, which push to the devices. */
    public static JSONObject sendHttpRequestToFCM(String phpFile, String query, String method) throws IOException {
        return sendHttpRequest("firebasenotifications/" + phpFile, query, method, true, true);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
