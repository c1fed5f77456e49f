/*
 * Runs the map tab of the main screen against the Maps SDK's SupportMapFragment. avvia waits until
 * the map is ready and shows nine plain pins and one cluster badge. The other helpers work through
 * the map's markers, its projection and the bottom-sheet carousel. Taps are real touch events sent
 * at a marker's screen point, so vedi first moves the camera over the target. The tests cover pin
 * and cluster selection, card actions, and location with and without the permission, each starting
 * from a fresh activity.
 */
package com.melvarix.apps.fuoricasello.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.activities.SchedaStrutturaActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.adapters.MapCarouselAdapter;
import com.melvarix.apps.fuoricasello.classes.map.MyClusterItem;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainMappaFragmentTest {

    /**
     * Position of structure 104, the pin that the card tests tap.
     */
    private static final LatLng FIANO = new LatLng(42.1561, 12.5931);

    private MainActivity activity;
    private MainMappaFragment fragment;
    private SupportMapFragment mapFragment;
    private GoogleMap map;

    private void avvia() {
        activity = Host.avviaMain();
        fragment = (MainMappaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives through a callback, so the field stays null until the callback fires.
        mapFragment.getMapAsync(m -> map = m);
        // The twelve structures show as nine pin markers plus one marker with no resource id: the
        // bitmap badge for the three clustered near Rome.
        Host.attendi(() -> map != null && conta(R.drawable.pin) == 9 && conta(0) == 1);
    }

    /**
     * Counts the markers whose icon came from the given drawable; 0 matches the bitmap badge.
     */
    private long conta(int icona) {
        return map.getMarkers().stream().filter(m -> m.getIcon().getResourceId() == icona).count();
    }

    /**
     * Matches the exact position, and throws NoSuchElementException if no marker is there.
     */
    private Marker marker(LatLng pos) {
        return map.getMarkers().stream().filter(m -> m.getPosition().equals(pos)).findFirst().get();
    }

    /**
     * Takes the first marker with a bitmap icon as the cluster badge.
     */
    private Marker badge() {
        return map.getMarkers().stream().filter(m -> m.getIcon().getBitmap() != null).findFirst().get();
    }

    /**
     * Zoom 11 with the target centred, so the point the projection gives lands on the map view.
     */
    private void vedi(LatLng pos) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 11));
        Host.scorri(100);
    }

    private void tocca(LatLng pos, int dx) {
        // Converts the geographic point to pixels on the map view. dx shifts the tap sideways; 150
        // px lands on bare map beside the pin.
        Point p = map.getProjection().toScreenLocation(pos);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same instant and spot make a tap, not a drag.
        for (int azione : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, azione, p.x + dx, p.y, 0));
        // One second lets the selection, the icon change and the bottom sheet animation settle.
        Host.scorri(1000);
    }

    private int statoCarousel() {
        // Whether the carousel is open or closed is read from the bottom sheet's
        // BottomSheetBehavior state.
        return BottomSheetBehavior.from(fragment.getView().findViewById(R.id.bottom_sheet)).getState();
    }

    private RecyclerView carousel() {
        return fragment.getView().findViewById(R.id.recyclerViewStrutture);
    }

    /**
     * Looks the view up in the carousel's first laid-out card.
     */
    private View card(int id) {
        return carousel().getChildAt(0).findViewById(id);
    }

    /** Job 3: one pin a structure, one badge for the three near Rome, camera on the default centre. */
    @Test
    public void mappaMostraPinEBadge() {
        avvia();
        // The badge must sit within 0.01 of 41.917, 12.580 each way.
        assertEquals(41.917, badge().getPosition().latitude, 0.01);
        assertEquals(12.580, badge().getPosition().longitude, 0.01);
        CameraPosition camera = map.getCameraPosition();
        // With no fix, the camera starts on the fragment's default centre at zoom 11.
        assertEquals(new LatLng(MainMappaFragment.LAT_MAPPA_DEFAULT, MainMappaFragment.LONG_MAPPA_DEFAULT), camera.target);
        assertEquals(11, camera.zoom, 0);
    }

    /** Job 4: pin tap selects and opens its card, second tap and map tap close, cluster tap lists its items, a swipe selects the centred card. */
    @Test
    public void pinEClusterApronoIlCarousel() {
        avvia();
        vedi(FIANO);
        // The first tap selects the pin, swaps its icon to pin_selected and expands the carousel
        // on 104's card.
        tocca(FIANO, 0);
        assertEquals(R.drawable.pin_selected, marker(FIANO).getIcon().getResourceId());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, statoCarousel());
        assertEquals("Trattoria Porta del Tevere", ((TextView) card(R.id.txtNomeStruttura)).getText().toString());
        // Tapping the same pin again deselects it and closes the carousel.
        tocca(FIANO, 0);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, statoCarousel());
        assertEquals(R.drawable.pin, marker(FIANO).getIcon().getResourceId());
        tocca(FIANO, 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, statoCarousel());
        // A tap 150 px to the right hits the map, not the pin, and must close the expanded
        // carousel.
        tocca(FIANO, 150);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, statoCarousel());

        LatLng cluster = badge().getPosition();
        vedi(cluster);
        // Tapping the badge lists its three structures in the carousel; the test reads their order
        // back from the adapter.
        tocca(cluster, 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, statoCarousel());
        List<MyClusterItem> items = ((MapCarouselAdapter) carousel().getAdapter()).getItems();
        Set<Integer> id = new HashSet<>();
        for (MyClusterItem item : items)
            id.add(item.struttura.getId_struttura());
        assertEquals(Set.of(101, 102, 103), id);
        // Each swipe centres the next card, and its structure is the selected one
        sfoglia();
        // Selection follows the centred card, so after one swipe it is the second item.
        assertEquals(items.get(1).struttura, fragment.getStrutturaSelezionata());
        sfoglia();
        assertEquals(items.get(2).struttura, fragment.getStrutturaSelezionata());
    }

    /** A finger swipe from right to left across the carousel. */
    private void sfoglia() {
        // The finger starts at 80% of the width and moves 10% every 20 ms down to 30%. On a 1000
        // px list it passes 800, 700, 600, 500, 400 and 300, and lifts at 300 at t + 100, half a
        // width in 100 ms.
        RecyclerView lista = carousel();
        float y = lista.getHeight() / 2f, w = lista.getWidth();
        long t = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++)
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.8f - i * 0.1f), y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.3f, y, 0));
        // The wait lets the carousel snap and report the newly centred card.
        Host.scorri(1000);
    }

    /** Job 5: the card's distance and time at the fix's speed, its favourite, route (intent or alert) and detail actions. */
    @Test
    @Config(qualifiers = "it")
    public void azioniDellaCard() {
        avvia();
        // The fix is FIANO shifted 0.2° of longitude west: 0.2 × 111.32 × cos 42.16° ≈ 16.5 km. At
        // 72 km/h that takes 13.75 minutes, so the card is expected to show 16 and 14.
        Host.fixApp(FIANO.latitude, FIANO.longitude - 0.2, 20); // 16.5 km at 72 km/h
        // The fix adds a map_me marker and must leave the nine pins and the badge as they were.
        Host.attendi(() -> conta(R.drawable.map_me) == 1 && conta(R.drawable.pin) == 9 && conta(0) == 1);
        vedi(FIANO);
        tocca(FIANO, 0);
        assertEquals("16", ((TextView) card(R.id.txtDistanzaValue)).getText().toString());
        assertEquals("14", ((TextView) card(R.id.txtDurataValue)).getText().toString());
        card(R.id.btnPreferiti).performClick();
        assertEquals(1, Struttura.findById(104, null).getPreferito());
        card(R.id.btnPreferiti).performClick();
        assertEquals(0, Struttura.findById(104, null).getPreferito());

        // Nothing can handle the route intent yet, so a dialog is shown instead of starting
        // anything.
        card(R.id.btnCercaPercorso).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The intent the button is expected to build, with six decimals per coordinate. Once the
        // package manager resolves it, the second click must start it.
        Intent navigazione = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=42.156100,12.593100"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "Navigatore";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(navigazione, info);
        card(R.id.btnCercaPercorso).performClick();
        Intent avviato = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, avviato.getAction());
        assertEquals(navigazione.getData(), avviato.getData());

        card(R.id.btnVaiAllaScheda).performClick();
        assertEquals(SchedaStrutturaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 7: with the permission a fix reloads rows with distances, keeps the pins and centres the map; btnMirino recentres. */
    @Test
    public void posizioneConPermesso() {
        // Both fine and coarse location are granted before start, so fixes are accepted.
        Host.concediPermessi(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        avvia();
        LatLng fix = new LatLng(41.8, 12.4);
        Host.fixGps(fix.latitude, fix.longitude);
        // The camera must land exactly on the fix while the markers stay as before.
        Host.attendi(() -> fix.equals(map.getCameraPosition().target) && conta(R.drawable.pin) == 9 && conta(0) == 1);
        assertEquals(41.8, App.getInstance().getLocalizzazioneCorrente().getLatitude(), 0);
        // Every reloaded row must have a distance of zero or more.
        for (Struttura s : activity.getStrutture())
            assertTrue(s.getDistanzaGps() >= 0);

        // Moving away first proves the recentre really brought the camera back.
        vedi(FIANO);
        fragment.getView().findViewById(R.id.btnMirino).performClick();
        Host.scorri(100);
        assertEquals(fix, map.getCameraPosition().target);
    }

    /** Job 7: without the permission it is asked (101) and no fix reaches the app. */
    @Test
    public void posizioneSenzaPermesso() {
        avvia();
        // Without the permission, the map asks for location with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        Host.fixGps(41.8, 12.4);
        // The fix is sent but must not reach the app, so the current location stays null.
        Host.scorri(1000);
        assertNull(App.getInstance().getLocalizzazioneCorrente());
    }
}
