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
 * Pregunta de mes y año con dos selectores y los cuatro botones de estado.
 * Codigo: anio * 12 + mes (mes de 1 a 12), comparable como cantidad de meses. Respuesta: "MM-yyyy".
 */
public class MesAnio extends PreguntaView {
    protected String[] meses = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    protected NumberPicker mes;
    protected NumberPicker anio;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;
    protected int buttonsActive;

    public MesAnio(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.buttonsActive = buttonsActive;

        Calendar hoy = Calendar.getInstance();

        LinearLayout selectores = new LinearLayout(context);
        selectores.setOrientation(LinearLayout.HORIZONTAL);

        mes = new NumberPicker(context);
        mes.setMinValue(1);
        mes.setMaxValue(12);
        mes.setDisplayedValues(meses);
        mes.setValue(hoy.get(Calendar.MONTH) + 1);
        selectores.addView(mes);

        anio = new NumberPicker(context);
        anio.setMinValue(1900);
        anio.setMaxValue(2100);
        anio.setValue(hoy.get(Calendar.YEAR));
        selectores.addView(anio);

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
                mes.clearFocus();
                anio.clearFocus();
                result = String.valueOf(anio.getValue() * 12 + mes.getValue());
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
                mes.clearFocus();
                anio.clearFocus();
                // Por ejemplo marzo de 2020 es "03-2020"
                result = (mes.getValue() < 10 ? "0" : "") + mes.getValue() + "-" + anio.getValue();
                break;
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

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);
        switch (this.estado) {
            case NOAPLICA:
                mes.setEnabled(false);
                anio.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                mes.setEnabled(false);
                anio.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                mes.setEnabled(false);
                anio.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                mes.setEnabled(true);
                anio.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
