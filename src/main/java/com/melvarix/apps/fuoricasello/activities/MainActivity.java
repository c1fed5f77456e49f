/*
 * Hosts the main screen: a side drawer, a toolbar and three bottom buttons that swap a map, an
 * around-you and a favourites fragment inside one container by hiding and showing them rather than
 * replacing them. Structure rows are loaded off the UI thread twice, once without a location at
 * creation and once with the first non-null GPS fix that arrives by local broadcast, and each
 * result is handed to the map fragment on the UI thread. The broadcast receiver and geolocation
 * are switched on in onResume and off in onPause, and the permission and settings results lead
 * back to the same geolocation start. A tutorial opens on first launch only, and pressing back
 * with an empty back stack asks before leaving.
 */
package com.melvarix.apps.fuoricasello.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.Costanti;
import com.melvarix.apps.fuoricasello.classes.GpsLocation;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.fragments.MainIntornoTeFragment;
import com.melvarix.apps.fuoricasello.fragments.MainMappaFragment;
import com.melvarix.apps.fuoricasello.fragments.MainPreferitiFragment;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomButton;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tab currently shown; it is null until the first impostaContentContainer call, so the map tab
     * opened in onCreate is never skipped by the same-tab check.
     */
    TipoContentContainer tipoContentContainer;
    /**
     * Set by the receiver on the first broadcast that carries a non-null location; this class
     * never clears it, so only that first fix triggers the location-aware reload.
     */
    boolean completataInizializzazioneMappa;

    NavigationView navigationView;

    CustomButton btnMappa;
    CustomButton btnIntornoTe;
    CustomButton btnPreferiti;
    ImageView btnCestino;

    DrawerLayout drawerLayout;

    /**
     * Each fragment is created on first selection or taken back from the fragment manager after a
     * recreation, and once added it is only hidden, never removed.
     */
    MainMappaFragment mappaFragment;
    MainIntornoTeFragment intornoTeFragment;
    MainPreferitiFragment preferitiFragment;

    /**
     * Shared with the fragments through getStrutture; it stays null until one of the two
     * background loads finishes, and the GPS path assigns it from a worker thread.
     */
    ArrayList<Struttura> strutture;

    //region "Enum"

    public enum TipoContentContainer {
        Mappa,
        IntornoTe,
        Preferiti
    }

    //endregion

    //region Getters

    public ArrayList<Struttura> getStrutture() {
        // Can return null before either the load in onCreate or the receiver has assigned the
        // list.
        return strutture;
    }

    //endregion

    //region Eventi

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These request codes must match the ones the permissions were requested with.
        switch (requestCode) {
            // Location permission granted: geolocation starts only if the GPS provider is also on;
            // after a denial onResume's permission check keeps it off.
            case REQUEST_CODE_CHECK_GPS_PERMESSI:
                // An empty result array, as when the request is interrupted, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permesso concesso
                    if (GpsLocation.verificaSeGpsAttivo(this)) {
                        App.getInstance().getGpsLocation().startGeolocalizzazione();
                    }
                }
                break;
            // Camera permission: on grant the around-you fragment is told to carry on; on denial
            // the screen falls back to the map tab after 1000 ms, updating both the button
            // highlight and the visible fragment.
            case REQUEST_CODE_CHECK_CAMERA_PERMESSI:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permesso concesso
                    if (intornoTeFragment != null) {
                        intornoTeFragment.richiestaPermessiCamera();
                    }
                } else {
                    // Permessi non concessi

                    // Dopo un secondo reimposto la vista mappa
                    final Handler handler = new Handler();
                    // The Handler is bound to the looper of the thread running this callback,
                    // which is the UI thread, so the delayed switch touches views there.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            impostaGraficaBottomButtons(btnMappa);
                            impostaContentContainer(MainActivity.TipoContentContainer.Mappa);
                        }
                    }, 1000);

                }
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        // Registration here is paired with unregistration in onPause, so location broadcasts reach
        // this activity only while it is in the foreground.
        super.onResume();

        // Registro l'observer alla ricezione di eventuali aggionamenti di posizione
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(
                aggiornamentoPosizioneGpsReceiver, new IntentFilter(Costanti.K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS));

        Log.i("SchedaStruttura", "--- onResume");

        // Attivo (se concessi permessi) il GPS per ricevere eventuali aggiornamenti di posizione
        if (GpsLocation.checkPermessiGps(this)) {
            // Without location permission nothing starts here; asking for the permission happens
            // in onCreate.
            App.getInstance().getGpsLocation().startGeolocalizzazione();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // De-registro l'observer
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(aggiornamentoPosizioneGpsReceiver);

        Log.i("SchedaStruttura", "--- onPause");

        // Disattivo (se concessi permessi) il GPS
        if (GpsLocation.checkPermessiGps(this)) {
            // Guarded by the same permission check as the start in onResume.
            App.getInstance().getGpsLocation().stopGeolocalizzazione();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // The GPS settings screen restarts geolocation whatever resultCode is.
            case REQUEST_CODE_GPS_SETTINGS:
                App.getInstance().getGpsLocation().startGeolocalizzazione();
                break;
        }

    }

    /**
     * Listens for Costanti.K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS with the fix in the "location"
     * extra; only the first non-null fix does any work, and later broadcasts fall through the flag
     * check.
     */
    private BroadcastReceiver aggiornamentoPosizioneGpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Location location = intent.getParcelableExtra("location");

            if (!completataInizializzazioneMappa) {
                if (location != null) {

                    // Local broadcasts are delivered on the UI thread, and the flag is set before
                    // the thread starts, so a second fix arriving during the query doesn't start
                    // another load.
                    completataInizializzazioneMappa = true;

                    // Carico strutture
                    if (mappaFragment != null) {

                        // The query gets the fix, unlike the null passed in onCreate, and its
                        // result replaces any list the location-less load has already set.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Assigned on this worker thread; the UI-thread runnable below
                                // reads it only after this line.
                                strutture = Struttura.findAllRows(null, Struttura.Ordinamento.Null, location);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mappaFragment != null) {
                                            mappaFragment.visualizzaStruttureSuMappa(strutture, App.getInstance().getLocalizzazioneCorrente());

                                            // Centro sulla nuova location
                                            mappaFragment.centraMappa(location);
                                        }
                                    }
                                });
                            }
                        }).start();

                    }

                }
            }
        }
    };

    //endregion

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = impostaToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        navigationView = findViewById(R.id.nav_view);
        final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The transparent scrim leaves the content undimmed while onDrawerSlide moves it sideways
        // with the drawer.
        drawerLayout.setScrimColor(Color.TRANSPARENT); // trasparente
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // called when a drawer has settled in a completely closed state
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // called when a drawer has settled in a completely open state
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // The content follows the drawer edge, with slideOffset going from 0 when closed
                // to 1 when open; a 300 px drawer at 0.5 shifts the coordinator layout 150 px to
                // the right.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                coordinatorLayout.setTranslationX(moveFactor);

                // Porto in fronte il drawer che deve essere visibile
                drawerLayout.bringChildToFront(drawerView);

                // The drawer is brought to the front and a layout pass requested on every slide
                // step, so it stays drawn above the translated content.
                drawerLayout.requestLayout();
            }
        };
        // The toggle serves only as a drawer listener; the toolbar navigation listener below does
        // the opening and closing.
        drawerLayout.addDrawerListener(toggle);

        btnMappa = findViewById(R.id.btnMappa);
        btnIntornoTe = findViewById(R.id.btnIntornoTe);
        btnPreferiti = findViewById(R.id.btnPreferiti);
        btnCestino = findViewById(R.id.btnCestino);

        // Inizializzo fragments: after a recreation the restored ones are taken back, not added
        // again, and the other tabs hidden, since the map tab opens below
        FragmentTransaction ripristino = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMappaFragment) mappaFragment = (MainMappaFragment) fragment;
            // The assignment inside hide() stores the reference and queues the hide in one step.
            if (fragment instanceof MainIntornoTeFragment) ripristino.hide(intornoTeFragment = (MainIntornoTeFragment) fragment);
            if (fragment instanceof MainPreferitiFragment) ripristino.hide(preferitiFragment = (MainPreferitiFragment) fragment);
        }
        // Committed even when nothing was restored; an empty transaction changes nothing.
        ripristino.commit();
        // A new map fragment is only created here; impostaContentContainer further down adds it to
        // the container.
        if (mappaFragment == null) mappaFragment = MainMappaFragment.newInstance();

        // Inizializzo gestione mappa
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Loads without a location so the map can show structures before any GPS fix
                // arrives.
                final ArrayList<Struttura> tutte = Struttura.findAllRows(null, Struttura.Ordinamento.Null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A list already loaded with the first fix's distances is kept.
                        if (strutture == null) strutture = tutte;
                        if (mappaFragment != null) {
                            mappaFragment.visualizzaStruttureSuMappa(strutture, App.getInstance().getLocalizzazioneCorrente());
                            // Centres on the app-wide current location; the receiver later centres
                            // on the broadcast fix.
                            mappaFragment.centraMappa(App.getInstance().getLocalizzazioneCorrente());
                        }
                    }
                });
            }
        }).start();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon opens or closes the drawer depending on its current state.
                if (drawerLayout.isOpen()) {
                    drawerLayout.close();
                } else {
                    drawerLayout.open();
                }
            }
        });

        // Imposto grafica pulsanti
        impostaGraficaBottomButtons(btnMappa);
        // Imposto content container fragments
        impostaContentContainer(MainActivity.TipoContentContainer.Mappa);


        // Each bottom button pairs the highlight update with the fragment switch; tapping the tab
        // already shown only re-highlights it, since impostaContentContainer returns early.
        btnMappa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Imposto grafica pulsanti
                impostaGraficaBottomButtons(btnMappa);
                // Imposto content container fragments
                impostaContentContainer(MainActivity.TipoContentContainer.Mappa);
            }
        });

        btnIntornoTe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Imposto grafica pulsanti
                impostaGraficaBottomButtons(btnIntornoTe);
                // Imposto content container fragments
                impostaContentContainer(MainActivity.TipoContentContainer.IntornoTe);
            }
        });

        btnPreferiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Imposto grafica pulsanti
                impostaGraficaBottomButtons(btnPreferiti);
                // Imposto content container fragments
                impostaContentContainer(MainActivity.TipoContentContainer.Preferiti);
            }
        });

        // Acts only while the favourites fragment is on screen; the button stays VISIBLE on that
        // tab but may be fully transparent, see mostraCestino.
        btnCestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferitiFragment.isVisible()) {
                    preferitiFragment.messaggioEliminaStruttureSelezionate();
                }
            }
        });

        // The close button sits in the first navigation header view, not in the main layout, so it
        // is looked up there.
        View headerView = navigationView.getHeaderView(0);
        ImageView closeButton = headerView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // onCreate runs on the UI thread, so runOnUiThread executes this block at once instead of
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run () {

                // With permission, geolocation starts only if GPS is on; without it, the user's
                // answer comes back to onRequestPermissionsResult under
                // REQUEST_CODE_CHECK_GPS_PERMESSI.
                if (GpsLocation.checkPermessiGps(MainActivity.this)) {

                    // Abilitato

                    if (GpsLocation.verificaSeGpsAttivo(MainActivity.this)) {
                        App.getInstance().getGpsLocation().startGeolocalizzazione();
                    }

                } else {
                    // Richiedo i permessi

                    GpsLocation.richiestaPermessiGps(MainActivity.this, REQUEST_CODE_CHECK_GPS_PERMESSI);
                }
            }
        });


        SharedPreferences sharedPref = getSharedPreferences(Costanti.K_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // A missing key defaults to true, so a fresh install shows the tutorial; the flag is
        // written false before it opens, so a recreation while the tutorial is open doesn't open
        // it again.
        boolean first = sharedPref.getBoolean(Costanti.K_SHOW_TUTORIAL_KEY, true);
        if (first) {

            // Imposto a false l'utilizzo del tutorial
            sharedPref.edit().putBoolean(Costanti.K_SHOW_TUTORIAL_KEY, false).apply();

            // Apro il tutorial
            NavigationActivities.GoToTutorial(getSupportFragmentManager());

        }
    }

    //endregion

    //region Metodi

    private void impostaGraficaBottomButtons(CustomButton btnSelezionato) {
        // All three are cleared before the given one is selected, so exactly one button stays
        // highlighted.
        btnMappa.setSelected(false);
        btnIntornoTe.setSelected(false);
        btnPreferiti.setSelected(false);

        btnSelezionato.setSelected(true);
    }

    private void impostaContentContainer(TipoContentContainer tipoSelezionato) {

        // Picking the tab already shown does nothing, so the favourites fragment isn't refreshed
        // again either.
        if (tipoSelezionato == tipoContentContainer) {
            return;
        }

        // Mostro cestino solo nel fragment dei preferiti
        btnCestino.setVisibility(View.GONE);

        // Each branch hides only the other fragments that are visible, then shows the target if it
        // is already in the container or adds it otherwise; nothing is removed, so each fragment
        // keeps its state across tab switches.
        if (tipoSelezionato == TipoContentContainer.Mappa) {
            if (mappaFragment == null) {
                mappaFragment = MainMappaFragment.newInstance();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            if (intornoTeFragment != null && intornoTeFragment.isVisible()) transaction.hide(intornoTeFragment);
            if (preferitiFragment != null && preferitiFragment.isVisible()) transaction.hide(preferitiFragment);

            if (mappaFragment.isAdded()) {
                transaction.show(mappaFragment);
            } else {
                transaction.add(R.id.contentContainer, mappaFragment);
            }
            transaction.commit();
        }

        if (tipoSelezionato == TipoContentContainer.IntornoTe) {
            if (intornoTeFragment == null) {
                intornoTeFragment = MainIntornoTeFragment.newInstance();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            if (mappaFragment != null && mappaFragment.isVisible()) transaction.hide(mappaFragment);
            if (preferitiFragment != null && preferitiFragment.isVisible()) transaction.hide(preferitiFragment);

            if (intornoTeFragment.isAdded()) {
                transaction.show(intornoTeFragment);
            } else {
                transaction.add(R.id.contentContainer, intornoTeFragment);
            }
            transaction.commit();
        }

        if (tipoSelezionato == TipoContentContainer.Preferiti) {

            // Mostro cestino solo nel fragment dei preferiti
            btnCestino.setVisibility(View.VISIBLE);
            // On entering favourites the trash starts transparent and stays so until
            // mostraCestino(true) is called.
            mostraCestino(false);

            // An existing fragment is refreshed with aggiornaStrutture before it is shown again; a
            // new one gets no such call here.
            if (preferitiFragment == null) {
                preferitiFragment = MainPreferitiFragment.newInstance();
            } else {
                preferitiFragment.aggiornaStrutture();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            if (mappaFragment != null && mappaFragment.isVisible()) transaction.hide(mappaFragment);
            if (intornoTeFragment != null && intornoTeFragment.isVisible()) transaction.hide(intornoTeFragment);

            if (preferitiFragment.isAdded()) {
                transaction.show(preferitiFragment);
            } else {
                transaction.add(R.id.contentContainer, preferitiFragment);
            }
            transaction.commit();
        }

        // Recorded last, so the early return above compares against the tab actually on screen.
        tipoContentContainer = tipoSelezionato;
    }

    public void mostraCestino(boolean visibile) {
        // Only the alpha changes, so the button keeps its place in the layout and still takes
        // clicks while fully transparent.
        float alpha = visibile ? 1.0f : 0.0f;
        btnCestino.setAlpha(alpha);
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Hides the soft keyboard when a touch lifts or moves outside the focused text field.
        View v = getCurrentFocus();

        // Fields whose class name starts with android.webkit are left alone.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen position into the field's parent coordinates so it can be
            // compared with left, right, top and bottom: a field at screen x 100 with left 20 and
            // a touch at raw x 90 gives 90 + 20 - 100 = 10, left of 20, so the touch is outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() ||
                    y < v.getTop() || y > v.getBottom()) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    //endregion

    //region Metodi navigation view

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes before any destination opens; the two PDF entries open the same viewer
        // with different file names.
        int id = item.getItemId();

        // Chiudo menu laterale
        drawerLayout.close();

        if (id == R.id.action_recenti) {
            NavigationActivities.GoToRecenti(this);
            return true;
        }

        if (id == R.id.action_preferiti) {
            NavigationActivities.GoToPreferiti(this);
            return true;
        }

        if (id == R.id.action_tutorial) {
            NavigationActivities.GoToTutorial(getSupportFragmentManager());
            return true;
        }

        if (id == R.id.action_privacy) {
            NavigationActivities.GoToPdfViewer(this, "privacy-policy.pdf");
            return true;
        }

        if (id == R.id.action_terms) {
            NavigationActivities.GoToPdfViewer(this, "termini-e-condizioni.pdf");
            return true;
        }

        // Ids not handled above go to the superclass's options-item handling.
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region onBackPressed

    @Override
    public void onBackPressed() {
        // With entries on the fragment back stack, back pops them as usual; only with an empty
        // stack does it ask before leaving.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Mostro dialog
            AlertDialog alerta = new AlertDialog.Builder(this)
                    .setTitle(R.string.attenzione)
                    .setMessage("Sicuro di voler uscire?")

                    // Riempio botone positiva
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Calls the superclass handling directly, skipping this override, so
                            // the dialog isn't shown again.
                            MainActivity.super.onBackPressed();
                        }
                    })
                    // Riempio botone negativa
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
            alerta.show();
        }
    }

    //endregion

}
