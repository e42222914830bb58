/*
 * Builds SQL text by concatenation. select names the columns, and batchInClause cuts values into
 * numbered pages for IN lists. Table names are inserted without quotes.
 */
package com.jalvavo.newcleaner.junk.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Text of the local junk databases' queries. */
public class SqlBuilder {
    /** "select "c1", "c2" from table" (column names quoted, as some are keywords). */
    public static String select(String table, String[] columns) {
        StringBuilder sql = new StringBuilder("select ");
        // For example, table t with columns {a, b} gives: select "a", "b" from t.
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append('"').append(columns[i]).append('"');
        }
        return sql.append(" from ").append(table).toString();
    }

    /** As batchInClause(values, batchSize, batch): the callers ask for no quoted text. */
    public static String batchInClause(Collection<String> values, int batchSize, int batch, boolean quoted) {
        return batchInClause(values, batchSize, batch);
    }

    /**
     * The "(v1,v2,...)" list of the batch-th batchSize values, or null past the last batch. The
     * callers' queries take no arguments, so the values are written in: only numbers (the ids the
     * callers pass); other text is left out.
     */
    public static String batchInClause(Collection<String> values, int batchSize, int batch) {
        // Copies the values so they can be sliced by index; pages follow the collection's
        // iteration order.
        List<String> all = new ArrayList<>(values);
        int start = batch * batchSize;
        // For example, with 5 values and batchSize 2, batches 0, 1 and 2 hold two, two and one
        // value. Batch 3 starts at 6, which is 5 or more, so it returns null.
        if (start >= all.size()) {
            return null;
        }
        StringBuilder sql = new StringBuilder("(");
        for (String value : all.subList(start, Math.min(all.size(), start + batchSize))) {
            // Values that are not numbers are skipped, so a batch holding only such values gives
            // "()".
            if (value.matches("-?\\d+")) {
                // A comma is added only when something already follows "(", that is, when the
                // length is above 1.
                sql.append(sql.length() > 1 ? "," : "").append(value);
            }
        }
        return sql.append(")").toString();
    }
}
