/*
 * Receives fused location updates from a Google Play services client and offers static helpers
 * that request location permission and check that the GPS provider is on. Start and stop run
 * through a small state chain in eseguiFlusso. Starting connects the client if needed, builds the
 * request once onConnected arrives, and then subscribes; stopping unsubscribes and disconnects.
 * Each fix is broadcast locally and kept as the current location, which App reads for distances.
 */
package com.melvarix.apps.fuoricasello.classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;

public class GpsLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Steps of the start/stop chain. Null marks a call from outside, so ToStartLocation from
     * outside connects first, while ToStartLocation after Connected subscribes. Disconnected ends
     * the chain.
     */
    private enum StatoFlusso {
        Null,
        ToConnect,
        Connected,
        ToStartLocation,
        ToStopLocation,
        ToDisconnect,
        Disconnected,
    }
    public static final int REQUEST_GPS_SETTINGS = 110;

    public interface GpsRichiestaAttivazioneListener {
        void onGpsRichiestaAttivazioneAttiva();
        void onGpsRichiestaAttivazioneNegata();
    }

    /**
     * The client is built once in init and reused across start/stop cycles. locationRequest is
     * rebuilt on every connection, and localizzazioneCorrente stays null until the first fix.
     */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Location localizzazioneCorrente;
    Context context;

    public GpsLocation(Context context) {
        this.context = context;
        this.init();
    }

    private void init()
    {
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this.context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void createLocationRequest()
    {
        // Units are milliseconds and metres: updates come every 10 s, never faster than every 5 s,
        // at high accuracy, and only after a move of at least 1000 m.
        this.locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(1000);
    }
    /**
     * Asks for fine and coarse location only when neither is granted. If a rationale is due, an
     * alert explains first and the request is made on OK. The result reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void richiestaPermessiGps(final Activity ctx, final int requestCode)
    {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                App.getInstance().visualizzaAlertMessaggio(ctx,
                        R.string.attenzione,
                        R.string.messaggio_errore_mancanza_permesso_gps,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ctx,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                                        requestCode);
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(ctx,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                        requestCode);
            }
        }

    }
    /**
     * Returns true when the GPS provider is on. Otherwise it shows a yes/no dialog and returns
     * false at once. Yes opens the location settings for a result with
     * BaseActivity.REQUEST_CODE_GPS_SETTINGS, so the activity must check again in
     * onActivityResult.
     */
    public static boolean verificaSeGpsAttivo(final Activity ctx) {
        final LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            final AlertDialog.Builder builder =  new AlertDialog.Builder(ctx);
            builder.setMessage(R.string.errore_gps_spento)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            ctx.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), BaseActivity.REQUEST_CODE_GPS_SETTINGS);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener(){
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        return true;
    }

    public static boolean checkPermessiGps(Context ctx)
    {
        return (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

    }

    // start - gestione localizzazione

    public void startGeolocalizzazione()
    {
        eseguiFlusso(StatoFlusso.ToStartLocation);
    }
    public void stopGeolocalizzazione(){
        eseguiFlusso(StatoFlusso.ToStopLocation);
    }

    private void eseguiFlusso(StatoFlusso stato) {
        eseguiFlusso(StatoFlusso.Null, stato);
    }
    /**
     * Start while disconnected: (Null, ToStartLocation) goes to ToConnect, which calls connect()
     * and returns. onConnected then runs (Null, Connected), which builds the request and calls
     * (Connected, ToStartLocation); the current state is no longer Null, so it subscribes. When
     * the client is already connected, ToConnect goes straight to Connected. Stop runs
     * ToStopLocation, then ToDisconnect, then Disconnected. The two if chains test different
     * values, so at most one branch runs per call.
     */
    private void eseguiFlusso(StatoFlusso statoCorrente, StatoFlusso statoNext) {
        if (statoNext == StatoFlusso.ToConnect) {
            if (this.googleApiClient.isConnected()) eseguiFlusso(statoNext, StatoFlusso.Connected);
            else this.googleApiClient.connect();
        }
        else if (statoNext == StatoFlusso.Connected) {
            this.createLocationRequest();
            eseguiFlusso(statoNext, StatoFlusso.ToStartLocation);
        }
        else if (statoNext == StatoFlusso.ToStartLocation) {
            if (statoCorrente == StatoFlusso.Null) eseguiFlusso(statoNext, StatoFlusso.ToConnect);
            else startLocationUpdates();
        }

        if (statoNext == StatoFlusso.ToStopLocation)
        {
            stopLocationUpdates();
            eseguiFlusso(statoNext, StatoFlusso.ToDisconnect);
        }
        else if (statoNext == StatoFlusso.ToDisconnect)
        {
            if (this.googleApiClient != null) {
                this.googleApiClient.disconnect();
                eseguiFlusso(statoNext, StatoFlusso.Disconnected);
            }
        }
    }
    private void startLocationUpdates() {
        // Subscribes only when a location permission is granted; without one nothing happens and
        // no error is reported. It relies on the connected client and the request built in the
        // Connected step.
        if (
                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }
    private void stopLocationUpdates() {
        // Skipped when the client is not connected, so the chain goes straight on to disconnect.
        if (this.googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Resumes the start chain that connect() left waiting.
        eseguiFlusso(StatoFlusso.Connected);
    }

    /**
     * No action here, so after a suspension or failure nothing subscribes until
     * startGeolocalizzazione runs again.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    // region LocationListener
    @Override
    public void onLocationChanged(Location location) {
        // Receivers registered with LocalBroadcastManager for this action read the fix from the
        // "location" extra. The field is set after the broadcast is sent.
        Intent i = new Intent(Costanti.K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS);
        i.putExtra("location", location);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
        Log.i("Location",String.format("Bearing = %f", location.getBearing()));

        this.localizzazioneCorrente = location;
    }
    /**
     * Null until the first fix; App's distance helpers return null or "-" until then.
     */
    public Location getLocalizzazioneCorrente(){
        return this.localizzazioneCorrente;
    }
}
