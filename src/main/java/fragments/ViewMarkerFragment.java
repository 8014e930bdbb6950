/*
 * Shows one map place in a full-screen dialog: its title, snippet, age and owner's name, plus the
 * reply messages posted there. The user can post a reply or, through a popup menu, delete or
 * dismiss the place. onCreate rebuilds the place from the arguments and registers a local
 * broadcast receiver. onCreateView binds the views and an empty adapter and asks for the owner's
 * info. onViewCreated sets locationID, starts the message fetch and wires the buttons. Fetched
 * messages arrive through processJSONObjects and pushed ones through the receiver, and both feed
 * the same adapter; onDestroy unregisters the receiver.
 */
package fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;
import components.Place;
import components.User;

import database.HttpRequestSender;
import database.RemoteDBDeleteLocationAsyncTask;
import database.RemoteDBFetchLocationMessagesAsyncTask;
import database.RemoteDBGetUserInfoAsyncTask;

import interfaces.AsyncResponse;
import interfaces.MarkerVisibility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.Formatter;
import utilities.HttpRequestObject;

public class ViewMarkerFragment extends DialogFragment implements
        AsyncResponse, PopupMenu.OnMenuItemClickListener{

    private final String DEBUG_TAG = getClass().getSimpleName();

    /**
     * Set by whoever shows the dialog; its tag must be a Location whose extras hold an "owner"
     * int, since showPopup reads the owner from there.
     */
    private Marker marker;
    private TextView title;
    private TextView snippet;
    private TextView userName;
    private TextView markerTimeCreated;
    private EditText editTextLocationReply;
    private ImageButton btnSendLocationReply;
    private ImageButton btnShowPopupMenu;
    private RemoteDBFetchLocationMessagesAsyncTask mRemoteDBFetchLocationMessagesAsyncTask;
    private ListView listView;
    private Place place;
    private MarkerVisibility removeMarker;
    private Location markerLocation;
    private User user;
    private LocationMessagesAdapter locationMessagesAdapter;
    /**
     * Stays 0 until onViewCreated copies the place id into it; the receiver compares against this
     * value, and the reply and dismiss requests send it.
     */
    private int locationID = 0;

    public void setMarker(Marker marker){
        this.marker = marker;
    }

    /**
     * onCreate replaces whatever is set here with a Place rebuilt from the arguments, so only the
     * arguments decide what is shown.
     */
    public void setPlace(Place place){
        this.place = place;
    }

    /**
     * This BroadcastReceiver appends a message received via FCM to the active listview when it belongs to this location
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"user_id\") has value: " + intent.getIntExtra("com.zenlario.user_id", 0));
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"name\") has value: " + intent.getStringExtra("com.zenlario.name"));
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"message\") has value: " + intent.getStringExtra("com.zenlario.message"));
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"location_id\") has value: " + intent.getIntExtra("com.zenlario.location_id", 0));
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"location_owner_id\") has value: " + intent.getIntExtra("com.zenlario.location_owner_id", 0));
            Log.d(DEBUG_TAG, "intent.getStringExtra(\"time\") has value: " + intent.getLongExtra("com.zenlario.time", 0));
            //build a message entry so that the adapter can append the listview
            JSONObject tempJSONObject = new JSONObject();
            try {
                //only accept messages relative to this location
                if(intent.getIntExtra("com.zenlario.location_id", 0) == locationID) {
                    try {
                        // The message text arrives URL-encoded, matching the URLEncoder call in
                        // the send path, so it is decoded first; if decoding throws, the entry is
                        // still built and added without a "message" key.
                        tempJSONObject.put("message", URLDecoder.decode(
                                intent.getStringExtra("com.zenlario.message"), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    tempJSONObject.put("user_id", intent.getIntExtra("com.zenlario.user_id", 0));
                    tempJSONObject.put("location_id", intent.getIntExtra("com.zenlario.location_id", 0));
                    tempJSONObject.put("location_owner_id", intent.getIntExtra("com.zenlario.location_owner_id", 0));
                    tempJSONObject.put("name", intent.getStringExtra("com.zenlario.name"));
                    // time is in seconds, as the send path stores it; the adapter multiplies by
                    // 1000 when formatting.
                    tempJSONObject.put("time", intent.getLongExtra("com.zenlario.time", 0));
                    // Appended at the end of the list, after anything already added, including the
                    // fetched history if it has arrived.
                    locationMessagesAdapter.add(tempJSONObject);
                    locationMessagesAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, which is why the
     * place travels in the arguments rather than in constructor parameters.
     */
    public ViewMarkerFragment(){ /*Needed for this dialogfragment*/}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = LoggedInUser.getInstance();

        //Get place arguments passed into this dialogfragment
        Bundle bundle = getArguments();
        // The arguments are expected to carry latitude, longitude, location_id, title, snippet,
        // owner and timeCreated; missing coordinates read as 0.0 and missing ints and longs as 0.
        place = new Place(bundle.getDouble("latitude"), bundle.getDouble("longitude"), bundle.getInt("location_id"));
        place.setTitle(bundle.getString("title"));
        place.setSnippet(bundle.getString("snippet"));
        place.setOwner(new User(bundle.getInt("owner")));
        place.setTimeCreated(bundle.getLong("timeCreated"));

        //receive updates of location messages, which will append the location window's listview
        IntentFilter filter = new IntentFilter("com.zenlario.fcmLocationMessagesUpdate");
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver, filter);

        mRemoteDBFetchLocationMessagesAsyncTask = new RemoteDBFetchLocationMessagesAsyncTask();
        // The fetch task gets this fragment as its delegate but is only started in onViewCreated,
        // after onCreateView has created the adapter that processJSONObjects fills.
        mRemoteDBFetchLocationMessagesAsyncTask.delegate = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.layout_fragment_oninfowindowclickfragment, container, false);
        listView = v.findViewById(R.id.lv_locationMessages);
        // The adapter exists before the messages arrive, so a pushed message can be added at once.
        locationMessagesAdapter = new LocationMessagesAdapter();
        listView.setAdapter(locationMessagesAdapter);
        title = v.findViewById(R.id.markerTitle);
        snippet = v.findViewById(R.id.markerSnippet);
        // Lets a long snippet scroll inside its TextView instead of being cut off.
        snippet.setMovementMethod(new ScrollingMovementMethod());
        userName = v.findViewById(R.id.markerUserName);
        markerTimeCreated = v.findViewById(R.id.markerTimeCreated);
        editTextLocationReply = v.findViewById(R.id.editTextLocationReply);
        btnSendLocationReply = v.findViewById(R.id.btnSendLocationReply);
        btnShowPopupMenu = v.findViewById(R.id.btnShowLocationWindowPopupMenu);
        if (marker != null) {
            // The tag must be a Location; its extras supply the owner id checked in showPopup, and
            // it is what removeMarkerFromMap receives on delete.
            markerLocation = (Location)marker.getTag();
        } else {
            // Recreated by the system without its marker: the arguments hold its position and owner.
            markerLocation = new Location("");
            markerLocation.setLatitude(getArguments().getDouble("latitude"));
            markerLocation.setLongitude(getArguments().getDouble("longitude"));
            // Using the arguments as extras gives showPopup the same "owner" key it would read
            // from a marker's tag.
            markerLocation.setExtras(getArguments());
        }


        // Started after userName is bound, because processFinish writes the first entry of its
        // result into that view.
        new RemoteDBGetUserInfoAsyncTask<>(this).execute(place.getOwner().getUserid());

        title.setText(place.getTitle());
        snippet.setText(place.getSnippet());
        markerTimeCreated.setText(Formatter.processUnixTime(place.getTimeCreated()) + " ago");
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Copied into a final local so the anonymous click listener below can capture it.
        final int finalLocationOwnerID = place.getOwner().getUserid();
        locationID = place.getId();

        mRemoteDBFetchLocationMessagesAsyncTask.execute(place.getId());
        btnSendLocationReply.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //make a DB call to store a new message for this location
                if(editTextLocationReply.getText().toString().trim().length() != 0){
                    String message = editTextLocationReply.getText().toString().trim();
                    Date now = new Date();

                    HttpRequestObject httpRequest = new HttpRequestObject("storeLocationMessagesController.php");
                    httpRequest.setHttpRequestMethod("POST");
                    try {
                        // The message text is URL-encoded as UTF-8 and the time is sent in whole
                        // seconds, e.g. 5,250 ms becomes 5; the receiver decodes the text, and the
                        // adapter turns seconds back into milliseconds.
                        httpRequest.setQuery("user_id=" + user.getUserid() +
                                "&message=" + URLEncoder.encode(message, "UTF-8") +
                                "&time=" + TimeUnit.MILLISECONDS.toSeconds(now.getTime())  +
                                "&location_id=" + locationID +
                                "&location_owner_id=" + finalLocationOwnerID);
                        httpRequest.setSetDoInput(true);
                        httpRequest.setSetDoOutput(true);

                        HttpRequestSender<ViewMarkerFragment> storeUserLocationMessage = new HttpRequestSender<>(ViewMarkerFragment.this);
                        storeUserLocationMessage.execute(httpRequest);
                        // The field is cleared once the request is started; this path adds nothing
                        // to the list itself.
                        editTextLocationReply.setText("");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnShowPopupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make the dialog window fill the screen
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is used as a plain embedded fragment rather than
        // shown as a dialog; setLayout works here because super.onStart has already shown the
        // window.
        if (dialog != null) {
            int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, so the broadcast manager stops holding this
        // fragment's receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
    }

    @Override
    public void processFinish(ArrayList<String> output) {
        // The first entry is shown as the owner's name; an empty list would make get(0) throw.
        userName.setText(output.get(0));
    }

    @Override
    public void processJSONObjects(ArrayList<JSONObject> jsonObjects) {
        for(int i = 0; i < jsonObjects.size(); i++) {
            locationMessagesAdapter.add(jsonObjects.get(i));
        }

        // Setting the adapter again and notifying makes the ListView redraw with the fetched rows;
        // they land after any pushed message already in the adapter.
        listView.setAdapter(locationMessagesAdapter);
        locationMessagesAdapter.notifyDataSetChanged();
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this.getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_locationmarkerwindow, popup.getMenu());
        MenuItem delete = popup.getMenu().findItem(R.id.markermenu_action_delete);
        MenuItem pm = popup.getMenu().findItem(R.id.markermenu_action_send_pm);
        MenuItem edit = popup.getMenu().findItem(R.id.markermenu_action_edit);
        MenuItem addtofavorites = popup.getMenu().findItem(R.id.markermenu_action_add_to_favorites);

        //Action if user is this marker's Owner
        if(markerLocation.getExtras().getInt("owner") == user.getUserid()) {
            pm.setEnabled(false); //this sets functionality
            pm.setVisible(false); //this sets visibility
        }
        //Action if not this marker's Owner
        else{
            delete.setEnabled(false);
            delete.setVisible(false);
            edit.setEnabled(false);
            edit.setVisible(false);
        }

        //Edit, add to favorites and send_pm are hidden for every user
        edit.setEnabled(false);
        edit.setVisible(false);
        addtofavorites.setEnabled(false);
        addtofavorites.setVisible(false);
        pm.setEnabled(false);
        pm.setVisible(false);


        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids without a case return false so other handlers may take them; the cases that do
        // nothing still return true and consume the click.
        switch (item.getItemId()) {
            case R.id.markermenu_action_delete:
                buttonDeleteMarker();
                return true;
            case R.id.markermenu_action_edit:
                // not implemented
                return true;
            case R.id.markermenu_action_dismiss:
                // Ask the server to dismiss this place for the current user
                HttpRequestObject postRequest = new HttpRequestObject("dismissPlaceController.php");
                postRequest.setHttpRequestMethod("POST");
                postRequest.setSetDoInput(true);
                postRequest.setSetDoOutput(true);
                // Uses locationID, which onViewCreated has set before the menu button can be
                // tapped; the dialog closes without waiting for the reply.
                postRequest.setQuery("user_id=" + user.getUserid() + "&location_id=" + locationID);
                HttpRequestSender<ViewMarkerFragment> dismissPlace = new HttpRequestSender<>(this);
                dismissPlace.execute(postRequest);
                this.dismiss();
                return true;
            case R.id.markermenu_action_send_pm:
                // not implemented
                return true;
            case R.id.markermenu_action_add_to_favorites:
                // not implemented
                return true;
            default:
                return false;
        }
    }

    private void buttonDeleteMarker(){
        // Deletion on the server and removal from the map are started together; the map update
        // does not wait for the delete task.
        RemoteDBDeleteLocationAsyncTask deleteMarker = new RemoteDBDeleteLocationAsyncTask();
        deleteMarker.execute(locationID);
        /**
         * getTargetFragment() must be set by whoever shows this dialogfragment, so that
         * it can remove the marker from the map through the MarkerVisibility interface
         */
        removeMarker = (MarkerVisibility)getTargetFragment();
        // removeMarkerFromMap receives the Location taken from the marker tag or rebuilt from the
        // arguments in onCreateView.
        removeMarker.removeMarkerFromMap(markerLocation);
        this.dismiss();
    }

    /**
     * Adapter for the reply messages posted at this location
     */
    private class LocationMessagesAdapter extends ArrayAdapter<JSONObject> {

        private final String DEBUG_TAG = getClass().getSimpleName();

        public LocationMessagesAdapter(){
            // Passes resource 0 because getView inflates its own row layout instead of relying on
            // ArrayAdapter's default TextView binding.
            super(getActivity(),  0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                // A recycled row is reused as it is; every field below is set again on each call,
                // so the old values are overwritten.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_locationmessages, null);
            }
            TextView user_id = convertView.findViewById(R.id.textView_locationMessages_user_id);
            TextView userName = convertView.findViewById(R.id.textView_locationMessages_userName);
            TextView message = convertView.findViewById(R.id.textView_locationMessages_message);
            TextView time = convertView.findViewById(R.id.textView_locationMessages_time);
            // Lets long messages wrap over several lines.
            message.setSingleLine(false);

            try {
                // getString also returns numeric values as text, so an int user_id put by the
                // receiver shows as its digits.
                user_id.setText(getItem(position).getString("user_id"));
                userName.setText(getItem(position).getString("name"));
                message.setText(getItem(position).getString("message"));
                // Times are stored in seconds and scaled to milliseconds here, e.g. 90 becomes
                // 90,000.
                time.setText(Formatter.processUnixTime(getItem(position).getLong("time") * 1000) + " ago");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
