package com.melvarix.apps.fuoricasello.views.struttura;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.models.Struttura;

import java.util.Locale;

/**
 * @description
 *
 * rappresenta il pin del tipo struttura associata ai caselli autostradali
 * Nella vista è contenuto il riferimento alla struttura cui si riferisce e
 * la distanza dalla posizione corrente
 */
public class PinARView extends RelativeLayout
{

    /**
     * Lbl distanza
     */
    TextView lblDistanza;

    /**
     * Struttura associata al pin
     */
    Struttura struttura;

    /**
     * Listener del componente
     */
    PinARViewListener listener;
    public interface PinARViewListener
    {
        void onPinARViewTapped( PinARView view, Struttura struttura );
    }


    /**
     *
     * @param context contesto
     * @param listener listener
     */
    public PinARView(Context context, PinARViewListener listener ) {
        // Only this constructor sets the listener. Pins built through the XML constructors ignore
        // taps.
        super(context);
        this.init( context );

        this.listener = listener;
    }


    /**
     *
     * @param context contesto
     * @param attrs attributi
     */
    public PinARView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init( context );

    }


    /**
     *
     * @param context contesto
     * @param attrs attributi
     * @param defStyleAttr style
     */
    public PinARView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init( context );
    }


    /**
     * Inizializzazione
     *
     * @param context contesto
     */
    private void init( Context context )
    {
        //recupero la view associata al layout
        inflate( context, R.layout.view_pin_ar, this );


        //recupero la label nel widget
        lblDistanza =  this.findViewById( R.id.lblDistanza );


        //eventi
        this.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {

                //evento
                if ( listener != null )
                {
                    // The pin passes itself along with its struttura, so the receiver can tell
                    // which pin was tapped. struttura is null until impostaStruttura has been
                    // called.
                    listener.onPinARViewTapped( PinARView.this, struttura );
                }

            }
        });
    }


    /**
     * Imposta la struttura di riferimento ed aggiorna la vista relativamente
     * al valore della distanza dalla posizione corrente
     *
     * @param struttura struttura associata al pin ar
     * @param distanza  distanza della struttura rispetto alla posizione dell'utente
     */
    public void impostaStruttura( Struttura struttura, double distanza )
    {
        //salvo il riferimento alla struttura
        this.struttura = struttura;


        //formatto la distanza
        String distanzaFormatted = String.format(Locale.ENGLISH, "%.1f", distanza );
        // Up to 99.9 one decimal is kept, and above that the value is rounded to a whole number.
        // For example, 99.94 shows "99.9", 99.96 shows "100" and 123.46 shows "123".
        // Locale.ENGLISH keeps '.' as the decimal mark.
        if ( distanza > 99.9 )
        {
            distanzaFormatted =  String.format( Locale.ENGLISH,"%d", Math.round(distanza) );
        }


        //set del valore della distanza formattata
        lblDistanza.setText( distanzaFormatted );
    }

}
