/*
 * Callback that receives finished results as string lists or JSON objects.
 */
package interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface AsyncResponse {
    void processFinish(ArrayList<String> output);
    void processJSONObjects(ArrayList<JSONObject> objects);
}
