package com.melvarix.apps.fuoricasello.views.struttura;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomButton;

import java.util.Locale;

/**
 * @description
 *
 * Vista delle azioni associate alle strutture
 */
public class AzioniStrutturaView extends LinearLayout
{
    /**
     * Riferimento al contesto dell'app
     */
    Context context;

    /**
     * Pulsante chiama
     */
    CustomButton btnChiama;

    /**
     * Pulsante salva preferito
     */
    CustomButton btnSalva;

    /**
     * Pulsante raggiungi
     */
    CustomButton btnRaggiungi;


    /**
     * Struttura relativa alle azioni
     */
    Struttura struttura;


    /**
     * Listener
     */
    AzioniStrutturaViewListener listener;
    public interface AzioniStrutturaViewListener
    {
        void onAzioniStrutturaViewSalvaTapped( Struttura struttura );
    }


    /**
     *
     * @param context contesto
     */
    public AzioniStrutturaView(Context context) {
        super(context);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs attrs
     */
    public AzioniStrutturaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public AzioniStrutturaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init( context );
    }


    /**
     * All three constructors call this. It inflates the layout into this view and binds the three
     * buttons, so the layout must define btnChiama, btnSalva and btnRaggiungi.
     */
    private void init( final Context context )
    {
        //inizializzo il layout
        inflate( context, R.layout.view_azioni_struttura, this );

        //salvo il riferimento al conteso
        this.context = context;


        //recupero i pulsanti
        btnChiama = this.findViewById( R.id.btnChiama );
        btnSalva = this.findViewById( R.id.btnSalva );
        btnRaggiungi = this.findViewById( R.id.btnRaggiungi );


        //eventi pulsanti
        //Chiama
        btnChiama.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //apro l'app per le chiamate con il numero della struttura
                String uri = "tel:" + struttura.getTelefono( ) ;
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. It does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);

            }
        });


        //Salva
        btnSalva.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //cambio il valore del parametro preferito
                int preferito  = ( struttura.getPreferito( ) == 0 ) ? 1 : 0;
                struttura.aggiornaPreferito( preferito );

                //seleziono il pulsnate
                btnSalva.setSelected( struttura.getPreferito( ) == 1 );

                //scateno l'evento
                if ( listener != null )
                {
                    listener.onAzioniStrutturaViewSalvaTapped( struttura );
                }

            }
        });


        //Raggiungi
        btnRaggiungi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locale.ENGLISH keeps '.' as the decimal mark. For example, 45.5 and 9.2 become
                // "q=45.500000,9.200000". A comma-decimal locale would produce extra commas that
                // clash with the one separating latitude and longitude.
                String uri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f",
                        struttura.getGps_latitudine( ), struttura.getGps_longitudine( ) );

                Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // A null result means no installed app handles the google.navigation scheme.
                // Calling startActivity then would throw ActivityNotFoundException, so an alert is
                // shown instead.
                if( intent.resolveActivity(context.getPackageManager()) == null )
                {
                    App.getInstance().visualizzaAlertMessaggio(
                            context, R.string.attenzione,
                            R.string.messaggio_errore_intent_bloccato,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                else
                {
                    context.startActivity(intent);
                }

            }
        });

    }


    /**
     * Imposta la struttura relativa alle azioni e aggiorna
     * il pulsante salva in base al valore del parametro preferito
     *
     * @param struttura struttura da impostare in relazione alle azioni
     * @param listener listener delle azioni
     */
    public void impostaStruttura( Struttura struttura, AzioniStrutturaViewListener listener ){

        //salvo il riferimento all struttura
        this.struttura = struttura;

       //salvo il listener
        this.listener = listener;

        // With a null struttura the save button keeps whatever selected state it had before.
        if( struttura != null ) {
            //seleziono il pulsnate Salva dipendentemente da valore del parametro preferito
            btnSalva.setSelected(struttura.getPreferito() == 1);
        }
    }
}
