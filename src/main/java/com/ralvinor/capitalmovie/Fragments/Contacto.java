/*
 * Provides a contact form whose four fields are checked while typing and again before sending. A
 * send click first checks connectivity, then submitForm validates name, phone, email and message
 * in that order, stopping at the first failure. It copies the texts into fields and starts
 * MyAsyncTask. That task posts them with the session token on a worker thread and, on the UI
 * thread, treats a trimmed reply of "1" as success, clearing the form. Any other reply shows an
 * error toast.
 */
package com.ralvinor.capitalmovie.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvinor.capitalmovie.MainActivity;
import com.ralvinor.capitalmovie.ProgressHUD.ProgressHUD;
import com.ralvinor.capitalmovie.R;
import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;
import com.ralvinor.capitalmovie.utilerias.SessionManager;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Contacto extends Fragment {

    ConnectionDetector cd;

    private EditText input_nombre, input_telefono, input_email, input_mensaje;
    private ProgressDialog pd;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout input_layout_nombre, input_layout_telefono,
            input_layout_mensaje, input_layout_email;
    /**
     * Snapshot of the form taken by submitForm; post reads these instead of the views because it
     * runs off the UI thread.
     */
    private String str_nombre, str_telefono, str_email, str_mensaje;
    ListView listView;
    ProgressHUD mProgressHUD;
    /**
     * Reply of the latest send, set by doInBackground and read by onPostExecute; null means the
     * request threw.
     */
    private String response;
    OkHttpClient client;
    SessionManager session;

    Button btnEnviar;

    public Contacto() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_contacto, container, false);

        // Final so the click listener below can reuse it for each send.
        final ConnectionDetector cd = new ConnectionDetector(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Contacto");

        client = new OkHttpClient();
        session = new SessionManager(getActivity());

        input_layout_nombre = (TextInputLayout) rootView.findViewById(R.id.input_layout_nombre);
        input_nombre = (EditText) rootView.findViewById(R.id.input_nombre);
        input_nombre.addTextChangedListener(new MyTextWatcher(input_nombre));

        input_layout_telefono = (TextInputLayout) rootView.findViewById(R.id.input_layout_telefono);
        input_telefono = (EditText) rootView.findViewById(R.id.input_telefono);
        input_telefono.addTextChangedListener(new MyTextWatcher(input_telefono));

        input_layout_email = (TextInputLayout) rootView.findViewById(R.id.input_layout_email);
        input_email = (EditText) rootView.findViewById(R.id.input_email);
        input_email.addTextChangedListener(new MyTextWatcher(input_email));

        input_layout_mensaje = (TextInputLayout) rootView.findViewById(R.id.input_layout_mensaje);
        input_mensaje = (EditText) rootView.findViewById(R.id.input_mensaje);
        input_mensaje.addTextChangedListener(new MyTextWatcher(input_mensaje));

        btnEnviar = (Button) rootView.findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
                // When offline, the form is neither validated nor sent; only the snackbar appears.
                if (!cd.isConnectingToInternet()) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    submitForm();
                }

            }
        });

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        // On opening, an offline state only produces a warning; the form stays usable.
        if (!cd.isConnectingToInternet()) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        return rootView;
    }

    /**
     * Checks stop at the first failing field, so with an empty name and a malformed email only the
     * name gets an error and focus.
     */
    private void submitForm() {

        if (!validateNombre()) {
            return;
        }
        if (!validateTelefono()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateMensaje()) {
            return;
        }

        str_nombre = input_nombre.getText().toString();
        str_telefono = input_telefono.getText().toString();
        str_email = input_email.getText().toString();
        str_mensaje = input_mensaje.getText().toString();

        MyAsyncTask task = new MyAsyncTask(getActivity());
        task.execute();

    }

    private boolean validateNombre() {

        // Trimmed, so a name of only spaces counts as empty.
        if (input_nombre.getText().toString().trim().isEmpty()) {
            input_nombre.setError("el nombre es obligatorio");
            requestFocus(input_nombre);
            return false;
        } else {
            input_layout_nombre.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateMensaje() {

        if (input_mensaje.getText().toString().trim().isEmpty()) {
            input_mensaje.setError("el mensaje es obligatorio");
            requestFocus(input_mensaje);
            return false;
        } else {
            input_layout_mensaje.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateTelefono() {

        if (input_telefono.getText().toString().trim().isEmpty()) {
            input_telefono.setError("el teléfono es obligatorio");
            requestFocus(input_telefono);
            return false;
        } else {
            input_layout_telefono.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        String email = input_email.getText().toString().trim();

        // An empty address also fails isValidEmail, so empty and malformed input, such as "abc@",
        // get the same message.
        if (email.isEmpty() || !isValidEmail(email)) {
            input_layout_email.setError("El correo es obligatorio");
            requestFocus(input_email);
            return false;
        } else {
            input_layout_email.setErrorEnabled(false);
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        // Uses the Android EMAIL_ADDRESS pattern and must match the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Re-runs the matching validator after every edit, so errors appear and clear while the user
     * types.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            // Dispatches on the watched view's id; an id not listed here does nothing.
            switch (view.getId()) {
                case R.id.input_nombre:
                    validateNombre();
                    break;
                case R.id.input_telefono:
                    validateTelefono();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_mensaje:
                    validateMensaje();
                    break;
            }
        }
    }

    public class MyAsyncTask extends AsyncTask<String, Void, String> {

        public MyAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh non-cancelable dialog for each send, dismissed in onPostExecute.
            pd = new ProgressDialog(getActivity());
            pd.setTitle("Pocesando");
            pd.setMessage("Espere un momento por favor");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        // Metodo en el que recibimos los parametros
        protected String doInBackground(String... parametros) {

            // a reply from an earlier send must not stand for this one
            response = null;
            try {

                response = post("https://www.cine-demo.example/api/app/contactoApp.php");

                // Skipped when post throws, in which case response stays null.
                Log.v("respuesta", response);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        private String post(String url) throws IOException {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("action", "btnContacto");

            formBuilder.add("nombre", str_nombre);
            formBuilder.add("telefono", str_telefono);
            formBuilder.add("email", str_email);
            formBuilder.add("mensaje", str_mensaje);
            // Sends the token stored in the session preferences along with the form fields.
            formBuilder.add("token", session.getPreferencia("token"));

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
            // Dismissed before the reply is examined, so the toast shows without the dialog.
            if (pd != null) {
                pd.dismiss();
            }

            // response stays null when the request failed
            response = response == null ? "" : response.trim();
            if (response.equals("1")) {

                // setText fires the text watchers, so clearing each field also runs its validator
                // on the now-empty field.
                input_nombre.setText("");
                input_telefono.setText("");
                input_email.setText("");
                input_mensaje.setText("");
                Toast.makeText(getActivity(), "Hemos recibido tu información, en breve nos comunicamos contigo!", Toast.LENGTH_LONG).show();

            } else {
                // The raw reply is appended to the message; after a failed request it is empty
                // because of the null mapping above.
                Toast.makeText(getActivity(), "Ocurrió un error intentelo más tarde" + response, Toast.LENGTH_LONG).show();
            }
        }
    }

}
