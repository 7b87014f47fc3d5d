package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import bo.gob.ine.sice.ece.entidades.Estado;

import java.util.Calendar;

/**
 * Pregunta de hora y minuto (reloj de 24 horas) con dos selectores y los cuatro botones de estado.
 * Codigo: hora * 60 + minuto, comparable como cantidad de minutos. Respuesta: "HH:mm".
 */
public class HoraMinuto extends PreguntaView {
    protected NumberPicker hora;
    protected NumberPicker minuto;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;
    protected int buttonsActive;

    public HoraMinuto(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.buttonsActive = buttonsActive;

        Calendar hoy = Calendar.getInstance();

        LinearLayout selectores = new LinearLayout(context);
        selectores.setOrientation(LinearLayout.HORIZONTAL);

        NumberPicker.Formatter dosDigitos = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return (value < 10 ? "0" : "") + value;
            }
        };

        hora = new NumberPicker(context);
        hora.setMinValue(0);
        hora.setMaxValue(23);
        hora.setFormatter(dosDigitos);
        hora.setValue(hoy.get(Calendar.HOUR_OF_DAY));
        selectores.addView(hora);

        minuto = new NumberPicker(context);
        minuto.setMinValue(0);
        minuto.setMaxValue(59);
        minuto.setFormatter(dosDigitos);
        minuto.setValue(hoy.get(Calendar.MINUTE));
        selectores.addView(minuto);

        addView(selectores);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        resp = new Button(context);
        resp.setText("Resp");
        resp.setLayoutParams(params);
        resp.setTextColor(Color.BLUE);
        layout.addView(resp);

        noAplica = new Button(context);
        noAplica.setText("No aplica");
        noAplica.setLayoutParams(params);
        layout.addView(noAplica);

        seNiega = new Button(context);
        seNiega.setText("Se niega");
        seNiega.setLayoutParams(params);
        layout.addView(seNiega);

        noSabe = new Button(context);
        noSabe.setText("No sabe");
        noSabe.setLayoutParams(params);
        layout.addView(noSabe);

        addView(layout);

        resp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEstado(Estado.INSERTADO);
            }
        });
        noAplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEstado(Estado.NOAPLICA);
            }
        });
        seNiega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEstado(Estado.SENIEGA);
            }
        });
        noSabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEstado(Estado.NOSABE);
            }
        });
        // Bits de buttonsActive: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);
    }

    @Override
    public String getCodResp() {
        String result;
        switch (estado) {
            case NOAPLICA:
                result = "997";
                break;
            case SENIEGA:
                result = "998";
                break;
            case NOSABE:
                result = "999";
                break;
            default:
                // Se quita el foco para tomar un valor que se este escribiendo en un selector
                hora.clearFocus();
                minuto.clearFocus();
                result = String.valueOf(hora.getValue() * 60 + minuto.getValue());
                break;
        }
        return result;
    }

    @Override
    public String getResp() {
        String result;
        switch (estado) {
            case NOAPLICA:
                result = "No aplica";
                break;
            case SENIEGA:
                result = "Se niega";
                break;
            case NOSABE:
                result = "No sabe";
                break;
            default:
                hora.clearFocus();
                minuto.clearFocus();
                // Por ejemplo las 7 y 5 de la tarde es "19:05"
                result = (hora.getValue() < 10 ? "0" : "") + hora.getValue() + ":" + (minuto.getValue() < 10 ? "0" : "") + minuto.getValue();
                break;
        }
        return result;
    }

    @Override
    public void setResp(String valor) {
        // Espera la forma "HH:mm" de getResp; otro texto no cambia los selectores
        String[] partes = valor.split(":");
        if (partes.length == 2) {
            hora.setValue(Integer.parseInt(partes[0]));
            minuto.setValue(Integer.parseInt(partes[1]));
        }
    }

    @Override
    public void setFocus() {
        hora.requestFocus();
    }

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);
        switch (this.estado) {
            case NOAPLICA:
                hora.setEnabled(false);
                minuto.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                hora.setEnabled(false);
                minuto.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                hora.setEnabled(false);
                minuto.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                hora.setEnabled(true);
                minuto.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
