/*
 * Lists the boletas returned by Observacion.obtenerObservacionesRecientes, one row per boleta with
 * its code in bold and its observation history rendered as HTML. onCreate binds the ListView and
 * its empty view before cargarListado loads the rows into valores and attaches the inner adapter.
 * The adapter reads valores from the activity rather than holding its own list. Rows reuse
 * recycled views through a ViewHolder stored in the view's tag.
 */
package bo.gob.ine.sice.ece;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ece.entidades.Observacion;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Boletas cuya última observación es del supervisor y sigue abierta
 * (Observacion.obtenerObservacionesRecientes), cada una con su historial.
 */
public class ObservacionActivity extends ActionBarActivityNavigator {

    /**
     * Replaced as a whole by cargarListado. The adapter reads this field on every call, so it sees
     * whichever list the field holds.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observacion);

        getSupportActionBar().setTitle("  Observaciones");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);
        // Set before cargarListado so the empty message appears whenever the list has nothing to
        // show.
        list.setEmptyView(findViewById(R.id.observacion_vacio));
        cargarListado();
    }

    private void cargarListado() {
        try {
            valores = Observacion.obtenerObservacionesRecientes();
            list.setAdapter(new ObservacionAdapter());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private class ObservacionAdapter extends BaseAdapter {

        /**
         * Obtained from the enclosing activity when the adapter is created, which happens after
         * setContentView.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return valores.size();
        }

        @Override
        public Object getItem(int position) {
            return valores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            // A null convertView means a fresh row: it is inflated and its two TextViews are
            // looked up and sized once. Recycled rows get them back from the tag.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.adapter_list_observacion, null);

                holder = new ViewHolder();
                holder.txtCodigo = (TextView) vi.findViewById(R.id.obs_codigo);
                holder.txtCodigo.setTextSize(Parametros.FONT_LIST);
                holder.txtHistorial = (TextView) vi.findViewById(R.id.obs_historial);
                holder.txtHistorial.setTextSize(Parametros.FONT_LIST_SMALL);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            Map<String, Object> objView = valores.get(position);
            holder.txtCodigo.setText(Html.fromHtml("<b>BOLETA: " + objView.get("codigo") + "</b>"));
            // Every map must carry observacion_historial. Its text is parsed as HTML, so tags in
            // it format the history.
            holder.txtHistorial.setText(Html.fromHtml(objView.get("observacion_historial").toString()));
            return vi;
        }
    }

    private static class ViewHolder {
        TextView txtCodigo;
        TextView txtHistorial;
    }
}
