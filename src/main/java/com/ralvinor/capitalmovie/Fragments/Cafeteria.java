/*
 * Fetches one image address from a server and shows it in an ImageView. onCreateView creates the
 * HTTP client and the image view, then starts AsyncCafeteria. That task shows a progress overlay,
 * posts a form on a worker thread into the response field, and on the UI thread reads the "imagen"
 * values from the JSON "items" array. It hands the last value to Picasso before dismissing the
 * overlay.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cafeteria extends Fragment {

    /**
     * strImagen starts empty, so it stays empty unless parsing finds an item; response is filled
     * by the background post.
     */
    String strImagen = "", response = "";
    OkHttpClient client;
    ConnectionDetector cd;

    ProgressHUD mProgressHUD;
    ImageView imagen;

    public Cafeteria() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cafeteria, container, false);
        new ConnectionDetector(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Cafetería");
        // Created before the task starts, because post uses it on the worker thread.
        client = new OkHttpClient();
        imagen = (ImageView) rootView.findViewById(R.id.imagen);

        AsyncCafeteria task = new AsyncCafeteria(getActivity());
        task.execute();

        return rootView;
    }

    public class AsyncCafeteria extends AsyncTask<String, Void, String> {

        public AsyncCafeteria(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(getActivity(), "Cargando...", false, false);
        }

        // Metodo en el que recibimos los parametros
        protected String doInBackground(String... parametros) {

            try {
                // The reply goes into the field and null is returned; when the post throws,
                // response keeps its previous value, initially "".
                response = post("http://www.cine-demo.example/api/app/dulceria.php");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        private String post(String url) throws IOException {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("cafe", "1");

            RequestBody formBody = formBuilder.build();

            // building the request
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // making the call
            Response response = client.newCall(request).execute();
            return response.body().string();
        }

        @Override
        protected void onPostExecute(String result) {
            // the user left the screen (it turned) before the reply came
            if (getActivity() == null) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(response);

                JSONArray items = obj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject c = items.getJSONObject(i);

                    // Each pass overwrites the value, so with items [a, b] only b's image is
                    // loaded.
                    strImagen = c.getString("imagen").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Picasso rejects an empty path
            if (!strImagen.trim().isEmpty()) {
                // Runs only when a non-blank address was parsed; after a failed request or an
                // empty items array the ImageView keeps its layout content.
                Picasso.with(getActivity()).load(strImagen).into(imagen);
            }

            mProgressHUD.dismiss();
        }
    }

}
