package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;

public class Proyecto extends Entidad {

    public Proyecto() {
        super("ope_proyecto");
    }

    /**
     * Version of the questionnaire of the user's project, or null when the project is missing.
     */
    public static String getVersion() {
        String res = null;
        String query = "SELECT version\n" +
                "FROM ope_proyecto\n" +
                "WHERE id_proyecto = ?";
        // Reads the row of the user's project. With no matching row, moveToFirst is false and null
        // is returned; the cursor is closed on both paths.
        Cursor cursor = conn.rawQuery(query, new String[]{String.valueOf(Usuario.getProyecto())});
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Code that unlocks a concluded form of the user's project, or null when the project is
     * missing.
     */
    public static String getCodigoDesbloqueo() {
        String res = null;
        String query = "SELECT codigo_desbloqueo\n" +
                "FROM ope_proyecto\n" +
                "WHERE id_proyecto = ?";
        // Same lookup as getVersion, for a different column.
        Cursor cursor = conn.rawQuery(query, new String[]{String.valueOf(Usuario.getProyecto())});
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    public String get_nombre() {
        // filaActual must be on a row whose columns include nombre.
        return filaActual.getString(filaActual.getColumnIndex("nombre"));
    }
}
