/*
 * Shows one UPM and passes its position to a map application. onCreate reads the int extra "idUpm"
 * (0 when absent) and loads that row with Upm.abrir. It copies the code, name and coordinates into
 * the fields, releases the entity with free and fills the two labels. The button's listener calls
 * abrirMapa, which reads those fields, so they are filled before the listener is attached. When
 * the UPM is not found, the button is hidden instead and an error dialog is raised.
 */
package bo.gob.ine.sice.ece;

/*
 * Stand-in for the UPM map view: no map renderer is rebuilt here. The screen shows the UPM's
 * code, name and the coordinates kept in cat_upm, and a button hands them on to the platform's
 * map application with an ACTION_VIEW geo: intent.
 */

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bo.gob.ine.sice.ece.entidades.Upm;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

public class MapActivity extends ActionBarActivityNavigator {

    private String etiqueta;
    private Double latitud, longitud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        getSupportActionBar().setTitle("  Mapa");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        TextView txtUpm = (TextView) findViewById(R.id.map_upm);
        txtUpm.setTextSize(Parametros.FONT_LIST);
        TextView txtCoordenadas = (TextView) findViewById(R.id.map_coordenadas);
        txtCoordenadas.setTextSize(Parametros.FONT_LIST_SMALL);
        Button btnAbrir = (Button) findViewById(R.id.map_abrir);

        int idUpm = getIntent().getExtras().getInt("idUpm");
        Upm upm = new Upm();
        if (upm.abrir(idUpm)) {
            etiqueta = upm.get_codigo() + " " + upm.get_nombre();
            latitud = upm.get_latitud();
            longitud = upm.get_longitud();
            // Everything the screen and abrirMapa need is copied into fields before free, so
            // nothing below reads the entity again.
            upm.free();

            txtUpm.setText(Html.fromHtml("<b>UPM:</b> " + etiqueta));
            txtCoordenadas.setText(Html.fromHtml("<b>Latitud:</b> " + latitud + "<br/><b>Longitud:</b> " + longitud));
            btnAbrir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirMapa();
                }
            });
        } else {
            btnAbrir.setVisibility(View.GONE);
            errorMessage("finish", "Error!", Html.fromHtml("No se encontró la UPM."));
        }
    }

    private void abrirMapa() {
        // For example, latitud -16.5, longitud -68.15 and etiqueta "101 Centro" give
        // geo:-16.5,-68.15?q=-16.5,-68.15(101%20Centro). The label is encoded so spaces or
        // parentheses in the name do not break the query.
        Uri uri = Uri.parse("geo:" + latitud + "," + longitud + "?q=" + latitud + "," + longitud + "(" + Uri.encode(etiqueta) + ")");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró una aplicación de mapas."));
        }
    }
}
