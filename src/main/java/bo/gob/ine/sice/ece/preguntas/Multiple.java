package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.CheckBox;

import java.util.Map;

/**
 * Pregunta de respuesta multiple: una casilla por opcion y los botones Resp / No aplica / Se niega / No sabe.
 * El codigo de respuesta es la lista de opciones marcadas, separadas por ';', cada una como "codigo,codigo"
 * (Flujo.evaluar empuja el primer campo del primer par y el operador '~' busca en el segundo campo de cada par).
 */
public class Multiple extends ListaCasillas {

    public Multiple(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, opciones, buttonsActive);
        botones = new BotonesEstado(this, buttonsActive);
    }

    @Override
    public String getCodResp() {
        String result = BotonesEstado.codigo(this.estado);
        if (result == null) {
            result = "";
            CheckBox cb;
            for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                cb = (CheckBox) casillas.getChildAt(idx);
                if (cb.isChecked()) {
                    String codigo = opciones.get(cb.getId()).split("\\|")[0];
                    // Each code is written twice. With codes 2 and 5 checked the result is
                    // "2,2;5,5". Order follows the boxes (map order), not the order of clicks.
                    result += (result.length() > 0 ? ";" : "") + codigo + "," + codigo;
                }
            }
            if (result.length() == 0) {
                // With no box checked the answer counts as not given.
                result = "-1";
            }
        }
        return result;
    }

    @Override
    public String getResp() {
        String result = BotonesEstado.texto(this.estado);
        if (result == null) {
            // Etiquetas de las opciones marcadas separadas por "; "
            result = "";
            CheckBox cb;
            for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                cb = (CheckBox) casillas.getChildAt(idx);
                if (cb.isChecked()) {
                    result += (result.length() > 0 ? "; " : "") + opciones.get(cb.getId()).split("\\|")[1];
                }
            }
        }
        return result;
    }

    /**
     * Las opciones se recuperan con setCodResp; el texto guardado no cambia la seleccion.
     */
    @Override
    public void setResp(String resp) {
    }
}
