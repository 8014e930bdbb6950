package utilities;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import fragments.HomeFragment;

import services.LocationService;

/**
 * Takes LocationService's answers on the main thread for HomeFragment: opens and closes the
 * progress dialog, and uses the fix to create a place or to move the map's camera.
 */
public class LocationHandler extends Handler {

    private final HomeFragment homeFragment;
    private GoogleMap map;
    private ProgressDialog progressDialog;

    public LocationHandler(HomeFragment homeFragment) {
        super(Looper.getMainLooper());
        this.homeFragment = homeFragment;
    }

    public void setMapHandle(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data.containsKey(LocationService.SHOW_PROGRESS_DIALOG) && homeFragment.getActivity() != null) {
            progressDialog = ProgressDialog.show(homeFragment.getActivity(), null, "Finding your location...", true);
        }
        if (data.containsKey(LocationService.DISMISS_PROGRESS_DIALOG) && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (msg.obj instanceof Location) {
            Location location = (Location) msg.obj;
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            if ("createLocationMarker".equals(data.getString("action"))) {
                homeFragment.createLocation(position);
            } else if ("updateMapCameraToUserLocation".equals(data.getString("action")) && map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(position));
            }
        }
    }
}
