/*
 * Resolves the launcher activity from the manifest's launch intent instead of naming a class. It
 * advances time and checks that the drawer and the content container are shown. It then paints the
 * main window and, when present, the tutorial dialog's own window onto one bitmap saved as a PNG.
 */
package com.melvarix.apps.fuoricasello;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the host's part. Robolectric creates App from the manifest; this starts the
 * launcher activity the manifest names, lets the main looper run and writes a picture of the
 * window (the tutorial sheet included on a first start) to target/avvio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AvvioAppTest {

    @Test
    public void avviaLaSchermataPrincipale() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null intent means the package declares no launcher activity, and the assertion that
        // follows turns that into a failure.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        ComponentName componente = launcher.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(componente.getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // the test continues.
        Activity activity = Robolectric.buildActivity(classe, launcher).setup().get();

        // Forty rounds of 100 ms move the looper clock ahead by 4 s. The short real sleeps give
        // the app's other threads time to post their results back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }

        View decor = activity.getWindow().getDecorView();
        assertTrue(activity.findViewById(R.id.drawer_layout).isShown());
        assertTrue(activity.findViewById(R.id.contentContainer).isShown());

        // The bitmap takes the decor view's laid-out size, which follows from the w411dp-h731dp
        // qualifiers and the screen density.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        DialogFragment tutorial = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Tutorial");
        // The tutorial dialog has a separate window, so it is painted over the same canvas
        // afterwards. Without the fragment, the picture holds only the main window.
        if (tutorial != null && tutorial.getDialog() != null) {
            tutorial.getDialog().getWindow().getDecorView().draw(canvas);
        }
        File png = new File("target/avvio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png.getAbsolutePath());
    }
}
