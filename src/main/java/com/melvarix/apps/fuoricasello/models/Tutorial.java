/*
 * Models one tutorial page that can travel through a Parcel. writeToParcel writes the title, the
 * description and the image id in that order. The private Parcel constructor, reached through
 * CREATOR, reads them back in the same order, so the two must change together.
 */
package com.melvarix.apps.fuoricasello.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvarix.apps.fuoricasello.models.base.BaseModel;

/**
 * Una pagina del tutorial: titolo, descrizione e id della risorsa immagine. Parcelable perché
 * TutorialItemFragment la salva nel suo stato.
 */
public class Tutorial extends BaseModel implements Parcelable {

    private final String titolo;
    private final String descrizione;
    private final int immagine;

    public Tutorial(String titolo, String descrizione, int immagine) {
        this.titolo = titolo;
        this.descrizione = descrizione;
        this.immagine = immagine;
    }

    private Tutorial(Parcel in) {
        // The reads must follow writeToParcel's order (string, string, int); swapping the two
        // readString calls would exchange title and description with no error.
        this(in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titolo);
        dest.writeString(descrizione);
        dest.writeInt(immagine);
    }

    public String getTitolo() {
        return titolo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getImmagine() {
        return immagine;
    }
}
