/*
 * Shows the details of one Struttura and lets the user toggle its favourite flag, start
 * turn-by-turn navigation, open the dialer and browse a dialog of extra services. onCreate first
 * restores the model from a saved id or takes it from PassingData. It then builds the services
 * list, fills the static fields once, wires the buttons and records a visit. updateInfo recomputes
 * the favourite button, distance and travel time; onCreate calls it once and onResume calls it
 * again after reloading the favourite flag. The servizi list is filled before any dialog can read
 * it, and ServiziAdapter shows that same list.
 */
package com.melvarix.apps.fuoricasello.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.helpers.StringHelper;
import com.melvarix.apps.fuoricasello.classes.navigation.PassingData;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;
import com.melvarix.apps.fuoricasello.views.struttura.AzioniStrutturaView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Detail screen for one Struttura. The model comes from PassingData, or from the saved id when
 * the screen is recreated; onCreate fills the layout once, and every resume refreshes the
 * favourite state plus distance and duration.
 */
public class SchedaStrutturaActivity extends BaseActivity implements AzioniStrutturaView.AzioniStrutturaViewListener {
    // MARK: - Variables
    Struttura struttura;
    /**
     * Filled by inizializzaListaServizi and handed to ServiziAdapter by reference, so the dialog
     * shows whatever this list holds when it opens; final keeps that reference fixed.
     */
    final ArrayList<Servizio> servizi = new ArrayList<>();

    // MARK: - Ciclo di Vita
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the id is persisted; onCreate looks the model up again with findById. This needs
        // struttura to be set, which onCreate guarantees before the screen can be saved.
        outState.putInt("id_struttura", struttura.getId_struttura());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a rebuild of the options menu each time the screen comes back to the front.
        invalidateOptionsMenu();
        // Reloads the stored favourite flag so that the button set by updateInfo matches the model
        // rather than the value read in onCreate.
        struttura.ricaricaPreferito();
        updateInfo();
    }

    // MARK: - Metodi Privati
    private void updateInfo() {
        // Shared by onCreate and onResume: it sets the favourite button, then writes distance and
        // duration, falling back to "-" for each when it cannot be computed.
        ImageView btnPreferiti = findViewById(R.id.btnPreferiti);
        btnPreferiti.setSelected(struttura.getPreferito() == 1);

        // Ottieni i riferimenti alle TextView o ad altri widget della UI che vuoi aggiornare
        TextView txtDurata = findViewById(R.id.txtDurataValue);
        TextView txtDistanza = findViewById(R.id.txtDistanzaValue);

        // This value is used when there is no current location, or when its reported speed is not
        // above 10 * 3.6 km/h.
        float speedInKmh = 100.F; // 100 Km/h default speed.
        // getSpeed is in metres per second, so multiplying by 3.6 gives km/h; the test is
        // therefore speed above 10 m/s. For example, 20 m/s gives 72 km/h and replaces the
        // default, while 5 m/s (18 km/h) keeps 100 km/h.
        if(App.getInstance().getLocalizzazioneCorrente() != null && App.getInstance().getLocalizzazioneCorrente().getSpeed()*3.6F > 10.F * 3.6F) {
            speedInKmh = App.getInstance().getLocalizzazioneCorrente().getSpeed()*3.6F;
        }

        String strDistanza = "-";
        String strDurata = "-";
        // Without a current location neither value can be computed, and both fields show "-".
        if(App.getInstance().getLocalizzazioneCorrente() != null) {
            Location targetLocation = new Location("gps");
            targetLocation.setLatitude(struttura.getGps_latitudine());
            targetLocation.setLongitude(struttura.getGps_longitudine());

            strDistanza = App.getInstance().distanzaDescFromLocation(targetLocation);
            // A null result leaves the duration as "-" even when a distance text was produced
            // above.
            Float distanzaKm = App.getInstance().distanzaFromLocation(targetLocation);
            if(distanzaKm != null) {
                // Distance divided by km/h gives hours, and ceil rounds any fraction up to a whole
                // minute. For example, 50 at 100 km/h gives 0.5 h, which is 30 minutes; 1 at 100
                // km/h gives 0.6 minutes, shown as 1.
                float oreAllaDestinazione = distanzaKm/speedInKmh;
                int minutesToReachDestination = (int) Math.ceil(oreAllaDestinazione*60.F);
                strDurata = String.format("%d", minutesToReachDestination);
            }
        }
        txtDistanza.setText(strDistanza);
        txtDurata.setText(strDurata);
    }

    // MARK: - Ciclo di Vita
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheda_struttura);

        // A non-null bundle means the activity is being recreated; the saved id takes priority
        // over PassingData, which may no longer hold this structure.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("id_struttura")) {
                // The lookup receives the current location, which may be null at this point.
                struttura = Struttura.findById(savedInstanceState.getInt("id_struttura"), App.getInstance().getLocalizzazioneCorrente());
            }
        }

        impostaToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The structure restored from the saved id is kept; PassingData serves a fresh start only.
        if (struttura == null) struttura = PassingData.schedaStrutturaActivityData.struttura;

        // Must run after struttura is assigned, because every check in it reads the model.
        inizializzaListaServizi();

        ImageView btnPreferiti = findViewById(R.id.btnPreferiti);
        btnPreferiti.setSelected(struttura.getPreferito() == 1);
        btnPreferiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two values: 0 becomes 1, and any other value becomes 0.
                int nuovoStatoPreferito = struttura.getPreferito() == 0 ? 1 : 0;
                struttura.aggiornaPreferito(nuovoStatoPreferito);
                // Reads the flag back after aggiornaPreferito so that the button reflects what the
                // model now holds.
                btnPreferiti.setSelected(struttura.getPreferito() == 1);
            }
        });

        TextView txtNomeStruttura = findViewById(R.id.txtNomeStruttura);
        txtNomeStruttura.setText(struttura.getNome());

        TextView txtIndirizzoStruttura = findViewById(R.id.txtIndirizzoStruttura);
        txtIndirizzoStruttura.setText(String.format("%s - %s %s", struttura.getIndirizzo(), struttura.getCap(), struttura.getLocalita()));

        TextView txtIndirizzoCasello = findViewById(R.id.txtIndirizzoCasello);
        txtIndirizzoCasello.setText(String.format("%s - %s", struttura.getNome_uscita(), struttura.getAutostrada()));

        updateInfo();

        LinearLayout btnCercaPercorso = findViewById(R.id.btnCercaPercorso);
        btnCercaPercorso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH forces a dot as the decimal separator; under an Italian locale %f
                // would print a comma and split the coordinates. %f prints six decimals, so 45.5
                // and 9.2 become "q=45.500000,9.200000".
                String parametriMaps = String.format(Locale.ENGLISH,"google.navigation:q=%f,%f", struttura.getGps_latitudine(), struttura.getGps_longitudine());
                Uri parametriMapsUri = Uri.parse(parametriMaps);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, parametriMapsUri);
                // Here the handler is checked before starting, so the alert replaces the launch;
                // the call button below catches the exception instead.
                if(mapIntent.resolveActivity(getPackageManager()) == null) {
                    App.getInstance().visualizzaAlertMessaggio(SchedaStrutturaActivity.this, R.string.attenzione, R.string.messaggio_errore_intent_bloccato,  (dialog, which) -> {
                        dialog.dismiss();
                    });
                } else {
                    startActivity(mapIntent);
                }
            }
        });

        // Each non-empty slot adds one part. With both present the text is "Mattina: … /
        // Pomeriggio: …"; with neither, the joined string is empty and the TextView keeps its
        // layout text.
        ArrayList<String> orariCucina = new ArrayList<>();
        if(struttura.getOrari_cucina1() != null && !struttura.getOrari_cucina1().isEmpty()) {
            orariCucina.add(String.format("Mattina: %s", struttura.getOrari_cucina1()));
        }
        if(struttura.getOrari_cucina2() != null && !struttura.getOrari_cucina2().isEmpty()) {
            orariCucina.add(String.format("Pomeriggio: %s", struttura.getOrari_cucina2()));
        }
        String strOrariCucina = TextUtils.join(" / ", orariCucina);
        if(!strOrariCucina.isEmpty()) {
            TextView txtOrariCucina = findViewById(R.id.txtOrariCucina);
            txtOrariCucina.setText(strOrariCucina);
        }

        // Runs only when a closing day is set; otherwise the layout's own text stays.
        if(struttura.getChiusura() != null && !struttura.getChiusura().isEmpty()) {
            TextView txtGiorniChiusura = findViewById(R.id.txtGiorniChiusura);
            txtGiorniChiusura.setText(String.format("Chiuso %s", StringHelper.capitalizeFirstLetter(struttura.getChiusura())));
        }

        LinearLayout btnAltriServizi = findViewById(R.id.btnAltriServizi);
        btnAltriServizi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListaServizi();
            }
        });

        CustomTextView lblPrezzoPrimi = findViewById(R.id.lblPrezzoPrimi);
        CustomTextView lblPrezzoSecondi = findViewById(R.id.lblPrezzoSecondi);

        // The four price values are inserted with %s exactly as the getters return them, so their
        // formatting comes from the model.
        String strPrezzoPrimi = String.format("da %s a %s €", struttura.getPrezzo_primo_min(), struttura.getPrezzo_primo_max());
        String strPrezzoSecondi = String.format("da %s a %s €", struttura.getPrezzo_secondo_min(), struttura.getPrezzo_secondo_max());

        lblPrezzoPrimi.setText(strPrezzoPrimi);
        lblPrezzoSecondi.setText(strPrezzoSecondi);

        CardView btnChiama = findViewById(R.id.btnChiama);
        btnChiama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
                // not place the call. As for navigation, an alert shows when no app handles it.
                String telefono = "tel:" + struttura.getTelefono();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telefono));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A null listener is passed, unlike the navigation alert, which dismisses the
                    // dialog in its listener.
                    App.getInstance().visualizzaAlertMessaggio(SchedaStrutturaActivity.this, R.string.attenzione, R.string.messaggio_errore_intent_bloccato, null);
                }
            }
        });

        TextView txtDescrizione = findViewById(R.id.txtDescrizione);
        txtDescrizione.setText(struttura.getDescrizione());

        // Runs on every onCreate, including recreation after a configuration change, so each of
        // those also records a visit.
        struttura.aggiornaUltimaVisita();
    }

    // MARK: - Metodi Privati
    private void inizializzaListaServizi() {
        // Clearing first keeps repeated calls from adding the same services twice.
        servizi.clear();

        // Each optional field adds one row only when it is non-null and non-empty, so the dialog
        // holds zero to eight rows in the order of these checks.
        if(struttura.getPiatti_celiaci() != null && !struttura.getPiatti_celiaci().isEmpty()) {
            String descrizione = StringHelper.capitalizeFirstLetter(struttura.getPiatti_celiaci());
            servizi.add(new Servizio(R.drawable.glutine_free, descrizione));
        }
        if(struttura.getCoperti_esterno() != null && !struttura.getCoperti_esterno().isEmpty()) {
            String descrizione = String.format("Coperti esterni: %s",StringHelper.capitalizeFirstLetter(struttura.getCoperti_esterno()));
            servizi.add(new Servizio(R.drawable.esterni, descrizione));
        }
        if(struttura.getCoperti_interno() != null && !struttura.getCoperti_interno().isEmpty()) {
            String descrizione = String.format("Coperti interni: %s",StringHelper.capitalizeFirstLetter(struttura.getCoperti_interno()));
            servizi.add(new Servizio(R.drawable.interni, descrizione));
        }
        if(struttura.getAccesso_disabili() != null && !struttura.getAccesso_disabili().isEmpty()) {
            String descrizione = StringHelper.capitalizeFirstLetter(struttura.getAccesso_disabili());
            servizi.add(new Servizio(R.drawable.disabili, descrizione));
        }
        if(struttura.getDurata_media_pasto() != null && !struttura.getDurata_media_pasto().isEmpty()) {
            // For example, a value of "45" becomes "Durata media di un pasto: 45 minuti".
            String descrizione = String.format("Durata media di un pasto: %s minuti",StringHelper.capitalizeFirstLetter(struttura.getDurata_media_pasto()));
            servizi.add(new Servizio(R.drawable.durata, descrizione));
        }
        if(struttura.getChiusura_ferie() != null && !struttura.getChiusura_ferie().isEmpty()) {
            // Unlike the other entries, the holiday text is shown without capitalizing its first
            // letter.
            String descrizione = String.format("Ferie: %s",struttura.getChiusura_ferie());
            servizi.add(new Servizio(R.drawable.ferie, descrizione));
        }
        if(struttura.getSeggiolone() != null && !struttura.getSeggiolone().isEmpty()) {
            String descrizione = String.format("%s",StringHelper.capitalizeFirstLetter(struttura.getSeggiolone()));
            servizi.add(new Servizio(R.drawable.seggiolone, descrizione));
        }
        if(struttura.getAnimali_accettati() != null && !struttura.getAnimali_accettati().isEmpty()) {
            String descrizione = String.format("%s",StringHelper.capitalizeFirstLetter(struttura.getAnimali_accettati()));
            servizi.add(new Servizio(R.drawable.animali, descrizione));
        }
    }

    /**
     * Builds a new Dialog on every tap, bound to the current contents of servizi.
     */
    private void showListaServizi() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_service_list);
        Window window = dialog.getWindow();
        if (window != null) {
            // Full width with content height; the transparent background lets the layout's own
            // shape show instead of the default dialog frame.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Per rendere il background trasparente (opzionale)
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        ImageView btnChiudi = dialog.findViewById(R.id.btnChiudi);
        btnChiudi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView lstServizi = dialog.findViewById(R.id.lstViewServizi);
        lstServizi.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps the activity's list itself, not a copy.
        ServiziAdapter adapter = new ServiziAdapter(servizi);
        lstServizi.setAdapter(adapter);

        dialog.show();
    }

    // MARK: - Delegate & Protocols
    @Override
    public void onAzioniStrutturaViewSalvaTapped(Struttura struttura) {
        // Saving from the actions view may change what the menu shows, so the menu is rebuilt.
        invalidateOptionsMenu();
    }

    // MARK: - Data
    public class Servizio {
        /**
         * A drawable resource id, passed straight to setImageResource when the row is bound.
         */
        public int img;
        public String testo;

        public Servizio(int img, String testo) {
            this.img = img;
            this.testo = testo;
        }
    }

    public class ServiziAdapter extends RecyclerView.Adapter<ServiziAdapter.ViewHolder> {

        private final ArrayList<Servizio> servizi;

        public ServiziAdapter(ArrayList<Servizio> servizi) {
            this.servizi = servizi;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_struttura_servizi, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The bound item is stored on the holder so it stays reachable from the row view.
            holder.model = this.servizi.get(position);

            holder.imgView.setImageResource(holder.model.img);
            holder.lblTitolo.setText(holder.model.testo);
        }

        @Override
        public int getItemCount() {
            return servizi.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View view;
            public ImageView imgView;
            public CustomTextView lblTitolo;
            public Servizio model;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
                imgView = view.findViewById(R.id.imgView);
                lblTitolo = view.findViewById(R.id.lblTitolo);
            }
        }
    }
}
