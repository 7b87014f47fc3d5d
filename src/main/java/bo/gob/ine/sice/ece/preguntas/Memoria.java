/*
 * Memoria is a single-line autocomplete text answer that suggests the given values, drops blocked
 * characters, optionally caps the length and forces capitals. A BotonesEstado subclass writes the
 * chosen special state's text into the field. setEstado disables the field whenever that state has
 * its own code. The getters return the state's code or text when there is one, and otherwise the
 * typed text.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

/**
 * Pregunta abierta que sugiere, mientras se escribe, los valores ya registrados (values).
 * Como en Abierta, su codigo es la longitud del texto.
 */
public class Memoria extends PreguntaView {
    protected AutoCompleteTextView valor;
    protected BotonesEstado botones;
    protected int buttonsActive;

    public Memoria(Context context, int id, int idSeccion, String cod, String preg, int maxLength, int buttonsActive, String[] values) {
        super(context, id, idSeccion, cod, preg);
        this.buttonsActive = buttonsActive;

        valor = new AutoCompleteTextView(context);
        valor.setSingleLine();
        // Suggestions appear as soon as one character has been typed.
        valor.setThreshold(1);
        valor.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, values));

        InputFilter filter1 = null;
        if (maxLength > 0)
            filter1 = new InputFilter.LengthFilter(maxLength);
        // Caracteres no permitidos en campos de texto
        InputFilter filter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder permitidos = new StringBuilder();
                for (int i = start; source != null && i < end; i++)
                    if (Parametros.BLOCK_CHARACTER_SET.indexOf(source.charAt(i)) < 0)
                        permitidos.append(source.charAt(i));
                // Returning null keeps the typed input unchanged. Otherwise only the allowed
                // characters are kept: pasting three characters with one blocked inserts the other
                // two.
                return permitidos.length() == end - start ? null : permitidos;
            }
        };

        if (maxLength > 0)
            valor.setFilters(new InputFilter[] { filter1, filter2 });
        else
            valor.setFilters(new InputFilter[] { filter2 });

        // Todas las letras en mayusculas
        InputFilter[] editFilters = valor.getFilters();
        // AllCaps is appended after the existing filters so it runs last, after the length and
        // character filters.
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        valor.setFilters(newFilters);

        valor.setTextSize(Parametros.FONT_LIST_SMALL);
        addView(valor);

        botones = new BotonesEstado(this, buttonsActive) {
            // El texto muestra el estado especial elegido; al volver a Resp se borra
            @Override
            protected void pulsar(Estado estado) {
                // The state text is cleared before the state changes, so it is not kept as the
                // typed answer when returning to the answer state.
                if (estado == Estado.INSERTADO && esTexto(valor.getText().toString()))
                    valor.setText("");
                super.pulsar(estado);
                if (estado != Estado.INSERTADO)
                    valor.setText(texto(estado));
            }
        };

        valor.requestFocus();
    }

    @Override
    public String getCodResp() {
        String result = BotonesEstado.codigo(estado);
        if (result == null) {
            // The code is the trimmed length: "  ABC " gives "3", and blank text gives "-1".
            result = valor.getText().toString().trim().length() > 0 ? String.valueOf(valor.getText().toString().trim().length()) : "-1";
        }
        return result;
    }

    @Override
    public String getResp() {
        String result = BotonesEstado.texto(estado);
        if (result == null) {
            // Newlines become spaces so the stored text stays on one line.
            result = valor.getText().toString().replaceAll("\n", " ");
        }
        return result;
    }

    @Override
    public void setResp(String value) {
        // El texto recuperado no abre la lista de sugerencias
        valor.setText(value, false);
    }

    @Override
    public void setFocus() {
        valor.requestFocus();
    }

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);
        // Typing is allowed only when the state has no special code.
        valor.setEnabled(BotonesEstado.codigo(this.estado) == null);
        botones.marcar(this.estado);
    }
}
