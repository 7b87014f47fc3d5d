package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Pregunta de mes y año con dos selectores y los cuatro botones de estado.
 * Codigo: anio * 12 + mes (mes de 1 a 12), comparable como cantidad de meses. Respuesta: "MM-yyyy".
 */
public class MesAnio extends DosSelectores {
    protected String[] meses = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    protected NumberPicker mes;
    protected NumberPicker anio;

    public MesAnio(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, buttonsActive);

        Calendar hoy = Calendar.getInstance();

        mes = selector(1, 12);
        // The twelve names map onto the values 1 to 12, so the array length must match the
        // selector's range.
        mes.setDisplayedValues(meses);
        // Calendar.MONTH counts from 0, so +1 matches the selector's range of 1 to 12.
        mes.setValue(hoy.get(Calendar.MONTH) + 1);

        // Years run from 1900 to 2100.
        anio = selector(1900, 2100);
        anio.setValue(hoy.get(Calendar.YEAR));
    }

    @Override
    public String getCodResp() {
        String result = BotonesEstado.codigo(estado);
        if (result == null) {
            // Se quita el foco para tomar un valor que se este escribiendo en un selector
            mes.clearFocus();
            anio.clearFocus();
            // Example: March 2020 is 2020 * 12 + 3 = 24243. December 2019 is 24240 and January
            // 2020 is 24241, so consecutive months differ by 1.
            result = String.valueOf(anio.getValue() * 12 + mes.getValue());
        }
        return result;
    }

    @Override
    public String getResp() {
        String result = BotonesEstado.texto(estado);
        if (result == null) {
            mes.clearFocus();
            anio.clearFocus();
            // Por ejemplo marzo de 2020 es "03-2020"
            result = (mes.getValue() < 10 ? "0" : "") + mes.getValue() + "-" + anio.getValue();
        }
        return result;
    }

    @Override
    public void setResp(String valor) {
        // Espera la forma "MM-yyyy" de getResp; otro texto no cambia los selectores
        String[] partes = valor.split("-");
        if (partes.length == 2) {
            mes.setValue(Integer.parseInt(partes[0]));
            anio.setValue(Integer.parseInt(partes[1]));
        }
    }

    @Override
    public void setFocus() {
        mes.requestFocus();
    }
}
