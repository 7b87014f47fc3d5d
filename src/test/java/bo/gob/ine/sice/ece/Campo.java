package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Usuario;

/**
 * Test helper: starts the stand-in server of stubs/servidor once, sets the device's IMEI through the
 * host, and runs the app's own first download and sign-in the way a user does.
 */
public final class Campo {
    /**
     * Port read from the http.proxyPort system property, default 8089.
     */
    public static final int PUERTO = Integer.parseInt(System.getProperty("http.proxyPort", "8089"));

    private Campo() {
    }

    public static void servidor() throws Exception {
        // A server already listening on the port, e.g. one started by an earlier test in the same
        // JVM, is reused.
        if (abierto()) {
            return;
        }
        // Output and errors go to target/servidor.log. target/subidas is passed to the script as
        // an argument.
        final Process proceso = new ProcessBuilder("python3", "stubs/servidor/servidor.py", String.valueOf(PUERTO), "target/subidas")
                .redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
        // The shutdown hook is the only place that stops the process, when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(proceso::destroy));
        // Polls up to 100 times every 100 ms, about 10 seconds, until the port accepts
        // connections.
        for (int i = 0; i < 100 && !abierto(); i++) {
            Thread.sleep(100);
        }
        assertTrue("stand-in server did not start", abierto());
    }

    private static boolean abierto() {
        // A successful connect means the port is open. The socket is closed at once.
        try (Socket socket = new Socket("127.0.0.1", PUERTO)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A fresh device with this IMEI: no database open, no session. */
    public static void dispositivo(String imei) throws Exception {
        servidor();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the app can read the IMEI set on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(imei);
        // Closes the database and session left by an earlier test in the same JVM.
        Entidad.cerrar();
        Usuario.cerrarSesion();
    }

    /** Runs the main looper until the condition holds; the app's transfers end on it. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 seconds plus looper time.
        for (int i = 0; i < 600; i++) {
            // Runs the tasks queued on the main looper. Transfer results arrive there, so without
            // idle the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condicion.getAsBoolean());
    }

    public static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static CharSequence mensaje(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage();
    }

    public static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        // Idles so the work posted by the click runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first download from its start: SplashActivity with no database, Aceptar, wait for the download. */
    public static ActivityController<SplashActivity> descargar() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        pulsar(dialogo(), AlertDialog.BUTTON_POSITIVE);
        // Ends either when the splash finishes or when the latest dialog is titled "Error!", so
        // callers must check which one happened.
        esperar(() -> splash.get().isFinishing() || "Error!".equals(String.valueOf(shadowOf(dialogo()).getTitle())));
        return splash;
    }

    /** Sign-in from its start: SplashActivity with a database asks user and password. */
    public static ActivityController<SplashActivity> entrar(String usuario, String clave) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog sesion = dialogo();
        // The sign-in dialog's view holds the user field first and the password field second.
        LinearLayout campos = (LinearLayout) shadowOf(sesion).getView();
        ((EditText) campos.getChildAt(0)).setText(usuario);
        ((EditText) campos.getChildAt(1)).setText(clave);
        pulsar(sesion, AlertDialog.BUTTON_POSITIVE);
        return splash;
    }
}
