/*
 * Drives the around-you tab of the main screen. A rotation-vector sensor is added before the
 * activity starts, a GPS fix is set at 41.90, 12.56, and the pin layer is checked against the
 * structures' distances and bearings. Heading changes are fed in as synthetic sensor events. The
 * radar is checked by drawing it into an off-screen canvas and counting small circles from the
 * canvas shadow's history. The other tests cover the pin detail panel and a denied camera
 * permission, which sends the user back to the map tab.
 */
package com.melvarix.apps.fuoricasello.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.activities.SchedaStrutturaActivity;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainIntornoTeFragmentTest {

    /**
     * Sensor service of the test application. Events sent through its shadow reach its registered
     * listeners.
     */
    private final SensorManager sensori = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor rotazione = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    private MainActivity activity;

    private ViewGroup apriTab() {
        // The sensor is registered before the tab opens, so the fragment finds one to listen to.
        shadowOf(sensori).addSensor(rotazione);
        activity = Host.avviaMain();
        Host.fixGps(41.90, 12.56);
        // The tab is switched to after the fix is set, so the pins are built from it.
        activity.findViewById(R.id.btnIntornoTe).performClick();
        Host.scorri(100);
        return activity.findViewById(R.id.layerPin);
    }

    /**
     * Pins are told apart only by their distance label, so two pins with the same text would
     * return the first.
     */
    private static View pin(ViewGroup layer, String distanza) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (((TextView) layer.getChildAt(i).findViewById(R.id.lblDistanza)).getText().toString().equals(distanza)) {
                return layer.getChildAt(i);
            }
        }
        // Fails with the missing label as the message.
        throw new AssertionError(distanza);
    }

    /** Phone held upright, its camera facing the given heading (degrees from north). */
    private void direzione(double gradi) {
        // The quaternion (x, y, z, w) is a 90° tilt about x, with a turn of minus the heading
        // about z applied after it. For 0°, s = 0 and c = 1/√2 ≈ 0.707, giving {0.707, 0, 0,
        // 0.707}: upright, facing north.
        float s = (float) (Math.sin(-Math.toRadians(gradi) / 2) / Math.sqrt(2)), c = (float) (Math.cos(-Math.toRadians(gradi) / 2) / Math.sqrt(2));
        shadowOf(sensori).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotazione).setValues(new float[]{c, s, s, c}).build());
    }

    /** Radar points drawn (radius 4), only those of the given colour unless it is null. */
    private int puntiRadar(Integer colore) {
        View radar = activity.findViewById(R.id.radarView);
        // The canvas matches the radar's laid-out size. The circles are then counted from the
        // shadow's draw history, not from pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888));
        radar.draw(canvas);
        ShadowCanvas disegno = shadowOf(canvas);
        int punti = 0;
        for (int i = 0; i < disegno.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent cerchio = disegno.getDrawnCircle(i);
            // Only circles of radius 4 count as structure points.
            punti += cerchio.radius == 4 && (colore == null || cerchio.paint.getColor() == colore) ? 1 : 0;
        }
        return punti;
    }

    /** One pin per structure within 50 km (101-104), centred on its bearing, plotted on the radar (white in the cone, across north too); the heading moves and hides pins. */
    @Test
    public void pinERadarSecondoPosizioneEDirezione() {
        Host.concediPermessi(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ViewGroup layer = apriTab();
        assertEquals(4, layer.getChildCount());
        View p104 = pin(layer, "28.6"), p101 = pin(layer, "2.2"), p103 = pin(layer, "2.1");
        // The 3.4 km pin must be present too; the detail test treats it as structure 102.
        pin(layer, "3.4");
        // Heading 0 before any sensor event: 104 (bearing 5.47) is centred at 160 + 5.47 / 60 * 320
        assertEquals(189.2, p104.getX() + p104.getWidth() / 2f, 1);
        // Before any heading arrives, all four structures are plotted, whatever their colour.
        assertEquals(4, puntiRadar(null));

        // From the centring formula the view is 60° wide, so at 340° it spans 310° to 10°. 104's
        // bearing of 5.47° falls inside it across north, so its pin stays shown and exactly one
        // radar point is white.
        direzione(340);
        assertEquals(View.VISIBLE, p104.getVisibility());
        assertEquals(1, puntiRadar(Color.WHITE));

        // At 20°, 104 is 14.5° right of centre and still visible, while 103 lies outside the view.
        direzione(20);
        float x101 = p101.getX();
        assertEquals(View.VISIBLE, p104.getVisibility());
        assertEquals(View.INVISIBLE, p103.getVisibility());
        // At 45°, 104 is 39.5° left of centre, beyond the 30° half-width, so it hides while 103
        // comes into view. Turning right also moves 101 left on screen.
        direzione(45);
        assertEquals(View.INVISIBLE, p104.getVisibility());
        assertEquals(View.VISIBLE, p103.getVisibility());
        assertTrue(p101.getX() < x101);
    }

    /** A pin tap shows its structure's detail: save flips the favourite, the button opens the page, the background closes it. */
    @Test
    public void dettaglioDelPin() {
        Host.concediPermessi(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // The 3.4 km pin belongs to structure 102, whose name is checked next.
        pin(apriTab(), "3.4").performClick();
        Host.scorri(100);
        ViewGroup container = activity.findViewById(R.id.containerPinDettaglio);
        // The detail panel is a PinDettaglioFragment whose view is the container's first child.
        assertTrue(FragmentManager.findFragment(container.getChildAt(0)) instanceof PinDettaglioFragment);
        assertEquals("Osteria dell'Arco Basso", ((TextView) container.findViewById(R.id.lblNome)).getText().toString());

        container.findViewById(R.id.btnSalva).performClick();
        assertEquals(1, Struttura.findById(102, null).getPreferito());
        container.findViewById(R.id.btnSalva).performClick();
        assertEquals(0, Struttura.findById(102, null).getPreferito());

        container.findViewById(R.id.btnVaiAllaScheda).performClick();
        assertEquals(SchedaStrutturaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tapping that root view, the background behind the card, must remove the panel.
        container.getChildAt(0).performClick();
        Host.scorri(100);
        assertEquals(0, container.getChildCount());
    }

    /** Without the camera permission the request goes out with 102; a denial returns to the map after a second. */
    @Test
    public void permessoCameraNegato() {
        // Only location is granted, so opening the tab must ask for the camera.
        Host.concediPermessi(Manifest.permission.ACCESS_FINE_LOCATION);
        apriTab();
        ShadowActivity.PermissionsRequest richiesta = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, richiesta.requestCode);
        // The denial is delivered straight to the activity with the same code and permissions.
        activity.onRequestPermissionsResult(102, richiesta.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The wait is a little over a second, so the delayed switch back has run.
        Host.scorri(1100);
        assertTrue(activity.findViewById(R.id.btnMappa).isSelected());
        // Every fragment except the map must be hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof MainMappaFragment, f.isVisible());
        }
    }
}
