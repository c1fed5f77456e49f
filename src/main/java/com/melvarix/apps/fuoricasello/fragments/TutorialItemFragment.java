/*
 * Displays one tutorial page: an image, a title and a description taken from a Tutorial passed to
 * newInstance. The Tutorial is kept in a field and saved as a Parcelable when state is saved.
 * onCreateView restores it from that Bundle before binding the views, so the page can still render
 * after the fragment is recreated.
 */
package com.melvarix.apps.fuoricasello.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.fragments.base.BaseFragment;
import com.melvarix.apps.fuoricasello.models.Tutorial;

public class TutorialItemFragment extends BaseFragment {
    private ImageView imgView;
    private TextView txtTitolo, txtDescrizione;
    private Tutorial tutorial;

    public static TutorialItemFragment newInstance(Tutorial tutorial) {
        TutorialItemFragment tutorialItemFragment = new TutorialItemFragment();
        // The Tutorial is held in a field, not in arguments, so it survives recreation only
        // through onSaveInstanceState.
        tutorialItemFragment.tutorial = tutorial;
        return tutorialItemFragment;
    }

    /**
     * Salviamo il tutorial per poterlo ricaricare.
     * @param bundle è il bundle con i dati del fragment
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        bundle.putParcelable("tutorial", this.tutorial);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_tutorial_item, container, false);

        if(savedInstanceState != null && savedInstanceState.containsKey("tutorial")) {
            tutorial = savedInstanceState.getParcelable("tutorial");
        }

        imgView = view.findViewById(R.id.imgView);
        txtTitolo = view.findViewById(R.id.txtTitolo);
        txtDescrizione = view.findViewById(R.id.txtDescrizione);

        // tutorial must be non-null here, coming either from newInstance or from the saved Bundle.
        // getImmagine is used as a drawable resource id.
        imgView.setImageResource(tutorial.getImmagine());
        txtTitolo.setText(tutorial.getTitolo());
        txtDescrizione.setText(tutorial.getDescrizione());

        return view;
    }
}
