/*
 * Shows one open-text survey question: a single-line text field plus a row of four buttons that
 * set the answer state. Typed input passes through an optional length limit, then a filter that
 * drops blocked characters, then an upper-case filter. The inherited estado field holds the chosen
 * state. The click handlers and setEstado keep the field's enabled flag and the blue highlight in
 * step with it. getCodResp and getResp build the stored code and the stored text from estado,
 * falling back to the field's text when the question is answered.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

public class Abierta extends PreguntaView {
	protected EditText valor;
	protected Button resp,noAplica,seNiega, noSabe ;
	/**
	 * Bit mask for the three special buttons: 4 enables No aplica, 2 enables Se niega and 1
	 * enables No sabe. For example, 6 enables the first two and leaves No sabe disabled; Resp is
	 * always enabled here.
	 */
	protected int buttonsActive;
	
	public Abierta(Context context,int id, int idSeccion, String cod, String preg, int maxLength, int buttonsActive) {
		super(context,id, idSeccion, cod, preg);
		this.buttonsActive=buttonsActive;
		
		valor = new EditText(context);
		valor.setSingleLine();

        // filter1 stays null when maxLength is 0 or negative, and the same condition below keeps
        // it out of the filter array in that case.
        InputFilter filter1 = null;
        if (maxLength > 0)
            filter1 = new InputFilter.LengthFilter(maxLength);
        //Filter used to black listing special characters
        InputFilter filter2 = new InputFilter () {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) {
                StringBuilder permitidos = new StringBuilder();
                for (int i = start; source != null && i < end; i++)
                    if (Parametros.BLOCK_CHARACTER_SET.indexOf(source.charAt(i)) < 0)
                        permitidos.append(source.charAt(i));
                // Returning null keeps the typed text as it is; otherwise the stripped text
                // replaces it. For example, typing "A*B" keeps "AB", and since 2 != 3 "AB" is
                // returned.
                return permitidos.length() == end - start ? null : permitidos;
            }
        };

        if (maxLength > 0)
            valor.setFilters(new InputFilter[] { filter1, filter2});
        else
            valor.setFilters(new InputFilter[] { filter2});

        //Forzar todas las letras del TEXT VIEW a MAYUSCULAS
        InputFilter[] editFilters = valor.getFilters();
        // setFilters replaces the whole array, so the existing filters are copied and AllCaps is
        // appended; otherwise the length and blocked-character filters would be lost.
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        valor.setFilters(newFilters);


        // FONT_LIST_SMALL is worked out once in Parametros from the screen size and density.
        valor.setTextSize(Parametros.FONT_LIST_SMALL);
		addView(valor);
		
		LinearLayout botones = new LinearLayout(context);
		botones.setOrientation(LinearLayout.HORIZONTAL);
		botones.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		// All four buttons share one params object with weight 1, so they split the row into equal
		// widths.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight=1;
		
		resp = new Button(context);
		resp.setText("Resp");
		resp.setLayoutParams(lp);
		resp.setTextColor(Color.BLUE);
		botones.addView(resp);
		
		noAplica = new Button(context);
		noAplica.setText("No aplica");
		noAplica.setLayoutParams(lp);
		botones.addView(noAplica);
		
		seNiega = new Button(context);
		seNiega.setText("Se niega");
		seNiega.setLayoutParams(lp);
		botones.addView(seNiega);
		
		noSabe = new Button(context);
		noSabe.setText("No sabe");
		noSabe.setLayoutParams(lp);
		botones.addView(noSabe);

		addView(botones);
		
		resp.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Text is cleared only when it is one of the placeholder labels, so a real answer
				// typed before picking another state comes back when Resp is pressed again.
				estado=Estado.INSERTADO;
				valor.setEnabled(true);
				if(valor.getText().toString().equals("No aplica") || valor.getText().toString().equals("Se niega") || valor.getText().toString().equals("No sabe"))
					valor.setText("");
				resp.setTextColor(Color.BLUE);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
			}
		});
		noAplica.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				estado=Estado.NOAPLICA;
				valor.setEnabled(false);
				valor.setText("No aplica");
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLUE);
				seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
			}
		});
		seNiega.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				estado=Estado.SENIEGA;
				valor.setEnabled(false);
				valor.setText("Se niega");
				resp.setTextColor(Color.BLACK);
				noAplica.setTextColor(Color.BLACK);
				seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
			}
		});

        noSabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado= Estado.NOSABE;
                valor.setEnabled(false);
                valor.setText("No sabe");
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
            }
        });

		// Each special button is enabled only when its bit is set in buttonsActive.
		noAplica.setEnabled((buttonsActive&4)==4);
		seNiega.setEnabled((buttonsActive&2)==2);
        noSabe.setEnabled((buttonsActive&1)==1);
        valor.requestFocus();
	}

	@Override
	public String getCodResp() {
        // This local shadows the field; this.valor is the EditText.
        String valor;
			switch(estado){
				case NOAPLICA: 	valor="997";
								break;
				case SENIEGA: 	valor="998";
								break;
				case NOSABE: 	valor="999";
								break;
				default:
		        				// An answered question gives the length of the trimmed text, not
		        				// the text itself. For example, "  ABC " gives "3", and an empty
		        				// or whitespace-only field gives "-1". The special states give
		        				// 997, 998 and 999.
		        				valor = this.valor.getText().toString().trim().length()>0 ? String.valueOf(this.valor.getText().toString().trim().length()) : "-1";
								break;
		                }
		return valor;
	}

	@Override
	public String getResp() {
        String valor;
        switch(estado){
            case NOAPLICA:  valor="No aplica";
                            break;
            case SENIEGA:   valor="Se niega";
                            break;
            case NOSABE:    valor = "No sabe";
                            break;
            default:
                            // Line breaks are turned into spaces, because text set through setResp
                            // can still contain them even though the field is single-line.
                            valor=this.valor.getText().toString().replaceAll("\n", " ");
                            break;
        }
        return valor;

	}

	@Override
	public void setResp(final String value) {
		// Only the text changes; the state and button colours are set separately through
		// setEstado.
		valor.setText(value);
	}

	@Override
	public void setFocus() {
		valor.requestFocus();		
	}

	@Override
	public void setEstado(Estado estado) {
		// The switch reads this.estado after the parent has stored the new value.
		super.setEstado(estado);
		switch(this.estado){
            case INSERTADO:
                valor.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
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
            // Read-only disables the field and Resp but leaves the three special buttons enabled
            // or disabled as the constructor's bit mask set them.
            case SOLOLECTURA:
                valor.setEnabled(false);
                resp.setEnabled(false);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
			
			// Any other state is shown like INSERTADO: the field is editable and Resp is
			// highlighted.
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
