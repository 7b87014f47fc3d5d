/*
 * Binds the UPM list to a list view, with a placeholder row when there is no data. For an empty
 * list getCount reports one row, and getView then tests dataView.size() rather than the position.
 * It writes "No existen datos." and hides the location button. For a real row it fills the code,
 * name, week and the elaborated and concluded boleta counts. It also attaches ClicFila without a
 * swipe detector, so taps go to onItemClick and long presses to onLongItemClick. The button calls
 * MainActivity.irMap with the row's id_upm, so the activity must be a MainActivity that implements
 * AdapterEvents.
 */
package bo.gob.ine.sice.ece.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import bo.gob.ine.sice.ece.MainActivity;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Filas de Upm.obtenerListado: código, nombre, semana, boletas elaboradas y concluidas, y un
 * botón de ubicación que abre el mapa de la UPM.
 */
public class MainAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity = null;

    public MainAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Una lista vacía muestra una fila "No existen datos."
        if (dataView.size() <= 0) return 1;
        return dataView.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads dataView directly, so it serves only positions below dataView.size() and not the
        // placeholder row.
        return dataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_main, null);

            holder = new ViewHolder();
            holder.txtCodigo = (TextView) vi.findViewById(R.id.main_codigo);
            holder.txtCodigo.setTextSize(Parametros.FONT_LIST);
            holder.txtNombre = (TextView) vi.findViewById(R.id.main_nombre);
            holder.txtNombre.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtSemana = (TextView) vi.findViewById(R.id.main_semana);
            holder.txtSemana.setTextSize(Parametros.FONT_OBS);
            holder.txtBoletas = (TextView) vi.findViewById(R.id.main_boletas);
            holder.txtBoletas.setTextSize(Parametros.FONT_OBS);
            holder.btnUbicacion = (Button) vi.findViewById(R.id.main_ubicacion);
            holder.btnUbicacion.setTextSize(Parametros.FONT_OBS);

            vi.setTag(holder);
            vi.setLongClickable(true);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        if (dataView.size() > 0) {
            // Declared final because the button's listener captures this row's map.
            final Map<String, Object> objView = dataView.get(position);
            holder.txtCodigo.setText(objView.get("codigo").toString());
            holder.txtNombre.setText(Html.fromHtml(objView.get("nombre").toString()));
            holder.txtSemana.setText(Html.fromHtml("<i>SEMANA: " + objView.get("semana") + "</i>"));
            // For example, qBoletasElaboradas 5 and qBoletasConcluidas 3 read "5 BOLETA(S)
            // ELABORADA(S) - 3 BOLETA(S) CONCLUIDA(S)".
            holder.txtBoletas.setText(Html.fromHtml("<i>" + objView.get("qBoletasElaboradas") + " BOLETA(S) ELABORADA(S) - "
                    + objView.get("qBoletasConcluidas") + " BOLETA(S) CONCLUIDA(S)</i>"));
            // Made visible again because a recycled view may come from the placeholder row, which
            // hides the button.
            holder.btnUbicacion.setVisibility(View.VISIBLE);

            // A new listener on each bind ties the button to the id_upm of the row now shown.
            // id_upm must be stored as an Integer for the cast.
            holder.btnUbicacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) activity).irMap((Integer) objView.get("id_upm"));
                }
            });

            // With a null detector, ClicFila treats every tap as a plain click.
            ClicFila clic = new ClicFila(activity, null, position);
            vi.setOnClickListener(clic);
            vi.setOnLongClickListener(clic);
        } else {
            // The other texts are cleared so a recycled view shows no leftover UPM data.
            holder.txtCodigo.setText("No existen datos.");
            holder.txtNombre.setText("");
            holder.txtSemana.setText("");
            holder.txtBoletas.setText("");
            holder.btnUbicacion.setVisibility(View.GONE);
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView txtCodigo;
        public TextView txtNombre;
        public TextView txtSemana;
        public TextView txtBoletas;
        public Button btnUbicacion;
    }
}
