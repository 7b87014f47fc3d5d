package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Locale;

/**
 * Pregunta de ubicacion: toma la ultima ubicacion conocida del dispositivo (GPS, si no la de la red)
 * al mostrarse y cada vez que se pulsa el boton. Respuesta: "latitud, longitud" con 6 decimales;
 * codigo "1" con ubicacion, "-1" sin ella.
 */
public class Gps extends PreguntaView {
    protected Double latitud;
    protected Double longitud;
    protected TextView valor;
    protected Button capturar;

    public Gps(Context context, int id, int idSeccion, String cod, String preg) {
        super(context, id, idSeccion, cod, preg);

        valor = new TextView(context);
        valor.setTextSize(Parametros.FONT_LIST_SMALL);
        addView(valor);

        capturar = new Button(context);
        capturar.setText("Obtener ubicación");
        addView(capturar);

        capturar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ubicar();
            }
        });

        // The location is read once when the question is built, so it shows a value before any
        // button press.
        ubicar();
    }

    /**
     * Lee la ultima ubicacion conocida; sin permiso o sin ubicacion se conserva la anterior.
     */
    protected void ubicar() {
        // getLastKnownLocation returns the last cached fix and does not ask for a new one, so the
        // result may be old or null.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // A null location leaves latitud and longitud as they were, so pressing the button never
        // clears a restored answer.
        if (location != null) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
        mostrar();
    }

    protected void mostrar() {
        if (latitud != null) {
            valor.setText("Latitud: " + String.format(Locale.US, "%.6f", latitud) + "\nLongitud: " + String.format(Locale.US, "%.6f", longitud));
        } else {
            valor.setText("Ubicación no disponible");
        }
    }

    @Override
    public String getCodResp() {
        return latitud != null ? "1" : "-1";
    }

    @Override
    public String getResp() {
        // Locale.US keeps the decimal point, e.g. "-16.500000, -68.150000". setResp splits on the
        // comma, so a comma decimal separator would break the round trip.
        return latitud != null ? String.format(Locale.US, "%.6f, %.6f", latitud, longitud) : "";
    }

    /**
     * Recupera la ubicacion guardada como "latitud, longitud".
     */
    @Override
    public void setResp(String resp) {
        // Any text that does not have exactly two parts leaves the coordinates unchanged,
        // including the "" that getResp returns with no location. A part that is not a number
        // throws NumberFormatException from parseDouble.
        String[] partes = resp.split(",");
        if (partes.length == 2) {
            latitud = Double.parseDouble(partes[0].trim());
            longitud = Double.parseDouble(partes[1].trim());
            mostrar();
        }
    }

    @Override
    public void setFocus() {
        capturar.requestFocus();
    }
}
