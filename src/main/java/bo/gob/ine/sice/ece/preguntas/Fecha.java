/*
 * Asks for a date through a spinner-style DatePicker plus the same four-button row used by closed
 * questions, where the buttons set the shared estado and enable or disable the picker. getCodResp
 * turns the chosen date into a single day count so dates compare as numbers. getResp and setResp
 * exchange the date as a dd-MM-yyyy string. setEstado restores the button highlighting and the
 * picker's enabled state from a stored estado.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;

public class Fecha extends PreguntaView
{

    DatePicker valor;
    /**
     * Days before each month in a non-leap year, indexed by the picker's zero-based month; index 2
     * (March) is 31 + 28 = 59.
     */
    protected int[] diasAntesMes    = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    protected Button   resp;
    protected Button   noAplica;
    protected Button   seNiega;
    protected Button   noSabe;
    /**
     * Same bitmask as closed questions; for example 1 enables only No sabe.
     */
    protected int      buttonsActive;


    public Fecha(Context context, int idPregunta, int idEncuesta_Seccion, String letra, String texto,int buttonsActive)
    {
        super(context, idPregunta, idEncuesta_Seccion, letra, texto);

        this.buttonsActive = buttonsActive;
        valor = new DatePicker(context);
        // Spinners only, no calendar grid.
        valor.setCalendarViewShown(false);
        valor.setSpinnersShown(true);
        addView(valor);



        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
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

        // Each handler sets estado, enables the picker only for Resp, and paints its own button
        // blue and the others black.
        resp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.INSERTADO;
                valor.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        noAplica.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.NOAPLICA;
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        seNiega.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.SENIEGA;
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        noSabe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.NOSABE;
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
            }
        });
        // buttonsActive bits: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);

    }

    @Override
    public String getCodResp()
    {
        String resp;
        switch (estado)
        {
            case NOAPLICA:
                resp = "997";
                break;
            case SENIEGA:
                resp = "998";
                break;
            case NOSABE:
                resp = "999";
                break;
            default:
                // Clearing focus commits a value still being typed into a spinner before the
                // fields are read.
                valor.clearFocus();
                // Every fourth year counts as a leap year, and in January and February year - 1
                // leaves out the current year's leap day: 1 March 2020 gives 2020*365 + 2020/4 +
                // 59 + 1 = 737300 + 505 + 60 = 737865, while 15 January 2020 gives 737300 + 2019/4
                // (504) + 0 + 15 = 737819.
                int year = valor.getYear();
                int month = valor.getMonth();
                int day = valor.getDayOfMonth();
                // approximate day count of the date, used as a comparable code
                resp = String.valueOf(year * 365 + (month < 2 ? year - 1 : year) / 4 + diasAntesMes[month] + day);
                break;
        }
        return resp;
    }

    @Override
    public String getResp()
    {
        // Ignores estado, so it returns the picker's date even in a special state.
        valor.clearFocus();
        int dia = valor.getDayOfMonth();
        // Picker months are zero-based, so one is added, and day and month are zero-padded; 5
        // March 2021 becomes "05-03-2021".
        int mes = valor.getMonth() + 1;
        int year = valor.getYear();
        String fecha = dia<10?"0"+dia+"-":dia+"-";
        fecha+=mes<10?"0"+mes+"-":mes+"-";
        fecha+=year;
        return fecha;
    }

    @Override
    public void setResp(String value)
    {
        // Accepts the dd-MM-yyyy form that getResp produces; input without exactly three parts is
        // ignored, and a non-numeric part throws NumberFormatException.
        String[] fecha=value.split("-");
        if (fecha.length==3)
        {
            // The month goes back to zero-based, and the null listener attaches no change
            // callback.
            valor.init(Integer.parseInt(fecha[2]),Integer.parseInt(fecha[1])-1,Integer.parseInt(fecha[0]),null);
        }
    }

    @Override
    public void setFocus()
    {
        valor.requestFocus();
    }

    @Override
    public void setEstado(Estado estado)
    {
        // Switches on this.estado after the superclass call; any state other than the three
        // special ones re-enables the picker and highlights Resp.
        super.setEstado(estado);
        switch (this.estado)
        {
            case NOAPLICA:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                valor.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
