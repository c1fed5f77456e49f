package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.melvarix.apps.fuoricasello.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    private static void indietro(MainActivity activity, int bottone) {
        activity.onBackPressed();
        Host.scorri(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(bottone).performClick();
        Host.scorri(100);
    }
}
