/*
 * Stand-in for Google Maps' GoogleMap (Google Play services is not served at the version the app
 * needs and renders through Google's servers). It draws nothing: it keeps its markers, listeners,
 * zoom limits and camera so that the app's code runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    /** The markers now on the map, in the order they were added. */
    public final List<Marker> markers = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;
    private float minZoom = 2.0f, maxZoom = 21.0f;
    private final UiSettings uiSettings = new UiSettings();

    public OnMapLongClickListener onMapLongClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnMarkerDragListener onMarkerDragListener;
    public OnMarkerClickListener onMarkerClickListener;

    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setMinZoomPreference(float zoom) { minZoom = zoom; }
    public void setMaxZoomPreference(float zoom) { maxZoom = zoom; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMapType(int type) { }
    /**
     * Does nothing here, while Google Maps shows the location layer and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) { }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom != null) cameraZoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
    }

    /**
     * Unlike Google Maps, which animates over durationMs and calls onFinish later, this stub
     * ignores durationMs, jumps at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) { onMapLongClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }
    public void setOnMarkerDragListener(OnMarkerDragListener l) { onMarkerDragListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
}
