/*
 * Shows either a login form or the signed-in user's profile, choosing between them by the stored
 * idUsuario preference when the view is built. Signing in checks the card and pin fields, copies
 * them into fields and runs MyAsyncTask, which posts them with the stored token. On a reply item
 * whose retorno is "1", it fills the profile labels and saves nombre, idUsuario, tarjeta and salto
 * into the session. When already signed in, MyAsyncTaskPuntos posts the user id and token to fetch
 * the points. Both tasks share the progress dialog and the response field: doInBackground fills it
 * and onPostExecute parses it.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;
import com.ralvinor.capitalmovie.utilerias.SessionManager;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds the views, the HTTP client and the session, which are used by both inner tasks as well as
 * by the click handlers.
 */
public class Perfil extends Fragment {

    private static final String TAG = "cineApp";
    ConnectionDetector cd;
    Button btnEnviar,btnCerrarSession;
    OkHttpClient client;
    SessionManager session;
    TextView lblNombre,lblTarjeta,lblPuntos;
    private ProgressDialog pd;
    LinearLayout ll_registrado,ll_login;
    private TextInputLayout input_layout_tar,input_layout_pin;
    private EditText input_tarjeta,input_pin;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Card and pin are copied here by submitForm on the UI thread, so the background post reads
     * fixed values rather than the live EditTexts.
     */
    private String str_tarjeta = "",str_puntos,str_pin = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Written by whichever task's doInBackground runs and read by that task's onPostExecute,
     * because doInBackground returns null instead of passing the reply along.
     */
    private String response = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // This local, not the field, is the one the send button's listener captures and checks.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Login");

        client = new OkHttpClient();
        session = new SessionManager(getActivity());

        ll_registrado = (LinearLayout) view.findViewById(R.id.ll_registrado);
        ll_login = (LinearLayout) view.findViewById(R.id.ll_login);

        lblPuntos = (TextView) view.findViewById(R.id.lblPuntos);
        lblNombre = (TextView) view.findViewById(R.id.lblNombre);
        lblTarjeta = (TextView) view.findViewById(R.id.lblTarjeta);


        client = new OkHttpClient();
        session = new SessionManager(getActivity());

        // Signed in means idUsuario is neither empty nor "0"; logging out writes "0", and a
        // successful login writes the server id.
        if(!session.getPreferencia("idUsuario").equals("") && !session.getPreferencia("idUsuario").equals("0")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Mi Perfil");
            ll_login.setVisibility(LinearLayout.GONE);
            ll_registrado.setVisibility(LinearLayout.VISIBLE);
            lblNombre.setText(session.getPreferencia("nombre"));
            if(!session.getPreferencia("tarjeta").equals("")){
                // Shows six asterisks and then only the last four characters, so a stored card of
                // 1234567890123456 displays as ******3456.
                lblTarjeta.setText("******"+session.getPreferencia("tarjeta").toString().substring(session.getPreferencia("tarjeta").toString().length() - 4));
            }

            // Points are fetched only on the signed-in path, so the label stays unset on the login
            // form.
            new MyAsyncTaskPuntos(getActivity()).execute();

        }else{
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Login");
            ll_registrado.setVisibility(LinearLayout.GONE);
            ll_login.setVisibility(LinearLayout.VISIBLE);
        }

        input_layout_tar = (TextInputLayout) view.findViewById(R.id.input_layout_tar);
        input_tarjeta = (EditText) view.findViewById(R.id.input_tar);
        // Each edit revalidates its field, so clearing it shows the error at once rather than only
        // on submit.
        input_tarjeta.addTextChangedListener(new MyTextWatcher(input_tarjeta));

        input_layout_pin= (TextInputLayout) view.findViewById(R.id.input_layout_pin);
        input_pin = (EditText) view.findViewById(R.id.input_pin);
        input_pin.addTextChangedListener(new MyTextWatcher(input_pin));

        btnEnviar = (Button) view.findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every click; MyAsyncTask's failure snackbar relies on it, and this click
                // is the only path that starts that task, so it is assigned before the reply
                // arrives.
                coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
                // When offline, only the snackbar is shown and no request is sent.
                if(!cd.isConnectingToInternet())
                {
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout,getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else{
                    submitForm();
                }
            }
        });


        btnCerrarSession = (Button) view.findViewById(R.id.btnCerrarSession);
        btnCerrarSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these four keys are reset; the token preference is kept, so a later login
                // posts the same token.
                session.crearPreferencia("idUsuario","0");
                session.crearPreferencia("nombre","");
                session.crearPreferencia("tarjeta","");
                session.crearPreferencia("salto","1");

                ll_registrado.setVisibility(LinearLayout.GONE);
                ll_login.setVisibility(LinearLayout.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Validating form
     */
    private void submitForm() {
        // The && short-circuits, so the pin is checked and flagged only after the card field is
        // non-blank.
        if (validateTar() && validatePin()) {
            str_tarjeta = input_tarjeta.getText().toString();
            str_pin = input_pin.getText().toString();

            MyAsyncTask task = new MyAsyncTask(getActivity());
            task.execute();
        }
    }




    /**
     * Returns true when the trimmed text is non-empty; for "   " it sets the error on the
     * EditText, moves focus there and returns false.
     */
    private boolean validateTar() {
        boolean b = false;

        if (input_tarjeta.getText().toString().trim().isEmpty()) {
            input_tarjeta.setError("La tarjeta es  obligatoria");
            requestFocus(input_tarjeta);
        } else {
            input_layout_tar.setErrorEnabled(false);
            b = true;
        }

        return b;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }




    private boolean validatePin() {
        boolean b = false;
        if (input_pin.getText().toString().trim().isEmpty()) {
            input_pin.setError("el pin es obligatorio");
            requestFocus(input_pin);
        } else {
            input_layout_pin.setErrorEnabled(false);
            b = true;
        }

        return b;
    }


    /**
     * Routes each text change to the validator of the field it was built for, matched by the view
     * id.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_tar:
                    validateTar();
                    break;

                case R.id.input_pin:
                    validatePin();
                    break;

                default:
                    break;
            }
        }
    }



    /**
     * The constructor's Activity argument is not kept; the task uses the fragment's getActivity()
     * instead.
     */
    public class MyAsyncTaskPuntos extends AsyncTask<String, Void, String> {


        public MyAsyncTaskPuntos(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pd field, so whichever task started last owns the dialog that
            // gets dismissed.
            pd = new ProgressDialog(getActivity());
            pd.setTitle("Pocesando");
            pd.setMessage("Espere un momento por favor");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... parametros) {



            try {
                // If the post throws, response keeps its earlier value (initially ""), and parsing
                // it in onPostExecute fails with a JSONException that is only printed.
                response = post("https://www.service.example/api/app/getPuntos.php");
                Log.v("respuesta",response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // Metodo para hacer post.
        private String post(String url) throws IOException {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("getPuntos","1");

            // The user id and push token come from the session, so the request matches the account
            // saved at login.
            formBuilder.add("idCliente",session.getPreferencia("idUsuario"));
            formBuilder.add("token",session.getPreferencia("token"));

            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // A blocking call, which is allowed here because doInBackground runs off the UI
            // thread.
            Response response = client.newCall(request).execute();

            return response.body().string();
        }


        @Override
        protected void onPostExecute(String result) {
            // the user left the screen (it turned) before the reply came
            if (getActivity() == null) {
                return;
            }

            if (pd != null) {
                pd.dismiss();
            }


            try {
                JSONObject jsonObj = new JSONObject(response);
                // Expects {"puntos":[{"campo":"..."}]}; every item overwrites the same label, so
                // with two items the second one's campo is what stays shown.
                JSONArray items = jsonObj.getJSONArray("puntos");

                for (int k = 0; k < items.length(); k++) {

                    JSONObject c = items.getJSONObject(k);
                    lblPuntos.setText(c.getString("campo").toString());

                }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Sends the card and pin to the server and, on success, switches the screen to the profile
     * panel and saves the account in the session.
     */
    public class MyAsyncTask extends AsyncTask<String, Void, String> {


        public MyAsyncTask(Activity activity) {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setTitle("Pocesando");
            pd.setMessage("Espere un momento por favor");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... parametros) {



            // a reply from an earlier login must not stand for this one
            response = "";
            try {
                // Here tipoDispositivo "2" and insertaToken "1" are sent as fixed form values
                // alongside the card, pin and stored token.
                response = post("https://www.service.example/api/app/insertaToken.php");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        // Metodo para hacer post.
        private String post(String url) throws IOException {

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("insertaToken","1");

            formBuilder.add("numeroTarjeta",str_tarjeta);
            formBuilder.add("pin",str_pin);
            formBuilder.add("token",session.getPreferencia("token"));
            formBuilder.add("tipoDispositivo","2");

            RequestBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }


        @Override
        protected void onPostExecute(String result) {
            // the user left the screen (it turned) before the reply came
            if (getActivity() == null) {
                return;
            }

            if (pd != null) {
                pd.dismiss();
            }


            try {
                // A reply that is not JSON, or that lacks "results", ends in the catch below
                // without changing the screen.
                JSONObject jsonObj = new JSONObject(response);
                JSONArray items = jsonObj.getJSONArray("results");

                for (int k = 0; k < items.length(); k++) {

                    JSONObject c = items.getJSONObject(k);

                    // Each result item is judged on its own: "1" fills the profile, and any other
                    // value shows the error snackbar, once per item.
                    if(c.getString("retorno").toString().equals("1")){

                        ll_login.setVisibility(LinearLayout.GONE);
                        ll_registrado.setVisibility(LinearLayout.VISIBLE);
                        lblNombre.setText(c.getString("nombreCliente").toString());
                        // Masks the card number the user typed, so 4000111122223333 shows as
                        // ******3333.
                        lblTarjeta.setText("******"+str_tarjeta.substring(str_tarjeta.toString().length() - 4));
                        lblPuntos.setText(c.getString("puntos").toString());

                        session.crearPreferencia("nombre",c.getString("nombreCliente").toString());
                        // Saving the server id is what makes the check in onCreateView show the
                        // profile the next time the view is built.
                        session.crearPreferencia("idUsuario",c.getString("id").toString());
                        session.crearPreferencia("tarjeta",str_tarjeta);
                        session.crearPreferencia("salto","1");

                        }else{
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Los datos son incorrectos", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
