/*
 * Runs the whole startup path in one test. It builds the launcher activity, hands it a Firebase
 * token through the messaging service, and advances the main looper's clock. It then builds the
 * activity the first one started, and waits for its server dialog and every visible poster.
 * Finally it prints the screen's title and texts, and draws the decor view into a PNG.
 */
package com.ralvinor.capitalmovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a phone does, with Robolectric as the host (README: mvn test -Dtest=ArranqueApp):
 * the launcher intent, Firebase's token, Splash's second, then prints the screen that Splash opened
 * and saves it as target/pantalla.png. It asserts nothing, so the plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueApp {

    @Test
    public void iniciar() throws Exception {
        // The launch intent comes from the app's manifest entry for the launcher category.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = abrir(lanzador);

        // The timestamp gives each run a new token; onNewToken stores it and broadcasts
        // "registrationComplete".
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-" + System.currentTimeMillis());
        // This runs every main-looper task posted within the next second of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Robolectric only records started intents, so abrir builds the recorded one into a real
        // activity.
        Activity pantalla = abrir(shadowOf(splash).getNextStartedActivity());
        App.esperarServidor();
        // the posters that Picasso loads, and their fade in
        final ListView lista = (ListView) pantalla.findViewById(R.id.listView);
        // getChildCount covers only the rows laid out on screen, so only the visible posters are
        // awaited; a null drawable means Picasso has not finished.
        App.esperar(() -> {
            for (int i = 0; i < lista.getChildCount(); i++) {
                if (((ImageView) lista.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // One more second lets the posters' fade-in end before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        System.out.println("Título: " + ((AppCompatActivity) pantalla).getSupportActionBar().getTitle());
        imprimir(pantalla.getWindow().getDecorView());

        View raiz = pantalla.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist or
        // FileOutputStream throws.
        File png = new File("target/pantalla.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: " + png.getAbsolutePath());
    }

    private static Activity abrir(Intent intent) throws Exception {
        // The intent must name its component explicitly; an implicit one has no component to read
        // the class from.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    // the texts that are on screen
    private static void imprimir(View vista) {
        // This walks the tree depth first. Buttons and EditTexts print too, since they extend
        // TextView, while hidden or empty texts are skipped.
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
