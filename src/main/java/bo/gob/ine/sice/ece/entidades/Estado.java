package bo.gob.ine.sice.ece.entidades;

/**
 * States stored in apiestado; the names are stored as they stand.
 */
public enum Estado {
    /**
     * INSERTADO is the state of a normal answer; the Resp button in BotonesEstado sets it.
     */
    INSERTADO,
    NOAPLICA,
    SENIEGA,
    NOSABE,
    SOLOLECTURA,
    ELABORADO,
    CONCLUIDO,
    INCOMPLETO,
    ANULADO,
    SELECCIONADO,
    SELECCIONADO2,
    DESELECCIONADO,
    INHABILITADO
}
