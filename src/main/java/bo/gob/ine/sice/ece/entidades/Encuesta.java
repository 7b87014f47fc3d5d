package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Row wrapper for the enc_encuesta table: one answer per informant, question and fila. Getters
 * read the current cursor row and setters stage values in filaNueva. id_last orders the path
 * through the questionnaire: the answer saved last has the highest id_last, and an answer with
 * id_last <= 0 is off the path.
 */
public class Encuesta extends Entidad {

    public Encuesta() {
        super("enc_encuesta");
    }

    /**
     * Saves the staged answer as the last one on the informant's path: its id_last is one more
     * than the informant's highest positive id_last. id_informante must be staged.
     */
    @Override
    public int guardar() {
        // Only positive id_last counts, so answers taken off the path with -1 never raise the
        // maximum.
        String query = "SELECT max(id_last)\n" +
                "FROM enc_encuesta\n" +
                "WHERE id_informante = ?\n" +
                "AND id_last > 0";
        // max() over no rows is NULL, read as 0, so the first answer gets id_last 1.
        int max = consultarEntero(query, String.valueOf(filaNueva.getAsInteger("id_informante")));
        // Example: path answers with id_last 1 to 7 plus one at -1 give a new id_last of 8.
        return guardar(max + 1);
    }

    /**
     * Saves the staged answer with the given id_last. A value of -1 keeps the answer but takes it
     * off the path, as when stepping back.
     */
    public int guardar(int idLast) {
        // Replaces any id_last already staged.
        filaNueva.put("id_last", idLast);
        return super.guardar();
    }

    /**
     * Checks the staged answer of question cod (id_informante, id_pregunta, fila and apiestado
     * must be staged). Returns "Ok", "Error:<message>" when the answer must not be saved, or
     * "Aviso:<message>" when it may be saved with an observation. Answers marked no aplica, se
     * niega or no sabe skip every check. The question's rpn is evaluated as in evaluar, with cod
     * read from codResp and these keywords: EDAD (edad, else edadDesc when hayEdad), MIEMBROS
     * (nroMiembros), NACIMIENTO (fechaNac), PARENTESCO (parentesco), CONTARPARENTESCO
     * (contarParentesco) and MESES (nroMes). A result of 0 or less gives the question's mensaje,
     * whose first 6 characters are its prefix ("Error:" or "Aviso:").
     */
    public String isValid(String cod, String codResp, String edadDesc, boolean hayEdad, String nroMiembros, String fechaNac, String edad, String parentesco, int contarParentesco, String nroMes) {
        String estado = filaNueva.getAsString("apiestado");
        // A null apiestado matches none of these and goes on to the checks.
        if (Estado.NOAPLICA.toString().equals(estado) || Estado.SENIEGA.toString().equals(estado) || Estado.NOSABE.toString().equals(estado)) {
            return "Ok";
        }
        // "-1" (or "-1.0" from numeric views) means nothing was entered or selected.
        if (codResp.equals("-1") || codResp.equals("-1.0")) {
            return "Error:Debe introducir/seleccionar un valor.";
        }

        String res = "Ok";
        Pregunta pregunta = new Pregunta();
        if (pregunta.abrir(filaNueva.getAsInteger("id_pregunta"))) {
            TipoPregunta tipo = pregunta.get_id_tipo_pregunta();
            // Each bound applies only when it is greater than 0. A value that does not parse gets
            // the same range message.
            if (tipo == TipoPregunta.Numero || tipo == TipoPregunta.Decimal) {
                try {
                    // A bound of 0 or less is ignored. Example: with minimo 18 and maximo 0, 10
                    // fails and 200 passes.
                    if ((Float.parseFloat(codResp) < pregunta.get_minimo() && pregunta.get_minimo() > 0) || (Float.parseFloat(codResp) > pregunta.get_maximo() && pregunta.get_maximo() > 0)) {
                        res = String.format("Error:El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo());
                    }
                } catch (Exception e) {
                    res = String.format("Error:El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo());
                }
            } else if ((tipo == TipoPregunta.Abierta || tipo == TipoPregunta.Memoria) && Float.parseFloat(codResp) < pregunta.get_minimo() && pregunta.get_minimo() > 0) {
                // For open questions the code is the length of the text.
                res = String.format("Error:La longitud de " + pregunta.get_codigo_pregunta() + " debe ser %d", pregunta.get_minimo());
            }

            String rpn = pregunta.get_rpn();
            // The rule runs only after the range checks pass, so a range message always wins.
            if (res.equals("Ok") && rpn != null && !rpn.trim().equals("")) {
                Map<String, Float> claves = new HashMap<String, Float>();
                float valorEdad = numero(edad);
                // edadDesc is used only when edad is null. A non-null edad that does not parse
                // gives 0.
                if (edad == null && hayEdad) {
                    valorEdad = numero(edadDesc);
                }
                claves.put("EDAD", valorEdad);
                claves.put("MIEMBROS", numero(nroMiembros));
                claves.put("NACIMIENTO", numero(fechaNac));
                claves.put("PARENTESCO", numero(parentesco));
                claves.put("CONTARPARENTESCO", (float) contarParentesco);
                // nroMes comes from obtenerCod, so only the value of its first pair counts.
                claves.put("MESES", numero(nroMes == null ? null : nroMes.split(";")[0].split(",")[0]));
                // calcular checks claves before anything else, so a question code equal to a
                // keyword reads the keyword. Exactly 0 also fails.
                if (calcular(rpn, filaNueva.getAsInteger("id_informante"), filaNueva.getAsInteger("fila"), cod, codResp, claves) <= 0) {
                    res = pregunta.get_mensaje();
                }
            }
        }
        // Called whether or not the question opened.
        pregunta.free();
        return res;
    }

    /**
     * Returns the id_pregunta of the informant's answer with the highest id_last, the last one
     * saved, or 0 when the informant has no answers.
     */
    public static int ultima(int idInformante) {
        // No id_last filter. Off-path answers (-1) sort last, so one is returned only when the
        // informant has no answer on the path.
        String query = "SELECT id_pregunta\n" +
                "FROM enc_encuesta\n" +
                "WHERE id_informante = ?\n" +
                "ORDER BY id_last DESC\n" +
                "LIMIT 1";
        return consultarEntero(query, String.valueOf(idInformante));
    }

    /**
     * Returns the answer text of the question with code codigoPregunta for the informant and fila,
     * or null when that answer is not on the path.
     */
    public static String obtenerValor(int idInformante, String codigoPregunta, int fila) {
        // If several rows match, the first row read is used.
        String query = "SELECT e.respuesta\n" +
                "FROM enc_encuesta e, enc_pregunta p\n" +
                "WHERE e.id_pregunta = p.id_pregunta\n" +
                "AND p.codigo_pregunta = ?\n" +
                "AND e.id_informante = ?\n" +
                "AND e.fila = ?\n" +
                "AND e.id_last > 0";
        return consultarTexto(query, codigoPregunta, String.valueOf(idInformante), String.valueOf(fila));
    }

    /**
     * Returns the answer code of the question with code codigoPregunta for the informant and fila
     * as ';'-separated "value,code" pairs, or "" when that answer is not on the path. See pares.
     */
    public static String obtenerCod(int idInformante, String codigoPregunta, int fila) {
        String res = "";
        String query = "SELECT e.codigo_respuesta, p.id_tipo_pregunta\n" +
                "FROM enc_encuesta e, enc_pregunta p\n" +
                "WHERE e.id_pregunta = p.id_pregunta\n" +
                "AND p.codigo_pregunta = ?\n" +
                "AND e.id_informante = ?\n" +
                "AND e.fila = ?\n" +
                "AND e.id_last > 0";
        Cursor cursor = conn.rawQuery(query, new String[]{codigoPregunta, String.valueOf(idInformante), String.valueOf(fila)});
        if (cursor.moveToFirst()) {
            // id_tipo_pregunta is read as a TipoPregunta ordinal. A value outside the enum throws
            // ArrayIndexOutOfBoundsException.
            res = pares(cursor.getString(0), TipoPregunta.values()[cursor.getInt(1)]);
        }
        cursor.close();
        return res;
    }

    /**
     * Turns an answer code into "value,code" pairs. The value is what a rule computes with and
     * the code is what "~" tests. A ValorTipo code "code,amount" gives "amount,code"; a code that
     * already lists pairs (Multiple, Prioridad: "c,c;c,c") stays as it is; any other code c gives
     * "c,c".
     */
    private static String pares(String codigo, TipoPregunta tipo) {
        if (codigo == null || codigo.trim().equals("")) {
            return "";
        }
        codigo = codigo.trim();
        // Example: ValorTipo "3,250" gives "250,3". Only the first two parts are used.
        if (tipo == TipoPregunta.ValorTipo && codigo.contains(",")) {
            String[] partes = codigo.split(",");
            return partes[1] + "," + partes[0];
        }
        String res = "";
        for (String c : codigo.split(";")) {
            // Examples: Multiple "1;4" gives "1,1;4,4", and "2,1;5,2" stays as it is.
            res += (res.equals("") ? "" : ";") + (c.contains(",") ? c : c + "," + c);
        }
        return res;
    }

    /**
     * Returns the value of an RPN expression separated by spaces, or 0 when it is empty. Tokens
     * are read as in Flujo.evaluar: a question code (first character A-Z) is its answer for the
     * informant and fila (the first value of obtenerCod, 0 when unanswered), except cod, which is
     * read from codResp when codResp is not null; the keywords KISH, KISH2, CIVIL, CONTAR and CARNET
     * are computed; a token starting with a digit is a number; anything else is an operator.
     */
    public static Float evaluar(String rpn, int idInformante, int fila, String cod, String codResp) {
        return calcular(rpn, idInformante, fila, cod, codResp, null);
    }

    private static float calcular(String rpn, int idInformante, int fila, String cod, String codResp, Map<String, Float> claves) {
        if (rpn == null || rpn.trim().equals("")) {
            return 0f;
        }
        LinkedList<Float> stack = new LinkedList<Float>();
        // Kept across tokens, so "~" tests the codes of the last question token read. Before any
        // question token it holds nothing and "~" gives 0.
        String[] arrvalue = new String[]{};
        String value;
        float operand1, operand2;
        int caracter;
        // Tokens are split on runs of spaces only. Tabs or newlines stay inside a token.
        for (String next : rpn.trim().split(" +")) {
            // 65 to 90 are ASCII 'A' to 'Z' and 48 to 57 are '0' to '9'. A token such as "-1"
            // starts with '-' and is taken as the operator "-".
            caracter = (byte) next.charAt(0);
            if (caracter > 64 && caracter < 91) {
                if (claves != null && claves.containsKey(next)) {
                    stack.add(claves.get(next));
                    continue;
                }
                switch (next) {
                    case "KISH":
                        stack.add(Informante.getKish(idInformante));
                        break;
                    case "KISH2":
                        stack.add(Informante.getKish2(idInformante));
                        break;
                    case "CIVIL":
                        stack.add((float) civil(idInformante, next, fila));
                        break;
                    case "CONTAR":
                        stack.add((float) contar(idInformante, next, fila));
                        break;
                    case "CARNET":
                        stack.add(Informante.getCarnet(idInformante, fila));
                        break;
                    default:
                        // The answer being validated is not stored yet, so it comes from codResp.
                        if (next.equals(cod) && codResp != null) {
                            // The pending answer is paired using the type of its own question.
                            arrvalue = pares(codResp, tipo(cod)).split(";");
                        } else {
                            arrvalue = obtenerCod(idInformante, next, fila).split(";");
                        }
                        // An unanswered question reads as value 0, and "~" then tests against code
                        // 0.
                        if (arrvalue[0].equals("")) {
                            arrvalue = new String[]{"0,0"};
                        }
                        // Only the first pair's value is pushed. Example: "1,1;4,4" pushes 1.
                        value = arrvalue[0].split(",")[0];
                        if (value != null && !value.equals("")) {
                            try {
                                stack.add(Float.valueOf(value));
                            } catch (Exception e) {
                                stack.add(0f);
                            }
                        } else {
                            // A pair with an empty value, such as ",5", ends the whole rule with
                            // 0.
                            return 0f;
                        }
                        break;
                }
            } else if (caracter > 47 && caracter < 58) {
                // The token must parse as a float. "2.5" does, while "2x" throws
                // NumberFormatException.
                stack.add(Float.parseFloat(next));
            } else {
                // operand2 is the top of the stack and operand1 the one below it.
                operand2 = stack.pollLast();
                if (next.equals("!")) {
                    // Gives 1 for 0 and 0 for any other value, negatives included.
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
                            // Float division. Dividing by 0 gives Infinity or NaN rather than an
                            // exception.
                            stack.add(operand1 / operand2);
                            break;
                        case "\\":
                            // Truncates toward zero. Example: 7 \ 2 = 3 and -7 \ 2 = -3.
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
                            // Exact float comparison. Values read as whole-number codes compare as
                            // expected.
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
                            for (String s : arrvalue) {
                                // The code tested is operand1, and operand2 is discarded. Example:
                                // P1 answered "1;4" gives pairs 1,1 and 4,4, so "4 P1 ~" gives 1
                                // and "2 P1 ~" gives 0.
                                if (operand1 == Float.valueOf(s.split(",")[1])) {
                                    found = true;
                                    break;
                                }
                            }
                            stack.add(found ? 1f : 0f);
                            break;
                        case "&&":
                            // Only values above 0 count as true, so a negative operand is false.
                            stack.add(operand1 > 0 && operand2 > 0 ? 1f : 0f);
                            break;
                        case "||":
                            // Tests the sum, not each operand. Example: 1 and -1 give 0.
                            stack.add(operand1 + operand2 > 0 ? 1f : 0f);
                            break;
                    }
                }
            }
        }
        // The top of the stack is the result and values below it are ignored. An empty stack
        // throws NoSuchElementException.
        return stack.getLast();
    }

    /**
     * Answer type of the question with code codigoPregunta; Abierta when there is none.
     */
    private static TipoPregunta tipo(String codigoPregunta) {
        String query = "SELECT id_tipo_pregunta\n" +
                "FROM enc_pregunta\n" +
                "WHERE codigo_pregunta = ?";
        // No row gives 0, which is Abierta
        return TipoPregunta.values()[consultarEntero(query, codigoPregunta)];
    }

    /**
     * A number read from an answer; 0 when it is null or does not parse.
     */
    private static float numero(String valor) {
        try {
            // A null valor fails on trim() and also gives 0.
            return Float.parseFloat(valor.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * CIVIL: how many children of the informant aged 15 or more (2036) and resident (14992 = 1)
     * were not yet chosen in question 36557 up to this fila.
     */
    public static int civil(int idInformante, String variable, int fila) {
        String query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre = ?\n" +
                "AND (SELECT CAST(respuesta AS Int) FROM enc_encuesta WHERE id_informante = i.id_informante AND id_pregunta = 2036) >= 15\n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) FROM enc_encuesta WHERE id_informante = i.id_informante AND id_pregunta = 14992) = 1\n" +
                "AND i.codigo NOT IN (SELECT codigo_respuesta FROM enc_encuesta WHERE id_informante = ? AND id_pregunta = 36557 AND id_last > 0 AND fila <= ?)";
        // idInformante is bound twice, as the parent of the children and as the informant whose
        // 36557 answers are excluded. A child is matched by its codigo against codigo_respuesta.
        return consultarEntero(query, String.valueOf(idInformante), String.valueOf(idInformante), String.valueOf(fila));
    }

    /**
     * CONTAR: how many answers of the informant in this fila are on the path.
     */
    public static int contar(int idInformante, String variable, int fila) {
        String query = "SELECT count(*)\n" +
                "FROM enc_encuesta\n" +
                "WHERE id_informante = ?\n" +
                "AND fila = ?\n" +
                "AND id_last > 0";
        return consultarEntero(query, String.valueOf(idInformante), String.valueOf(fila));
    }

    /**
     * Returns the answer code of the informant to the question, or null when there is none.
     */
    public static String getRespuesta(int idInformante, int idPregunta) {
        // With several filas the lowest one is taken. There is no id_last filter, so off-path
        // answers count too.
        String query = "SELECT codigo_respuesta\n" +
                "FROM enc_encuesta\n" +
                "WHERE id_informante = ?\n" +
                "AND id_pregunta = ?\n" +
                "ORDER BY fila\n" +
                "LIMIT 1";
        return consultarTexto(query, String.valueOf(idInformante), String.valueOf(idPregunta));
    }

    /**
     * Returns the different answer texts already given in the UPM to the question with code
     * codigoPregunta, in alphabetical order.
     */
    public static String[] getRespuesta(int idUpm, String codigoPregunta) {
        String[] res;
        String query = "SELECT DISTINCT e.respuesta\n" +
                "FROM enc_encuesta e, enc_pregunta p, ope_movimiento m\n" +
                "WHERE e.id_pregunta = p.id_pregunta\n" +
                "AND e.id_movimiento = m.id_movimiento\n" +
                "AND p.codigo_pregunta = ?\n" +
                "AND m.id_upm = ?\n" +
                "AND e.respuesta IS NOT NULL\n" +
                "ORDER BY e.respuesta";
        Cursor cursor = conn.rawQuery(query, new String[]{codigoPregunta, String.valueOf(idUpm)});
        // Sized from the row count so that every DISTINCT value has a slot.
        res = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                res[i++] = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Options made of the informant's answers to the loop question with code variableBucle, one
     * per fila on the path: keyed by fila, valued "fila|answer text".
     */
    public static Map<Integer, String> getRespuestas(Integer idInformante, String variableBucle) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String query = "SELECT e.fila, e.respuesta\n" +
                "FROM enc_encuesta e, enc_pregunta p\n" +
                "WHERE e.id_pregunta = p.id_pregunta\n" +
                "AND p.codigo_pregunta = ?\n" +
                "AND e.id_informante = ?\n" +
                "AND e.id_last > 0\n" +
                "ORDER BY e.fila";
        Cursor cursor = conn.rawQuery(query, new String[]{variableBucle, String.valueOf(idInformante)});
        if (cursor.moveToFirst()) {
            do {
                // Example: fila 2 with respuesta "texto" gives 2 -> "2|texto". A repeated fila
                // overwrites its value but keeps its first place.
                res.put(cursor.getInt(0), cursor.getInt(0) + "|" + cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the sex code (S1A_02) the informant had in the previous period, or null when it has
     * no previous record or answer.
     */
    public static String sexo_anterior(int idInformante) {
        String query = "SELECT ea.codigo_respuesta\n" +
                "FROM enc_informante i, enc_encuesta_anterior ea, enc_pregunta p\n" +
                "WHERE ea.id_informante = i.id_informante_anterior\n" +
                "AND ea.id_pregunta = p.id_pregunta\n" +
                "AND p.codigo_pregunta = ?\n" +
                "AND i.id_informante = ?";
        return consultarTexto(query, "S1A_02", String.valueOf(idInformante));
    }

    /**
     * Counts the non-annulled persons of the informant's household (the informant itself on level
     * 1, its parent otherwise) that are residents (14992 = 1).
     */
    public static String numeroRecidentesVivienda(int idInformante) {
        String query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre = (SELECT CASE WHEN id_nivel = 1 THEN id_informante ELSE id_informante_padre END FROM enc_informante WHERE id_informante = ?)\n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) FROM enc_encuesta WHERE id_informante = i.id_informante AND id_pregunta = 14992) = 1";
        return String.valueOf(consultarEntero(query, String.valueOf(idInformante)));
    }

    /**
     * Returns the informant's date of birth (question 2035) as its answer code, a day count that
     * compares as a number, or null when there is none.
     */
    public static String fechaNacimiento(int idInformante) {
        return getRespuesta(idInformante, 2035);
    }

    /**
     * Returns the informant's age, the answer text of question 2036, or null when there is none.
     */
    public static String getEdad(int idInformante) {
        // Filtered by neither fila nor id_last, so the first matching row is returned even if it
        // is off the path.
        String query = "SELECT respuesta\n" +
                "FROM enc_encuesta\n" +
                "WHERE id_informante = ?\n" +
                "AND id_pregunta = 2036";
        return consultarTexto(query, String.valueOf(idInformante));
    }

    /**
     * Returns the informant's relationship to the head of the household, the answer code of
     * question 2037 (1 is the head), or null when there is none.
     */
    public static String getParentesco(int idInformante) {
        return getRespuesta(idInformante, 2037);
    }

    /**
     * Counts the other non-annulled persons of the informant's household whose relationship code
     * (2037) is 1, the head of the household.
     */
    public static int getContarParentesco2(int idInformante) {
        String query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante <> ?\n" +
                "AND i.id_informante_padre = (SELECT CASE WHEN id_nivel = 1 THEN id_informante ELSE id_informante_padre END FROM enc_informante WHERE id_informante = ?)\n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) FROM enc_encuesta WHERE id_informante = i.id_informante AND id_pregunta = 2037) = 1";
        return consultarEntero(query, String.valueOf(idInformante), String.valueOf(idInformante));
    }

    /**
     * First column of the query's first row as an int; 0 when there is no row or the value is NULL.
     */
    private static int consultarEntero(String query, String... args) {
        int res = 0;
        Cursor cursor = conn.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }

    /**
     * First column of the query's first row as text; null when there is no row or the value is NULL.
     */
    private static String consultarTexto(String query, String... args) {
        String res = null;
        Cursor cursor = conn.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    public void set_id_informante(Integer id_informante) {
        filaNueva.put("id_informante", id_informante);
    }

    public void set_id_movimiento(Integer id_movimiento) {
        filaNueva.put("id_movimiento", id_movimiento);
    }

    public void set_id_pregunta(Integer id_pregunta) {
        filaNueva.put("id_pregunta", id_pregunta);
    }

    public Integer get_id_respuesta() {
        // Getters read filaActual, which must be positioned on a row.
        return filaActual.getInt(filaActual.getColumnIndex("id_respuesta"));
    }

    public void set_id_respuesta(Integer id_respuesta) {
        filaNueva.put("id_respuesta", id_respuesta);
    }

    public String get_codigo_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_respuesta"));
    }

    public void set_codigo_respuesta(String codigo_respuesta) {
        filaNueva.put("codigo_respuesta", codigo_respuesta);
    }

    public String get_respuesta() {
        return filaActual.getString(filaActual.getColumnIndex("respuesta"));
    }

    public void set_respuesta(String respuesta) {
        filaNueva.put("respuesta", respuesta);
    }

    public int get_fila() {
        return filaActual.getInt(filaActual.getColumnIndex("fila"));
    }

    public void set_fila(int fila) {
        filaNueva.put("fila", fila);
    }

    public String get_observacion() {
        return filaActual.getString(filaActual.getColumnIndex("observacion"));
    }

    public void set_observacion(String observacion) {
        filaNueva.put("observacion", observacion);
    }

    public Estado get_apiestado() {
        // valueOf throws for a null or unknown state string.
        return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
    }

    public void set_apiestado(Estado apiestado) {
        // Stored as toString(), the same form that isValid compares against.
        filaNueva.put("apiestado", apiestado.toString());
    }

    public void set_usucre(String usucre) {
        filaNueva.put("usucre", usucre);
    }

    public void set_usumod(String usumod) {
        filaNueva.put("usumod", usumod);
    }

    public void set_fecmod(Long fecmod) {
        filaNueva.put("fecmod", fecmod);
    }
}
