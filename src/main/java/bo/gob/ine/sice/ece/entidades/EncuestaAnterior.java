/*
 * Column accessors for the enc_encuesta_anterior table, whose name is passed to the Entidad
 * constructor. Each getter reads a column by name from filaActual, and each setter puts a value
 * under the same column name into filaNueva.
 */
package bo.gob.ine.sice.ece.entidades;

public class EncuestaAnterior extends Entidad {

    public EncuestaAnterior() {
        super("enc_encuesta_anterior");
    }

    /**
     * Read as a long, while the other ids are read as int.
     */
    public Long get_id_encuesta() {
        return filaActual.getLong(filaActual.getColumnIndex("id_encuesta"));
    }

    public void set_id_encuesta(Long id_encuesta) {
        filaNueva.put("id_encuesta",id_encuesta);
    }

    public Integer get_id_informante() {
        return filaActual.getInt(filaActual.getColumnIndex("id_informante"));
    }

    public void set_id_informante(Integer id_informante) {
        filaNueva.put("id_informante",id_informante);
    }

    public Integer get_id_pregunta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
    }

    public void set_id_pregunta(Integer id_pregunta) {
        filaNueva.put("id_pregunta",id_pregunta);
    }

    public Integer get_id_respuesta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_respuesta"));
    }

    public void set_id_respuesta(Integer id_respuesta) {
        filaNueva.put("id_respuesta",id_respuesta);
    }

    public String get_codigo_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_respuesta"));
    }

    public void set_codigo_respuesta(String codigo_respuesta) {
        filaNueva.put("codigo_respuesta",codigo_respuesta);
    }

    public String get_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("respuesta"));
    }

    public void set_respuesta(String respuesta) {
        filaNueva.put("respuesta",respuesta);
    }

    /**
     * Returns a primitive int, while the other integer getters return a boxed Integer.
     */
    public int get_fila() {
        return filaActual.getInt(filaActual.getColumnIndex("fila"));
    }

    public void set_fila(int fila) {
        filaNueva.put("fila",fila);
    }

    public String get_observacion() {
        return filaActual.getString(filaActual.getColumnIndex("observacion"));
    }

    public void set_observacion(String observacion) {
        filaNueva.put("observacion",observacion);
    }
}
