package bo.gob.ine.sice.ece;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a tablet would: SplashActivity under Robolectric on a new device, with the
 * stand-in server running. Prints what its first screen shows and draws it to target/inicio.png.
 * Run with: mvn -q test -Dtest=Inicio [-Dimei=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        // -Dimei shows the first screen of another device. The default is the device the Splash
        // tests use.
        Campo.dispositivo(System.getProperty("imei", SplashActivityTest.IMEI));
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialogo = Campo.dialogo();
        System.out.println("== " + shadowOf(dialogo).getTitle());
        System.out.println(Campo.mensaje(dialogo));
        View vista = dialogo.getWindow().getDecorView();
        // The width is fixed at 800 and the height is capped at 400, so the dialog takes its
        // natural height up to that cap. The bitmap is then sized to the measured view.
        vista.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
        Bitmap imagen = Bitmap.createBitmap(vista.getMeasuredWidth(), vista.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        // The path is relative to the working directory, so target/ must already exist, as it does
        // under mvn.
        try (FileOutputStream salida = new FileOutputStream("target/inicio.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("(drawn to target/inicio.png)");
    }
}
