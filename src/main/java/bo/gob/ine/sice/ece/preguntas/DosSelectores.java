package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import bo.gob.ine.sice.ece.entidades.Estado;

/**
 * Base de las preguntas de dos selectores (MesAnio, HoraMinuto): una fila con los selectores y debajo
 * los botones de estado. Con No aplica, Se niega o No sabe los selectores se deshabilitan.
 */
abstract class DosSelectores extends PreguntaView {
    protected LinearLayout selectores;
    protected BotonesEstado botones;
    protected int buttonsActive;

    DosSelectores(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.buttonsActive = buttonsActive;

        selectores = new LinearLayout(context);
        selectores.setOrientation(LinearLayout.HORIZONTAL);
        addView(selectores);

        // Created after the selector row, so the buttons sit below it.
        botones = new BotonesEstado(this, buttonsActive);
    }

    /**
     * Agrega a la fila un selector de minimo a maximo.
     */
    protected NumberPicker selector(int minimo, int maximo) {
        NumberPicker selector = new NumberPicker(getContext());
        selector.setMinValue(minimo);
        selector.setMaxValue(maximo);
        selectores.addView(selector);
        return selector;
    }

    @Override
    public void setEstado(Estado estado) {
        // super runs first because it sets this.estado, which the loop and marcar read.
        super.setEstado(estado);
        for (int idx = 0; idx < selectores.getChildCount(); idx++) {
            // Selectors stay enabled only while the state has no special code.
            selectores.getChildAt(idx).setEnabled(BotonesEstado.codigo(this.estado) == null);
        }
        botones.marcar(this.estado);
    }
}
