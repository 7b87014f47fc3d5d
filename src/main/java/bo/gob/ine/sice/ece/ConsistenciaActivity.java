/*
 * Shows a read-only consistency summary for one form. It reads the "IdBoleta" extra from the
 * launching intent, asks a new Regla for the summary text for that id, and puts the text into the
 * resumen TextView at the small list font size.
 */
package bo.gob.ine.sice.ece;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import bo.gob.ine.sice.ece.entidades.Regla;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

public class ConsistenciaActivity extends ActionBarActivity {
	private int idBoleta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consistencia);
		getSupportActionBar().setTitle("  Consistencia");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        // The launching intent must carry extras, or bundle is null; if the IdBoleta key is
        // missing, getInt returns 0.
        Bundle bundle = getIntent().getExtras();
		idBoleta = bundle.getInt("IdBoleta");
		
		TextView textView = (TextView) findViewById(R.id.resumen);
		textView.setTextSize(Parametros.FONT_LIST_SMALL);
		Regla regla = new Regla();
		textView.setText(regla.resumen(idBoleta));

	}

}
