/*
 * Checks the notifications list and its detail screen. Without a session, the server returns two
 * general notifications. Tapping one starts NotificacionInterior with its id, and that screen
 * loads title, description, date and image. With a stored "idUsuario", the list also includes the
 * client's own notification.
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvinor.capitalmovie.utilerias.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    @Test
    public void laListaAbreLaNotificacionPulsada() throws Exception {
        MainActivity activity = App.iniciar();
        ListView lista = (ListView) App.abrir(activity, R.id.item_noti).getView().findViewById(R.id.listView);
        App.esperarServidor();
        // With no session, only the two general notifications come back.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Martes de 2x1", MainActivityTest.texto(lista.getAdapter().getView(0, null, lista), R.id.textView));

        // The tap on row 0 must pass that notification's id, "1", as an extra.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));

        // The detail activity is built from the recorded intent, since Robolectric does not start
        // it.
        NotificacionInterior interior = Robolectric.buildActivity(NotificacionInterior.class, intent).setup().get();
        App.esperarServidor();
        assertEquals("Martes de 2x1", MainActivityTest.texto(interior.getWindow().getDecorView(), R.id.strTitulo));
        assertEquals("Todos los martes dos entradas por el precio de una.", MainActivityTest.texto(interior.getWindow().getDecorView(), R.id.strDescripcion));
        assertEquals("2026-12-01", MainActivityTest.texto(interior.getWindow().getDecorView(), R.id.fecha));
        final ImageView imagen = (ImageView) interior.findViewById(R.id.imagen);
        App.esperar(() -> imagen.getDrawable() != null);
    }

    @Test
    public void conSesionLaListaTraeLasDelCliente() throws Exception {
        // The session is written before startup, so the first request already carries user 7.
        // Three rows come back, the third being the client's.
        new SessionManager(RuntimeEnvironment.getApplication()).crearPreferencia("idUsuario", "7");
        MainActivity activity = App.iniciar();
        ListView lista = (ListView) App.abrir(activity, R.id.item_noti).getView().findViewById(R.id.listView);
        App.esperarServidor();
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Tienes palomitas gratis", MainActivityTest.texto(lista.getAdapter().getView(2, null, lista), R.id.textView));
    }
}
