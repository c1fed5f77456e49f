/*
 * Draws the map's points through the clustering library: groups of two or more items become a
 * badge showing their exact count on the cluster_bg background, and single items become pin
 * markers. Badges are built once per distinct size and cached in mIcons, so the badge for 7 items
 * is made the first time a 7-item cluster appears and reused after. Each single item is compared
 * with the fragment's selected structure; the match gets the highlighted pin, and its marker is
 * passed back to the fragment once it exists.
 */
package com.melvarix.apps.fuoricasello.classes.map;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.fragments.MainMappaFragment;

public class MyClusterRenderer extends DefaultClusterRenderer<MyClusterItem> {

    private final MainMappaFragment fragment;
    private final IconGenerator clusterIconGenerator;
    /**
     * Cache of badge images keyed by bucket, which here is the cluster's exact size, so it holds
     * one entry per size seen.
     */
    private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

    public MyClusterRenderer(MainMappaFragment fragment, GoogleMap map, ClusterManager<MyClusterItem> clusterManager) {
        super(fragment.requireContext(), map, clusterManager);

        this.fragment = fragment;
        // One generator is shared by every badge, so its text style is set again before each new
        // icon is made.
        clusterIconGenerator = new IconGenerator(fragment.requireContext());
        SquareTextView squareTextView = new SquareTextView(fragment.requireContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        // The amu_text id lets IconGenerator find this view as the one to write the count into.
        squareTextView.setId(R.id.amu_text);
        // Converts 12 dp to pixels, e.g. a density of 2.0 gives 24 px of padding on each side.
        int twelveDpi = (int) (12 * fragment.getResources().getDisplayMetrics().density);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        clusterIconGenerator.setContentView(squareTextView);

        clusterIconGenerator.setTextAppearance(R.style.ClusterText);
        clusterIconGenerator.setBackground(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.cluster_bg));
    }

    @Override
    protected BitmapDescriptor getDescriptorForCluster(@NonNull Cluster<MyClusterItem> cluster) {
        int bucket = getBucket(cluster);
        BitmapDescriptor descriptor = mIcons.get(bucket);
        // Only a size without a cached badge builds a new bitmap; two clusters of 3 items share
        // one descriptor.
        if (descriptor == null) {
            clusterIconGenerator.setTextAppearance(getClusterTextAppearance(bucket));
            descriptor = BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(getClusterText(bucket)));
            mIcons.put(bucket, descriptor);
        }
        return descriptor;
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull MyClusterItem item, @NonNull MarkerOptions markerOptions) {
        // Reference comparison: only the exact selected object gets pin_selected, not an equal
        // copy.
        if (fragment.getStrutturaSelezionata() == item.struttura) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_selected));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        }
    }

    @Override
    protected void onClusterItemRendered(@NonNull MyClusterItem item, @NonNull Marker marker) {
        super.onClusterItemRendered(item, marker);

        // The marker exists only after rendering, so the fragment learns the selected marker here
        // rather than in onBeforeClusterItemRendered.
        if (fragment.getStrutturaSelezionata() == item.struttura) {
            fragment.setMarkerSelezionato(marker);
        }
    }

    @Override
    public int getColor(int clusterSize) {
        // The same colour is returned for every cluster size.
        return fragment.getResources().getColor(R.color.gialloBrand);
    }

    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<MyClusterItem> cluster) {
        // cluster solo se gli elementi sono > 1
        return cluster.getSize() > 1;
    }

    @Override
    protected String getClusterText(int bucket) {
        // Since the bucket is the exact size, the text is the exact count, e.g. 12 gives "12".
        return Integer.valueOf(bucket).toString();
    }

    @Override
    protected int getBucket(@NonNull Cluster<MyClusterItem> cluster) {
        return cluster.getSize();
    }

    @Override
    public int getClusterTextAppearance(int clusterSize) {
        // Constant for every size, so all badges share the ClusterText style.
        return R.style.ClusterText;
    }
}
