package com.ralvinor.capitalmovie;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.ralvinor.capitalmovie.utilerias.ConnectionDetector;
import com.ralvinor.capitalmovie.utilerias.NotificationUtils;
import com.ralvinor.capitalmovie.utilerias.SessionManager;
import com.google.firebase.messaging.FirebaseMessaging;

public class Splash extends Activity {

	protected boolean _active = true;
	protected int _splashTime = 1500;
	Boolean isInternetPresent = false;
	SessionManager session;
	private CoordinatorLayout coordinatorLayout;
	ConnectionDetector cd;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private static final String TAG = "CapitalMovie";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cd =new ConnectionDetector(Splash.this);
		setContentView(R.layout.activity_splash);
		session = new SessionManager(this);
		// One receiver serves both actions and tells them apart by the intent action.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// checking for type intent filter
				if (intent.getAction().equals("registrationComplete")) {
					// registration completed
					// now subscribe to `todos` topic to receive app wide notifications
					FirebaseMessaging.getInstance().subscribeToTopic("todos");

					displayFirebaseRegId();

				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
					String message = intent.getStringExtra("message");

					// A missing message extra is concatenated as the text null.
					Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();

				}
			}
		};

		displayFirebaseRegId();

	}


	// Fetches reg id from shared preferences
	private void displayFirebaseRegId() {
		FirebaseMessaging.getInstance().subscribeToTopic("todos");
		SharedPreferences pref = getApplicationContext().getSharedPreferences("rc_firebase", Context.MODE_PRIVATE);
		// regId is null when no id has been stored yet. TextUtils.isEmpty treats null and empty
		// alike, so both cases skip navigation.
		final String regId = pref.getString("regId", null);

		if (!TextUtils.isEmpty(regId)) {

			final Handler handler = new Handler();
			// Connectivity is checked when the runnable runs, not when it is scheduled. Every path
			// finishes the splash, so back does not return to it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
					if (!cd.isConnectingToInternet()) {
						Intent intent = new Intent(Splash.this, NoInternet.class);
						startActivity(intent);
						finish();
					} else {
						// This token is the value Register later sends with its form.
						session.crearPreferencia("token", regId);
						if(session.getPreferencia("salto").equals("1") || session.getPreferencia("isLogin").equals("1")){
							startActivity(new Intent(Splash.this, MainActivity.class));
							finish();
						}else{
							startActivity(new Intent(Splash.this, MainActivity.class));
							finish();
						}
					}
				}
			}, 1000);

		}
	}

	@Override
	protected void onResume() {
		// Both filters target the same receiver object, so the single unregisterReceiver call in
		// onPause removes both. Broadcasts are therefore delivered only between onResume and
		// onPause.
		super.onResume();

		// register registration complete receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));

		// register new push message receiver
		// by doing this, the activity will be notified each time a new message arrives
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		// clear the notification area when the app is opened
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers it again
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}

}
