package com.ralvinor.capitalmovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

// Drives the app as a user does: starts MainActivity, opens drawer items, waits for the server's replies.
public class App {

    /**
     * setup() runs the whole create/start/resume cycle, which starts Slider's cartelera load; the
     * method returns only after its dialog closes.
     */
    public static MainActivity iniciar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperarServidor();
        return activity;
    }

    public static Fragment abrir(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen that the menu item placed in the R.id.fragment container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    // until the last dialog shown (ProgressHUD or ProgressDialog of a server call) is gone
    public static void esperarServidor() throws Exception {
        esperar(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    public static void esperar(Callable<Boolean> condicion) throws Exception {
        // 15 s limit on real time, not on the looper's clock.
        long fin = System.currentTimeMillis() + 15000;
        // Runs what setup or a click posted before the first check, so a condition met right away
        // needs no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("la condición no se cumplió a tiempo");
            }
            // The real sleep lets the background threads of AsyncTask and OkHttp advance; idleFor
            // then runs their posted results.
            Thread.sleep(20);
            // the clock moves on too, for Picasso's delayed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // the fragment's next server calls fail as they do with no network
    public static void sinRed(Fragment fragment) throws Exception {
        // getDeclaredField looks only in the fragment's own class, so the fragment must declare a
        // field named exactly "client".
        Field client = fragment.getClass().getDeclaredField("client");
        client.setAccessible(true);
        // DNS fails for every host, the same exception OkHttp gets with no network.
        client.set(fragment, new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build());
    }
}
