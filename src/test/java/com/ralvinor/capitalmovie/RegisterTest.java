/*
 * Checks the Register activity. A right card and PIN store the client's session and open
 * MainActivity, while a wrong PIN shows a toast and stores nothing. Skipping opens MainActivity
 * without a session. In both cases that open MainActivity, "salto" is set to "1".
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ralvinor.capitalmovie.utilerias.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void elClienteEntraYVaAMainActivity() throws Exception {
        Register register = entrar("6543210987654321", "2222");

        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = new SessionManager(register);
        assertEquals("8", session.getPreferencia("idUsuario"));
        assertEquals("Luis Pérez", session.getPreferencia("nombre"));
        // "salto" is "1" after a login as well as after skipping.
        assertEquals("1", session.getPreferencia("salto"));
    }

    @Test
    public void unPinEquivocadoSeRechaza() throws Exception {
        Register register = entrar("6543210987654321", "1111");

        // This test expects "" for an id that was never written.
        assertEquals("los datos son incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("", new SessionManager(register).getPreferencia("idUsuario"));
    }

    @Test
    public void saltarAbreMainActivitySinSesion() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.btnSaltar).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", new SessionManager(register).getPreferencia("salto"));
    }

    /**
     * Each call builds a fresh Register, fills in card and PIN, presses send, and waits for the
     * server dialog to close.
     */
    private static Register entrar(String tarjeta, String pin) throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.input_tar)).setText(tarjeta);
        ((EditText) register.findViewById(R.id.input_pin)).setText(pin);
        register.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();
        return register;
    }
}
