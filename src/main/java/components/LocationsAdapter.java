package components;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

/**
 * This class adjusts provided JSONObject array data to the ListView adapter.
 *
 */

public class LocationsAdapter extends ArrayAdapter<JSONObject> {

    private Context context;

    public LocationsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

}
