/*
 * Checks the main screen's navigation drawer; each test starts from Host.avviaMain, which skips
 * the tutorial and waits for the rows to load. The first test finds the toolbar's navigation
 * button by type, toggles it and moves the drawer animation forward by hand through assesta. The
 * second fires each drawer menu entry and reads the intent the shadow activity recorded. It then
 * compares each PDF asset with its copy in the app's files directory.
 */
package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /** The toolbar button opens and closes the drawer, the content slides with it, the header's X closes it. */
    @Test
    public void toolbarEHeaderApronoEChiudonoIlDrawer() {
        MainActivity activity = Host.avviaMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View contenuto = activity.findViewById(R.id.coordinatorLayout);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        View menu = null;
        // The navigation button is found as the toolbar child that is an ImageButton; if several
        // match, the last one is used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) menu = toolbar.getChildAt(i);
        }
        menu.performClick();
        assesta(drawer, true);
        // While the drawer is open, the content view's translation must be positive. After closing
        // it must come back to 0 within 0.01.
        assertTrue(contenuto.getTranslationX() > 0);
        menu.performClick();
        assesta(drawer, false);
        assertEquals(0f, contenuto.getTranslationX(), 0.01f);
        menu.performClick();
        assesta(drawer, true);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.closeButton).performClick();
        assesta(drawer, false);
    }

    /** Recents, Favourites and Tutorial open their screens; Privacy and Terms offer the PDF copied to files/cache. */
    @Test
    public void vociDelDrawer() throws Exception {
        MainActivity activity = Host.avviaMain();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.action_recenti, 0);
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the entry just fired.
        assertEquals(RecentiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_preferiti, 0);
        assertEquals(PreferitiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_tutorial, 0);
        // The looper is advanced so the pending fragment transaction commits before the lookup by
        // the "Tutorial" tag.
        Host.scorri(100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Tutorial"));
        int[] voci = {R.id.action_privacy, R.id.action_terms};
        String[] pdf = {"privacy-policy.pdf", "termini-e-condizioni.pdf"};
        // The index pairs each menu id with its PDF asset name: privacy first, then terms.
        for (int i = 0; i < 2; i++) {
            menu.performIdentifierAction(voci[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The URI must use the app's content provider authority and carry the read grant flag,
            // so the viewing app can read a file stored in private storage.
            assertTrue(intent.getData().toString().startsWith("content://com.melvarix.apps.fuoricasello.provider/"));
            assertEquals("application/pdf", intent.getType());
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Byte-for-byte equality with the asset shows the copy under files/cache is complete.
            assertArrayEquals(activity.getAssets().open(pdf[i]).readAllBytes(),
                    Files.readAllBytes(new File(activity.getFilesDir(), "cache/" + pdf[i]).toPath()));
        }
    }

    /** Plays the renderer's frames (computeScroll) until the drawer settles open or closed. */
    private static void assesta(DrawerLayout drawer, boolean aperto) {
        // Each poll calls computeScroll, which moves the drawer's settling animation one step.
        // Host.attendi repeats this until the open state matches or its time limit fails the test.
        Host.attendi(() -> {
            drawer.computeScroll();
            return drawer.isOpen() == aperto;
        });
    }
}
