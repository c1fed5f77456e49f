package com.melvarix.apps.fuoricasello;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.Costanti;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests ask of the host: time passing, permissions, the GPS, the main screen. */
public final class Host {

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    public static void attendi(BooleanSupplier condizione) {
        for (int i = 0; i < 400 && !condizione.getAsBoolean(); i++) {
            scorri(25);
        }
        assertTrue("condition not reached", condizione.getAsBoolean());
    }

    /** Lets the main looper run for the given milliseconds of its clock. */
    public static void scorri(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void concediPermessi(String... permessi) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permessi);
    }

    /** Switches the host's GPS on and sends it a fix. */
    public static Location fixGps(double latitudine, double longitudine) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitudine);
        location.setLongitude(longitudine);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        return location;
    }

    /** Hands the app's location listener a fix at the given speed (m/s), as the fused provider does. */
    public static void fixApp(double latitudine, double longitudine, float velocita) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitudine);
        location.setLongitude(longitudine);
        location.setSpeed(velocita);
        App.getInstance().getGpsLocation().onLocationChanged(location);
    }

    /** Starts the main screen as after the first start (no tutorial), its rows loaded. */
    public static MainActivity avviaMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Costanti.K_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(Costanti.K_SHOW_TUTORIAL_KEY, false).commit();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        attendi(() -> activity.getStrutture() != null);
        scorri(100);
        return activity;
    }
}
