/*
 * Opens the tutorial dialog fragment from the main screen and checks that its pager and dot row
 * stay in step. It then closes the tutorial with the close button and again with the back key.
 * Each opening goes through NavigationActivities and is found again by the tag "Tutorial", so a
 * null lookup proves a dismissal.
 */
package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /** Six pages and six dots, the lit dot follows the page, a dot tap jumps, close and back dismiss. */
    @Test
    public void paginePalliniEChiusura() {
        FragmentManager fm = Host.avviaMain().getSupportFragmentManager();
        // The same FragmentManager serves both openings, so each later lookup by tag sees only the
        // dialog opened last.
        View vista = apri(fm).requireView();
        ViewPager pager = vista.findViewById(R.id.container);
        LinearLayout pallini = vista.findViewById(R.id.layPalliniPager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, pallini.getChildCount());
        assesta(pager, pallini, 0);
        pager.setCurrentItem(3);
        assesta(pager, pallini, 3);
        // Tapping the second dot must move the pager back to page 1.
        pallini.getChildAt(1).performClick();
        assesta(pager, pallini, 1);
        vista.findViewById(R.id.close).performClick();
        Host.scorri(100);
        assertNull(fm.findFragmentByTag("Tutorial"));
        // Back is dispatched to the reopened dialog itself, so the dialog's own key handling has
        // to close it.
        apri(fm).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.scorri(100);
        assertNull(fm.findFragmentByTag("Tutorial"));
    }

    /**
     * Opens the tutorial, waits for the transaction, and returns the fragment found by tag, or
     * null if none was added.
     */
    private static TutorialActivity apri(FragmentManager fm) {
        NavigationActivities.GoToTutorial(fm);
        Host.scorri(100);
        return (TutorialActivity) fm.findFragmentByTag("Tutorial");
    }

    /** Plays the renderer's frames (computeScroll) until the pager settles on the page and only its dot is lit. */
    private static void assesta(ViewPager pager, LinearLayout pallini, int pagina) {
        Host.attendi(() -> {
            pager.computeScroll();
            for (int i = 0; i < 6; i++) {
                // A dot's background is identified by the drawable resource it came from. Any
                // mismatch fails this round, so the check is tried again.
                int id = shadowOf(pallini.getChildAt(i).getBackground()).getCreatedFromResId();
                if (id != (i == pagina ? R.drawable.pallino_pager_on : R.drawable.pallino_pager)) return false;
            }
            return pager.getCurrentItem() == pagina;
        });
    }
}
