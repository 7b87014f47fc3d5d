package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Map;

/**
 * Base de las preguntas con una casilla por opcion (Multiple, Prioridad). Cada subclase agrega los
 * botones de estado debajo de lo suyo. Con No aplica, Se niega o No sabe las casillas se deshabilitan.
 */
abstract class ListaCasillas extends PreguntaView {
    /**
     * Each value must hold at least "codigo|etiqueta". split("\\|")[1] throws on a value without
     * '|'.
     */
    protected Map<Integer, String> opciones;
    protected int buttonsActive;
    protected LinearLayout casillas;
    /**
     * Set by each subclass after this constructor. setEstado must not run before that.
     */
    protected BotonesEstado botones;

    ListaCasillas(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.opciones = opciones;
        this.buttonsActive = buttonsActive;

        casillas = new LinearLayout(context);
        casillas.setOrientation(LinearLayout.VERTICAL);
        // Las opciones "codigo|etiqueta[|factor]" se muestran en el orden del mapa; el id de cada casilla es su clave
        for (int key : opciones.keySet()) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(opciones.get(key).split("\\|")[1]);
            checkBox.setTextSize(Parametros.FONT_LIST_SMALL);
            // The map key becomes the view id, so getId() leads back to the option in opciones.
            checkBox.setId(key);
            casillas.addView(checkBox);
        }
        addView(casillas);
    }

    /**
     * Al deshabilitar se desmarcan todas las casillas.
     */
    public void setEnabledCB(boolean enabled) {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            cb.setEnabled(enabled);
            if (!enabled) {
                cb.setChecked(false);
            }
        }
    }

    /**
     * Marca las opciones cuyo codigo figura en la lista "valor,codigo;valor,codigo" guardada, en ese orden.
     */
    @Override
    public void setCodResp(String codResp) {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            // All boxes are cleared first, so the saved list replaces the selection instead of
            // adding to it.
            cb.setChecked(false);
        }
        // Only the last field of each pair is compared, so a bare "codigo" also matches. Pairs are
        // walked in saved order and call marcarCasilla in that order, which Prioridad relies on.
        for (String par : codResp.split(";")) {
            String[] partes = par.split(",");
            String codigo = partes[partes.length - 1];
            for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                cb = (CheckBox) casillas.getChildAt(idx);
                if (opciones.get(cb.getId()).split("\\|")[0].equals(codigo)) {
                    marcarCasilla(cb);
                }
            }
        }
    }

    /**
     * Marca una casilla al recuperar la respuesta.
     */
    protected void marcarCasilla(CheckBox cb) {
        cb.setChecked(true);
    }

    @Override
    public void setFocus() {
        casillas.requestFocus();
    }

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);
        // Disabling also unchecks every box, so choosing No aplica, Se niega or No sabe loses the
        // current selection.
        setEnabledCB(BotonesEstado.codigo(this.estado) == null);
        botones.marcar(this.estado);
    }
}
