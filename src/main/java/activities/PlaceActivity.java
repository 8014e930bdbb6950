/*
 * Shows one stored place with its text, owner and a map marker. onCreate binds the views and reads
 * the place id from the launching intent. Each onResume sends a GET request through
 * HttpRequestSender with this activity as the receiver, and the reply arrives in updateComponent.
 * updateComponent fills the views and the latitude, longitude and owner fields, then calls
 * setupMap. The map callback reads those fields, so they must be set before setupMap runs. The
 * app-bar menu deletes the place and returns to the main screen's places list.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;
import database.RemoteDBDeleteLocationAsyncTask;

import interfaces.MarkerVisibility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Constants;
import utilities.HttpRequestObject;
import utilities.Util;

public class PlaceActivity extends FrameActivity
		implements
			OnMapReadyCallback,
			HttpRequestSender.ComponentUpdater {
	private final String DEBUG_TAG = getClass().getSimpleName();
	private TextView placeDescription;
	private TextView placeTimeCreated;
	/**
	 * Holds -1 when the intent carries no id; that -1 is still sent as the place id in the
	 * request.
	 */
	private int location_id;
	private String placeTitleString;
	/**
	 * Written by updateComponent and read later by onMapReady and by the edit button's click
	 * handler.
	 */
	private float latitude, longitude;
	private Long timeCreated, timeExpires;
	/**
	 * Compared with the logged-in user's id to decide whether the edit button stays visible.
	 */
	private int owner;
	private GoogleMap map;
	private Button buttonEditPlace;
	private SupportMapFragment mapFragment;
	private MarkerVisibility removeMarker;
	private TextView ownerName;
	private Intent receivedIntent;
	private TextView user_id;
	private TextView username;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_placeactivity);
		ownerName = (TextView) findViewById(R.id.ownerName);
		placeDescription = (TextView) findViewById(R.id.placeDescription);
		placeTimeCreated = (TextView) findViewById(R.id.placeTimeCreated);
		buttonEditPlace = (Button) findViewById(R.id.button_placeactivity_editPlace);
		location_id = getIntent().getIntExtra(
				Constants.DB_LOCATIONS_LOCATION_ID, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The place is requested again on every resume, so values changed on the edit screen show
		// up when the user comes back.
		fetchPlaceData(location_id);
		// On the first resume this title is normally still null; updateComponent sets the toolbar
		// title again once the data has arrived.
		Util.setupToolbar(this, placeTitleString, R.id.placeactivity_toolbar);
	}

	/**
	 * For a single id the query comes out as, for example, user 7 and place 42 giving
	 * "user_id=7&place_ids[]=42".
	 */
	public void fetchPlaceData(int... placeIDs) {
		HttpRequestObject httpRequestObject = new HttpRequestObject(
				"getPlacesController.php");
		String query = "", placeID = "";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < placeIDs.length; i++) {
			builder.append("&place_ids[]=" + placeIDs[i]);
			if (placeIDs.length - i > 1)
				builder.append("&place_ids[]=");
		}
		placeID = builder.toString();
		query = "user_id=" + user.getUserid() + placeID;
		httpRequestObject.setQuery(query);
		httpRequestObject.setSetDoInput(true);
		httpRequestObject.setSetDoOutput(false);
		httpRequestObject.setHttpRequestMethod("GET");
		// The reply is handed back to updateComponent on this activity.
		new HttpRequestSender<>(this).execute(httpRequestObject);
		Log.d(DEBUG_TAG, "query is: " + query);
	}

	/**
	 * The fragment is looked up by tag, so repeated replies reuse one map fragment instead of
	 * adding a new one each time. executePendingTransactions commits the add at once, so the next
	 * lookup finds it.
	 */
	private void setupMap() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		mapFragment = (SupportMapFragment) fragmentManager
				.findFragmentByTag("placeMapFragment");
		if (mapFragment == null) {
			mapFragment = new SupportMapFragment();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.placeMapFragmentContainer,
					mapFragment, "placeMapFragment");
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// This callback runs again after each reply, so markers from an earlier run are removed
		// before the new one is drawn.
		if (map != null)
			map.clear();
		map = googleMap;
		// Zoom is limited to levels 0 to 15; the camera jumps to the marker and then animates to
		// level 15 over 2000 ms.
		map.setMinZoomPreference(0.0f);
		map.setMaxZoomPreference(15.0f);
		UiSettings uiSettings = map.getUiSettings();
		uiSettings.setMapToolbarEnabled(false);
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		LatLng latLng = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(latitude, longitude));
		map.addMarker(markerOptions);
		map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		map.animateCamera(CameraUpdateFactory.zoomTo(15.0f), 2000, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_placeactivity_appbar,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.appbar_placeActivity_deletePlace :
				// The delete task is started and navigation happens right away, without waiting
				// for the delete to finish. CLEAR_TOP brings back an existing MainActivity, and
				// the "fragment" extra names the list to show.
				new RemoteDBDeleteLocationAsyncTask().execute(location_id);
				Intent i = new Intent(PlaceActivity.this, MainActivity.class);
				i.putExtra("fragment", "PlacesFragment");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateComponent(JSONObject outputFromDatabase) {
		// handle received data, unless the user has left this screen (onResume fetches it again)
		if (outputFromDatabase != null && outputFromDatabase.length() > 0
				&& !getSupportFragmentManager().isStateSaved()) {
			try {
				// Every entry overwrites the same fields and views, so with several entries the
				// last one is what is shown.
				JSONArray locations = outputFromDatabase
						.getJSONArray("locations");
				for (int i = 0; i < locations.length(); i++) {
					// A final local copy is needed because the click listener below captures it;
					// it hides the field of the same name.
					final int location_id = Integer.parseInt(locations
							.getJSONObject(i).getString(
									Constants.DB_LOCATIONS_LOCATION_ID));
					placeTitleString = locations
							.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_TITLE);
					placeDescription.setText(locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_SNIPPET));
					latitude = Float.parseFloat(locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_LATITUDE));
					longitude = Float.parseFloat(locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_LONGITUDE));
					// The creation time is shown as the raw number parsed from the reply.
					placeTimeCreated
							.setText(Long.parseLong(locations.getJSONObject(i)
									.getString(
											Constants.DB_LOCATIONS_TIME_CREATED))
									+ "");
					Long.parseLong(locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_TIME_EXPIRES));
					String location_provider = locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_LOCATION_PROVIDER);
					owner = Integer.parseInt(locations.getJSONObject(i)
							.getString(Constants.DB_LOCATIONS_OWNER));
					String firstName = locations.getJSONObject(i)
							.getString(Constants.DB_USERS_FIRSTNAME);
					String lastName = locations.getJSONObject(i).getString(
							Constants.DB_USERS_LASTNAME);
					// Equal first and last names are shown once, for example "Ana" and "Ana" gives
					// "Ana", otherwise "Ana Silva".
					ownerName.setText(firstName.equals(lastName)
							? firstName
							: firstName + " " + lastName);
					Util.setToolbarTitle(placeTitleString);
					// Runs only after latitude and longitude are set, because onMapReady builds
					// the marker from those fields.
					setupMap();
					// only the owner may edit the place
					if (user.getUserid() != owner) {
						buttonEditPlace.setVisibility(View.GONE);
					}
					buttonEditPlace.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The edit screen gets the id, title, description text and coordinates
							// as they are at the moment of the click.
							Intent intent = new Intent(
									getApplicationContext(),
									EditPlaceActivity.class);
							intent.putExtra(Constants.DB_LOCATIONS_LOCATION_ID,
									location_id);
							intent.putExtra(Constants.DB_LOCATIONS_TITLE,
									placeTitleString);
							intent.putExtra(Constants.DB_LOCATIONS_SNIPPET,
									placeDescription.getText());
							intent.putExtra(Constants.DB_LOCATIONS_LATITUDE,
									latitude);
							intent.putExtra(Constants.DB_LOCATIONS_LONGITUDE,
									longitude);
							startActivity(intent);
						}
					});
				}
			} catch (JSONException e) {
				// A missing key stops the loop at that point, so the views may be left partly
				// updated.
				e.printStackTrace();
			}
		}
		this.user_id = null;
		this.username = null;
	}
}
