/*
 * Shows a list of notifications fetched from a server and opens one when tapped. onCreateView
 * inflates the layout and creates the session and HTTP client, then starts AsyncNotificaciones.
 * That task shows a progress overlay, posts a form on a worker thread, and back on the UI thread
 * parses the JSON "items" array into maps that MyAdapter shows in the ListView. The reply travels
 * through the fragment field response rather than through the task's result. A tapped row's id is
 * read from the row view and passed to NotificacionInterior.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.NotificacionInterior;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.adapters.MyAdapter;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;
import com.ralvinor.capitalmovie.utilerias.SessionManager;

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

public class Alertas extends Fragment {

    ConnectionDetector cd;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds the id of the most recently tapped row as text; starts as "0" until a tap replaces it.
     */
    String idRow = "0";

    ProgressHUD mProgressHUD;

    /**
     * One map per notification, keyed id, strTitulo, strDescripcion, dateFecha and strImagen.
     * onPostExecute only appends to it, so a second completed fetch on the same fragment adds its
     * rows after the first ones.
     */
    ArrayList<HashMap<String, String>> listaRegistrosNotificaciones = new ArrayList<HashMap<String, String>>();
    ListView listView;
    SessionManager session;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute. If the post
     * throws, it keeps its earlier value; on a first run that is "", which fails JSON parsing and
     * leaves the list empty.
     */
    String response = "";
    OkHttpClient client;

    public Alertas() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alertas, container, false);

        ConnectionDetector cd = new ConnectionDetector(getActivity());

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Notificaciones");
        listView = (ListView) rootView.findViewById(R.id.listView);
        session = new SessionManager(getActivity());
        client = new OkHttpClient();

        // Started only after session and client are assigned, because post reads both on the
        // worker thread.
        AsyncNotificaciones task = new AsyncNotificaciones(getActivity());
        task.execute();

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        // The warning is shown only; the fetch above has already been started whether or not there
        // is a connection.
        if (!cd.isConnectingToInternet()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        return rootView;
    }

    public class AsyncNotificaciones extends AsyncTask<String, Void, String> {

        /**
         * The activity argument is ignored; the task reaches the activity through the enclosing
         * fragment's getActivity.
         */
        public AsyncNotificaciones(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(getActivity(), "Cargando...", false, false);
        }

        // Metodo en el que recibimos los parametros
        protected String doInBackground(String... parametros) {

            try {
                // The reply is kept in the fragment field and null is returned, so the result
                // argument of onPostExecute is never used.
                response = post("http://www.cine-demo.example/api/app/json_notificaciones.php");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        private String post(String url) throws IOException {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("getAlertas", "1");

            // idUsuario is sent only when the stored preference differs from "0"; with "0" the
            // form carries just getAlertas=1.
            if (!session.getPreferencia("idUsuario").equals("0")) {
                formBuilder.add("idUsuario", session.getPreferencia("idUsuario"));
            }

            RequestBody formBody = formBuilder.build();

            // building the request
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // making the call
            Response response = client.newCall(request).execute();
            // Reads the whole body into one string on the worker thread, which is why post must
            // not run on the UI thread.
            return response.body().string();
        }

        @Override
        protected void onPostExecute(String result) {
            // the user left the screen (it turned) before the reply came
            if (getActivity() == null) {
                return;
            }
            try {
                // Any JSONException stops the loop, but maps added before it stay. For example, if
                // the third item lacks dateFecha, the first two rows still show.
                JSONObject obj = new JSONObject(response);

                JSONArray items = obj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject c = items.getJSONObject(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", c.getString("id").toString());
                    map.put("strTitulo", c.getString("strTitulo").toString());
                    map.put("strDescripcion", c.getString("strDescripcion").toString());
                    map.put("dateFecha", c.getString("dateFecha").toString());
                    map.put("strImagen", c.getString("strImagen").toString());
                    listaRegistrosNotificaciones.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is set even when parsing failed, so the list shows whatever rows were
            // collected, possibly none.
            MyAdapter adapter = new MyAdapter(getActivity(),
                    listaRegistrosNotificaciones);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The id comes from the row's TextView with R.id.id, not from the map at
                    // position, so it depends on MyAdapter filling that view.
                    idRow = ((TextView) view.findViewById(R.id.id)).getText().toString();
                    Intent intent = new Intent(getActivity(), NotificacionInterior.class);
                    intent.putExtra("id", idRow);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            mProgressHUD.dismiss();
        }
    }


}
