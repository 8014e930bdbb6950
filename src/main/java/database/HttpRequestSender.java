/*
 * Sends one HTTP request off the UI thread and hands the parsed JSON reply back to the component
 * that started it. The caller passes its UI component to the constructor. execute() takes a
 * request description, and doInBackground reads only its first element. onPostExecute then
 * delivers the result on the UI thread.
 */
package database;

import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONObject;

import utilities.HttpRequestObject;
import utilities.NetworkCommunicator;

public class HttpRequestSender<T> extends AsyncTask<HttpRequestObject, Void, JSONObject> {

    private T uiComponent;
    private ComponentUpdater componentUpdater;

    public HttpRequestSender(T uiComponent) {
        this.uiComponent = uiComponent;
        // A component that does not implement ComponentUpdater still gets its request sent, but it
        // never receives the result.
        if (uiComponent instanceof ComponentUpdater) {
            this.componentUpdater = (ComponentUpdater) uiComponent;
        }
    }

    @Override
    protected JSONObject doInBackground(HttpRequestObject[] httpRequestObject) {
        // Stays null when sendHttpRequest throws an IOException, so receivers of updateComponent
        // must handle a null object.
        JSONObject resultJSON = null;

        try {
            resultJSON = NetworkCommunicator.sendHttpRequest(
                    httpRequestObject[0].getPhpFile(),
                    httpRequestObject[0].getQuery(),
                    httpRequestObject[0].getHttpRequestMethod(),
                    httpRequestObject[0].getDoOutput(),
                    httpRequestObject[0].getDoInput());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultJSON;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(JSONObject resultJSON) {
        // Runs on the UI thread after doInBackground, so the receiver can touch views directly.
        if (componentUpdater != null) {
            this.componentUpdater.updateComponent(resultJSON);
        }
    }

    public interface ComponentUpdater {
        void updateComponent(JSONObject jsonObject);
    }
}
