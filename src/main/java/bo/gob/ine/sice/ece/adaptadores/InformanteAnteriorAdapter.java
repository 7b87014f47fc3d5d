/*
 * Binds previous-period rows to a list and routes taps, long presses and horizontal swipes to the
 * activity. One SwipeDetector, made in the constructor, is the touch listener of every row and is
 * also handed to each ClicFila. When a tap ends, the click handler reads the gesture that touch
 * just recorded: a swipe becomes onLeft or onRight, and a plain tap becomes onItemClick. A long
 * press becomes onLongItemClick. The activity must implement both AdapterEvents and AdapterMove,
 * since ClicFila casts it to each.
 */
package bo.gob.ine.sice.ece.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Filas de InformanteAnterior (hogares o residentes del periodo anterior): código y
 * descripción. El clic y el deslizamiento se distinguen con SwipeDetector.
 */
public class InformanteAnteriorAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity = null;
    private SwipeDetector swipeDetector;

    public InformanteAnteriorAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shared by all rows, since each ACTION_DOWN resets the recorded direction before a new
        // gesture is measured.
        swipeDetector = new SwipeDetector();
    }

    @Override
    public int getCount() {
        return dataView.size();
    }

    @Override
    public Object getItem(int position) {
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
            vi = inflater.inflate(R.layout.adapter_list_informante_anterior, null);

            holder = new ViewHolder();
            holder.txtCodigo = (TextView) vi.findViewById(R.id.ant_codigo);
            holder.txtCodigo.setTextSize(Parametros.FONT_LIST);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.ant_descripcion);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);

            vi.setTag(holder);
            vi.setLongClickable(true);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Map<String, Object> objView = dataView.get(position);
        holder.txtCodigo.setText(objView.get("codigo").toString());
        // La descripción de un hogar junta varios campos con ";;", uno por línea
        holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString().replace(";;", "<br>")));

        // A new ClicFila on each bind keeps the position in step with the recycled view, and the
        // same object serves both click and long click.
        ClicFila clic = new ClicFila(activity, swipeDetector, position);
        vi.setOnClickListener(clic);
        vi.setOnLongClickListener(clic);
        // The detector's onTouch returns false, so the row still produces its click after the
        // swipe direction is recorded.
        vi.setOnTouchListener(swipeDetector);
        return vi;
    }

    public static class ViewHolder {
        public TextView txtCodigo;
        public TextView txtDescripcion;
    }
}
