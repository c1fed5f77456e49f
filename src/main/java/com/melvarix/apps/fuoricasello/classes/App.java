/*
 * Application singleton that runs at process start. It publishes itself through getInstance,
 * starts the location helper, copies the bundled database into place if it is missing, and then
 * carries favourites over from the old database file. It also offers shared helpers for network
 * status, progress and alert dialogs, and distances from the current position provided by
 * GpsLocation.
 */
package com.melvarix.apps.fuoricasello.classes;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvarix.apps.fuoricasello.models.Struttura;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class App extends Application {

    private String FILE_UTENTE_PERSISTENTE = "user_profile.json";
    private GpsLocation gpsLocation;

    private static App instance;
    public static App getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else because both database steps below reach the context
        // through App.getInstance().
        instance = this;
        gpsLocation = new GpsLocation(this);
        // The order matters: the favourites migration writes into the new database, so that
        // database must exist first.
        controllaSeDeveCopiareDatabase();
        copyPreferencesFromOldDB();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Also true while a connection is still being set up; false when there is no active network at
     * all.
     */
    public boolean verificaConnessioneInternet()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return ((netInfo != null) && netInfo.isConnectedOrConnecting());
    }

    public ProgressDialog visualizzaWaiter(Context ctx)
    {
        return visualizzaWaiter(ctx,null);
    }
    /**
     * A null message falls back to the default text. Back and outside touches cannot cancel the
     * dialog, so the caller must close it with nascondiWaiter.
     */
    public ProgressDialog visualizzaWaiter(Context ctx, String strMessage)
    {
        if (strMessage == null) strMessage = "Caricamento in corso";
        ProgressDialog progress = new ProgressDialog(ctx);
        progress.setMessage(strMessage);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        return progress;
    }
    /**
     * A null dialog is accepted, and any exception from hide or dismiss is ignored.
     */
    public void nascondiWaiter(ProgressDialog progress)
    {
        if (progress != null) {
            try {
                progress.hide();
                progress.dismiss();
            }
            catch (Exception ex){}

        }
    }
    public AlertDialog visualizzaAlertMessaggio(Context ctx, int titoloResourceID, int messaggioResourceID, DialogInterface.OnClickListener okClickListener){
        return visualizzaAlertMessaggio(ctx, ctx.getString(titoloResourceID), ctx.getString(messaggioResourceID), okClickListener);
    }
    /**
     * The OK button wraps the listener, so null is allowed, and the dialog closes after OK either
     * way. Returns null if create or show throws, so callers must allow for that.
     */
    public AlertDialog visualizzaAlertMessaggio(Context ctx, String titolo, String messaggio, final DialogInterface.OnClickListener okClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(titolo).setMessage(messaggio)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (okClickListener != null)
                            okClickListener.onClick(dialogInterface, i);
                    }
                });
        AlertDialog dialog = null;
        try {
            dialog = builder.create();
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Copies the bundled asset only when the target file is missing. An existing file is never
     * overwritten, so shipping new data needs a new file name. The copy is written beside it and
     * takes its name only once complete, so a failed copy is tried again on the next launch.
     * Errors are only printed.
     */
    public void controllaSeDeveCopiareDatabase() {
        try {
            // Here the wrapper only supplies the target path; no database is opened.
            SQLiteDbWrapper wrapper = new SQLiteDbWrapper(App.getInstance());
            File dbFile = wrapper.getDatabaseFile();
            if (!dbFile.exists()) {
                File tmpFile = new File(dbFile.getPath() + ".tmp");
                try (InputStream is = getAssets().open("databases/"+ Costanti.K_DATABASE_FILE_NAME);
                     FileOutputStream os = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                }
                tmpFile.renameTo(dbFile);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only while the old file exists. Each favourite it lists is marked in the new database
     * by exact name and address, and rows with no match stay unmarked. The old file is deleted
     * last, so the migration happens once, and an exception before the delete means it is retried
     * on the next launch.
     */
    public void copyPreferencesFromOldDB() {
        try {
            SQLiteDbWrapper wrapper = new SQLiteDbWrapper(App.getInstance());
            File dbFile = wrapper.getOldDatabaseFile();
            if (dbFile.exists()) {
                ArrayList<Struttura> listaStrutture = Struttura.findAllPreferenceFromOldDatabase();

                // apri il nuovo db e setta le preference
                SQLiteDatabase db = new SQLiteDbWrapper(App.getInstance()).getDatabase();
                for (Struttura st : listaStrutture) {
                    String updateSQL = "UPDATE strutture SET preferito = 1 WHERE nome = ? AND indirizzo = ?";
                    db.execSQL(updateSQL, new Object[]{st.getNome(), st.getIndirizzo()});
                }
                db.close();
                dbFile.delete();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public Location getLocalizzazioneCorrente(){
        return this.gpsLocation != null ? gpsLocation.getLocalizzazioneCorrente() : null;
    }

    /**
     * Result is in kilometres because distanceTo returns metres, so 2500 m gives 2.5. Returns null
     * while there is no fix yet.
     */
    public Float distanzaFromLocation(Location location) {
        return (getLocalizzazioneCorrente() != null? (getLocalizzazioneCorrente().distanceTo(location) / 1000) : null);
    }
    /**
     * Above 10 km the value is truncated to whole kilometres; otherwise it keeps one decimal in
     * the default locale. For example, 12.9 gives "12", 3.456 gives "3.5" (or "3,5"), and exactly
     * 10.0 gives "10.0". No fix gives "-".
     */
    public String distanzaDescFromLocation(Location location){
        String distanceDesc = "-";
        Float distance = distanzaFromLocation(location);
        if (distance != null) {
            if (distance > 10) {
                distanceDesc = String.format("%d", distance.intValue());
            } else {
                distanceDesc = String.format("%.1f", distance);
            }
        }
        return distanceDesc;
    }
}
