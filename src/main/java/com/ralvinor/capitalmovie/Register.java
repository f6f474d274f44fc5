/*
 * Lets a user register a card number and PIN with a remote endpoint, or skip that step. Text
 * watchers revalidate each field on every edit. The send button checks connectivity and then calls
 * submitForm, which validates both fields, copies their text and starts MyAsyncTask. The task
 * shows a blocking progress dialog and posts the form with the session token from a worker thread.
 * It stores the body in the response field, then parses it on the UI thread to either show an
 * error Toast or save the returned client values and open MainActivity. The skip button passes
 * salto = "1" to the session and opens MainActivity directly.
 */
package com.ralvinor.capitalmovie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class Register extends AppCompatActivity{
	private EditText input_tarjeta, input_pin;
	private TextInputLayout input_layout_tar, input_layout_pin;
	SessionManager session;
	private String str_tarjeta = "";
	private String str_pin = "";
	/**
	 * Written by doInBackground and read by onPostExecute. It keeps its previous value, initially
	 * empty, when the request fails.
	 */
	private String response = "";
	Button btnEnviar, btnSaltar;
	private ProgressDialog pd;
	OkHttpClient client;
	private CoordinatorLayout coordinatorLayout;
	ConnectionDetector cd;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private static final String TAG = "cm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cd =new ConnectionDetector(Register.this);
		setContentView(R.layout.activity_contacto);

		client = new OkHttpClient();

		session =  new SessionManager(this);

		// campo de la tarjeta
		input_layout_tar = (TextInputLayout) findViewById(R.id.input_layout_tar);
		input_tarjeta = (EditText) findViewById(R.id.input_tar);
		input_tarjeta.addTextChangedListener(new MyTextWatcher(input_tarjeta));

		// campo del pin
		input_layout_pin = (TextInputLayout) findViewById(R.id.input_layout_pin);
		input_pin = (EditText)findViewById(R.id.input_pin);
		input_pin.addTextChangedListener(new MyTextWatcher(input_pin));

		btnEnviar = (Button)findViewById(R.id.btnEnviar);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Snackbar is anchored to this layout. With no connection the form is neither
				// validated nor sent.
				coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
				if (!cd.isConnectingToInternet()) {
					Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_conexion), Snackbar.LENGTH_LONG);
					snackbar.show();
				} else {
					submitForm();
				}
			}
		});

		btnSaltar = (Button)findViewById(R.id.btnSaltar);
		btnSaltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				session.crearPreferencia("salto","1");
				startActivity(new Intent(Register.this, MainActivity.class));
				finish();

			}
		});

	}

	// valida los campos y, si son correctos, envia el registro
	private void submitForm() {
		// The && short-circuits: when the card field is empty, validatePin is not called, so only
		// the card error appears.
		if ((validateTar()) && (validatePin())) {

			// The text is copied into fields because the background task reads str_tarjeta and
			// str_pin, not the views.
			str_tarjeta = input_tarjeta.getText().toString();
			str_pin = input_pin.getText().toString();

			MyAsyncTask myTask = new MyAsyncTask(Register.this);
			myTask.execute();
		}

	}

	// Validamos que haya algo en la tarjeta
	private boolean validateTar() {
		boolean returnVal = false;
		// Trimming makes a whitespace-only entry count as empty. On failure the error is set on
		// the EditText and focus moves to that field.
		if (input_tarjeta.getText().toString().trim().isEmpty()) {
			input_tarjeta.setError("La tarjeta es  obligatoria");
			requestFocus(input_tarjeta);
		} else {
			input_layout_tar.setErrorEnabled(false);
			returnVal = true;
		}
		return returnVal;

	}

	/**
	 * The keyboard is forced visible only when the view actually took focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	// validamos que haya algo en el pin
	private boolean validatePin() {
		boolean returnVal = false;
		if (input_pin.getText().toString().trim().isEmpty()) {
			input_pin.setError("el pin es obligatorio");
			requestFocus(input_pin);
		} else {
			input_layout_pin.setErrorEnabled(false);
			returnVal = true;
		}
		return returnVal;
	}


	// clase MyTextWatcher
	private class MyTextWatcher implements TextWatcher{
		private View view;
		private MyTextWatcher(View view) {
			this.view = view;
		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs after every edit, so the field's error appears or clears as the user types. The
			// view id given to the constructor chooses the validator.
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
	 * Takes its inputs from the outer str_tarjeta, str_pin and session fields rather than from
	 * execute arguments, and passes its result back through the outer response field.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, String> {
		public MyAsyncTask(Activity activity){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so the user cannot dismiss it before onPostExecute runs.
			pd = new ProgressDialog(Register.this);
			pd.setTitle("Pocesando");
			pd.setMessage("Espere un momento por favor");
			pd.setCancelable(false); // si es falso, no se puede quitar el mensaje con el botón de borrado
			pd.setIndeterminate(true); // el estilo del parpadeo, que se puede escoger
			pd.show();
		}

		@Override
		protected String doInBackground(String... parametros) {
			try {
				// Runs on a worker thread, so the blocking network call keeps the UI thread free.
				// Any exception is only printed, which leaves response unchanged.
				response = post("https://www.cine-app.example/api/app/insertaToken.php");
				Log.v("respuesta", response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Builds a form-encoded POST with fixed insertaToken = 1 and tipoDispositivo = 2, plus the
		 * card number, the PIN and the session's token value. execute blocks until the server
		 * answers, and string() reads the whole body and closes it. The local response shadows the
		 * outer field, which the caller assigns.
		 */
		private String post(String url) throws IOException {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("insertaToken", "1");
			formBuilder.add("numeroTarjeta", str_tarjeta);
			formBuilder.add("pin", str_pin);
			formBuilder.add("tipoDispositivo", "2");
			formBuilder.add("token", session.getPreferencia("token"));
			RequestBody formBody = formBuilder.build();
			Request request = new Request.Builder()
					.url(url)
					.post(formBody)
					.build();
			Response response = client.newCall(request).execute();
			return response.body().string();
		}

		@Override
		protected void onPostExecute(String s) {
			// The dialog is dismissed before parsing, so it closes even when parsing fails.
			if (pd != null) {
				pd.dismiss();
			}
			try{
			// Parses the outer response field rather than s, which is always null here. An empty
			// or non-JSON body throws a JSONException that is only printed, so the user stays on
			// this screen. Each element of results is checked: retorno "0" shows an error Toast,
			// and any other value saves nombreCliente, id, the card number and salto, then opens
			// MainActivity and finishes this activity.
			JSONObject  jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			for(int k=0;k< jsonArray.length(); k++){
					JSONObject  c = jsonArray.getJSONObject(k);
					String ret = c.getString("retorno").toString();
					if(ret.equals("0") ){
						Toast.makeText(Register.this, "los datos son incorrectos", Toast.LENGTH_LONG).show();
					}else{
						session.crearPreferencia("nombre", c.getString("nombreCliente").toString());
						session.crearPreferencia("idUsuario", c.getString("id").toString());
						session.crearPreferencia("tarjeta", str_tarjeta);
						session.crearPreferencia("salto","1");
						startActivity(new Intent(Register.this, MainActivity.class));
						finish();

						}

				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}
