package activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenlario.ZenlaRio.R;

import database.HttpRequestSender;

import utilities.Constants;
import utilities.HttpRequestObject;
import utilities.Util;

public class EditPlaceActivity extends FrameActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    private EditText locationTitleEditText;
    private EditText locationDescriptionEditText;
    private Button buttonConfirmLocationEdit;
    private Button buttonCancelLocationEdits;

    private int location_id;
    private float latitude;
    private float longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_editplaceactivity);
        Util.setupToolbar(this,"Edit this place",R.id.toolbar_editplaceactivity);

        Intent i = getIntent();
        location_id = i.getIntExtra(Constants.DB_LOCATIONS_LOCATION_ID,-1);
        String title = i.getStringExtra(Constants.DB_LOCATIONS_TITLE);
        String descr = i.getStringExtra(Constants.DB_LOCATIONS_SNIPPET);
        latitude = i.getFloatExtra(Constants.DB_LOCATIONS_LATITUDE,0);
        longitude = i.getFloatExtra(Constants.DB_LOCATIONS_LONGITUDE,0);

        locationTitleEditText = (EditText) findViewById(R.id.editText_editPlaceActivity_editLocationTitle);
        locationDescriptionEditText = (EditText) findViewById(R.id.editText_editPlaceActivity_editLocationDescription);

        buttonConfirmLocationEdit =
                (Button) findViewById(R.id.button_editPlaceActivity_confirmLocationEdit);
        buttonCancelLocationEdits =
                (Button) findViewById(R.id.button_editPlaceActivity_cancelLocationEdit);

        // Set the Edit Texts of the Activity to the title and description of the place
        locationTitleEditText.setText(title);
        locationDescriptionEditText.setText(descr);

        // Set onClick listeners for the two buttons. A confirmed edit, will change the particular
        // place information, while a canceled one, won't.
        buttonConfirmLocationEdit.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        updatePlace();
                        closeActivityAndReturn();
                    }
                }
        );

        buttonCancelLocationEdits.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        closeActivityAndReturn();
                    }
                }
        );

        setupMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void closeActivityAndReturn() {
        this.finish();
    }

    /**
     * Fetch and create for the first time or just refresh the mMap
     */
    private void setupMap()
    {
        // Look up the Map Fragment by its tag and prepare the Transaction if it is missing.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag
                ("editPlaceMapFragment");

        if (mapFragment == null)
        {
            mapFragment = new SupportMapFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.editPlaceMapFragmentContainer, mapFragment, "editPlaceMapFragment");
            fragmentTransaction.commit();

            fragmentManager.executePendingTransactions();
        }

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // If a mMap already exists in the fragment, make sure the mMap is
        // empty at every refresh.
        if (map != null)
            map.clear();

        map = googleMap;

        // Setup the ZOOM limits that the mMap can move
        map.setMinZoomPreference(0);
        map.setMaxZoomPreference(15);

        // Remove the map tools from the mMap (show when you click the marker)
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // Construct a location object using the latitude and longitude values
        LatLng location = new LatLng(latitude, longitude);

        // Using the marker options pattern, define the options of the marker drawn on the mMap
        // In this case, it is the position and a draggable marker
        MarkerOptions markerOptions =
                new MarkerOptions()
                        .position(location)
                        .draggable(true);

        map.addMarker(markerOptions);
        map.setOnMarkerDragListener(this);
        // Move the mMap to the location of the marker and finally animate it
        // fast to the maximum zoom counter.
        map.moveCamera(CameraUpdateFactory.newLatLng(location));
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);

    }

    @Override
    public void onMarkerDrag(Marker marker)
    {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        latitude = (float) marker.getPosition().latitude;
        longitude = (float) marker.getPosition().longitude;
    }

    private void updatePlace () {
        // init connection url
        HttpRequestObject httpReqObj = new HttpRequestObject("updatePlaceController.php");
        // Prepare all the variables to be sent in the connection
        String check = locationTitleEditText.getText().toString().trim();
        String filteredUserTitle = !check.equals("")? locationTitleEditText.getText().toString().trim() : "Marker";

        check = locationDescriptionEditText.getText().toString().trim();
        String filteredUserSnippet = !check.equals("")
                ? locationDescriptionEditText.getText().toString().trim() :
                "No description";

        String query = "location_id" + "=" + location_id + "&" +
                "title" + "=" + Uri.encode(filteredUserTitle) + "&" +
                "descr" + "=" + Uri.encode(filteredUserSnippet) + "&" +
                "latitude" + "=" + latitude + "&" +
                "longitude" + "=" + longitude;
        // set url query
        httpReqObj.setQuery(query);
        // connection is going to be used to get data
        httpReqObj.setSetDoInput(true);
        // connection is going to be used send data
        httpReqObj.setSetDoOutput(true);
        // connection method is going to be POST
        httpReqObj.setHttpRequestMethod("POST");
        // send request
        new HttpRequestSender<>(EditPlaceActivity.this).execute(httpReqObj);
    }
}
