/*
 * Renders the questionnaire summary as a list of three row kinds, chosen from null keys in each
 * map: a section header, a person header, and a question with its answer. All four TextViews live
 * in one layout. Every branch sets the visibility of each of them and the row background, because
 * a recycled view may have shown a different kind. A set cod_obs then overrides that background.
 * Every row gets a ClicFila without a swipe detector, so taps reach onItemClick and long presses
 * onLongItemClick.
 */
package bo.gob.ine.sice.ece.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
 * Filas de Informante.resumen: cabeceras de sección (sin id_pregunta ni id_informante),
 * cabeceras de persona (sin id_pregunta) y pares pregunta/respuesta. Las filas con cod_obs
 * tienen observaciones y se pintan con el color de error.
 */
public class ResumenAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity = null;

    public ResumenAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            vi = inflater.inflate(R.layout.adapter_list_resumen, null);

            holder = new ViewHolder();
            holder.txtSeccion = (TextView) vi.findViewById(R.id.res_seccion);
            holder.txtSeccion.setTextSize(Parametros.FONT_LIST);
            holder.txtPersona = (TextView) vi.findViewById(R.id.res_persona);
            holder.txtPersona.setTextSize(Parametros.FONT_LIST);
            holder.txtPregunta = (TextView) vi.findViewById(R.id.res_pregunta);
            holder.txtPregunta.setTextSize(Parametros.FONT_LIST_SMALL);
            holder.txtRespuesta = (TextView) vi.findViewById(R.id.res_respuesta);
            holder.txtRespuesta.setTextSize(Parametros.FONT_LIST_SMALL);

            vi.setTag(holder);
            vi.setLongClickable(true);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Map<String, Object> objView = dataView.get(position);
        // Row kind: no id_pregunta means a header, and among headers no id_informante means a
        // section.
        if (objView.get("id_pregunta") == null) {
            holder.txtPregunta.setVisibility(View.GONE);
            holder.txtRespuesta.setVisibility(View.GONE);
            if (objView.get("id_informante") == null) {
                // Cabecera de sección
                holder.txtSeccion.setVisibility(View.VISIBLE);
                holder.txtPersona.setVisibility(View.GONE);
                holder.txtSeccion.setText(Html.fromHtml("<b>" + objView.get("seccion") + "</b>"));
                vi.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
            } else {
                // Cabecera de persona
                holder.txtSeccion.setVisibility(View.GONE);
                holder.txtPersona.setVisibility(View.VISIBLE);
                // Four non-breaking spaces indent the person's description under the section
                // title; plain spaces would collapse in HTML.
                holder.txtPersona.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + objView.get("descripcion")));
                vi.setBackgroundColor(activity.getResources().getColor(R.color.color_list));
            }
        } else {
            // Pregunta y respuesta; fila > 1 es una repetición de la pregunta
            holder.txtSeccion.setVisibility(View.GONE);
            holder.txtPersona.setVisibility(View.GONE);
            holder.txtPregunta.setVisibility(View.VISIBLE);
            holder.txtRespuesta.setVisibility(View.VISIBLE);
            // A missing fila counts as 1; the cast needs fila stored as an Integer.
            int fila = objView.get("fila") == null ? 1 : (Integer) objView.get("fila");
            // For example, codigo_pregunta P5, fila 3 and pregunta "Edad" give "P5 (3). Edad" with
            // the code in bold. With fila 1 or none it is "P5. Edad".
            holder.txtPregunta.setText(Html.fromHtml("<b>" + objView.get("codigo_pregunta") + (fila > 1 ? " (" + fila + ")" : "") + ".</b> " + objView.get("pregunta")));
            // A null respuesta shows an empty italic line instead of the text null that
            // concatenation would produce.
            holder.txtRespuesta.setText(Html.fromHtml("<i>" + (objView.get("respuesta") == null ? "" : objView.get("respuesta")) + "</i>"));
            // Transparent clears a header color left on a recycled view and lets the list's own
            // background show behind questions.
            vi.setBackgroundColor(Color.TRANSPARENT);
        }

        // Fila con observación
        if (objView.get("cod_obs") != null) {
            // Runs after the kind-specific color, so an observation marks headers and questions
            // alike.
            vi.setBackgroundColor(activity.getResources().getColor(R.color.colorErrorBright));
        }

        // The position passed is the row's index in dataView.
        ClicFila clic = new ClicFila(activity, null, position);
        vi.setOnClickListener(clic);
        vi.setOnLongClickListener(clic);
        return vi;
    }

    public static class ViewHolder {
        public TextView txtSeccion;
        public TextView txtPersona;
        public TextView txtPregunta;
        public TextView txtRespuesta;
    }
}
