/*
 * Checks one survey form against every rule stored for the current project and returns the
 * inconsistency messages as HTML. For each rule script, parse walks the script's JavaScript syntax
 * tree and loads each referenced question's recorded answers into a JavaScript array literal. eval
 * then runs the script with those arrays declared as variables. The sets and map below persist
 * across calls on one instance, so each question is queried once per instance. resumen drives the
 * loop, and parse must run before eval so the values exist.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;

public class Regla extends Entidad {

    /**
     * Names already resolved to questions, plus the built-in CONTAR; their literals are in
     * valores.
     */
    protected HashSet<String> variables = new HashSet<String>();
    /**
     * Names that matched no question in the project, kept so they are not queried again on later
     * nodes or rules.
     */
    protected HashSet<String> otros = new HashSet<String>();
    /**
     * Maps each uppercase variable name to the JavaScript literal declared for it; eval declares
     * every entry, including those loaded for earlier rules.
     */
    protected HashMap<String,String> valores = new HashMap<String,String>();

    public Regla() {
        super("enc_regla");
    }

    public void updateRegla(){
        // The update runs inside a transaction; if execSQL throws, the success flag is never set,
        // so endTransaction rolls the change back.
        conn.beginTransaction();
        try{

            // SQLite does not treat backslash as an escape, so this replaces the two-character
            // sequence backslash-colon in every stored rule with a pipe.
            String query="UPDATE enc_regla\n" +
                   "SET regla = replace(regla, '\\:', '|')";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        }
        catch(Exception ex){
            ex.printStackTrace();

        }
        finally {
            conn.endTransaction();
        }

    }

    /**
     * Must run before eval for the same script, since eval only declares what this method put in
     * valores. CONTAR is refreshed on every call with the count for this form.
     */
    public void parse(String js,int idBoleta) {
        this.variables.add("CONTAR");
        this.valores.put("CONTAR", String.valueOf(Informante.contar(idBoleta)));

        // The visitor returns true so child nodes are also visited, reaching names nested inside
        // expressions and calls.
        AstNode node = new Parser().parse(js, "<cmd>", 1);
        node.visit(new NodeVisitor() {

            String query = "SELECT id_pregunta, id_nivel\n"
                    + "FROM enc_pregunta\n"
                    + "WHERE codigo_pregunta = ?\n"
                    + "AND id_proyecto = " + Usuario.getProyecto();

            @Override
            public boolean visit(AstNode node) {
                if (node instanceof Name) {
                    // Names are uppercased before lookup and storage, so the keys in valores are
                    // uppercase.
                    String name = node.getString().toUpperCase();
                    if (variables.contains(name) || otros.contains(name)) {

                    }
                    else {
                        Cursor cursor = conn.rawQuery(query, new String[] {name});
                        if (cursor.moveToNext()) {
                            int nivel = cursor.getInt(1);
                            variables.add(name);
                            String query2 = "SELECT i.codigo, e.fila, e.codigo_respuesta\n"
                                    + "FROM enc_informante i, enc_encuesta e\n"
                                    + "WHERE i.id_informante = e.id_informante\n"
                                    + "AND e.id_last > 0\n"
                                    + "AND e.id_pregunta = " + cursor.getInt(0) + "\n";
                            // Level 1 answers belong to the form's own informant. Deeper levels
                            // read the informants whose parent is this form, ordered by their
                            // numeric codigo.
                            if (nivel == 1) {
                                query2 += "AND i.id_informante = " + idBoleta + "\n"
                                        + "ORDER BY e.fila";
                            } else {
                                query2 += "AND i.id_informante_padre = " + idBoleta + "\n"
                                        + "ORDER BY CAST(i.codigo AS Int), e.fila";
                            }
                            int codigo = 0;
                            int fila = 1;
                            String valor;
                            // The leading null fills index 0, so the answer for fila n lands at
                            // index n. For example, fila 1 with a and fila 3 with 5 gives
                            // [null,"a",null,5].
                            if (nivel == 1) {
                                valor = "[null";
                            } else {
                                valor = "[[null";
                            }

                            Cursor cursor2 = conn.rawQuery(query2, null);
                            while (cursor2.moveToNext()) {
                                // On levels below 1 a new code closes the current inner array and pads
                                // missing codes with empty arrays; for example, codes 1 then 3 give
                                // [[null],[null,..],[null],[null,..]]. A level 1 array holds only filas.
                                if (nivel != 1 && codigo != cursor2.getInt(0)) {
                                    fila = 1;
                                    while (codigo < cursor2.getInt(0)) {
                                        codigo++;
                                        valor += "],[null";
                                    }
                                }
                                // Gaps in fila are padded with null to keep each answer at its
                                // fila index.
                                while (fila < cursor2.getInt(1)) {
                                    fila++;
                                    valor += ",null";
                                }
                                valor += "," + literalJs(cursor2.getString(2));
                                fila++;
                            }
                            cursor2.close();
                            if (nivel == 1) {
                                valor += "]";
                            } else {
                                valor += "]]";
                            }
                            valores.put(name, valor);
                        }
                        else {
                            otros.add(name);
                        }
                        cursor.close();
                    }
                }
                return true;
            }
        });
    }



    /**
     * Turns a stored answer into a JavaScript literal. Null becomes null, numeric text is emitted
     * bare, and anything else becomes a double-quoted string.
     */
    private static String literalJs(String valor) {
        if (valor == null) {
            return "null";
        }
        String v = valor.trim();
        // The test is on the trimmed text, so " 12 " yields 12, but quoting below escapes the
        // untrimmed value.
        if (v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return v;
        }
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < valor.length(); i++) {
            char c = valor.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Prepends one var declaration per entry in valores, then evaluates the rule in a fresh Rhino
     * scope. A thrown error becomes "idRegla: message".
     */
    public String eval(String js,int idRegla){
        String texto = "";
        for (Map.Entry<String, String> entry : this.valores.entrySet()) {
            texto += "var " + entry.getKey() + " = " + entry.getValue() + ";\n";
        }

        String availableMessage="";
        Context cx = Context.enter();
        Object evaluado;
        try {
            Scriptable scope = cx.initStandardObjects();
            Object wrappedMessage = Context.javaToJS(availableMessage, scope);
            // The scope starts with a global named result holding an empty string.
            ScriptableObject.putProperty(scope, "result", wrappedMessage);
            String script=texto+js;
            // Level -1 makes Rhino interpret the script instead of compiling it to bytecode.
            cx.setOptimizationLevel(-1);
            evaluado = cx.evaluateString(scope,script, "EvaluationScript", 1,null);
        }catch (Exception e){
            return idRegla+": "+e.getMessage();
        }
        finally {
            Context.exit();
        }
        // Only a string completion value counts as a message; any other value, including undefined
        // or a number, yields null.
        return evaluado instanceof String ? (String)evaluado : null;
    }

    /**
     * Runs every rule in ELABORADO state for the current project against this form, one after
     * another on this instance, so loaded answers are shared between rules.
     */
    public Spanned resumen(int idBoleta){
        String res="";
        String query;
        query="SELECT id_regla, regla\n" +
                "FROM enc_regla\n" +
                "WHERE id_proyecto = "+Usuario.getProyecto()+"\n"+
                "AND apiestado LIKE 'ELABORADO'";
        Cursor cursor=null;
        try {
            cursor = conn.rawQuery(query, null);
            while (cursor.moveToNext()) {
                String js=cursor.getString(1);
                try {
                    this.parse(js,idBoleta);
                } catch (Exception e) {
                    // A rule that does not parse is left to eval, which reports its error with the
                    // rule's id, and the remaining rules still run.
                    e.printStackTrace();
                }
                String mensaje=this.eval(js,cursor.getInt(0));
                // Null means the rule produced no message; every message is followed by an HTML
                // line break.
                if (mensaje!=null){
                    res+= mensaje+"<br/>";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        // When every rule returned null, a fixed "no inconsistencies found" text is shown instead.
        return res.equals("")?Html.fromHtml("No se encontraron inconsistencias."):Html.fromHtml(res);
    }
}
