/*
 * Lists the logged-in user's places from the server and opens PlaceActivity for a tapped row.
 * onCreateView builds the list and its adapter, then sends a GET request whose sender is given
 * this fragment as its ComponentUpdater. updateComponent appends each object from the reply's
 * "locations" array to the adapter, and getView copies its fields into the row's text views. The
 * click handler reads those values back from the row's views, not from the JSON, so the row layout
 * and the click handler must stay in step.
 */
package fragments;

import activities.MainActivity;
import activities.PlaceActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Formatter;
import utilities.HttpRequestObject;

public class PlacesFragment extends Fragment implements HttpRequestSender.ComponentUpdater{

    private final String DEBUG_TAG = this.getClass().getSimpleName();

    private LocationsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_placesfragment, container, false);
        //listview and arrayadapter showing the user's places
        ListView listView = (ListView)v.findViewById(R.id.listView_myPlaces);

        // The adapter must exist before the request below is sent, because updateComponent adds
        // straight into it.
        adapter=new LocationsAdapter();

        listView.setAdapter(adapter);

        // Shown whenever the adapter holds no items, both before the reply arrives and when
        // "locations" is empty.
        listView.setEmptyView(v.findViewById(R.id.listview_searchableActivity_emptyTextView));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The regex keeps only minus, dot and digits, removing the "Latitude: " label set
                // in getView. For example, "Latitude: -22.9" becomes "-22.9".
                float latitude = Float.parseFloat(((TextView)view.findViewById(R.id.list_item_myplaces_latitude)).getText().toString().replaceAll("[^\\-\\.0123456789]",""));
                float longitude = Float.parseFloat(((TextView)view.findViewById(R.id.list_item_myplaces_longitude)).getText().toString().replaceAll("[^\\-\\.0123456789]",""));
                Intent intent = new Intent(getContext(), PlaceActivity.class);
                intent.putExtra("location_id", Integer.parseInt(((TextView)view.findViewById(R.id.list_item_myplaces_location_id)).getText().toString()));
                intent.putExtra("title", ((TextView)view.findViewById(R.id.list_item_myplaces_locationTitle)).getText().toString());
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // Read from the tag rather than the text, because the text holds the formatted
                // "... ago" string while the tag keeps the raw timeCreated value.
                intent.putExtra("locationTimeCreated", Long.parseLong(((TextView)view.findViewById(R.id.list_item_myplaces_timeCreated)).getTag().toString()));
                intent.putExtra("owner", Integer.parseInt(((TextView)view.findViewById(R.id.list_item_myplaces_owner)).getText().toString()));
                intent.putExtra("snippet", ((TextView)view.findViewById(R.id.list_item_myplaces_snippet)).getText().toString());
                startActivity(intent);
            }
        });

        HttpRequestObject requestObject = new HttpRequestObject("displayUserLocationsController.php");
        // The host activity must be a MainActivity; any other host fails this cast.
        requestObject.setQuery("uid="+((MainActivity)getActivity()).user.getUserid());
        requestObject.setSetDoOutput(false);
        requestObject.setSetDoInput(true);
        requestObject.setHttpRequestMethod("GET");
        HttpRequestSender<PlacesFragment> asyncTask = new HttpRequestSender<PlacesFragment>(this);
        asyncTask.execute(requestObject);

        return v;
    }

    /**
     * Items are the raw JSON objects from the reply. The layout resource passed to super is 0
     * because getView inflates its own row layout.
     */
    private class LocationsAdapter extends ArrayAdapter<JSONObject>{

        public LocationsAdapter() {
            super(getActivity(), 0);
        }

        @NonNull @Override
        public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            // check if there is already an existing view being used or not, if none create a new one.
            if(view==null)
                view = getLayoutInflater().inflate(R.layout.list_item_myplaces, null);

            TextView locationTitle = (TextView) view.findViewById(R.id.list_item_myplaces_locationTitle);
            TextView timeCreated = (TextView)view.findViewById(R.id.list_item_myplaces_timeCreated);
            TextView location_id = (TextView)view.findViewById(R.id.list_item_myplaces_location_id);
            TextView owner = (TextView)view.findViewById(R.id.list_item_myplaces_owner);
            TextView latitude = (TextView)view.findViewById(R.id.list_item_myplaces_latitude);
            TextView longitude = (TextView)view.findViewById(R.id.list_item_myplaces_longitude);
            TextView numberOfMessages = (TextView)view.findViewById(R.id.list_item_myplaces_numberOfMessages);
            TextView snippet = (TextView) view.findViewById(R.id.list_item_myplaces_snippet);
            // A missing key throws at that field, so the fields after it keep whatever a recycled
            // view already held.
            try {
                locationTitle.setText(getItem(i).getString("title"));
                // timeCreated is parsed as a long in seconds or milliseconds as Formatter expects,
                // then " ago" is appended.
                timeCreated.setText(Formatter.processUnixTime(Long.parseLong(getItem(i).getString("timeCreated")))+" ago");
                timeCreated.setTag(getItem(i).getString("timeCreated"));
                location_id.setText(getItem(i).getString("location_id"));
                owner.setText(getItem(i).getString("owner"));
                latitude.setText("Latitude: "+getItem(i).getString("latitude"));
                longitude.setText("Longitude: "+getItem(i).getString("longitude"));
                numberOfMessages.setText("Posts: "+getItem(i).getString("numberOfMessages"));
                snippet.setText(getItem(i).getString("snippet"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void updateComponent(JSONObject jsonObject) {
        // A null reply leaves the list untouched. A reply without "locations" throws below, so
        // nothing is added.
        if(jsonObject!=null) {
            Log.d(DEBUG_TAG, jsonObject.toString());
            try {
                JSONArray locations = jsonObject.getJSONArray("locations");
                //add the locations in reverse order of the response
                for (int i =locations.length()-1; i>=0; i--){
                    JSONObject location = locations.getJSONObject(i);
                    // Adding from the last index down reverses the order, so a reply of [A, B, C]
                    // is listed C, B, A.
                    adapter.add(location);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This still runs after a JSONException, so objects added before the failure are
            // shown.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The up arrow returns to the parent activity declared for this task, and returning
            // true consumes the event.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
