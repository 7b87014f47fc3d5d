package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Pregunta de hora y minuto (reloj de 24 horas) con dos selectores y los cuatro botones de estado.
 * Codigo: hora * 60 + minuto, comparable como cantidad de minutos. Respuesta: "HH:mm".
 */
public class HoraMinuto extends DosSelectores {
    protected NumberPicker hora;
    protected NumberPicker minuto;

    public HoraMinuto(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, buttonsActive);

        Calendar hoy = Calendar.getInstance();

        NumberPicker.Formatter dosDigitos = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, e.g. 5 shows as "05".
                return (value < 10 ? "0" : "") + value;
            }
        };

        hora = selector(0, 23);
        hora.setFormatter(dosDigitos);
        // Both selectors start at the device's current time.
        hora.setValue(hoy.get(Calendar.HOUR_OF_DAY));

        minuto = selector(0, 59);
        minuto.setFormatter(dosDigitos);
        minuto.setValue(hoy.get(Calendar.MINUTE));
    }

    @Override
    public String getCodResp() {
        // A special state's code takes precedence. null means the state is Resp and the selectors
        // are read.
        String result = BotonesEstado.codigo(estado);
        if (result == null) {
            // Se quita el foco para tomar un valor que se este escribiendo en un selector
            hora.clearFocus();
            minuto.clearFocus();
            // Example: 19:05 is 19 * 60 + 5 = 1145. The range is 0 (00:00) to 1439 (23:59).
            result = String.valueOf(hora.getValue() * 60 + minuto.getValue());
        }
        return result;
    }

    @Override
    public String getResp() {
        String result = BotonesEstado.texto(estado);
        if (result == null) {
            hora.clearFocus();
            minuto.clearFocus();
            // Por ejemplo las 7 y 5 de la tarde es "19:05"
            result = (hora.getValue() < 10 ? "0" : "") + hora.getValue() + ":" + (minuto.getValue() < 10 ? "0" : "") + minuto.getValue();
        }
        return result;
    }

    @Override
    public void setResp(String valor) {
        // Espera la forma "HH:mm" de getResp; otro texto no cambia los selectores
        String[] partes = valor.split(":");
        if (partes.length == 2) {
            // A part that is not a number throws NumberFormatException from parseInt.
            hora.setValue(Integer.parseInt(partes[0]));
            minuto.setValue(Integer.parseInt(partes[1]));
        }
    }

    @Override
    public void setFocus() {
        hora.requestFocus();
    }
}
