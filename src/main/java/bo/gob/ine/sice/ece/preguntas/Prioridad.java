package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pregunta de opciones en orden de prioridad: cada casilla marcada toma el siguiente lugar, hasta
 * longitud opciones (sin limite cuando longitud no es mayor que 0). La opcion codEsp pide ademas un texto.
 * El codigo de respuesta lista las opciones en orden de prioridad, separadas por ';', cada una como
 * "codigo,codigo" (el formato que lee Flujo.evaluar).
 */
public class Prioridad extends ListaCasillas {
    protected String codEsp;
    protected int longitud;
    protected EditText editText;
    // Ids (claves de opciones) de las casillas marcadas, en el orden en que se marcaron
    protected ArrayList<Integer> orden;

    public Prioridad(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, String codEsp, int longitud, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, opciones, buttonsActive);
        this.codEsp = codEsp;
        this.longitud = longitud;
        this.orden = new ArrayList<>();

        View.OnClickListener marcar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    // Once longitud places are taken, the new check is undone and never enters
                    // orden. With longitud 3 and three boxes marked, a fourth click leaves it
                    // unchecked.
                    if (longitud > 0 && orden.size() >= longitud) {
                        cb.setChecked(false);
                    } else {
                        orden.add(cb.getId());
                    }
                } else {
                    // Integer.valueOf removes the id itself. remove(int) would remove by position.
                    // The places after it move up by one.
                    orden.remove(Integer.valueOf(cb.getId()));
                }
                numerar();
            }
        };
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            // Only clicks reach this listener, and setChecked does not. Restored boxes therefore
            // enter orden through marcarCasilla.
            casillas.getChildAt(idx).setOnClickListener(marcar);
        }
        for (int key : opciones.keySet()) {
            // The text field exists only if some option's code equals codEsp, and only one field
            // is added.
            if (opciones.get(key).split("\\|")[0].equals(codEsp)) {
                editText = new EditText(context);
                editText.setSingleLine();
                editText.setTextSize(Parametros.FONT_LIST_SMALL);
            }
        }
        if (editText != null) {
            addView(editText);
        }

        botones = new BotonesEstado(this, buttonsActive);
    }

    /**
     * Muestra el lugar de cada opcion marcada delante de su etiqueta, p. ej. "2. Agua".
     */
    protected void numerar() {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            int lugar = orden.indexOf(cb.getId());
            String etiqueta = opciones.get(cb.getId()).split("\\|")[1];
            cb.setText(lugar >= 0 ? (lugar + 1) + ". " + etiqueta : etiqueta);
        }
    }

    @Override
    public void setEnabledCB(boolean enabled) {
        super.setEnabledCB(enabled);
        if (!enabled) {
            // Every box is now unchecked, so orden is emptied to match and the numbers are
            // removed.
            orden.clear();
            numerar();
        }
    }

    @Override
    public String getCodResp() {
        String result = BotonesEstado.codigo(this.estado);
        if (result == null) {
            result = "";
            for (int key : orden) {
                String codigo = opciones.get(key).split("\\|")[0];
                // La opcion especifique sin texto cuenta como no respondida
                if (codigo.equals(codEsp) && editText.getText().toString().trim().length() == 0) {
                    // The whole answer becomes "-1", even if other options are marked.
                    return "-1";
                }
                result += (result.length() > 0 ? ";" : "") + codigo + "," + codigo;
            }
            if (result.length() == 0) {
                result = "-1";
            }
        }
        return result;
    }

    /**
     * Marca las opciones en el orden de la lista guardada.
     */
    @Override
    public void setCodResp(String codResp) {
        // orden is emptied before super.setCodResp so marcarCasilla rebuilds it in the saved
        // order.
        orden.clear();
        super.setCodResp(codResp);
        numerar();
    }

    @Override
    protected void marcarCasilla(CheckBox cb) {
        // An id already in orden is skipped, so a duplicate saved code takes only one place.
        // longitud is not checked when restoring.
        if (!orden.contains(cb.getId())) {
            cb.setChecked(true);
            orden.add(cb.getId());
        }
    }

    /**
     * Etiquetas en orden de prioridad separadas por "; "; la opcion especifique aporta el texto escrito.
     */
    @Override
    public String getResp() {
        String result = BotonesEstado.texto(this.estado);
        if (result == null) {
            result = "";
            for (int key : orden) {
                String[] partes = opciones.get(key).split("\\|");
                result += (result.length() > 0 ? "; " : "") + (partes[0].equals(codEsp) ? editText.getText().toString() : partes[1]);
            }
        }
        return result;
    }

    /**
     * Recupera el texto de la opcion especifique del lugar que ocupa; setCodResp debe ir antes.
     */
    @Override
    public void setResp(String valor) {
        if (editText != null) {
            String[] textos = valor.split("; ");
            // getResp joins texts in orden order, so text index i belongs to place i. With orden
            // empty (setCodResp not yet run) nothing is restored.
            for (int lugar = 0; lugar < orden.size() && lugar < textos.length; lugar++) {
                if (opciones.get(orden.get(lugar)).split("\\|")[0].equals(codEsp)) {
                    editText.setText(textos[lugar]);
                }
            }
        }
    }
}
