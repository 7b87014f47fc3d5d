/*
 * Binds a list of informant rows into list item views and routes touches back to the host
 * activity. Each row is a map from column name to value. getView fills a cached ViewHolder for
 * each row, colours the state badge from the state and the observation text, and attaches
 * listeners that capture the row's position. One SwipeDetector watches touches on every row, and
 * the click listener later asks it whether the gesture was a tap or a swipe. The host activity
 * must implement AdapterEvents and AdapterMove and must also be an InformanteActivity, because the
 * listeners cast it to each of these.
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

import bo.gob.ine.sice.ece.InformanteActivity;
import bo.gob.ine.sice.ece.MyApplication;
import bo.gob.ine.sice.ece.entidades.Observacion;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

public class InformanteAdapter extends BaseAdapter  {

    private LayoutInflater inflater=null;
    private ArrayList<Map<String, Object>> dataView;
    private Activity activity=null;
    /**
     * Shared by all rows; it records the last gesture so the click handler can tell a tap from a
     * swipe.
     */
    private SwipeDetector swipeDetector;

    /**
     * The list is stored by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public InformanteAdapter(Activity activity, ArrayList<Map<String, Object>> dataView) {
        this.dataView = dataView;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        swipeDetector= new SwipeDetector();
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list so that getView can draw the "No existen datos."
        // placeholder row.
        if (dataView.size() <= 0) return 1;
        return dataView.size();
    }

    @Override
    public Object getItem(int position) {
        return dataView.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the value of the first entry the map's iterator returns, which must be an Integer;
        // an empty list gives the placeholder row id 0.
        return (dataView.size() > 0 ? ((Integer) dataView.get(position).entrySet().iterator().next().getValue()) : 0);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;
        // Child views are inflated and looked up only for a fresh view; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.adapter_list_informante, null);

            holder = new ViewHolder();

            try {
                holder.txtValor = (TextView) vi.findViewById(R.id.list_value);
                holder.txtValor.setTextSize(Parametros.FONT_LIST);

                holder.txtDescripcion = (TextView) vi.findViewById(R.id.list_descripcion);
                holder.txtDescripcion.setTextSize(Parametros.FONT_LIST_SMALL);

                holder.btnObservacion = (Button) vi.findViewById(R.id.list_btn_observacion);
                holder.btnObservacion.setTextSize(Parametros.FONT_OBS);

                holder.txtEstado = (TextView) vi.findViewById(R.id.list_state);
                // The one-letter state badge is drawn at twice the list font size.
                holder.txtEstado.setTextSize(Parametros.FONT_LIST * 2);

                holder.txtNroInformantesAnterior = (TextView) vi.findViewById(R.id.list_nro_informantes_anterior);
                holder.txtNroInformantesAnterior.setTextSize(Parametros.FONT_OBS);

                holder.txtNroInformantesActual = (TextView) vi.findViewById(R.id.list_nro_informantes_actual);
                holder.txtNroInformantesActual.setTextSize(Parametros.FONT_OBS);

            } catch (Exception e) {
                e.printStackTrace();
            }

            vi.setTag(holder);
            vi.setLongClickable(true);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // For real data, every branch below sets the counters' visibility, the button's
        // visibility, the badge colour and the row background, because a recycled view keeps
        // whatever the previous row left there.
        if (dataView.size() > 0) {
            final Map<String, Object> objView = dataView.get(position);
            // The row view's id becomes the informant id, which must be stored in the map as an
            // Integer.
            vi.setId((Integer)objView.get("id_informante"));
            holder.txtValor.setText(objView.get("codigo").toString());
            holder.txtDescripcion.setText(Html.fromHtml(objView.get("descripcion").toString()));
            // Shows only the first letter of the state, so "ELABORADO" gives "E"; the state text
            // must therefore not be empty.
            holder.txtEstado.setText(objView.get("apiestado").toString().substring(0,1));
            // Level-1 rows show the previous and current member counts, and they can turn the
            // badge green when all observations are concluded; rows at other levels only ever get
            // the red or warning colour.
            if ((Integer) objView.get("id_nivel") == 1) {
                holder.txtNroInformantesAnterior.setVisibility(View.VISIBLE);
                holder.txtNroInformantesActual.setVisibility(View.VISIBLE);
                vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));
                // The count is concatenated as it is, so 3 gives "<i>3 MIEMBRO(S) ANTERIOR(ES)",
                // rendered in italics.
                holder.txtNroInformantesAnterior.setText(Html.fromHtml("<i>" + objView.get("contador_anterior") + " MIEMBRO(S) ANTERIOR(ES)"));
                holder.txtNroInformantesActual.setText(Html.fromHtml("<i>" + objView.get("contador_actual") + " MIEMBRO(S) ACTUAL(ES)"));

                // Colour rules: ELABORADO is red and CONCLUIDO is warning-coloured unless every
                // observation is concluded. "-1" means no observation, so the history button is
                // hidden. Any other state gets the default background and hides the button.
                switch (objView.get("apiestado").toString()) {
                    case "ELABORADO":
                        if (objView.get("observacion").toString().equals("-1")) {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorError));
                            holder.btnObservacion.setVisibility(View.GONE);
                        } else {
                            // A concluded history is detected by a suffix match on the observation
                            // text, so the exact format of that text decides the colour.
                            if (objView.get("observacion").toString().endsWith("Concluidas)</b>")) {
                                holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorSucess));
                                holder.btnObservacion.setVisibility(View.GONE);
                            } else {
                                holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorError));
                                holder.btnObservacion.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case "CONCLUIDO":
                        if (objView.get("observacion").toString().equals("-1")) {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                            holder.btnObservacion.setVisibility(View.GONE);
                        } else {
                            if (objView.get("observacion").toString().endsWith("Concluidas)</b>")) {
                                holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorSucess));
                                holder.btnObservacion.setVisibility(View.GONE);
                            } else {
                                holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                                holder.btnObservacion.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        // Any other state string resets the badge to the plain background colour.
                        holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                        holder.btnObservacion.setVisibility(View.GONE);
                        break;
                }
            }
            else {
                holder.txtNroInformantesAnterior.setVisibility(View.GONE);
                holder.txtNroInformantesActual.setVisibility(View.GONE);

                // Only a previous incidence code of exactly "02" gives the bright error
                // background; any other code gives the normal list colour. The value must be
                // present, since toString is called on it.
                if (objView.get("incidencia_anterior").toString().equals("02")) {
                    vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorErrorBright));
                } else {
                    vi.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_list));
                }

                // Unlike level 1, here any observation other than "-1" shows the history button,
                // and the text is not checked for being concluded.
                switch (objView.get("apiestado").toString()) {
                    case "ELABORADO":
                        if (objView.get("observacion").toString().equals("-1")) {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorError));
                            holder.btnObservacion.setVisibility(View.GONE);
                        } else {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorError));
                            holder.btnObservacion.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "CONCLUIDO":
                        if (objView.get("observacion").toString().equals("-1")) {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                            holder.btnObservacion.setVisibility(View.GONE);
                        } else {
                            holder.txtEstado.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.colorWarning));
                            holder.btnObservacion.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        holder.txtEstado.setBackgroundColor(activity.getResources().getColor(R.color.color_background));
                        holder.btnObservacion.setVisibility(View.GONE);
                        break;
                }
            }

            // A new listener is set on every bind so that a recycled view's button refers to the
            // row now shown. It casts the activity to InformanteActivity and shows a history
            // titled with the row's code, built from its informant id and level.
            holder.btnObservacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InformanteActivity) activity).informationMessage(null, "HISTORIAL: " + objView.get("codigo"),
                            Html.fromHtml(Observacion.preparaHistorial((int) objView.get("id_informante"), (int) objView.get("id_nivel"))));
                }
            });

            //El clic y el deslizamiento se distinguen mediante swipeDetector
            vi.setOnClickListener(new OnItemClickListener(position));
            // The position is captured at bind time for the same reason as the button listener.
            vi.setOnLongClickListener(new OnLongItemClickListener(position));
            // The shared detector receives each touch event before the view's own click handling,
            // so its recorded action is current when OnItemClickListener runs.
            vi.setOnTouchListener(swipeDetector);
        }
        else {
            // Placeholder row; the listeners of an earlier real row are cleared from a recycled
            // view.
            vi.setOnClickListener(null);
            vi.setOnLongClickListener(null);
            holder.txtValor.setText("No existen datos.");
            holder.txtDescripcion.setText("");
            holder.txtEstado.setText("");
            holder.txtNroInformantesAnterior.setVisibility(View.GONE);
            holder.txtNroInformantesActual.setVisibility(View.GONE);
            holder.btnObservacion.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Forwards a long press to the activity's AdapterEvents.onLongItemClick, passing the position
     * captured at bind time.
     */
    private class OnLongItemClickListener implements View.OnLongClickListener {
        private int mPosition;

        OnLongItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View view) {
            AdapterEvents sct = (AdapterEvents) activity;
            sct.onLongItemClick(mPosition);
            // Returning true consumes the long press, so the ordinary click does not also fire.
            return true;
        }
    }

    /**
     * On each click, decides whether the gesture was a tap or a swipe by reading the action
     * recorded by the shared SwipeDetector.
     */
    private class OnItemClickListener implements View.OnClickListener
    {
        private int mPosition;

        OnItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            AdapterMove sct;

            // None is a plain tap; RL is reported as onLeft and LR as onRight. Any other action
            // has no case here and does nothing.
            switch (swipeDetector.getAction()) {
                case None:
                    AdapterEvents sct1 = (AdapterEvents) activity;
                    sct1.onItemClick(mPosition);
                    break;
                case RL:
                    sct = (AdapterMove) activity;
                    sct.onLeft(mPosition);
                    break;
                case LR:
                    sct = (AdapterMove) activity;
                    sct.onRight(mPosition);
                    break;
            }
        }
    }


    /**
     * Caches a row's child views in the view tag so that findViewById runs only once for each
     * inflated view.
     */
    public static class ViewHolder {
        public TextView txtValor;
        public TextView txtDescripcion;
        public TextView txtEstado;
        public TextView txtNroInformantesAnterior;
        public TextView txtNroInformantesActual;
        public Button btnObservacion;
    }

}
