/*
 * A started service that gets one fresh location and reports it back through the Messenger passed
 * in the start intent's MESSENGER extra. Each start stores the intent statically and tells the
 * caller to show a progress dialog. It then takes the passive provider's last known fix and
 * requests a single network-provider update. When that update arrives, the better fix goes in a
 * Message to the nested handler, which forwards it with an action that selects either a camera
 * move or a new marker, and the service stops itself. A 3 s timer and a disabled provider both
 * send a dismiss-dialog message.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import database.LocationLoggerDBHelper;

import utilities.Util;

public class LocationService extends Service implements LocationListener {
    private final String DEBUG_TAG = getClass().getSimpleName();
    private final String NETWORK_LOCATION_PROVIDER = android.location.LocationManager.NETWORK_PROVIDER;
    private final String PASSIVE_LOCATION_PROVIDER = android.location.LocationManager.PASSIVE_PROVIDER;
    private final String GPS_LOCATION_PROVIDER = android.location.LocationManager.GPS_PROVIDER;
    private LocationManager locationManager;
    private LocationServiceHandler mServiceHandler;
    private HandlerThread thread;
    private Location lastKnownLocation;
    /**
     * Static so the static nested handler can read the Messenger and the original extra; each
     * start overwrites it, so replies go to the most recent starter.
     */
    private static Intent activityIntent;

    private LocationLoggerDBHelper locationLoggerDBHelper;

    /**
     * The interval works out to 1 * 1 * 1000 = 1000 ms and is passed to Util.isBetterLocation as
     * its time threshold.
     */
    private int MINUTES = 1;
    private int SECONDS = 1;
    private long TIME_INTERVAL = MINUTES * SECONDS * 1000;
    /**
     * Set on each start from the action extra and carried to the handler in the message Bundle,
     * since the static handler cannot read this field.
     */
    public String intentAction = "";

    public static final String SHOW_PROGRESS_DIALOG = "showProgressDialog";
    public static final String DISMISS_PROGRESS_DIALOG = "dismissProgressDialog";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
        // The no-argument Handler binds to the thread running onCreate, the main looper, so
        // handleMessage runs there.
        this.mServiceHandler = new LocationServiceHandler();
        thread = new HandlerThread("LocationService");
        thread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityIntent = intent;

        // Any other or missing action sets intentAction to an empty string.
        if (intent.getStringExtra("action") != null && intent.getStringExtra("action").equals("updateMapCameraToUserLocation")) {
            intentAction = "updateMapCameraToUserLocation";
        } else {
            intentAction = "";
        }

        requestLocationUpdates();
        showProgressDialog();

        // With START_NOT_STICKY a killed process does not restart the service, so onStartCommand
        // is never called again with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener, which matters when the service stops before the single update
        // arrives.
        locationManager.removeUpdates(this);
        thread.quit();
        stopForeground(true);
    }

    private void requestLocationUpdates() {
        // The passive fix is the baseline that the fresh network fix is compared against in
        // onLocationChanged.
        lastKnownLocation = locationManager.getLastKnownLocation(PASSIVE_LOCATION_PROVIDER);
        // A null Looper delivers the single update on the calling thread's looper, which is the
        // main thread here.
        locationManager.requestSingleUpdate(NETWORK_LOCATION_PROVIDER, this, null);
        // After 3000 ms the caller is told to dismiss the dialog whether or not a fix has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 3000);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the new fix only if Util.isBetterLocation prefers it at the 1000 ms interval;
        // otherwise the old position is reused with the new timestamp, so it looks current to the
        // caller.
        if (Util.isBetterLocation(location, lastKnownLocation, TIME_INTERVAL)) {
            lastKnownLocation = location;
        }
        else {          /* Change the last known locations time. */
            lastKnownLocation.setTime(location.getTime());
        }

        Message message = Message.obtain();
        message.obj = lastKnownLocation;
        Bundle data = new Bundle();
        data.putString("intentAction", intentAction);
        message.setData(data);
        mServiceHandler.sendMessage(message);
        // One fix is enough; stopping triggers onDestroy, which removes the updates.
        this.stopSelf();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // With the provider off no update will come, so the dialog is dismissed and the service
        // stops.
        dismissProgressDialog();
        this.stopSelf();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /** Handler that forwards the resolved location to the caller's Messenger. **/
    private static class LocationServiceHandler extends Handler {
        private final String TAG = getClass().getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            Location location = (Location) msg.obj;
            // The Messenger comes from the latest start intent, and the reply echoes that intent's
            // original extra under key.
            final Messenger messenger = (Messenger) activityIntent.getExtras().get("MESSENGER");
            Message message = Message.obtain();
            message.obj = location;

            Bundle data = new Bundle();
            data.putCharSequence("key", activityIntent.getStringExtra("original"));
            data.putString(DISMISS_PROGRESS_DIALOG, DISMISS_PROGRESS_DIALOG);

            // Any action other than the camera one, including the empty default, maps to
            // createLocationMarker.
            String intentAction = msg.getData().getString("intentAction");
            if (intentAction.equals("updateMapCameraToUserLocation")) {
                data.putString("action", "updateMapCameraToUserLocation");
            }
            else {
                data.putString("action", "createLocationMarker");
            }

            message.setData(data);
            try {
                // Send data as a Message
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgressDialog() {
        // Sends a Bundle that holds only the show-dialog key, with no location in obj.
        final Messenger messenger = (Messenger) activityIntent.getExtras().get("MESSENGER");
        Message message = Message.obtain();

        Bundle data = new Bundle();
        data.putString(SHOW_PROGRESS_DIALOG, SHOW_PROGRESS_DIALOG);
        message.setData(data);
        try {
            // Send data as a Message.
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        final Messenger messenger = (Messenger) activityIntent.getExtras().get("MESSENGER");
        Message message = Message.obtain();

        Bundle data = new Bundle();
        // Unlike the location reply, this message has no obj and uses cancelDialog as the dismiss
        // value.
        data.putString(DISMISS_PROGRESS_DIALOG, "cancelDialog");
        message.setData(data);
        try {
            // Send data as a Message
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
