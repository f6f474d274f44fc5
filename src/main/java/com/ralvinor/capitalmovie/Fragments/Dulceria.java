/*
 * Shows a server web page in a full-screen WebView with JavaScript enabled. A progress overlay is
 * shown when the view is created and dismissed in onPageFinished. Link clicks stay inside the
 * WebView because MyWebViewClient returns false for them.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;

import okhttp3.OkHttpClient;

public class Dulceria extends Fragment {

    String response = "", strImagen = "", strImagenDos = "";
    ConnectionDetector cd;
    private ProgressDialog pd;
    private CoordinatorLayout coordinatorLayout;
    ProgressHUD mProgressHUD;
    ImageView imagen, imagen2;
    OkHttpClient client;

    WebView mWebView;

    public Dulceria() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        new ConnectionDetector(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Dulcería");

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        // Shown before the load starts; only onPageFinished below dismisses it.
        mProgressHUD = ProgressHUD.show(getActivity(), "Cargando...", false, false);

        // Subclasses MyWebViewClient so in-app link handling is kept while adding the overlay
        // dismissal.
        mWebView.setWebViewClient(new MyWebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressHUD.dismiss();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://www.cine-demo.example/api/app/dulceriaweb.php");

        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself instead of passing it to
            // another app.
            return false;
        }
    }

}
