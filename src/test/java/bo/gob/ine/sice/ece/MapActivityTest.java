/*
 * Runs MapActivity under Robolectric after a supervisor device has downloaded its data, and checks
 * the UPM label, the coordinates text and the geo intent that the open button starts. A second
 * build with an id that has no row checks the error dialog and that accepting it finishes the
 * screen.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.sice.R;

/** MapActivity for one UPM, as MainActivity.irMap opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The extra key is idUpm and carries the internal number, not the printed code: 102 shows as
     * 020110002.
     */
    static Intent mapa(int idUpm) {
        return new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("idUpm", idUpm);
    }

    @Test
    public void mapaDeLaUpm() throws Exception {
        // The UPM rows that the assertions read come from this registration and download, so both
        // must run before the activity is built.
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        MapActivity mapa = Robolectric.buildActivity(MapActivity.class, mapa(102)).setup().get();
        assertEquals("UPM: 020110002 SOPOCACHI", ((TextView) mapa.findViewById(R.id.map_upm)).getText().toString());
        String coordenadas = ((TextView) mapa.findViewById(R.id.map_coordenadas)).getText().toString();
        // Only prefixes are compared, so more decimals after -16.5101 and -68.129 still pass.
        assertTrue(coordenadas, coordenadas.contains("Latitud: -16.5101") && coordenadas.contains("Longitud: -68.129"));
        mapa.findViewById(R.id.map_abrir).performClick();
        // The geo URI repeats the coordinates in the q= query, with the label URL-encoded (the
        // space becomes %20).
        Intent geo = shadowOf(mapa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:-16.5101,-68.129?q=-16.5101,-68.129(020110002%20SOPOCACHI)"));

        // A UPM the tablet does not hold: the error, then the screen closes.
        mapa = Robolectric.buildActivity(MapActivity.class, mapa(999)).setup().get();
        assertEquals("No se encontró la UPM.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        // Accepting the dialog must finish the activity.
        assertTrue(mapa.isFinishing());
    }
}
