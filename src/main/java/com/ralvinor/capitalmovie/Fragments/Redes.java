/*
 * Opens three social pages from buttons. Each button's address is a string resource, and
 * abrirAlPulsar attaches a click listener that hands the resolved address to whatever app handles
 * a view intent for it.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.R;

public class Redes extends Fragment {

    public Redes() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redes, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Redes Sociales");

        // The second argument is a resource id, not the text of the address; it is resolved only
        // when the button is clicked.
        abrirAlPulsar((Button) rootView.findViewById(R.id.btnFacebook), R.string.url_facebook);
        abrirAlPulsar((Button) rootView.findViewById(R.id.btnTwitter), R.string.url_twitter);
        abrirAlPulsar((Button) rootView.findViewById(R.id.btnInstagram), R.string.url_instagram);

        return rootView;
    }

    // abre la pagina de la red en el navegador
    private void abrirAlPulsar(Button boton, final int url) {
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString needs the fragment to be attached when the click arrives.
                // startActivity throws ActivityNotFoundException if no installed app can open the
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))));
            }
        });
    }

}
