package calbetor.chen.travelrecording;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Foreground service that keeps receiving fused location updates and shows a persistent
 * notification while it runs; binding is not supported.
 */
public class GPSTrackingService extends Service {

    //for location process
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Overwritten on every location result; holds only the most recent fix.
     */
    private Location currentLocation;
    //for notification process
    private NotificationManager notificationManager;  //notification manager for showing notification in status bar
    private int GPS_TRACKING_NOTIFICATION_ID = 1;
    /**
     * Must match the channel created in onCreate, or the notification will not show on Android 8.0
     * and higher.
     */
    private static final String CHANNEL_ID = "channel_01";

    public GPSTrackingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Location updates are requested before the notification is built, so they start even if
        // the foreground setup later fails.
        processLocation();

        Log.d("serviceTest","service create");

        //get notification manager from system to show notification in the status bar
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        //if in android 8.0 of higher os, create a notification channel for notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = getString(R.string.app_name);
            // Creating a channel with an existing id does not make a second one, so this can run
            // on every service creation.
            NotificationChannel tmpChannel = new NotificationChannel(CHANNEL_ID,name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(tmpChannel);

        }
        //build notification
        Intent returnToAP = new Intent(this,Map.class);  //create return intent when click on notification
        // Request code 0 and no flags, so a later call with an equal intent returns the same
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this,0, returnToAP,0); //pending return intent
        //create notification's object
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.notification_title))  //create content title
                .setContentText(getString(R.string.notification_content))  //create content details
                .setWhen(System.currentTimeMillis())  //set time when create notification
                .setSmallIcon(R.drawable.travel_record_logo)   //create icon in the state bar
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.travel_record_logo))  //create icon in the notification drawer
                .setContentIntent(pi);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        // Promotes the service to foreground so it can keep tracking while the app is in the
        // background.
        startForeground(GPS_TRACKING_NOTIFICATION_ID, notification);
    }

    //for create and configure location process
    private void processLocation(){

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the last fix of a batch is kept; earlier ones in the same result are
                // dropped.
                currentLocation = locationResult.getLastLocation();
                // The converted strings are not stored, so these two lines have no effect.
                String.valueOf(currentLocation.getLongitude());
                String.valueOf(currentLocation.getLatitude());
            }
        };
        configLocationRequest();  //for configure Location request
        try {
            // Looper.myLooper() is the main looper here because onCreate runs on the main thread,
            // so callbacks arrive there.
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }catch (SecurityException exception){
            Log.e("error", Log.getStackTraceString(exception));
        }
    }
    //for configure Location request
    private void configLocationRequest(){
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(2000);   //change location every 2000 miliseconds(2 sec)
            // Equal to the interval, so updates never come faster than every 2 seconds even when
            // other apps ask for more.
            locationRequest.setFastestInterval(2000);
            // Together with the interval: an update needs both 2 seconds passed and at least 3
            // meters moved.
            locationRequest.setSmallestDisplacement(3);  //change location every 3 meter
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Must use the same callback object that was registered, or updates keep arriving after
        // the service is gone.
        mFusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means this service is start-only and cannot be bound.
        return null;
    }
}
