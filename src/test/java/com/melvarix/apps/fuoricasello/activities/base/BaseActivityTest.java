/*
 * Checks the favourites badge on the toolbar's action item. Two structures are marked in the
 * database before PreferitiActivity starts, and the badge must show their count. Both are then
 * cleared and the menu is rebuilt, so the badge is read again from zero favourites.
 */
package com.melvarix.apps.fuoricasello.activities.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.PreferitiActivity;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The favourites item's badge shows the count with two favourites and is hidden once there are none. */
    @Test
    public void badgeContaIPreferiti() {
        Struttura a = Struttura.findById(101, null);
        Struttura b = Struttura.findById(105, null);
        a.aggiornaPreferito(1);
        b.aggiornaPreferito(1);
        PreferitiActivity activity = Robolectric.buildActivity(PreferitiActivity.class).setup().get();
        Host.scorri(100);
        assertEquals(View.VISIBLE, badge(activity).getVisibility());
        assertEquals("2", badge(activity).getText().toString());
        a.aggiornaPreferito(0);
        b.aggiornaPreferito(0);
        // The menu is rebuilt before the check, so the badge is worked out again after both flags
        // were cleared.
        activity.invalidateOptionsMenu();
        Host.scorri(100);
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    /**
     * The badge is a TextView inside the favourites item's action view on the toolbar.
     */
    private static TextView badge(PreferitiActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_preferiti).getActionView().findViewById(R.id.txtBadge);
    }
}
