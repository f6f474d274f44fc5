/*
 * Checks the profile screen's login and logged-in states. A card number and PIN log the client in,
 * store the id and show the masked card and points. A stored session fetches the points on
 * opening, and logging out returns to the login form. A failed login or a missing card must not
 * show a profile.
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.ralvinor.capitalmovie.utilerias.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    @Test
    public void elClienteEntraConTarjetaYPinYVeSusPuntos() throws Exception {
        MainActivity activity = App.iniciar();
        View perfil = App.abrir(activity, R.id.item_perfil).getView();
        ((EditText) perfil.findViewById(R.id.input_tar)).setText("1234567890123456");
        ((EditText) perfil.findViewById(R.id.input_pin)).setText("1111");
        perfil.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();

        assertEquals(View.VISIBLE, perfil.findViewById(R.id.ll_registrado).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.ll_login).getVisibility());
        assertEquals("Ana López", MainActivityTest.texto(perfil, R.id.lblNombre));
        // Only the last four card digits are shown, after six asterisks.
        assertEquals("******3456", MainActivityTest.texto(perfil, R.id.lblTarjeta));
        assertEquals("350", MainActivityTest.texto(perfil, R.id.lblPuntos));
        assertEquals("7", new SessionManager(activity).getPreferencia("idUsuario"));
    }

    @Test
    public void conSesionTraeLosPuntosYCerrarSesionVuelveAlLogin() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session is preset, so opening the profile goes straight to fetching points, with no
        // login step.
        session.crearPreferencia("idUsuario", "8");
        session.crearPreferencia("nombre", "Luis Pérez");
        session.crearPreferencia("tarjeta", "6543210987654321");
        MainActivity activity = App.iniciar();
        View perfil = App.abrir(activity, R.id.item_perfil).getView();
        App.esperarServidor();

        assertEquals("Mi Perfil", activity.getSupportActionBar().getTitle());
        assertEquals("******4321", MainActivityTest.texto(perfil, R.id.lblTarjeta));
        assertEquals("80", MainActivityTest.texto(perfil, R.id.lblPuntos));

        perfil.findViewById(R.id.btnCerrarSession).performClick();
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.ll_login).getVisibility());
        // Logging out writes "0" to the id rather than removing it.
        assertEquals("0", session.getPreferencia("idUsuario"));
    }

    @Test
    public void unIngresoQueFallaNoUsaLaRespuestaAnterior() throws Exception {
        Fragment fragment = App.abrir(App.iniciar(), R.id.item_perfil);
        View perfil = fragment.getView();
        ((EditText) perfil.findViewById(R.id.input_tar)).setText("1234567890123456");
        ((EditText) perfil.findViewById(R.id.input_pin)).setText("1111");
        perfil.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();
        // The first login succeeds and is then logged out, so a stored reply exists when the
        // second attempt fails.
        perfil.findViewById(R.id.btnCerrarSession).performClick();

        // The second attempt fails at DNS. The login form must stay visible and the id must stay
        // "0", showing the earlier reply was not reused.
        App.sinRed(fragment);
        perfil.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();

        assertEquals(View.VISIBLE, perfil.findViewById(R.id.ll_login).getVisibility());
        assertEquals("0", new SessionManager(fragment.getActivity()).getPreferencia("idUsuario"));
    }

    @Test
    public void sinTarjetaNoSeEnvia() throws Exception {
        View perfil = App.abrir(App.iniciar(), R.id.item_perfil).getView();
        ((EditText) perfil.findViewById(R.id.input_pin)).setText("1111");
        perfil.findViewById(R.id.btnEnviar).performClick();

        // A missing card sets an error on its field, and no ProgressDialog means no request began.
        assertNotNull(((EditText) perfil.findViewById(R.id.input_tar)).getError());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
