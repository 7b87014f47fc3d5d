/*
 * Abstract base for question views: a vertical LinearLayout that starts with a header showing the
 * question code in bold followed by its text, and holds the ids, observation and estado shared by
 * subclasses. Subclasses add their widgets below the header and implement getCodResp, getResp,
 * setResp and setFocus. Operations only some question types support (onActivityResult, setIdResp,
 * setCodResp) throw "No aplicable." here unless overridden, and getIdResp returns 0. The static
 * setViewAndChildrenEnabled works on any view tree.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bo.gob.ine.sice.ece.MyApplication;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

/**
 * Clase base para el manejo de vistas de preguntas
 */
public abstract class PreguntaView extends LinearLayout {
    protected String cod;
    protected String preg;
    protected String observacion;
    protected Estado estado;
    protected int id;
    protected int idSeccion;

    public PreguntaView(Context context, int id, int idSeccion, String cod, String preg) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.id = id;
        this.idSeccion = idSeccion;
        this.cod = cod;
        this.preg = preg;
        this.observacion = "";
        // New questions start as INSERTADO, the state that subclasses answer through their default
        // branch with the typed or chosen value.
        this.estado = Estado.INSERTADO;

        TextView textView = new TextView(context);
        // cod and preg are parsed as HTML, so any markup inside them renders as formatting.
        textView.setText(Html.fromHtml("<b>" + cod + "</b> " + preg));
        textView.setTextSize(Parametros.FONT_PREG);
        addView(textView);
    }

    public void onActivityResult(Intent data) throws Exception {
        throw new Exception("No aplicable.");
    }

    /**
     * Walks the tree depth-first; disabling paints each view with color_unabled, but enabling does
     * not restore the background. Exceptions are printed and swallowed, so a failure partway
     * leaves the tree partly updated.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        try {
            view.setEnabled(enabled);
            if (!enabled)
                view.setBackgroundColor(MyApplication.getContext().getResources().getColor(R.color.color_unabled));

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) view);
                for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                    View child = viewGroup.getChildAt(idx);
                    setViewAndChildrenEnabled(child, enabled);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the question id, not any id given through View.setId.
     */
    @Override
    public int getId() {
        return this.id;
    }

    public int getIdSeccion() {
        return this.idSeccion;
    }

    public String getCod() {
        return this.cod;
    }

    public String getPreg() {
        return this.preg;
    }

    public int getIdResp() {
        return 0;
    }

    public void setIdResp(int id) throws Exception {
        throw new Exception("No aplicable.");
    }

    public void setCodResp(String cod) throws Exception {
        throw new Exception("No aplicable.");
    }

    public abstract String getCodResp();

    public abstract String getResp();

    public abstract void setResp(String resp);

    public abstract void setFocus();

    public String getObservacion() {
        return this.observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }


    public Estado getEstado() {
        return this.estado;
    }

    public void setEstado(Estado estado) {
        this.estado = estado;
    }
}
