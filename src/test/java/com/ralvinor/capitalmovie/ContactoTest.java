/*
 * Checks the contact form against the local test server, whose log goes to System.out. Before each
 * test, stdout is redirected into a buffer and MainActivity is started, waiting out its listing
 * call. Then the contact item is opened. After each test, the original stream is put back. The
 * tests cover a delivered message, a failed send, and a form that validation rejects.
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ContactoTest {

    // what the server's stand-in prints: the messages it keeps
    private final ByteArrayOutputStream servidor = new ByteArrayOutputStream();
    /**
     * The original stream is kept so restaurar can restore it; otherwise later tests would print
     * into this buffer.
     */
    private final PrintStream salida = System.out;
    private Fragment fragment;
    private View contacto;

    @Before
    public void abrirContacto() throws Exception {
        // Autoflush and UTF-8 let toString("UTF-8") match the accented text the server logs.
        System.setOut(new PrintStream(servidor, true, "UTF-8"));
        fragment = App.abrir(App.iniciar(), R.id.item_contacto);
        contacto = fragment.getView();
    }

    @After
    public void restaurar() {
        System.setOut(salida);
    }

    @Test
    public void elMensajeLlegaAlServidorYSeLimpiaElFormulario() throws Exception {
        llenar("Eva Ruiz", "5551234", "eva@correo.example", "¿Hay funciones en inglés?");
        contacto.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();

        // Both checks read the server's own log, so they prove the message arrived rather than
        // only that the form reacted.
        assertTrue(servidor.toString("UTF-8").contains("Mensaje de contacto (https)"));
        assertTrue(servidor.toString("UTF-8").contains("mensaje=¿Hay funciones en inglés?"));
        // The fields are cleared only after a successful send.
        assertEquals("", campo(R.id.input_nombre).getText().toString());
        assertEquals("", campo(R.id.input_mensaje).getText().toString());
        assertEquals("Hemos recibido tu información, en breve nos comunicamos contigo!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unEnvioQueFallaNoSeDaPorRecibido() throws Exception {
        llenar("Eva Ruiz", "5551234", "eva@correo.example", "Primer mensaje");
        contacto.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();

        // This swaps the fragment's client, by reflection, for one whose DNS lookup always throws
        // UnknownHostException. The first send above shows the form worked before the network went
        // away.
        App.sinRed(fragment);
        llenar("Eva Ruiz", "5551234", "eva@correo.example", "Segundo mensaje");
        contacto.findViewById(R.id.btnEnviar).performClick();
        App.esperarServidor();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ocurrió un error"));
        // On failure the typed text is kept, so the user can retry.
        assertEquals("Segundo mensaje", campo(R.id.input_mensaje).getText().toString());
    }

    @Test
    public void unFormularioMaloNoSeEnvia() throws Exception {
        llenar("", "5551234", "eva@correo.example", "Hola");
        contacto.findViewById(R.id.btnEnviar).performClick();
        // An empty name puts the error on the EditText itself.
        assertNotNull(campo(R.id.input_nombre).getError());

        llenar("Eva", "5551234", "no-es-correo", "Hola");
        contacto.findViewById(R.id.btnEnviar).performClick();
        // "no-es-correo" fails the email check, and that error sits on the TextInputLayout rather
        // than on its EditText.
        assertEquals("El correo es obligatorio", ((TextInputLayout) contacto.findViewById(R.id.input_layout_email)).getError());
        // This is an instanceof check rather than a null check, because a dialog from startup can
        // still be the latest one; no ProgressDialog means no send began.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    private void llenar(String nombre, String telefono, String email, String mensaje) {
        campo(R.id.input_nombre).setText(nombre);
        campo(R.id.input_telefono).setText(telefono);
        campo(R.id.input_email).setText(email);
        campo(R.id.input_mensaje).setText(mensaje);
    }

    private EditText campo(int id) {
        return (EditText) contacto.findViewById(id);
    }
}
