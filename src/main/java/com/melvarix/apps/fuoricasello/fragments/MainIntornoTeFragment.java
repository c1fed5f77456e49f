package com.melvarix.apps.fuoricasello.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.Costanti;
import com.melvarix.apps.fuoricasello.classes.helpers.GeoHelper;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.fragments.base.BaseFragment;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.RadarView;
import com.melvarix.apps.fuoricasello.views.struttura.PinARView;

import java.util.ArrayList;

/**
 * Tab "Intorno a te": anteprima della fotocamera con un pin per ogni struttura nel raggio del radar,
 * posizionato in orizzontale secondo la direzione della struttura rispetto a quella del dispositivo.
 */
public class MainIntornoTeFragment extends BaseFragment implements SurfaceHolder.Callback, SensorEventListener, PinARView.PinARViewListener, PinDettaglioFragment.PinDettaglioFragmentListener {

	public static final float RAGGIO_RADAR_KM = 50;

	private SurfaceView surfaceCamera;
	private FrameLayout layerPin;
	private RadarView radarView;

	private Camera camera;
	private SensorManager sensorManager;

	private Location posizione;
	private double aperturaAngolare = 60; // Sostituita dall'angolo orizzontale della fotocamera
	private double angoloDalNord;

	/**
	 * Evita di richiedere di nuovo il permesso ad ogni onResume dopo un rifiuto; si azzera quando
	 * il tab torna visibile.
	 */
	private boolean permessoCameraRichiesto;

	public MainIntornoTeFragment() {
		// Required empty public constructor
	}

	public static MainIntornoTeFragment newInstance() {
		return new MainIntornoTeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_main_intorno_te, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		surfaceCamera = view.findViewById(R.id.surfaceCamera);
		layerPin = view.findViewById(R.id.layerPin);
		radarView = view.findViewById(R.id.radarView);

		sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);

		surfaceCamera.getHolder().addCallback(this);
		radarView.impostaAperturaAngolare(aperturaAngolare);
		// I pin si ripiazzano quando il layer (e ogni pin) ha la sua misura
		layerPin.addOnLayoutChangeListener((v, l, t, r, b, vl, vt, vr, vb) -> posizionaPin());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			attiva();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		disattiva();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			disattiva();
		} else {
			permessoCameraRichiesto = false;
			attiva();
		}
	}

	private final BroadcastReceiver aggiornamentoPosizioneGpsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			caricaStrutture(intent.getParcelableExtra("location"));
		}
	};

	/** Tab visibile: posizione, bussola, strutture e fotocamera. */
	private void attiva() {
		LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
				aggiornamentoPosizioneGpsReceiver, new IntentFilter(Costanti.K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS));

		// Senza sensore la direzione resta ferma
		Sensor sensore = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensore != null) {
			sensorManager.registerListener(this, sensore, SensorManager.SENSOR_DELAY_UI);
		}

		caricaStrutture(App.getInstance().getLocalizzazioneCorrente());
		richiestaPermessiCamera();
	}

	/** Tab nascosto o in pausa: libera ricevitore, sensore e fotocamera. */
	private void disattiva() {
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(aggiornamentoPosizioneGpsReceiver);
		sensorManager.unregisterListener(this);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Con il permesso apre la fotocamera posteriore, altrimenti lo richiede all'activity (102), che
	 * risponde in onRequestPermissionsResult.
	 */
	public void richiestaPermessiCamera() {
		if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			if (camera != null) {
				return;
			}
			try {
				// Null se il dispositivo non ha una fotocamera posteriore
				camera = Camera.open();
				if (camera == null) {
					return;
				}
				avviaAnteprima(surfaceCamera.getHolder());
				aperturaAngolare = camera.getParameters().getHorizontalViewAngle();
				radarView.impostaAperturaAngolare(aperturaAngolare);
				posizionaPin();
			} catch (RuntimeException e) {
				// Fotocamera occupata o angolo non disponibile: resta l'apertura predefinita
				e.printStackTrace();
			}
		} else if (!permessoCameraRichiesto) {
			permessoCameraRichiesto = true;
			ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, ((BaseActivity) requireActivity()).REQUEST_CODE_CHECK_CAMERA_PERMESSI);
		}
	}

	private void avviaAnteprima(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(@NonNull SurfaceHolder holder) {
		// La superficie può nascere dopo l'apertura della fotocamera
		if (camera != null) {
			avviaAnteprima(holder);
		}
	}

	@Override
	public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
	}

	/**
	 * Sostituisce punti del radar e pin con le strutture entro RAGGIO_RADAR_KM dalla posizione;
	 * senza posizione il radar resta vuoto.
	 */
	private void caricaStrutture(Location posizione) {
		this.posizione = posizione;
		layerPin.removeAllViews();

		ArrayList<Location> punti = new ArrayList<>();
		if (posizione != null) {
			for (Struttura struttura : Struttura.findAllRowsEntroDistanza(RAGGIO_RADAR_KM, posizione)) {
				Location punto = new Location("");
				punto.setLatitude(struttura.getGps_latitudine());
				punto.setLongitude(struttura.getGps_longitudine());
				punti.add(punto);

				PinARView pin = new PinARView(getContext(), this);
				pin.impostaStruttura(struttura, struttura.getDistanzaGps());
				pin.setTag(struttura);
				layerPin.addView(pin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
			}
		}
		radarView.impostaPunti(punti, posizione, RAGGIO_RADAR_KM);
		posizionaPin();
	}

	/**
	 * Il centro di ogni pin va in x = larghezza/2 + (delta / apertura) * larghezza, dove delta è la direzione
	 * della struttura meno quella del dispositivo (-180..180); fuori dall'apertura è nascosto.
	 */
	private void posizionaPin() {
		if (posizione == null) {
			return;
		}
		LatLng centro = new LatLng(posizione.getLatitude(), posizione.getLongitude());
		int larghezza = layerPin.getWidth();
		for (int i = 0; i < layerPin.getChildCount(); i++) {
			View pin = layerPin.getChildAt(i);
			Struttura struttura = (Struttura) pin.getTag();
			double direzione = GeoHelper.angoloInGradiDaRadianti(GeoHelper.angoloRadiantiOrarioDalNordTraDuePunti(centro, new LatLng(struttura.getGps_latitudine(), struttura.getGps_longitudine())));
			double delta = ((direzione - angoloDalNord) % 360 + 540) % 360 - 180;
			if (Math.abs(delta) > aperturaAngolare / 2) {
				pin.setVisibility(View.INVISIBLE);
			} else {
				pin.setVisibility(View.VISIBLE);
				pin.setX((float) (larghezza / 2.0 + delta / aperturaAngolare * larghezza - pin.getWidth() / 2.0));
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] matriceRotazione = new float[9];
		float[] matriceFotocamera = new float[9];
		float[] orientamento = new float[3];
		SensorManager.getRotationMatrixFromVector(matriceRotazione, event.values);
		// Dispositivo in verticale: la direzione è quella in cui guarda la fotocamera
		SensorManager.remapCoordinateSystem(matriceRotazione, SensorManager.AXIS_X, SensorManager.AXIS_Z, matriceFotocamera);
		SensorManager.getOrientation(matriceFotocamera, orientamento);

		// Azimut da -180..180 a 0..360
		angoloDalNord = GeoHelper.angoloInGradiDaRadianti(orientamento[0]);
		radarView.impostaAngoloDalNord((int) angoloDalNord);
		posizionaPin();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onPinARViewTapped(PinARView view, Struttura struttura) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.containerPinDettaglio, PinDettaglioFragment.newInstance(struttura, this))
				.commit();
	}

	@Override
	public void onPinDettaglioFragmentChiudiTapped(PinDettaglioFragment pinDettaglioFragment) {
		getChildFragmentManager().beginTransaction().remove(pinDettaglioFragment).commit();
	}

	@Override
	public void onPinDettaglioFragmentDettaglioSchedaTapped(PinDettaglioFragment pinDettaglioFragment, Struttura struttura) {
		NavigationActivities.GoToSchedaStruttura(getActivity(), struttura);
	}

}
