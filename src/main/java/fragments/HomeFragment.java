package fragments;

import activities.PlaceActivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenlario.ZenlaRio.R;

import components.LoggedInUser;

import database.HttpRequestSender;

import interfaces.MarkerVisibility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.LocationService;

import utilities.Constants;
import utilities.HttpRequestObject;
import utilities.LocationHandler;
import utilities.PermissionCheck;

/**
 * Map screen showing places from the server as markers. Places can be created by long press or at
 * the current position through LocationService, and the map reloads on local broadcasts.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, MarkerVisibility, HttpRequestSender.ComponentUpdater, PopupMenu.OnMenuItemClickListener{

    public static final String MESSENGER = "MESSENGER";
    private final  String DEBUG_TAG = this.getClass().getName();
    private final int REQUEST_PERM_ACCES_LOCATION_CODE = 1;
    private Context context;

    private ImageButton btnCreatePointAtCurrentLocation;
    private Button btnPlacesPrivacy;

    private FragmentTransaction fragmentTransaction;

    private LoggedInUser user;

    private Intent intentLocationService;

    private LocalBroadcastManager mLocalBroadcastManager;

    private SupportMapFragment mapFragment;

    private GoogleMap map;

    public ArrayList<Marker> markerArrayList;

    private LocationHandler locationHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //enable menu item onOptionsItemSelected() callbacks
        setHasOptionsMenu(true);

        context=getContext();

        //initiate the location handler
        locationHandler=new LocationHandler(this);

        markerArrayList=new ArrayList<>();

        //create intent filter to get broadcasts of new markers from other users
        IntentFilter mFilter = new IntentFilter("com.zenlario.myFCMData");

        //register for local broadcasts to be displayed on the user interface
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // This registration belongs to the fragment's whole lifetime, not its view. It must stay
        // paired with the unregister in onDestroy.
        mLocalBroadcastManager.registerReceiver(myReceiver, mFilter);

        //get logged in user info
        user=LoggedInUser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_mapfragment, container, false);
        initializeUI(v);

        btnCreatePointAtCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // User trying to create a location over their current location
                if(!PermissionCheck.isPermissionGranted(HomeFragment.this.context, Manifest.permission.ACCESS_FINE_LOCATION)){
                    PermissionCheck.requestPermission(HomeFragment.this.getActivity(), REQUEST_PERM_ACCES_LOCATION_CODE);
                }else{
                    intentLocationService = new Intent(context, LocationService.class);

                    // LocationService answers through this Messenger, and locationHandler handles
                    // the reply on this fragment's behalf.
                    intentLocationService.putExtra(MESSENGER, new Messenger(locationHandler));
                    intentLocationService.putExtra("action", "createNewLocationMarker");

                    intentLocationService.putExtra("original", "send from main activity");
                    getActivity().startService(intentLocationService);
                }
            }
        });

        btnPlacesPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.appbar_refreshMap:
                // The map is cleared first so the reload does not draw a second copy of each
                // marker.
                map.clear();
                markerArrayList.clear();
                displayPlaces("FRIENDS", 5, user.getUserid(), new int[]{2, 3, 4});
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "deleteLocation" broadcast removes markers at the sent coordinates. Any other data type
     * triggers a fresh FRIENDS load from the server once the map is ready; before that,
     * onMapReady's own load shows the new place.
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // if this is an intent from a broadcast about a location deletion, delete it
            if(intent.getStringExtra("com.zenlario.data_type")!=null &&
                    intent.getStringExtra("com.zenlario.data_type").equals("deleteLocation")){
                // This Location only carries coordinates for the comparison in
                // removeMarkerFromMap, so the provider name has no effect.
                Location tempLocation= new Location("passive");
                tempLocation.setLatitude(intent.getDoubleExtra("com.zenlario.latitude", 0));
                tempLocation.setLongitude(intent.getDoubleExtra("com.zenlario.longitude", 0));
                HomeFragment.this.removeMarkerFromMap(tempLocation);
            }else if(map!=null){
                // this is an intent from a broadcast about a new location, show it.
                Log.d(DEBUG_TAG, "\tcom.zenlario.owner is: " + intent.getIntExtra("com.zenlario.owner", 0));
                //reload the places from the server so the new marker is displayed, on a cleared map
                map.clear();
                markerArrayList.clear();
                displayPlaces("FRIENDS", 5, user.getUserid(), new int[]{2, 3, 4});
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        //unregister the broadcast listener when the fragment is destroyed
        mLocalBroadcastManager.unregisterReceiver(myReceiver);
    }

    private void initializeUI(View v){
        btnCreatePointAtCurrentLocation = (ImageButton)v.findViewById(R.id.btnCreatePointAtCurrentLocation);
        btnPlacesPrivacy = (Button)v.findViewById(R.id.btnPlacesPrivacy);

        FragmentManager fm = getChildFragmentManager();
        // Looking up the "homeFragment" tag first means a re-created view reuses the map fragment
        // the child manager already holds, instead of adding a second one.
        mapFragment = (SupportMapFragment) fm.findFragmentByTag("homeFragment");

        if(mapFragment==null){
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.mapFragmentContainer, mapFragment, "homeFragment");
            ft.commit();
            // This runs the add now, so the map fragment is attached before getMapAsync is called
            // on it.
            fm.executePendingTransactions();
        }
        // map stays null until onMapReady runs. The menu handlers and showMarkerOnMap all call map
        // and depend on that callback having happened.
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Sets up the map UI and listeners, enables the current location if permitted
     * and loads the places to display.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;

        map.setOnMapLongClickListener(this);
        locationHandler.setMapHandle(map);

        //setup the map UI
        map.setMinZoomPreference(0.0f);
        // The zoom range is limited to 0 through 15 for all camera moves, including animations.
        map.setMaxZoomPreference(15.0f);

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The my-location layer is turned on only if the permission was already granted when the
        // map became ready.
        if(!PermissionCheck.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)){
            //request permission from user to use access fine location
            PermissionCheck.requestPermission(getActivity(), REQUEST_PERM_ACCES_LOCATION_CODE);
        }else{
            // permission granted, user can move to their current location
            map.setMyLocationEnabled(true);
        }
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        displayPlaces("FRIENDS", 5, user.getUserid(), new int[]{2, 3, 4});
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag must be the Location set in showMarkerOnMap, with the row id in its extras.
        // Bundle.getInt gives 0 if the key is absent.
        Bundle markerData = ((Location)marker.getTag()).getExtras();
        int locationRowID = markerData.getInt("locationRowID");
        Intent intentShowPlaceActivity = new Intent(context, PlaceActivity.class);
        intentShowPlaceActivity.putExtra(Constants.DB_LOCATIONS_LOCATION_ID, locationRowID);
        startActivity(intentShowPlaceActivity);
    }

    /**
     * Opens the place's messages window. Returns false, so the info window that opens
     * PlaceActivity still shows.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Location location = (Location) marker.getTag();
        Bundle extras = location.getExtras();
        Bundle arguments = new Bundle();
        arguments.putDouble("latitude", location.getLatitude());
        arguments.putDouble("longitude", location.getLongitude());
        arguments.putInt("location_id", extras.getInt("locationRowID"));
        // Places loaded from the server carry "title", places created here "TITLE".
        arguments.putString("title", extras.getString("title", extras.getString("TITLE")));
        arguments.putString("snippet", extras.getString("snippet", extras.getString("SNIPPET")));
        arguments.putInt("owner", extras.getInt("owner"));
        arguments.putLong("timeCreated", location.getTime());

        ViewMarkerFragment viewMarkerFragment = new ViewMarkerFragment();
        viewMarkerFragment.setArguments(arguments);
        viewMarkerFragment.setMarker(marker);
        viewMarkerFragment.setTargetFragment(this, 2);
        viewMarkerFragment.show(getFragmentManager(), "viewMarker");
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        createLocation(latLng);
    }

    @Override
    public void showMarkerOnMap(double lat, double lon, String title, String snippet, Location location) {
        // Nothing is drawn once the user has left this screen.
        if(!isAdded()){
            return;
        }
        // Title and snippet arrive decoded, from the server or from the creation dialog.
        Marker tempMarker= map.addMarker(new MarkerOptions().position(new LatLng(lat,lon)).snippet(snippet).title(title));
        //store the location with its extras into the marker's tag
        tempMarker.setTag(location);
        // set colour of marker to friendly value if its someone from your friends list, and differently if it is your own marker
        if(location.getExtras().getInt("owner")!=user.getUserid()){
            // Own markers get the primary colour and everyone else's the secondary. Only the hue
            // is kept, because defaultMarker takes a hue alone.
            float[] hsv = new float[3];
            Color.colorToHSV(getResources().getColor(R.color.colorSecondaryRegular), hsv);
            tempMarker.setIcon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
        }else{
            float[] hsv = new float[3];
            Color.colorToHSV(getResources().getColor(R.color.colorPrimaryRegular), hsv);
            tempMarker.setIcon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
        }
        markerArrayList.add(tempMarker);
    }

    @Override
    public void removeMarkerFromMap(Location location) {
        for (int i=0; i<markerArrayList.size(); i++){
            // Markers match only on exact double equality of both coordinates, and every marker at
            // that spot is removed. A delete broadcast that lacks coordinates compares against
            // 0,0.
            if(((Location)markerArrayList.get(i).getTag()).getLatitude()==location.getLatitude() && ((Location)markerArrayList.get(i).getTag()).getLongitude()==location.getLongitude()){
                markerArrayList.get(i).remove();
                markerArrayList.remove(i);
                // stay on the same index, the next marker has moved into it
                i--;
            }
        }
    }

    public void createLocation(LatLng latLng){

        //create a bundle and store the users current ID
        Bundle bundle = new Bundle();
        // The owner id and the creation time travel with the Location into the creation dialog.
        bundle.putInt("owner", user.getUserid());
        Location tempLocation = new Location("");
        tempLocation.setLatitude(latLng.latitude);
        tempLocation.setLongitude(latLng.longitude);
        tempLocation.setTime(System.currentTimeMillis());
        tempLocation.setExtras(bundle);
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // The camera is capped at zoom 15 in onMapReady, so this animation to zoom 18 stops at 15.
        // moveCamera centres on the point at once, and only the zoom is animated, over 2000 ms.
        map.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);

        CreateMarkerFragment markerCreationFragment = new CreateMarkerFragment();
        markerCreationFragment.setLocation(tempLocation);
        fragmentTransaction = getFragmentManager().beginTransaction();
        // This fragment is the dialog's target, with request code 1.
        markerCreationFragment.setTargetFragment(this, 1);
        markerCreationFragment.show(fragmentTransaction, "dialog");
    }

    private void displayPlaces(String privacy, int duration, int loggedin_user_id, int[] preferences){
        //Request the places to display from the server using the http request sender
        HttpRequestObject requestObject = new HttpRequestObject("displayPlacesController.php");
        requestObject.setQuery("user_id="+loggedin_user_id+"&mode="+privacy+"&duration="+duration);
        requestObject.setSetDoInput(true);
        requestObject.setSetDoOutput(false);
        requestObject.setHttpRequestMethod("GET");
        // Each call starts a new task. The parsed response comes back through updateComponent.
        HttpRequestSender<HomeFragment> asyncTask = new HttpRequestSender<HomeFragment>(this);
        asyncTask.execute(requestObject);
    }

    @Override
    public void updateComponent(JSONObject jsonObject) {
        // A null or empty response adds nothing. A JSONException ends the loop, and markers
        // already added stay on the map.
        if(jsonObject!=null && jsonObject.length()>0){
            try {
                // Every field arrives as a string and is parsed here. A malformed number throws
                // NumberFormatException, which this catch does not handle.
                JSONArray locations = jsonObject.getJSONArray("locations");
                for (int i =0; i<locations.length(); i++){
                    //Read the location data needed to display the point on the map
                    int locationId = Integer.parseInt(locations.getJSONObject(i).getString("location_id"));
                    String title = locations.getJSONObject(i).getString("title");
                    String snippet = locations.getJSONObject(i).getString("snippet");
                    double lat = Double.parseDouble(locations.getJSONObject(i).getString("latitude"));
                    double lon = Double.parseDouble(locations.getJSONObject(i).getString("longitude"));
                    long timeCreated = Long.parseLong(locations.getJSONObject(i).getString("timeCreated"));
                    long timeExpires = Long.parseLong(locations.getJSONObject(i).getString("timeExpires"));
                    String locationProvider = locations.getJSONObject(i).getString("locationProvider");
                    int owner = Integer.parseInt(locations.getJSONObject(i).getString("owner"));
                    int markerID=-1;
                    // markerID stays -1 unless the string holds at least one digit. For example,
                    // "" or "null" gives -1 and "7" gives 7.
                    if(!locations.getJSONObject(i).getString("markerID").matches("[^0-9]*")){
                        markerID = Integer.parseInt(locations.getJSONObject(i).getString("markerID"));
                    }

                    //put these into a bundle and add them to the marker onto the created marker
                    Bundle b = new Bundle();
                    b.putInt("locationRowID", locationId);
                    b.putString("title", title);
                    b.putString("snippet", snippet);
                    b.putLong("timeCreated", timeCreated);
                    b.putLong("timeExpires", timeExpires);
                    b.putInt("owner", owner);
                    b.putInt("markerID", markerID);

                    // The extras carry locationRowID for onInfoWindowClick and owner for the
                    // marker colour.
                    Location l = new Location(locationProvider);
                    l.setLatitude(lat);
                    l.setLongitude(lon);
                    l.setTime(timeCreated);
                    l.setExtras(b);

                    showMarkerOnMap(lat, lon, title, snippet, l);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showPopup(View v){
        PopupMenu placesPrivacyPopUp = new PopupMenu(getActivity(), v);
        placesPrivacyPopUp.setOnMenuItemClickListener(this);
        MenuInflater menuInflater = placesPrivacyPopUp.getMenuInflater();
        menuInflater.inflate(R.menu.popupmenu_showplacesprivacy, placesPrivacyPopUp.getMenu());
        placesPrivacyPopUp.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The map is cleared before the switch, so an unknown item still empties it, even though
        // it returns false.
        map.clear();
        markerArrayList.clear();
        switch(item.getItemId()){
            case R.id.menu_item_placesPrivacyShowAllPlaces:
                Toast.makeText(getContext(), "show all places", Toast.LENGTH_LONG).show();
                displayPlaces("PUBLIC", -1, user.getUserid(), new int[]{});
                return true;
            case R.id.menu_item_placesPrivacyShowFriendsPlaces:
                Toast.makeText(getContext(), "show friends places", Toast.LENGTH_LONG).show();
                displayPlaces("FRIENDS", -1, user.getUserid(), new int[]{});
                return true;
            case R.id.menu_item_placesPrivacyShowMyPlaces:
                Toast.makeText(getContext(), "show my places", Toast.LENGTH_LONG).show();
                displayPlaces("PRIVATE", - 1, user.getUserid(), new int[]{});
                return true;
            default:
                return false;
        }
    }
}
