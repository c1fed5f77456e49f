/*
 * Shows structures as clustered pins on a map, with a search field that lists name matches and a
 * bottom-sheet carousel for the structures under a tapped cluster or pin. onViewCreated binds the
 * views, builds the search, sheet and carousel handlers, and asks for the map asynchronously.
 * onMapReady then creates the ClusterManager and its click listeners, moves the camera and draws
 * the items. Cluster taps, pin taps and carousel scrolling share strutturaSelezionata and
 * markerSelezionato, swapping pin icons between pin and pin_selected, while collapseCarousel and
 * the sheet's collapsed callback clear them.
 */
package com.melvarix.apps.fuoricasello.fragments;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.adapters.MapCarouselAdapter;
import com.melvarix.apps.fuoricasello.classes.adapters.StruttureRecyclerViewAdapter;
import com.melvarix.apps.fuoricasello.classes.map.MyClusterItem;
import com.melvarix.apps.fuoricasello.classes.map.MyClusterRenderer;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.fragments.base.BaseFragment;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomEditText;
import com.melvarix.apps.fuoricasello.views.decorators.OffsetItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMappaFragment extends BaseFragment implements OnMapReadyCallback, StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterListener {

	/**
	 * Initial camera target, paired with ZOOM_MAPPA_DEFAULT in newLatLngZoom when the map becomes
	 * ready.
	 */
	public static final double LAT_MAPPA_DEFAULT = 41.8994737; // Default/Centro Roma
	public static final double LONG_MAPPA_DEFAULT = 12.5018441; // Default/Centro Roma
	/**
	 * Zoom level for both the first camera move and every centraMappa call.
	 */
	public static final int ZOOM_MAPPA_DEFAULT = 11;

	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Emptied together with the map and the cluster items on each redraw in
	 * visualizzaStruttureSuMappa.
	 */
	private final HashMap<Marker, Struttura> hmMarkerStrutture = new HashMap<>();

	private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
	private RecyclerView recyclerViewStrutture;
	private NestedScrollView bottomSheet;

	/**
	 * Created in inizializzaMappa, so it is null until onMapReady; the click and scroll handlers
	 * read its renderer to turn a cluster item into its on-map Marker.
	 */
	private ClusterManager<MyClusterItem> clusterManager;

	private ImageButton btnCancella;
	private ImageButton btnMirino;

    private RecyclerView listView;
    private CustomEditText txtRicerca;

    private View dividingLine;

	private CoordinatorLayout coordinatorLayout;

	public Struttura getStrutturaSelezionata() {
		return strutturaSelezionata;
	}

	/**
	 * Set by carousel scrolling and by cluster taps (to the cluster's first item), and reset to
	 * null by the collapse paths.
	 */
	private Struttura strutturaSelezionata;

	public Marker getMarkerSelezionato() {
		return markerSelezionato;
	}

	public void setMarkerSelezionato(Marker markerSelezionato) {
		this.markerSelezionato = markerSelezionato;
	}

	/**
	 * The pin currently drawn with pin_selected; the code in this class that replaces it first
	 * puts the previous one back to the plain pin icon.
	 */
	private Marker markerSelezionato;

	/**
	 * Needs the fragment attached to a MainActivity: the cast fails under any other host, and
	 * getActivity() is null once detached.
	 */
	public ArrayList<Struttura> getStrutture() {
		return ((MainActivity) getActivity()).getStrutture();
	}

	StruttureRecyclerViewAdapter listViewAdapter;

	/**
	 * Backing list handed to listViewAdapter; the text watcher refills this same instance, so
	 * notifyDataSetChanged is enough to refresh the list.
	 */
	final ArrayList<Struttura> struttureRicerca = new ArrayList<>();

    public MainMappaFragment() {
		// Required empty public constructor
    }

    public static MainMappaFragment newInstance() {
		return new MainMappaFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_main_mappa, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		btnMirino = view.findViewById(R.id.btnMirino);
		btnCancella = view.findViewById(R.id.btnCancella);
		txtRicerca = view.findViewById(R.id.txtRicerca);

		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

		bottomSheet = view.findViewById(R.id.bottom_sheet);

		recyclerViewStrutture = view.findViewById(R.id.recyclerViewStrutture);

		coordinatorLayout = view.findViewById(R.id.container);

		// The fragment is passed as the listener, so a tapped search row arrives in
		// onStruttureRecyclerViewAdapterSelezionataRiga.
		listViewAdapter = new StruttureRecyclerViewAdapter(
				MainMappaFragment.this,
				struttureRicerca,
				null,
				StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterTipo.Null,
				getContext()
		);

        listView = view.findViewById(R.id.listView);
        dividingLine = view.findViewById(R.id.dividingLine);

		listView.setAdapter(listViewAdapter);

		// onMapReady comes back later, so map and clusterManager stay null until then; none of the
		// setup calls below use them.
		mapFragment.getMapAsync(this);

		setupSearchBar();
		setBottomSheetBehaviour();
		initRecyclerView();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Zoom buttons appear only while a spoken-feedback accessibility service is on; the check
        // is repeated here because that setting can change while the fragment is paused.
        if (map != null)
            map.getUiSettings().setZoomControlsEnabled(isScreenReaderOn());
    }

	private void setupSearchBar() {
		txtRicerca.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				collapseCarousel();
				// Returning false lets the touch still reach the field for focus and cursor
				// placement after the carousel closes.
				return false;
			}
		});
		txtRicerca.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each edit runs a new name query; empty text skips the query and hides both the
				// result list and the clear button.
				String word = editable.toString();
				if (word.length() > 0) {
					btnCancella.setVisibility(View.VISIBLE);
					struttureRicerca.clear();
					struttureRicerca.addAll(Struttura.findAllRowsByNome(word, App.getInstance().getLocalizzazioneCorrente()));
					// With zero matches the list is hidden rather than refreshed, so it keeps its
					// old rows until the next non-empty result.
					if (struttureRicerca.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
						dividingLine.setVisibility(View.VISIBLE);
						listViewAdapter.notifyDataSetChanged();
					} else {
                        listView.setVisibility(View.GONE);
						dividingLine.setVisibility(View.GONE);
					}
				} else {
					// INVISIBLE, unlike GONE, keeps the button's space so the search bar layout
					// does not shift.
					btnCancella.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.GONE);
					dividingLine.setVisibility(View.GONE);
				}
			}
		});
		txtRicerca.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action hides the keyboard and is consumed; other actions return
				// false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getApplicationWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		btnCancella.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text fires afterTextChanged, which hides the list, the divider and
				// this button.
				txtRicerca.setText("");
			}
		});
		btnMirino.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Does nothing unless location permission is granted, the map is ready and a
				// current location exists.
				centraMappa(App.getInstance().getLocalizzazioneCorrente());
			}
		});
	}

	private void setBottomSheetBehaviour() {
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// On collapse the peek height drops to 0 so the sheet hides completely, the
				// carousel container is removed and the selection cleared.
				if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					bottomSheetBehavior.setPeekHeight(0);
					coordinatorLayout.setVisibility(View.GONE);
					// When no pin is selected, m is null and the setIcon call throws; the empty
					// catch absorbs that case.
					try {
						strutturaSelezionata = null;
						final Marker m = markerSelezionato;
						markerSelezionato = null;
						m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					} catch (Exception e) {}
				} else {
					// Intermediate states such as dragging or settling leave the container's
					// visibility unchanged.
					if (newState == BottomSheetBehavior.STATE_EXPANDED) {
						coordinatorLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}
		});
	}

	/**
	 * Clears the selection and restores the pin icon before collapsing, so when the collapsed
	 * callback runs it finds markerSelezionato already null.
	 */
	public void collapseCarousel() {
		this.strutturaSelezionata = null;
		Marker m = markerSelezionato;
		markerSelezionato = null;
		if (m != null) {
			try {
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			} catch (Exception e) {}
		}
		// Only an expanded sheet is collapsed; otherwise just the selection is cleared.
		if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			coordinatorLayout.setVisibility(View.GONE);
		}
	}

	private void initRecyclerView() {
		// RECYCLER VIEW H
		recyclerViewStrutture.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // Forces every card to 90% of the carousel's width, e.g. a 1080 px wide view gives
                // 972 px cards.
                lp.width = (int) (getWidth() * 0.9);
                return true;
            }
		});

		recyclerViewStrutture.setNestedScrollingEnabled(false);
		// PagerSnapHelper.attachToRecyclerView throws if a fling listener is already set, so any
		// existing one is removed first.
		recyclerViewStrutture.setOnFlingListener(null);
		recyclerViewStrutture.addItemDecoration(new OffsetItemDecoration());

		final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
		pagerSnapHelper.attachToRecyclerView(recyclerViewStrutture);

		// After any scroll, the card centred by the snap helper becomes the selection: its
		// structure is stored and its pin switched to pin_selected, the previous pin back to pin.
		recyclerViewStrutture.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				final MapCarouselAdapter mapCarouselAdapter = (MapCarouselAdapter) recyclerView.getAdapter();
				final List<MyClusterItem> items = mapCarouselAdapter.getItems();
				if (items.isEmpty()) return;
				int positionVisible = 0;
				try {
					positionVisible = recyclerView.getChildAdapterPosition(pagerSnapHelper.findSnapView(recyclerView.getLayoutManager()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The card centred by the snap helper; with none it is NO_POSITION (-1), and an index
				// past a shrunken list is possible too: both fall back to item 0, and an exception
				// leaves 0.
				MyClusterItem itemSelected = positionVisible >= 0 && items.size() > positionVisible ? items.get(positionVisible) : items.get(0);
				strutturaSelezionata = itemSelected.struttura;
				// Seleziona marker item
				final MyClusterRenderer renderer = (MyClusterRenderer) clusterManager.getRenderer();
				// A null marker is handled below: that item simply gets no highlighted pin.
				final Marker newSelectedMarker = renderer.getMarker(itemSelected);
				final Marker previousSelectedMarker = markerSelezionato;
				markerSelezionato = newSelectedMarker;
				if (previousSelectedMarker != null) {
					try {
						previousSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					} catch (Exception e) {}
				}
				if (newSelectedMarker != null) {
					try {
						newSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_selected));
					} catch (Exception e) {}
				}
			}
		});

		// ADAPTER H RECYCLER
		final MapCarouselAdapter mapCarouselAdapter = new MapCarouselAdapter(new ArrayList<>(), this);
		if (recyclerViewStrutture.getAdapter() != null) {
			recyclerViewStrutture.swapAdapter(mapCarouselAdapter, false);
		} else {
			recyclerViewStrutture.setAdapter(mapCarouselAdapter);
		}
	}

	private void updateRecyclerView(List<MyClusterItem> items) {
		// Relies on initRecyclerView having installed a MapCarouselAdapter; any other adapter
		// would fail this cast.
		final MapCarouselAdapter adapter = (MapCarouselAdapter) recyclerViewStrutture.getAdapter();
		adapter.updateItems(items);
	}

	/**
	 * Full redraw: map.clear removes every marker, including the location marker, which is added
	 * again at the end. Does nothing before onMapReady, and a non-null map implies clusterManager
	 * was also created in inizializzaMappa.
	 */
	public void visualizzaStruttureSuMappa(ArrayList<Struttura> strutture, Location localizzazioneCorrente) {
		if (map != null) {
			map.clear();
			clusterManager.clearItems();
			hmMarkerStrutture.clear();

			// Aggiunge strutture sulla mappa
			if (getStrutture() != null) {
				for (Struttura struttura : getStrutture()) {
					MyClusterItem myClusterItem = new MyClusterItem(
							struttura.getGps_latitudine(),
							struttura.getGps_longitudine(),
							struttura,
							struttura.getNome(),
							null
					);
					clusterManager.addItem(myClusterItem);
				}
			}
			// The items are clustered now: the camera-idle listener reclusters only on a zoom change.
			clusterManager.cluster();

			// Posizione attuale
			if (localizzazioneCorrente != null) {
				// A z-index of 1000 draws the location marker above the structure pins.
				map.addMarker(
						new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_me))
								.position(new LatLng(localizzazioneCorrente.getLatitude(), localizzazioneCorrente.getLongitude()))
								.zIndex(1000)
				);
			}
		}
	}

    /**
     * True only when accessibility is enabled and at least one enabled service gives spoken
     * feedback.
     */
    private boolean isScreenReaderOn() {
        AccessibilityManager manager = (AccessibilityManager) requireActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null && manager.isEnabled())
            return !manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
        return false;
    }

	/** Initializes the map fragment and sets up the camera. */
	private void inizializzaMappa(GoogleMap googleMap) {
		this.map = googleMap;

		this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(isScreenReaderOn());
		this.map.getUiSettings().setZoomGesturesEnabled(true);
		this.map.getUiSettings().setMyLocationButtonEnabled(true);

		// Create the ClusterManager class and set the custom renderer
		clusterManager = new ClusterManager<>(requireContext(), map);

		// The ClusterManager takes the map's camera-idle, marker-click and info-window events so
		// it can dispatch them to the cluster and item listeners set below.
		map.setOnCameraIdleListener(clusterManager);
		map.setOnMarkerClickListener(clusterManager);
		map.setOnInfoWindowClickListener(clusterManager);

		// A tap on empty map area closes the carousel and clears the selection.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(@NonNull LatLng latLng) {
				collapseCarousel();
			}
		});

		// The renderer receives this fragment as well as the map and manager.
		clusterManager.setRenderer(new MyClusterRenderer(this, map, clusterManager));

		// Cluster, MarkerClick
		clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyClusterItem>() {
			@Override
			public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
				// While the sheet is open, a cluster tap only closes it; the next tap opens the
				// cluster.
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
					collapseCarousel();
				} else {
					final ArrayList<MyClusterItem> items = new ArrayList<>(cluster.getItems());
					try {
						MainMappaFragment.this.strutturaSelezionata = null;
						if (MainMappaFragment.this.markerSelezionato != null)
							MainMappaFragment.this.markerSelezionato.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					} catch (IllegalArgumentException ignored) {}
					// Only the first cluster item is preselected and no pin is highlighted; the
					// scroll listener picks the centred card's pin once the carousel scrolls.
					MainMappaFragment.this.strutturaSelezionata = items.get(0).struttura;
					MainMappaFragment.this.markerSelezionato = null;
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					// Aggiornamento dati carousel
					updateRecyclerView(items);
				}
				// Returning true consumes the tap, so the map does not apply its default
				// marker-click behaviour.
				return true;
			}
		});
		clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyClusterItem>() {
			@Override
			public boolean onClusterItemClick(MyClusterItem item) {
				// Items without a structure consume the tap and change nothing.
				if (item.struttura == null)
					return true;

				final Marker marker = ((MyClusterRenderer) clusterManager.getRenderer()).getMarker(item);
				// Tapping the already-selected pin toggles the selection off and closes the
				// carousel.
				if (marker == markerSelezionato) {
					collapseCarousel();
				} else {
					try {
						MainMappaFragment.this.strutturaSelezionata = null;
						if (MainMappaFragment.this.markerSelezionato != null)
							MainMappaFragment.this.markerSelezionato.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					} catch (IllegalArgumentException ignored) {}
					MainMappaFragment.this.markerSelezionato = marker;
					MainMappaFragment.this.markerSelezionato.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_selected));
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					// Aggiornamento dati carousel
					ArrayList<MyClusterItem> arrayList = new ArrayList<>();
					arrayList.add(item);
					// A single pin fills the carousel with just that item.
					updateRecyclerView(arrayList);
				}

				return true;
			}
		});
		clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MyClusterItem>() {
			@Override
			public void onClusterItemInfoWindowClick(MyClusterItem item) {
				// Same toggle-and-select logic as a pin tap, triggered from the info window.
				if (item.struttura == null)
					return;

				final Marker marker = ((MyClusterRenderer) clusterManager.getRenderer()).getMarker(item);
				if (marker == markerSelezionato) {
					collapseCarousel();
				} else {
					try {
						MainMappaFragment.this.strutturaSelezionata = null;
						if (MainMappaFragment.this.markerSelezionato != null)
							MainMappaFragment.this.markerSelezionato.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
					} catch (IllegalArgumentException ignored) {}
					MainMappaFragment.this.markerSelezionato = marker;
					MainMappaFragment.this.markerSelezionato.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_selected));
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					// Aggiornamento dati carousel
					ArrayList<MyClusterItem> arrayList = new ArrayList<>();
					arrayList.add(item);
					updateRecyclerView(arrayList);
				}
			}
		});

		// The camera moves to the default view first, then the structures and the location marker
		// are drawn.
		spostaCameraSuCoordinate(new LatLng(MainMappaFragment.LAT_MAPPA_DEFAULT, MainMappaFragment.LONG_MAPPA_DEFAULT), MainMappaFragment.ZOOM_MAPPA_DEFAULT);

		visualizzaStruttureSuMappa(getStrutture(), App.getInstance().getLocalizzazioneCorrente());
	}

	public void spostaCameraSuCoordinate(LatLng pos, float pZoom) {
		// Null coordinates or a map not yet ready make this a no-op.
		if (pos == null)
			return;
		if (map == null)
			return;

		// Zoom verso le coordinate indicate
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(pos, pZoom);

		map.animateCamera(center);
	}

	@Override
	public void onMapReady(@NonNull GoogleMap googleMap) {
		inizializzaMappa(googleMap);
	}

	public void centraMappa(Location location) {
		// All three conditions must hold; otherwise the button press is silently ignored.
		if (
				ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						map != null &&
						location != null
		) {
			spostaCameraSuCoordinate(new LatLng(location.getLatitude(), location.getLongitude()), ZOOM_MAPPA_DEFAULT);
		}
	}

	@Override
	public void onStruttureRecyclerViewAdapterSelezionataRiga(Struttura struttura) {
		// A tapped search result opens the structure's detail screen.
		NavigationActivities.GoToSchedaStruttura(getContext(), struttura);
	}

	@Override
	public void onStruttureRecyclerViewAdapterSelezionataIcona(Struttura struttura, boolean removed) {

	}

}
