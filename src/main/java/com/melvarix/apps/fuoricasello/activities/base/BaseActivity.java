/*
 * Base class for the app's activities. It installs the toolbar as the action bar and fills the
 * favourites item's badge with the number of favourite structures. Pressing the home/up button
 * closes the activity.
 */
package com.melvarix.apps.fuoricasello.activities.base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.models.Struttura;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses pass these codes to permission requests, and GpsLocation.verificaSeGpsAttivo
     * opens the location settings with REQUEST_CODE_GPS_SETTINGS.
     */
    public final int REQUEST_CODE_CHECK_GPS_PERMESSI = 101;
    public final int REQUEST_CODE_CHECK_CAMERA_PERMESSI = 102;
    public static final int REQUEST_CODE_GPS_SETTINGS = 103;

    /**
     * The layout must contain R.id.toolbar, so call this after setContentView.
     */
    protected Toolbar impostaToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        return toolbar;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            final MenuItem miPreferiti = menu.findItem(R.id.action_preferiti);
            if (miPreferiti != null) {
                RelativeLayout l = (RelativeLayout) miPreferiti.getActionView();
                TextView tv = l.findViewById(R.id.txtBadge);

                long contatore = Struttura.newInstance().countPreferiti();
                if (contatore > 0) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(String.format("%d",contatore));
                } else {
                    tv.setVisibility(View.GONE);
                }
                l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOptionsItemSelected(miPreferiti);
                    }
                });
            }

        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
