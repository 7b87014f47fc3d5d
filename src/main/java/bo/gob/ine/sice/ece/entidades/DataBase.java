package bo.gob.ine.sice.ece.entidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import bo.gob.ine.sice.ece.MyApplication;
import bo.gob.ine.sice.sice.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Where the database file lives, whether it exists, and the creation of a new one with the schema
 * shipped in res/raw/esquema.sql.
 */
public class DataBase {

    /**
     * The "dbpath" preference of sice.xml, otherwise the app's database "sice".
     */
    public static String getFileDB() {
        Context context = MyApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
        // The default path is used only when the "dbpath" preference is absent.
        return preferences.getString("dbpath", context.getDatabasePath("sice").getPath());
    }

    public static boolean existsDataBase(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the database file and runs the schema on it, one statement per ';' at a line end,
     * in a single transaction.
     */
    static SQLiteDatabase crear(String path) {
        File file = new File(path);
        // Creates missing folders, which a custom dbpath may need.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        StringBuilder sql = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(MyApplication.getContext().getResources().openRawResource(R.raw.esquema), "UTF-8"));
            db.beginTransaction();
            try {
                String linea;
                while ((linea = reader.readLine()) != null) {
                    sql.append(linea).append("\n");
                    // A statement ends only at a line ending in ';'. A ';' in mid-line does not
                    // split, and text after the last ';' is never run.
                    if (linea.trim().endsWith(";")) {
                        db.execSQL(sql.toString());
                        sql.setLength(0);
                    }
                }
                // A failing statement throws before this line, so endTransaction rolls the schema
                // back. The empty file is still left on disk.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                reader.close();
            }
        } catch (IOException e) {
            // A read error is only logged, and the database is returned as it stands.
            e.printStackTrace();
        }
        return db;
    }
}
