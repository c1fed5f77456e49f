/*
 * Shows the tutorial as a bottom sheet that pages through six fixed slides, with a row of tappable
 * dots as page indicators. onViewCreated builds the slide list, binds the pager adapter, creates
 * one dot per slide and highlights the current one; the pager listener refreshes the highlight
 * once scrolling settles. onCreateDialog makes Back dismiss the sheet and, once the sheet is
 * shown, sizes it to 95% of the window height and expands it. The tutorials list must be filled
 * before the adapter or the dots are used, since both index into it.
 */
package com.melvarix.apps.fuoricasello.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.helpers.UIHelper;
import com.melvarix.apps.fuoricasello.fragments.TutorialItemFragment;
import com.melvarix.apps.fuoricasello.models.Tutorial;

import java.util.ArrayList;

public class TutorialActivity extends BottomSheetDialogFragment {
    // MARK: - Componenti & Views
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout layPalliniPager;
    /**
     * The single source for pages, page titles and dot count, so the dot at index i always matches
     * page i.
     */
    private ArrayList<Tutorial> tutorials;
    private ImageView close;

    ViewPager.OnPageChangeListener viewPagerChangePageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrollStateChanged(int state) {
            // The dots update once a swipe or jump settles, not on every intermediate frame.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                aggiornaStatoPaginazionePallini();
            }
        }
    };

    // MARK: - Ciclo di vita
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the dialog hosts the view.
        return inflater.inflate(R.layout.activity_tutorial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applica la custom animation
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        layPalliniPager = view.findViewById(R.id.layPalliniPager);

        // The order of the adds is the page order, and index 0 is the page shown first.
        tutorials = new ArrayList<Tutorial>(){{
            add(new Tutorial(getString(R.string.how_to_01_titolo), getString(R.string.how_to_01_descrizione), R.drawable.how_to_01));
            add(new Tutorial(getString(R.string.how_to_02_titolo), getString(R.string.how_to_02_descrizione), R.drawable.how_to_02));
            add(new Tutorial(getString(R.string.how_to_03_titolo), getString(R.string.how_to_03_descrizione), R.drawable.how_to_03));
            add(new Tutorial(getString(R.string.how_to_04_titolo), getString(R.string.how_to_04_descrizione), R.drawable.how_to_04));
            add(new Tutorial(getString(R.string.how_to_05_titolo), getString(R.string.how_to_05_descrizione), R.drawable.how_to_05));
            add(new Tutorial(getString(R.string.how_to_06_titolo), getString(R.string.how_to_06_descrizione), R.drawable.how_to_06));
        }};

        // The child fragment manager is used because the page fragments are nested inside this
        // dialog fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(viewPagerChangePageListener);

        close = view.findViewById(R.id.close);
        close.setOnClickListener(v -> dismiss());


        // Dots must exist before aggiornaStatoPaginazionePallini runs, because it calls
        // getChildAt(i) for every tutorial index.
        inizializzazionePalliniPager();

        // Highlights the first dot at once; the listener only reacts to later scroll-state
        // changes.
        aggiornaStatoPaginazionePallini();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Only ACTION_DOWN of Back dismisses and consumes the event; other keys and the matching
        // ACTION_UP return false and are left to default handling.
        bottomSheetDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
            }
            return false;
        });

        // Sizing waits for onShow, when the sheet's container view exists and can be looked up.
        bottomSheetDialog.setOnShowListener(dialog -> setupRatio(bottomSheetDialog));
        return bottomSheetDialog;
    }

    // MARK: - Metodi Privati
    private void inizializzazionePalliniPager() {
        for(int i = 0; i < tutorials.size(); i++) {
            LinearLayout lay = new LinearLayout(getContext());
            lay.setBackgroundResource(R.drawable.pallino_pager);
            lay.setOrientation(LinearLayout.VERTICAL);

            // The 10dp side is converted to pixels, while the 30 right margin is set directly in
            // pixels.
            int lato = UIHelper.fromDpToPx(requireContext(), 10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lato, lato);
            params.setMargins(0, 0, 30, 0);
            lay.setLayoutParams(params);

            layPalliniPager.addView(lay);
            // The tag holds the dot's page index, which the click listener reads back to jump to
            // that page.
            lay.setTag(i);

            // Imposta un OnClickListener per ogni pallino
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cambia la pagina del ViewPager
                    mViewPager.setCurrentItem((int) view.getTag());
                }
            });
        }
    }

    private void aggiornaStatoPaginazionePallini() {
        for(int i = 0; i < tutorials.size(); i++) {
            // Exactly one dot, the one at the pager's current item, gets the "on" drawable; every
            // other dot is reset.
            int drawableId = (i == mViewPager.getCurrentItem()) ? R.drawable.pallino_pager_on : R.drawable.pallino_pager;
            layPalliniPager.getChildAt(i).setBackgroundResource(drawableId);
        }
    }

    private void setupRatio(BottomSheetDialog bottomSheetDialog) {
        // This is the Material container that holds the sheet content; its height and behavior are
        // what get adjusted.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = getBottomSheetDialogDefaultHeight();
        bottomSheet.setLayoutParams(layoutParams);

        // Expanding is needed so the sheet opens at the full height set above instead of a peek
        // height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getBottomSheetDialogDefaultHeight() {
        // Multiplying before dividing keeps integer precision: for 1999 px, 95*1999/100 is 1899,
        // while 1999/100*95 would give 1805.
        return 95 * getWindowHeight() / 100;
    }

    private int getWindowHeight() {
        // Calculate window height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Requires the fragment to be attached to an activity, which holds while the dialog is
        // being shown.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    // MARK: - Data

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for the given slide whenever the pager asks for that
            // position.
            return TutorialItemFragment.newInstance(tutorials.get(position));
        }

        @Override
        public int getCount() {
            return tutorials.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tutorials.get(position).getTitolo();
        }
    }
}
