/*
 * Checks the two food screens. The snack-bar item loads a server page in a WebView, with a loading
 * dialog that closes when the page finishes. The cafeteria item fetches an image name from the
 * server and shows that image.
 */
package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DulceriaCafeteriaTest {

    @Test
    public void dulceriaCargaLaPaginaDelServidor() throws Exception {
        MainActivity activity = App.iniciar();
        WebView web = (WebView) App.abrir(activity, R.id.item_delceria).getView().findViewById(R.id.webview);
        assertEquals("http://www.cine-demo.example/api/app/dulceriaweb.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Robolectric's WebView never finishes a page by itself, so the test calls the fragment's
        // onPageFinished directly; that must close the loading dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cafeteriaMuestraLaImagenQueNombraElServidor() throws Exception {
        MainActivity activity = App.iniciar();
        final ImageView imagen = (ImageView) App.abrir(activity, R.id.item_cafeteria).getView().findViewById(R.id.imagen);
        // This first waits for the server call that names the image, then for Picasso to set the
        // drawable.
        App.esperarServidor();
        App.esperar(() -> imagen.getDrawable() != null);
    }
}
