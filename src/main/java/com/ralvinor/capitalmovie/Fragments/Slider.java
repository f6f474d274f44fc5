/*
 * Shows the film listings in a list. onCreateView sets the action-bar title, wires the list and
 * HTTP client, and starts an AsyncCartelera task; it then checks connectivity only to decide
 * whether to show a Snackbar. The task shows a progress HUD and posts a form to the listings
 * endpoint on a worker thread, storing the raw reply in the fragment's response field. Back on the
 * main thread, it parses the reply's "items" array into string maps, appends them to
 * listaPeliculas and hands the list to MyAdapterEventos. client and listView must be assigned
 * before execute, because the task reads both.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.adapters.MyAdapterEventos;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slider extends Fragment {

    private CoordinatorLayout coordinatorLayout;
    ProgressHUD mProgressHUD;

    /**
     * Each parse appends one map per movie to this list; nothing here empties it first.
     */
    ArrayList<HashMap<String, String>> listaPeliculas = new ArrayList<HashMap<String, String>>();
    ListView listView;

    /**
     * The worker thread writes the reply body here, and onPostExecute reads it. It keeps its
     * earlier value, "" on the first run, when the post throws.
     */
    String response = "";
    OkHttpClient client;

    public Slider() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alertas, container, false);

        ConnectionDetector cd = new ConnectionDetector(getActivity());

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Cartelera");
        listView = (ListView) rootView.findViewById(R.id.listView);
        client = new OkHttpClient();

        // The task starts whether or not there is a connection. Offline, the post fails inside
        // doInBackground and the list stays empty.
        AsyncCartelera task = new AsyncCartelera(getActivity());
        task.execute();

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        if (!cd.isConnectingToInternet()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        return rootView;
    }

    public class AsyncCartelera extends AsyncTask<String, Void, String> {

        public AsyncCartelera(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD cannot be cancelled by the user, so it stays until onPostExecute dismisses
            // it.
            mProgressHUD = ProgressHUD.show(getActivity(), "Cargando...", false, false);
        }

        protected String doInBackground(String... parametros) {

            try {
                // Any exception is printed and swallowed, so a network failure reaches
                // onPostExecute like a reply with no items.
                response = post("http://www.cine-demo.example/api/app/json_cartelera.php");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The result passed to onPostExecute is always null; the reply travels through the
            // response field instead.
            return null;
        }

        private String post(String url) throws IOException {
            RequestBody formBody = new FormBody.Builder()
                    .add("getCartelera", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            // execute() blocks until the reply arrives, which is why post runs only from
            // doInBackground.
            return response.body().string();
        }

        @Override
        protected void onPostExecute(String result) {
            // the user left the screen (it turned) before the reply came
            if (getActivity() == null) {
                // Leaving here skips the adapter, which needs a non-null Activity, and the HUD
                // dismissal.
                return;
            }
            try {
                // An empty or non-JSON reply throws JSONException, which is caught, so the adapter
                // is still set with what the list already holds.
                JSONObject obj = new JSONObject(response);

                JSONArray peliculas = obj.getJSONArray("items");
                for (int i = 0; i < peliculas.length(); i++) {
                    JSONObject c = peliculas.getJSONObject(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // Every item must carry all eight keys. If the third item lacked "imagen",
                    // getString would throw there and only the first two movies would be listed.
                    String[] campos = {"id", "nombre", "intTipo", "categoria", "clasificacion", "duracion", "horarios", "imagen"};
                    for (String campo : campos) {
                        map.put(campo, c.getString(campo));
                    }
                    listaPeliculas.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyAdapterEventos adapter = new MyAdapterEventos(getActivity(), listaPeliculas);
            // This step runs even after a parse failure, so the HUD below is always dismissed once
            // the Activity exists.
            listView.setAdapter(adapter);
            mProgressHUD.dismiss();
        }
    }

}
