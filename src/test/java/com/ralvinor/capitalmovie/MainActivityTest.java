/*
 * Exercises MainActivity's navigation and screens with Robolectric and the local server. It checks
 * that each drawer item opens its fragment and title, and that the listings rows are styled from
 * server data. It also checks that the social buttons open browser intents and that the map loads
 * its page. A final test recreates the activity while server calls are held back, to show that
 * late replies to detached fragments do not crash the app.
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinor.capitalmovie.Fragments.Alertas;
import com.ralvinor.capitalmovie.Fragments.Cafeteria;
import com.ralvinor.capitalmovie.Fragments.Contacto;
import com.ralvinor.capitalmovie.Fragments.Dulceria;
import com.ralvinor.capitalmovie.Fragments.Mapa;
import com.ralvinor.capitalmovie.Fragments.Perfil;
import com.ralvinor.capitalmovie.Fragments.Redes;
import com.ralvinor.capitalmovie.Fragments.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cadaOpcionDelMenuAbreSuPantallaYSalirCierra() throws Exception {
        MainActivity activity = App.iniciar();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof Slider);

        // The three arrays are read by the same index, so they must stay in the same order and
        // length.
        int[] items = {R.id.item_noti, R.id.item_delceria, R.id.item_cafeteria, R.id.item_redes,
                R.id.item_contacto, R.id.item_perfil, R.id.item_ubicacion, R.id.item_home};
        Class<?>[] pantallas = {Alertas.class, Dulceria.class, Cafeteria.class, Redes.class,
                Contacto.class, Perfil.class, Mapa.class, Slider.class};
        String[] titulos = {"Notificaciones", "Dulcería", "Cafetería", "Redes Sociales",
                "Contacto", "Login", "Ubicación", "Cartelera"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(pantallas[i], App.abrir(activity, items[i]).getClass());
            assertEquals(titulos[i], activity.getSupportActionBar().getTitle());
            // These two screens load a WebView that never finishes under Robolectric. Their dialog
            // stays up, so waiting here would hit the 15-second limit.
            if (items[i] != R.id.item_delceria && items[i] != R.id.item_ubicacion) {
                App.esperarServidor();
            }
        }

        // "Salir" must finish the activity.
        App.abrir(activity, R.id.item_salir);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laCarteleraMuestraLasPeliculasDelServidor() throws Exception {
        MainActivity activity = App.iniciar();
        ListView lista = (ListView) activity.findViewById(R.id.listView);
        // The server returns three movies.
        assertEquals(3, lista.getAdapter().getCount());

        // Row 1 is a premiere: red title, duration with " min", and the B-15 rating background.
        View estreno = lista.getAdapter().getView(1, null, lista);
        assertEquals("Estreno de medianoche", texto(estreno, R.id.strTitulo));
        assertEquals(Color.parseColor("#FF0000"), ((TextView) estreno.findViewById(R.id.strTitulo)).getCurrentTextColor());
        assertEquals("95 min", texto(estreno, R.id.duracion));
        assertEquals(R.drawable.btn_clasificacion_b_15, shadowOf(estreno.findViewById(R.id.clasificacion).getBackground()).getCreatedFromResId());

        View larga = lista.getAdapter().getView(2, null, lista);
        // A length of 83, including the final "...", shows the long title was cut.
        assertEquals(83, texto(larga, R.id.strTitulo).length());
        assertTrue(texto(larga, R.id.strTitulo).endsWith("..."));
        // An ordinary movie keeps the gray title color.
        assertEquals(Color.parseColor("#505050"), ((TextView) larga.findViewById(R.id.strTitulo)).getCurrentTextColor());
        assertEquals(R.drawable.btn_clasificacion_b, shadowOf(larga.findViewById(R.id.clasificacion).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_clasificacion,
                shadowOf(lista.getAdapter().getView(0, null, lista).findViewById(R.id.clasificacion).getBackground()).getCreatedFromResId());
    }

    @Test
    public void redesAbreCadaPaginaEnElNavegador() throws Exception {
        MainActivity activity = App.iniciar();
        View redes = App.abrir(activity, R.id.item_redes).getView();
        int[] botones = {R.id.btnFacebook, R.id.btnTwitter, R.id.btnInstagram};
        int[] urls = {R.string.url_facebook, R.string.url_twitter, R.string.url_instagram};
        for (int i = 0; i < botones.length; i++) {
            redes.findViewById(botones[i]).performClick();
            // Each button must start an ACTION_VIEW intent whose data is that network's URL string
            // resource.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(urls[i]), intent.getDataString());
        }
    }

    @Test
    public void ubicacionCargaElMapaDelServidor() throws Exception {
        MainActivity activity = App.iniciar();
        WebView web = (WebView) App.abrir(activity, R.id.item_ubicacion).getView().findViewById(R.id.webview);
        assertEquals("http://www.cine-demo.example/api/app/mapaweb.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void girarLaPantallaMientrasCargaNoCierraLaApp() throws Exception {
        // the server's calls wait in this executor until the screen has turned
        PausedExecutorService servidor = new PausedExecutorService();
        // With this executor, AsyncTasks queue up instead of running until runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(servidor);
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is recreated while the first listing call is still queued, so that call's
        // fragment is detached when it finishes.
        pantalla.recreate();
        // This runs the queued background work; each onPostExecute is posted to the main looper.
        servidor.runAll();
        View contacto = App.abrir(pantalla.get(), R.id.item_contacto).getView();
        ((EditText) contacto.findViewById(R.id.input_nombre)).setText("Eva");
        ((EditText) contacto.findViewById(R.id.input_telefono)).setText("5551234");
        ((EditText) contacto.findViewById(R.id.input_email)).setText("eva@correo.example");
        ((EditText) contacto.findViewById(R.id.input_mensaje)).setText("Hola");
        // The contact send is queued too, and the next recreate detaches its fragment before the
        // reply.
        contacto.findViewById(R.id.btnEnviar).performClick();
        pantalla.recreate();
        servidor.runAll();
        // Draining the looper delivers every late onPostExecute. Reaching the assertion without a
        // crash, with three movies in the new listing, is the pass condition.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) pantalla.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * NotificacionesTest and PerfilTest use this helper as well.
     */
    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
