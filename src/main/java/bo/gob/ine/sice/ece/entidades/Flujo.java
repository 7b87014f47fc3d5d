/*
 * Navigates a survey questionnaire using the branching rules stored in enc_flujo, the table this
 * entity is bound to. siguiente finds the last saved row of a question in enc_encuesta and tries
 * that question's rules in order with evaluar. When no rule holds it falls back to
 * siguienteDirecta, then works out the row number and level for the destination question. evaluar
 * runs a rule's rpn string on a float stack, reading answers through Encuesta and Informante.
 * anterior returns the most recently recorded question, and updateRegla rewrites ':' to '|' in all
 * stored rules.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;
import android.util.Log;

import java.util.LinkedList;

public class Flujo extends Entidad {

    /**
     * Binds the entity to enc_flujo through Entidad; conn, filaActual and filaNueva used below
     * come from Entidad.
     */
    public Flujo() {
        super("enc_flujo");
    }

    /**
     * Returns {id_pregunta, fila} of this informant's enc_encuesta row with the highest id_last,
     * or {-1, -1} when the informant has no rows. LIMIT 1 means the loop reads at most one row.
     */
    public int[] anterior(int id_informante) {
        int id = -1, fila = -1;

        String query = "SELECT fila, id_pregunta\n" + "FROM enc_encuesta\n"
                + "WHERE id_informante = " + id_informante + "\n"
                + "ORDER BY id_last DESC\n" + "LIMIT 1";
        Cursor row = conn.rawQuery(query, null);

        if (row.moveToFirst()) {
            do {
                fila = row.getInt(0);
                id = row.getInt(1);
            } while (row.moveToNext());
        }

        row.close();

        return new int[] { id, fila };
    }

    // Evalua una expresion en notacion polaca inversa separada por espacios
    public boolean evaluar(String rpn, int id_informante, int fila_actual) {
        // A null or empty rule always holds, so the method falls through to return true without
        // evaluating anything.
        if (rpn != null && !rpn.equals("")) {
            LinkedList<Float> stack = new LinkedList<Float>();
            // Tokens must be separated by exactly one space, because charAt(0) is read from every
            // token and an empty token would throw.
            String[] token = rpn.split(" ");
            float operand1, operand2;
            // arrvalue keeps the full code list of the most recent question-code token, so a later
            // '~' can test membership against it.
            String[] arrvalue = new String[] {};
            String value = "";
            int caracter;
            for (String next : token) {
                // The first character decides the token kind: 'A'-'Z' (65-90) is a built-in or a
                // question code, '0'-'9' (48-57) is a numeric literal, and anything else is an
                // operator.
                caracter = (byte) next.charAt(0);
                if (caracter > 64 && caracter < 91) {
                    switch (next) {
                        case "KISH":
                            stack.add(Informante.getKish(id_informante));
                            break;
                        case "KISH2":
                            stack.add(Informante.getKish2(id_informante));
                            break;
                        case "CIVIL":
                            stack.add((float) Encuesta.civil(id_informante, next, fila_actual));
                            break;
                        case "CONTAR":
                            stack.add((float) Encuesta.contar(id_informante, next, fila_actual));
                            break;
                        case "CARNET":
                            stack.add(Informante.getCarnet(id_informante, fila_actual));
                            break;
                        default:
                            // Any other uppercase token is a question code. obtenerCod's result is
                            // split on ';' into entries, and the value pushed is the first
                            // ','-separated field of the first entry. An empty answer becomes
                            // "0,0" and pushes 0. For example, "3,1;5,2" pushes 3 and keeps both
                            // entries for '~'.
                            arrvalue = (Encuesta.obtenerCod(id_informante, next, fila_actual)).split(";");
                            if (arrvalue[0].equals("")) {
                                arrvalue = new String[] { "0,0" };
                            }
                            value = arrvalue[0].split(",")[0];
                            // If the first entry has an empty first field, as in ",2", evaluation
                            // stops and the rule is false. A non-numeric value pushes 0 instead.
                            if (value != null && !value.equals("")) {
                                try {
                                    stack.add(Float.valueOf(value));
                                } catch (Exception e) {
                                    stack.add(0f);
                                }
                            } else {
                                return false;
                            }
                            break;
                    }
                } else {
                    if (caracter > 47 && caracter < 58) {
                        stack.add(Float.parseFloat(next));
                    } else {
                        // Operands come off the stack top first: operand2 is the top and operand1
                        // the value below it, so "10 4 -" pushes 6. '!' is the only unary operator
                        // and pushes 1 when its operand is 0, otherwise 0.
                        operand2 = stack.pollLast();
                        if (next.equals("!")) {
                            stack.add(operand2 == 0 ? 1f : 0f);
                        } else {
                            operand1 = stack.pollLast();
                            switch (next) {
                                case "+":
                                    stack.add(operand1 + operand2);
                                    break;
                                case "-":
                                    stack.add(operand1 - operand2);
                                    break;
                                case "*":
                                    stack.add(operand1 * operand2);
                                    break;
                                case "/":
                                    stack.add(operand1 / operand2);
                                    break;
                                case "\\":
                                    // Integer division truncates toward zero by casting the
                                    // quotient to int: 7 \ 2 gives 3 and -7 \ 2 gives -3.
                                    stack.add((float) ((int) (operand1 / operand2)));
                                    break;
                                case "%":
                                    stack.add(operand1 % operand2);
                                    break;
                                case "^":
                                    stack.add((float) Math.pow(operand1, operand2));
                                    break;
                                case "=":
                                case "==":
                                    // Comparison and logical operators push 1 for true and 0 for
                                    // false, so their results can feed further arithmetic.
                                    stack.add(operand1 == operand2 ? 1f : 0f);
                                    break;
                                case "!=":
                                    stack.add(operand1 != operand2 ? 1f : 0f);
                                    break;
                                case "<=":
                                    stack.add(operand1 <= operand2 ? 1f : 0f);
                                    break;
                                case ">=":
                                    stack.add(operand1 >= operand2 ? 1f : 0f);
                                    break;
                                case "<":
                                    stack.add(operand1 < operand2 ? 1f : 0f);
                                    break;
                                case ">":
                                    stack.add(operand1 > operand2 ? 1f : 0f);
                                    break;
                                case "~":
                                    // pertenencia al conjunto de codigos de la ultima variable leida
                                    boolean found = false;
                                    // operand1 is compared with the second field of each entry
                                    // saved from the last question code, and operand2 is popped
                                    // and ignored. With codes "3,1;5,2", the tokens "2 0 ~" push 1
                                    // because 2 matches the second entry.
                                    for (String s : arrvalue) {
                                        if (operand1 == Float.valueOf(s.split(",")[1])) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    stack.add(found ? 1f : 0f);
                                    break;
                                case "&&":
                                    stack.add(operand1 > 0 && operand2 > 0 ? 1f : 0f);
                                    break;
                                case "||":
                                    // '||' holds when the sum of both operands is positive, so 0
                                    // || 1 gives 1 and 0 || 0 gives 0.
                                    stack.add(operand1 + operand2 > 0 ? 1f : 0f);
                                    break;
                            }

                        }
                    }
                }
            }
            // The rule holds only when the value left on top of the stack is positive.
            return (stack.getLast() > 0 ? true : false);
        }
        return true;
    }

    /**
     * Returns the question in the current project with the smallest codigo_pregunta greater than
     * id_pregunta's code, i.e. the next question in code order. Returns -1 when there is none.
     */
    public int siguienteDirecta(int id_pregunta) { // default para esta pregunta
        int id = -1;
        String query = "SELECT p1.id_pregunta\n"
                + "FROM enc_pregunta p1, enc_pregunta p2\n"
                + "WHERE p1.codigo_pregunta > p2.codigo_pregunta\n"
                + "AND p2.id_pregunta = " + id_pregunta + "\n"
                + "AND p1.id_proyecto = " + Usuario.getProyecto() + "\n"
                + "ORDER BY p1.codigo_pregunta\n" + "LIMIT 1";
        Cursor row = conn.rawQuery(query, null);
        if (row.moveToFirst()) {
            do {
                id = row.getInt(0);
            } while (row.moveToNext());
        }

        row.close();
        return id;
    }

    /**
     * Returns {destination question, fila, nivel}. nivel is the destination's id_nivel, or -1 when
     * that question is not found in enc_pregunta.
     */
    public int[] siguiente(int id_informante, int id_pregunta) {
        int id = 0, fila = -1, nivel = -1;

        // Takes the highest row number already saved for this question with id_last > 0. fila
        // stays -1 when there is none.
        String query = "SELECT fila\n" + "FROM enc_encuesta\n"
                + "WHERE id_informante = " + id_informante + "\n"
                + "AND id_pregunta = " + id_pregunta + "\n"
                + "AND id_last > 0\n" + "ORDER BY fila DESC\n" + "LIMIT 1";

        Cursor row = conn.rawQuery(query, null);
        if (row.moveToFirst()) {
            do {
                fila = row.getInt(0);
                Log.d("fila:", id_informante + "-" + id_pregunta + "-" + fila);
            } while (row.moveToNext());
        }

        row.close();

        if (fila > 0) {
            // Rules for the question in the current project are tried in orden, then id_flujo
            // order. The first rule whose rpn holds supplies the destination and ends the loop.
            if (abrir("id_pregunta = " + id_pregunta + " AND id_proyecto = "
                    + Usuario.getProyecto(), "orden, id_flujo")) {
                do {
                    if (id_pregunta == 15343) { // esta pregunta evalua sus reglas con la fila siguiente
                        if (evaluar(get_rpn(), id_informante, (fila + 1))) {
                            id = get_id_pregunta_destino();
                            break;
                        }
                    } else {
                        if (evaluar(get_rpn(), id_informante, fila)) {
                            id = get_id_pregunta_destino();
                            break;
                        }
                    }
                } while (siguiente());
            }
            // free() is called whether or not abrir returned rules. If no rule matched, id is
            // still 0 and the next question in code order is used.
            free();
            if (id == 0) {
                id = siguienteDirecta(id_pregunta);
            }
            // Column 0 is 1 when the current question's code is greater than the destination's,
            // i.e. a jump back. In that case fila advances, so a jump back from row 2 lands on row
            // 3. Otherwise, a current question with bucle = 1 resets fila to 1, and in all other
            // cases fila is kept.
            query = "SELECT p1.codigo_pregunta > p2.codigo_pregunta, p1.bucle, p2.id_nivel\n"
                    + "FROM enc_pregunta p1, enc_pregunta p2\n"
                    + "WHERE p1.id_pregunta = " + id_pregunta + "\n"
                    + "AND p2.id_pregunta = " + id;
            row = conn.rawQuery(query, null);
            if (row.moveToFirst()) {
                do {
                    if (row.getInt(0) == 1) { // salto hacia atras: siguiente fila
                        fila++;
                    } else if (row.getInt(1) == 1) { // bucle
                        fila = 1;
                    }
                    nivel = row.getInt(2);
                } while (row.moveToNext());
            }
            row.close();
        } else {
            // With no saved row, the result stays on the same question at row 1, and nivel stays
            // -1.
            id = id_pregunta;
            fila = 1;
        }
        return new int[] { id, fila, nivel };
    }

    /**
     * Replaces every ':' with '|' in the regla and rpn columns of all enc_flujo rows. Both columns
     * change in one transaction, and endTransaction without setTransactionSuccessful rolls back if
     * execSQL throws.
     */
    public void updateRegla() {
        conn.beginTransaction();
        try {
            conn.execSQL("UPDATE enc_flujo\n"
                    + "SET regla = replace(regla, ':', '|'),\n"
                    + "rpn = replace(rpn, ':', '|')");
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Getters read a named column from the current row in filaActual; getColumnIndex gives -1 for
     * a column the query lacks, and the read then fails. Setters only stage values in filaNueva.
     */
    public Integer get_id_flujo() {
        return filaActual.getInt(filaActual.getColumnIndex("id_flujo"));
    }

    public void set_id_flujo(Integer x) {
        filaNueva.put("id_flujo", x);
    }

    public String get_id_proyecto() {
        return filaActual.getString(filaActual.getColumnIndex("id_proyecto"));
    }

    public void set_id_proyecto(String x) {
        filaNueva.put("id_proyecto", x);
    }

    public Integer get_id_pregunta() {
        return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
    }

    public void set_id_pregunta(Integer x) {
        filaNueva.put("id_pregunta", x);
    }

    public Integer get_id_pregunta_destino() {
        return filaActual.getInt(filaActual
                .getColumnIndex("id_pregunta_destino"));
    }

    public void set_id_pregunta_destino(Integer x) {
        filaNueva.put("id_pregunta_destino", x);
    }

    public String get_regla() {
        return filaActual.getString(filaActual.getColumnIndex("regla"));
    }

    public void set_regla(String x) {
        filaNueva.put("regla", x);
    }

    public String get_rpn() {
        return filaActual.getString(filaActual.getColumnIndex("rpn"));
    }

    public void set_rpn(String x) {
        filaNueva.put("rpn", x);
    }

    public String get_apiestado() {
        return filaActual.getString(filaActual.getColumnIndex("apiestado"));
    }

    public void set_apiestado(String x) {
        filaNueva.put("apiestado", x);
    }

    public String get_apitransaccion() {
        return filaActual.getString(filaActual.getColumnIndex("apitransaccion"));
    }

    public void set_apitransaccion(String x) {
        filaNueva.put("apitransaccion", x);
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));
    }

    public void set_usucre(String x) {
        filaNueva.put("usucre", x);
    }

    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));
    }

    public void set_feccre(Long x) {
        filaNueva.put("feccre", x);
    }

    public String get_usumod() {
        return filaActual.getString(filaActual.getColumnIndex("usumod"));
    }

    public void set_usumod(String x) {
        filaNueva.put("usumod", x);
    }

    public Long get_fecmod() {
        return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
    }

    public void set_fecmod(Long x) {
        filaNueva.put("fecmod", x);
    }
}
