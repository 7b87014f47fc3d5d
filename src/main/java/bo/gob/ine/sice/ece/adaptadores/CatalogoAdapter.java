/*
 * Feeds a list with catalogue rows and reports taps back to the caller. The adapter holds a
 * reference to the list it is given, and each row shows codigo as plain text and descripcion as
 * HTML. Every getView attaches a new OnItemClickListener holding the row's current position. A tap
 * passes that position to events.onItemClick, where it indexes the same list.
 */
package bo.gob.ine.sice.ece.adaptadores;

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
 * Filas de Catalogo.obtenerListado (codigo, descripcion) de la pregunta Autocompletar; un clic
 * llama a onItemClick de la pregunta.
 */
public class CatalogoAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<Map<String, Object>> dataView;
    private AdapterEvents events;

    /**
     * events receives the taps; context is used only to obtain the layout inflater.
     */
    public CatalogoAdapter(Context context, AdapterEvents events, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.events = events;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Only new rows are inflated and sized; recycled rows bring their TextViews back from the
        // tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_catalogo, null);

            holder = new ViewHolder();
            holder.txtCodigo = (TextView) vi.findViewById(R.id.cat_codigo);
            holder.txtCodigo.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtDescripcion = (TextView) vi.findViewById(R.id.cat_descripcion);
            holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Map<String, Object> objView = dataView.get(position);
        holder.txtCodigo.setText(objView.get("codigo").toString());
        holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString()));

        // Replaced on every bind because a recycled view may have shown another position, and the
        // old listener would report that position.
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // mPosition is the index into dataView that the row showed when it was bound.
            events.onItemClick(mPosition);
        }
    }

    public static class ViewHolder {
        public TextView txtCodigo;
        public TextView txtDescripcion;
    }
}
