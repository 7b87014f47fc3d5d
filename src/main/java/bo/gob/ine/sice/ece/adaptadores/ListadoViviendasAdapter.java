/*
 * Binds the dwelling listing to a list and colors each row by its state and data checks. Each map
 * must carry codigo, descripcion, nro_orden_vivienda, apiestado and phone. codigo is shown at
 * twice the list font, descripcion as HTML and the order number in italics. Taps, long presses and
 * swipes go through one shared SwipeDetector and a ClicFila per row, so the activity has to
 * implement AdapterEvents and AdapterMove.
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
 * Filas de Informante.obtenerListadoViviendas: número de orden, descripción, estado y la
 * etiqueta VOE. El clic y el deslizamiento se distinguen con SwipeDetector.
 */
public class ListadoViviendasAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity = null;
    private SwipeDetector swipeDetector;

    public ListadoViviendasAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            vi = inflater.inflate(R.layout.adapter_list_viviendas, null);

            holder = new ViewHolder();
            holder.txtCodigo = (TextView) vi.findViewById(R.id.viv_codigo);
            holder.txtCodigo.setTextSize(Parametros.FONT_LIST * 2);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.viv_descripcion);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST);
            holder.txtVoe = (TextView) vi.findViewById(R.id.viv_voe);
            holder.txtVoe.setTextSize(Parametros.FONT_OBS);
            holder.txtEstado = (TextView) vi.findViewById(R.id.viv_estado);
            holder.txtEstado.setTextSize(Parametros.FONT_OBS);

            vi.setTag(holder);
            vi.setLongClickable(true);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Map<String, Object> objView = dataView.get(position);
        holder.txtCodigo.setText(objView.get("codigo").toString());
        holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString()));
        holder.txtVoe.setText(Html.fromHtml("<i>" + objView.get("nro_orden_vivienda") + "</i>"));
        // apiestado is shown as text and also chooses the label color below; SELECCIONADO and
        // SELECCIONADO2 both count as selected.
        holder.txtEstado.setText(objView.get("apiestado").toString());

        // Las viviendas sorteadas se pintan de verde y las deseleccionadas en rojo
        switch (objView.get("apiestado").toString()) {
            case "SELECCIONADO":
            case "SELECCIONADO2":
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.colorSucess));
                break;
            case "DESELECCIONADO":
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.colorError));
                break;
            // CONCLUIDO uses the warning color.
            case "CONCLUIDO":
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.colorWarning));
                break;
            // The default branch resets the label to the plain background. Without it, a recycled
            // label would keep the color of the dwelling it showed before. For example, a view
            // reused from a DESELECCIONADO row would stay red on a row in another state.
            default:
                holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                break;
        }

        // "phone" distinto de "0": la vivienda tiene valores fuera de rango en 15318/15320
        if (objView.get("phone").toString().equals("0")) {
            // Only the exact text "0" gives the normal list color; any other value, such as "2",
            // turns the whole row to the bright error color. Both branches set the color so a
            // recycled row never keeps the previous one.
            vi.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
        } else {
            vi.setBackgroundColor(activity.getResources().getColor(R.color.colorErrorBright));
        }

        // The position captured here is what ClicFila reports, so a new listener is made on every
        // bind.
        ClicFila clic = new ClicFila(activity, swipeDetector, position);
        vi.setOnClickListener(clic);
        vi.setOnLongClickListener(clic);
        // onTouch records the swipe and returns false, which lets the click that follows read the
        // direction through ClicFila.
        vi.setOnTouchListener(swipeDetector);
        return vi;
    }

    public static class ViewHolder {
        public TextView txtCodigo;
        public TextView txtDescripcion;
        public TextView txtVoe;
        public TextView txtEstado;
    }
}
