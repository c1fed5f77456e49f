/*
 * Static helpers that open the app's screens: MainActivity, PreferitiActivity and RecentiActivity
 * by explicit intents from the given context, the tutorial as a dialog on a fragment manager, and
 * a structure detail screen. The detail screen gets its structure through the shared PassingData
 * holder instead of intent extras, so the holder is filled before the activity starts. PDF assets
 * are copied into app storage and handed to an outside viewer through a FileProvider content URI.
 */
package com.melvarix.apps.fuoricasello.classes.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.activities.PreferitiActivity;
import com.melvarix.apps.fuoricasello.activities.RecentiActivity;
import com.melvarix.apps.fuoricasello.activities.SchedaStrutturaActivity;
import com.melvarix.apps.fuoricasello.activities.TutorialActivity;
import com.melvarix.apps.fuoricasello.models.Struttura;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NavigationActivities {
    public static void GoToMain(Context from){
        Intent intent = new Intent(from, MainActivity.class);
        from.startActivity(intent);
    }

    public static void GoToTutorial(FragmentManager fragmentManager){
        // TutorialActivity is a DialogFragment here, shown over the current screen with the tag
        // "Tutorial" rather than started by an intent.
        DialogFragment tutorialDialog = new TutorialActivity();
        tutorialDialog.show(fragmentManager, "Tutorial");
    }

    public static void GoToPreferiti(Context from){
        Intent intent = new Intent(from, PreferitiActivity.class);
        from.startActivity(intent);
    }

    public static void GoToRecenti(Context from){
        Intent intent = new Intent(from, RecentiActivity.class);
        from.startActivity(intent);
    }

    public static void GoToSchedaStruttura(Context from, Struttura struttura){
        // Filled before startActivity so the value is in place when the new screen starts; the
        // single static slot keeps only the last structure passed.
        PassingData.schedaStrutturaActivityData.struttura = struttura;

        Intent intent = new Intent(from, SchedaStrutturaActivity.class);
        from.startActivity(intent);
    }

    // Copies the stream into a file under the app's "cache" directory; returns null on I/O error.
    private static File createFileFromInputStream(InputStream inputStream, String filename, Context context) {

        // This folder sits inside getFilesDir(), the app's private storage, and a later copy with
        // the same filename overwrites the earlier file.
        File cacheDir = new File(context.getFilesDir(), "cache");
        if (!cacheDir.exists())
            cacheDir.mkdir();
        File f = new File(cacheDir, filename);
        // Both streams are closed when the copy ends, also when an exception is thrown.
        try (InputStream input = inputStream; OutputStream outputStream = new FileOutputStream(f)) {
            // A 2500-byte asset is typically copied in reads of 1024, 1024 and 452 bytes.
            byte buffer[] = new byte[1024];
            int length = 0;

            // Loops until read returns 0 or -1 (end of stream).
            while((length=inputStream.read(buffer)) > 0) {
                outputStream.write(buffer,0,length);
            }

            return f;
        }catch (IOException e) {
            //Logging exception, go ahead
            e.printStackTrace();
        }

        // Reached only after an IOException; GoToPdfViewer treats null as a reason to do nothing.
        return null;
    }
    public static void GoToPdfViewer(Context context, String filename){
        AssetManager assetManager = context.getAssets();

        InputStream is = null;
        try {
            is = assetManager.open(filename);
        } catch (IOException e) {
            // A missing asset ends in an unchecked exception, while a failed copy makes the method
            // return quietly.
            throw new RuntimeException(e);
        }
        File f = createFileFromInputStream(is, filename, context);
        if (f == null){
            return;
        }
            // The authority must match a FileProvider declared in the manifest, and the file's
            // folder must be among its configured paths.
            Uri path = FileProvider.getUriForFile(context, "com.melvarix.apps.fuoricasello.provider", f);
            // FileProvider derives the type from the file extension, so a name ending in ".pdf"
            // yields application/pdf.
            String contentType = context.getContentResolver().getType(path);

            Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_VIEW);
            newIntent.setDataAndType(path, contentType);
            // Without this grant the receiving viewer could not read the content URI.
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(newIntent);
    }
}
