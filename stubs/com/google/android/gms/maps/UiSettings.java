/* Stand-in for Google Maps' UiSettings: nothing is drawn, so the setting changes nothing. */
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) { }
}
