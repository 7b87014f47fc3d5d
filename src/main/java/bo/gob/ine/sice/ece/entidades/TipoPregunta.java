/*
 * Enumerates twenty-one question kinds as bare constants with no fields, methods or explicit
 * values.
 */
package bo.gob.ine.sice.ece.entidades;

public enum TipoPregunta {
	Abierta,
	Cerrada,
	Numero,
	Decimal,
	Multiple,
	Autogenerado,
	Fecha,
	MesAnio,
	Gps,
	Formula,
	Fotografia,
	Informante,
	Cantidad,
	RespuestaBucle,
	HoraMinuto,
	Autocompletar,
	ValorTipo,
	Prioridad,
	Memoria,
	InformanteMultiple,
	SeleccionKish
}
