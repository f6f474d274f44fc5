/*
 * Shows one notification in detail. onCreate reads the "id" extra, binds the views and starts
 * AsyncNotificacion. That task shows a loading dialog, then POSTs the id on a background thread
 * and keeps the reply body in the shared response field. Back on the UI thread it parses that
 * field into the views and closes the dialog. The dialog and the reply live in outer fields, so
 * the three task steps share them.
 */
package com.ralvinor.capitalmovie;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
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

public class NotificacionInterior extends AppCompatActivity {

    String idNotificacion = "", response = "";
    OkHttpClient client;
    ProgressHUD mProgressHUD;
    TextView strTitulo, strDescripcion, dateFecha;
    ImageView imagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacion_interior);

        // This value is sent unchanged as the "id" form field in post.
        idNotificacion = getIntent().getStringExtra("id");
        client = new OkHttpClient();

        strTitulo = (TextView) findViewById(R.id.strTitulo);
        strDescripcion = (TextView) findViewById(R.id.strDescripcion);
        dateFecha = (TextView) findViewById(R.id.fecha);
        imagen = (ImageView) findViewById(R.id.imagen);

        new AsyncNotificacion().execute();
    }

    public class AsyncNotificacion extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(NotificacionInterior.this, "Cargando...", false, false);
        }

        protected String doInBackground(String... parametros) {
            try {
                // The body goes into the outer response field rather than being returned.
                // onPostExecute reads that field and ignores its always-null argument. On a
                // network error the field keeps its initial "".
                response = post("http://www.cine-demo.example/api/app/json_notificaciones.php");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        private String post(String url) throws IOException {
            RequestBody formBody = new FormBody.Builder()
                    .add("getAlertas", "1")
                    .add("id", idNotificacion)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // execute() blocks until the server answers, which is why post is only called from
            // doInBackground.
            Response response = client.newCall(request).execute();
            return response.body().string();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A failed request leaves response as "". new JSONObject("") then throws
                // JSONException, the catch logs it, and the dialog below is still closed.
                JSONArray items = new JSONObject(response).getJSONArray("items");
                // Each item writes to the same views, so with several items only the last one
                // stays visible. With zero items the views keep their layout text.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject c = items.getJSONObject(i);
                    strTitulo.setText(c.getString("strTitulo"));
                    strDescripcion.setText(c.getString("strDescripcion"));
                    dateFecha.setText(c.getString("dateFecha"));

                    // Picasso rejects an empty path
                    String strImagen = c.getString("strImagen");
                    if (!strImagen.trim().isEmpty()) {
                        Picasso.with(NotificacionInterior.this).load(strImagen).into(imagen);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs after a successful parse and after a caught JSONException, so the dialog
            // opened in onPreExecute is closed in both cases.
            mProgressHUD.dismiss();
        }
    }
}
