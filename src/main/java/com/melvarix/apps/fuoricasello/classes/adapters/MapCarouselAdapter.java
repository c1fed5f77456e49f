/*
 * Binds each MyClusterItem's Struttura into a card from item_struttura_carousel that shows its
 * name, two address lines, an estimated distance and travel time, and buttons that collapse the
 * carousel, toggle the favourite flag, start turn-by-turn navigation or open the detail screen.
 * The fragment given to the constructor is handed to every ViewHolder, so card buttons can call
 * back into it and use its context. The list can be swapped at any time through updateItems, which
 * redraws every card.
 */
package com.melvarix.apps.fuoricasello.classes.adapters;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.map.MyClusterItem;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.fragments.MainMappaFragment;
import com.melvarix.apps.fuoricasello.models.Struttura;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapCarouselAdapter extends RecyclerView.Adapter<MapCarouselAdapter.ViewHolder> {

    /**
     * Held by reference and returned as-is by getItems; getItemCount needs it non-null, and only
     * updateItems turns a null into an empty list.
     */
    private List<MyClusterItem> items;
    private MainMappaFragment mapFragment;

    public MapCarouselAdapter(List<MyClusterItem> items, MainMappaFragment mapFragment) {
        this.items = items;
        this.mapFragment = mapFragment;
    }

    public List<MyClusterItem> getItems() {
        return this.items;
    }

    /**
     * A null argument becomes an empty list so getItemCount keeps working; notifyDataSetChanged
     * rebinds every card instead of computing a diff.
     */
    public void updateItems(List<MyClusterItem> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_struttura_carousel, parent, false);
        return new ViewHolder(view, this.mapFragment);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The adapter position indexes straight into items, and only the cluster item's Struttura
        // is shown.
        Struttura item = this.items.get(position).struttura;
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final MainMappaFragment mapFragment;

        public ViewHolder(@NonNull View view, MainMappaFragment mapFragment) {
            super(view);
            this.mapFragment = mapFragment;
        }

        /**
         * Views are looked up and listeners replaced on every bind because a recycled holder may
         * have shown another Struttura; each listener captures the struttura passed in here.
         */
        public void bind(final Struttura struttura) {
            ImageView btnChiudi = itemView.findViewById(R.id.btnChiudi);
            btnChiudi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapFragment.collapseCarousel();
                }
            });

            final ImageView btnPreferiti = itemView.findViewById(R.id.btnPreferiti);
            // Only a stored value of exactly 1 marks the star as selected.
            btnPreferiti.setSelected(struttura.getPreferito() == 1);
            btnPreferiti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between 0 and 1. Any value other than 0 becomes 0. The icon is then
                    // read back from the model, so it shows what aggiornaPreferito stored.
                    int preferito = (struttura.getPreferito() == 0) ? 1 : 0;
                    struttura.aggiornaPreferito(preferito);
                    btnPreferiti.setSelected(struttura.getPreferito() == 1);
                }
            });


            TextView txtNomeStruttura = itemView.findViewById(R.id.txtNomeStruttura);
            txtNomeStruttura.setText(struttura.getNome());

            TextView txtIndirizzoStruttura = itemView.findViewById(R.id.txtIndirizzoStruttura);
            // Uses the default locale, and a null part is printed as the text "null".
            final String indirizzo = String.format("%s - %s %s",struttura.getIndirizzo(), struttura.getCap(), struttura.getLocalita());
            txtIndirizzoStruttura.setText(indirizzo);

            TextView txtIndirizzoCasello = itemView.findViewById(R.id.txtIndirizzoCasello);
            final String indirizzoSecondario = String.format("%s - %s", struttura.getNome_uscita(), struttura.getAutostrada());
            txtIndirizzoCasello.setText(indirizzoSecondario);

            setTimeAndDistance(struttura);

            LinearLayout btnCercaPercorso = itemView.findViewById(R.id.btnCercaPercorso);
            btnCercaPercorso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ENGLISH keeps a dot as the decimal separator; a comma locale would
                    // make the comma between latitude and longitude ambiguous. %f prints six
                    // decimals, e.g. q=45.464211,9.191383.
                    String navigation = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", struttura.getGps_latitudine(), struttura.getGps_longitudine());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                    // resolveActivity returns null when no installed app handles the
                    // google.navigation URI; an alert is shown then, since startActivity would
                    // throw ActivityNotFoundException.
                    if (mapIntent.resolveActivity(mapFragment.requireContext().getPackageManager()) == null) {
                        App.getInstance().visualizzaAlertMessaggio(mapFragment.requireContext(), R.string.attenzione, R.string.messaggio_errore_intent_bloccato, (dialog, which) -> dialog.dismiss());
                    } else {
                        mapFragment.requireContext().startActivity(mapIntent);
                    }
                }
            });

            CardView btnVaiAllaScheda = itemView.findViewById(R.id.btnVaiAllaScheda);
            btnVaiAllaScheda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationActivities.GoToSchedaStruttura(mapFragment.getActivity(), struttura);
                }
            });
        }

        /**
         * Shows "-" in both fields when no current location is known; otherwise fills distance
         * from App and derives minutes from distance and speed.
         */
        private void setTimeAndDistance(Struttura struttura) {

            TextView txtDurata = itemView.findViewById(R.id.txtDurataValue);
            TextView txtDistanza = itemView.findViewById(R.id.txtDistanzaValue);

            float currentSpeedKmh = 100f;

            // getSpeed is in metres per second and 3.6 converts it to km/h. Only speeds above 36
            // km/h (10 m/s) replace the 100 km/h default, so a stopped or slow user gets the
            // default; e.g. 25 m/s gives 90 km/h.
            if (App.getInstance().getLocalizzazioneCorrente() != null &&
                    App.getInstance().getLocalizzazioneCorrente().getSpeed() * 3.6f > 36f) {
                currentSpeedKmh = App.getInstance().getLocalizzazioneCorrente().getSpeed() * 3.6f;
            }

            String distanzaString = "-";
            String durataString = "-";

            if (App.getInstance().getLocalizzazioneCorrente() != null) {
                Location targetLocation = new Location("gps");
                targetLocation.setLatitude(struttura.getGps_latitudine());
                targetLocation.setLongitude(struttura.getGps_longitudine());

                // The text comes from distanzaDescFromLocation, while the time uses
                // distanzaFromLocation, which may return null and then leaves the time as "-".
                distanzaString = App.getInstance().distanzaDescFromLocation(targetLocation);

                Float distanza = App.getInstance().distanzaFromLocation(targetLocation);

                if (distanza != null) {
                    // estimated travel time in minutes, rounded up
                    float durata = distanza / currentSpeedKmh * 60f;
                    // With the 100 km/h default, distanza 25 gives 15.0 and prints "15", and 26
                    // gives 15.6 and prints "16".
                    durataString = String.format("%d", (int) Math.ceil(durata));
                }
            }

            txtDistanza.setText(distanzaString);
            txtDurata.setText(durataString);
        }
    }
}
