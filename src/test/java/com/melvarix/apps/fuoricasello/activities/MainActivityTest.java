/*
 * Tests the main activity's back confirmation, its prompt when GPS is off and how it restores tabs
 * after recreation. Dialogs are taken from ShadowDialog and their buttons clicked directly. After
 * each action the test calls Host.scorri, so posted work runs before the next lookup or assertion.
 */
package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;
import com.melvarix.apps.fuoricasello.fragments.MainMappaFragment;
import com.melvarix.apps.fuoricasello.fragments.MainPreferitiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Back on the main screen asks first: no keeps it, yes finishes it. */
    @Test
    public void indietroChiedeConferma() {
        MainActivity activity = Host.avviaMain();
        indietro(activity, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        indietro(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** GPS off: the alert offers the system location settings, whose result comes back as 103. */
    @Test
    public void gpsSpentoApreLeImpostazioni() {
        // Location permission is granted and the GPS provider switched off before the activity
        // exists. The test then takes the first dialog shown to be the GPS alert.
        Host.concediPermessi(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The activity is built directly rather than through Host.avviaMain, because that helper
        // switches the GPS provider back on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.scorri(100);
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.scorri(100);
        // getNextStartedActivityForResult returns both the intent and the request code passed to
        // startActivityForResult, so the code can be checked against 103.
        ShadowActivity.IntentForResult impostazioni = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, impostazioni.intent.getAction());
        assertEquals(BaseActivity.REQUEST_CODE_GPS_SETTINGS, impostazioni.requestCode);
    }

    /** Recreated, the main screen takes its restored tabs back: one map, shown, and the favourites tab hidden. */
    @Test
    public void ricreataRiprendeITab() {
        // The controller is kept because recreate() needs it to destroy and rebuild the activity
        // with its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.scorri(100);
        controller.get().findViewById(R.id.btnPreferiti).performClick();
        Host.scorri(100);
        controller.recreate();
        Host.scorri(100);
        // Counting the map fragments fails the test if recreation adds a new map beside the
        // restored one.
        int mappe = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMappaFragment) mappe++;
            if (fragment instanceof MainMappaFragment) assertTrue(fragment.isVisible());
            if (fragment instanceof MainPreferitiFragment) assertTrue(fragment.isHidden());
        }
        assertEquals(1, mappe);
    }

    private static void indietro(MainActivity activity, int bottone) {
        // onBackPressed is called directly. After a looper pass, the confirmation is the latest
        // dialog shown, and the chosen button is clicked on it.
        activity.onBackPressed();
        Host.scorri(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(bottone).performClick();
        Host.scorri(100);
    }
}
