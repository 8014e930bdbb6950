/*
 * Stand-in for Google Maps' SupportMapFragment: a support Fragment that holds one GoogleMap
 * stand-in and hands it, on the main thread, to each callback given to getMapAsync once the
 * fragment is attached.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public void getMapAsync(final OnMapReadyCallback callback) {
        waiting.add(callback);
        if (isAdded()) deliver();
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        deliver();
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> ready = new ArrayList<>(waiting);
                waiting.clear();
                for (OnMapReadyCallback callback : ready) callback.onMapReady(map);
            }
        });
    }
}
