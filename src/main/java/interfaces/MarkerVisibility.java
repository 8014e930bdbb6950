/*
 * Callback to show a marker at coordinates with address details, or to remove it by Location.
 */
package interfaces;

import android.location.Location;

public interface MarkerVisibility {
    void showMarkerOnMap(double latitude, double longitude, String address, String city, Location localMarkerLocation);
    void removeMarkerFromMap(Location localMarkerLocation);
}
