/*
 * Lists informants from earlier data for a UPM and copies the one the user picks, with its earlier
 * answers, into the current work. It reads the UPM, level and parent ids from the intent extras,
 * fills the list in cargarListado and keeps those rows in valores. onItemClick takes the tapped
 * row, finds the user's movement for the UPM and rejects duplicates. It then saves a new informant
 * linked to the earlier one and copies each earlier answer row into a survey record, all inside
 * one database transaction. After a successful copy, or on back, it opens the informant screen for
 * the same UPM, level and parent.
 */
package bo.gob.ine.sice.ece;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.AdapterMove;
import bo.gob.ine.sice.ece.adaptadores.InformanteAnteriorAdapter;
import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.EncuestaAnterior;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.InformanteAnterior;
import bo.gob.ine.sice.ece.entidades.Movimiento;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

public class InformanteAnteriorActivity extends ActionBarActivityNavigator implements AdapterEvents, AdapterMove {
    private ListView list;
    /**
     * Rows shown by the adapter; onItemClick indexes this same list by position, so it must stay
     * the list given to the adapter.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();
    /**
     * idPadre 0 means no parent in the current data (household level); idPadreAnterior is the
     * parent used to look up residents in the earlier data.
     */
    private int idUpm, idNivel, idPadre, idPadreAnterior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_informante_anterior);
        list = (ListView) findViewById(R.id.list_view);
        Bundle parametros = getIntent().getExtras();
        idUpm = parametros.getInt("IdUpm");
        idNivel = parametros.getInt("IdNivel");
        idPadre = parametros.getInt("IdPadre");
        idPadreAnterior = parametros.getInt("IdPadreAnterior");

        // Only levels 1 and 2 set a title; any other level keeps the default title.
        switch (idNivel) {
            case 1:
                getSupportActionBar().setTitle("  Seleccione Boleta (Hogar)");
                break;
            case 2:
                getSupportActionBar().setTitle("  Seleccione Persona (Residente del hogar)");
                break;
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_informante_anterior, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch (item.getItemId()) {
            case R.id.action_cerrar:
                // The close action finishes the activity held in MainActivity.self and clears that
                // static reference before finishing this one.
                MainActivity.self.finish();
                MainActivity.self = null;
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }

    private void cargarListado() {
        try {
            InformanteAnterior informanteAnterior = new InformanteAnterior();

            // With no current parent the list covers the whole UPM; otherwise it holds the
            // residents of the earlier parent.
            if (idPadre == 0)
                valores = informanteAnterior.obtenerListado(idUpm);
            else
                valores = informanteAnterior.obtenerResidente(idPadreAnterior);

            InformanteAnteriorAdapter adapter = new InformanteAnteriorAdapter(this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            // On failure the list is left without an adapter and only the stack trace is logged.
            exp.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int mPosition) {
        try {
            Map<String, Object> values = valores.get(mPosition);
            // The cast unboxes an Integer, so a row without id_informante throws here and reaches
            // the catch below.
            int idInformante = (int) values.get("id_informante");
            // The movement comes from the UPM and the user's assignment; null means the UPM is not
            // assigned to this user.
            Integer nuevoInformante, idMovimiento = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());

            if (idMovimiento == null) {
                errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
            } else {
                // A row with id 0 starts a blank survey instead of copying earlier data, passing 0
                // as the informant id.
                if (idInformante == 0) {
                    irEncuestaInicial(0, idNivel, idMovimiento, idPadre);
                    finish();
                } else {
                    if (idNivel == 1) {
                        // At level 1 a duplicate is a folio code that already exists under this
                        // movement.
                        if (Informante.exists((String) values.get("codigo"), 0, idMovimiento)) {
                            errorMessage(null, "Error!", Html.fromHtml("El folio ya existe."));
                            return;
                        }
                    } else {
                        // At level 2 this returns the name of a resident that already points to
                        // this earlier informant, or null when none does.
                        String residente = Informante.exists(idInformante);
                        if (residente != null) {
                            errorMessage(null, "Error!", Html.fromHtml(residente + " hace referencia al registro que intenta adicionar."));
                            return;
                        }
                    }

                    Informante informante = new Informante();

                    if (informante.nuevo()) {
                        // The informant and its answers are copied in one transaction, so a failure
                        // leaves nothing of them behind.
                        Entidad.conn.beginTransaction();
                        informante.set_id_movimiento(idMovimiento);
                        if (idPadre > 0)
                            informante.set_id_informante_padre(idPadre);
                        informante.set_id_nivel(idNivel);
                        // Level 2 informants always get code "999"; the earlier code is still kept
                        // in codigo_anterior.
                        informante.set_codigo((idNivel == 1 ? (String) values.get("codigo") : "999"));
                        informante.set_usucre(Usuario.getLogin());
                        informante.set_id_informante_anterior(idInformante);
                        informante.set_codigo_anterior((String) values.get("codigo"));

                        // For level 1 rows only the text before the first ";;" is kept, so "A;;B"
                        // becomes "A".
                        if (((Integer)values.get("id_nivel")) == 1)
                            informante.set_descripcion(values.get("descripcion").toString().split(";;")[0]);
                        else
                            informante.set_descripcion((String) values.get("descripcion"));

                        // Level 2 saves pass the parent id, while level 1 uses the overload
                        // without it.
                        if (idNivel == 1)
                            nuevoInformante = informante.guardar();
                        else
                            nuevoInformante = informante.guardar(idPadre);

                        // Earlier answers are filtered by the earlier informant id, with "id_last"
                        // passed as the second argument.
                        ArrayList<Map<String, Object>> encuestaAnterior = new EncuestaAnterior().obtenerListado("id_informante = " + idInformante, "id_last");
                        int c = 1;
                        Encuesta encuesta = new Encuesta();

                        for (Map<String, Object> r : encuestaAnterior) {
                            // Rows with id_last -3 are not copied and do not advance c.
                            if (((Integer) r.get("id_last")) == -3) continue;

                            if (encuesta.nuevo()) {
                                encuesta.set_id_movimiento(idMovimiento);
                                encuesta.set_id_informante(nuevoInformante);
                                encuesta.set_id_pregunta((int) r.get("id_pregunta"));
                                encuesta.set_id_respuesta((int) r.get("id_respuesta"));
                                encuesta.set_codigo_respuesta((String) r.get("codigo_respuesta"));
                                encuesta.set_respuesta((String) r.get("respuesta"));
                                encuesta.set_observacion((String) r.get("observacion"));
                                encuesta.set_usucre(Usuario.getLogin());
                                // Codes 997, 998 and 999 map to the special states; any other code
                                // makes the first copied row read-only and later ones ELABORADO.
                                // For codes "998" then "1": c is 1 for the first row, which
                                // becomes SENIEGA, and 2 for the second, which becomes ELABORADO.
                                // A null code throws here and reaches the catch.
                                switch ((String) r.get("codigo_respuesta")) {
                                    case "997":
                                        encuesta.set_apiestado(Estado.NOAPLICA);
                                        break;
                                    case "998":
                                        encuesta.set_apiestado(Estado.SENIEGA);
                                        break;
                                    case "999":
                                        encuesta.set_apiestado(Estado.NOSABE);
                                        break;
                                    default:
                                        if (c == 1)
                                            encuesta.set_apiestado(Estado.SOLOLECTURA); else
                                            encuesta.set_apiestado(Estado.ELABORADO);
                                }
                                encuesta.guardar();
                            } else {
                                errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear la respuesta."));
                                break;
                            }

                            // c counts every copied row, including those with a special code.
                            c++;
                        }

                        // The copy is committed only here, before opening the informant list for
                        // the same UPM, level and parent.
                        Entidad.conn.setTransactionSuccessful();
                        Entidad.conn.endTransaction();
                        irInformante(idUpm, idNivel, idPadre);
                        finish();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            // Ending an open transaction without marking it successful discards the informant and
            // answers written so far.
            if (Entidad.conn.inTransaction())
                Entidad.conn.endTransaction();
            errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el informante."));
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @Override
    public void onBackPressed() {
        // Back opens the informant screen with the same UPM, level and parent rather than relying
        // on the back stack.
        irInformante(idUpm, idNivel, idPadre);
        finish();
    }

    @Override
    public void onLeft(int index) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }

    @Override
    public void onRight(int index) {
        errorMessage(null, "Error!", Html.fromHtml("No se implementó."));
    }
}
