package com.ralvinor.capitalmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvinor.capitalmovie.utilerias.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void conElTokenDeFirebaseAbreMainActivity() {
        NotificationManager notificaciones = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificaciones.notify(1, new Notification());
        // leaving and coming back keeps one registration
        Splash splash = Robolectric.buildActivity(Splash.class).setup().pause().resume().get();
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);

        servicio.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Estreno hoy")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificaciones).size());
        assertEquals("Push notification: Estreno hoy", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        servicio.onNewToken("token-del-telefono");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("token-del-telefono", new SessionManager(splash).getPreferencia("token"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("todos"));
    }

    @Test
    public void sinConexionAbreNoInternet() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("rc_firebase", Context.MODE_PRIVATE).edit().putString("regId", "token").apply();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(NoInternet.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Android pauses the finished Splash; its receiver leaves with it
        splash.pause();
    }
}
