/*
 * Shows a web page inside this fragment's WebView. onCreateView sets the action bar title and
 * opens a loading dialog the user cannot cancel, then starts the page load. The WebViewClient
 * closes that dialog when the page finishes loading, so the dialog is kept in a field where the
 * callback can reach it.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;

public class Mapa extends Fragment {

    ProgressHUD mProgressHUD;
    WebView mWebView;

    public Mapa() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Ubicación");

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        mProgressHUD = ProgressHUD.show(getActivity(), "Cargando...", false, false);

        // Setting any WebViewClient also makes links open inside this WebView instead of being
        // handed to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressHUD.dismiss();
            }
        });
        // JavaScript is off by default in a WebView, and it is turned on before loadUrl so that it
        // applies to the first page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://www.cine-demo.example/api/app/mapaweb.php");

        return rootView;
    }

}
