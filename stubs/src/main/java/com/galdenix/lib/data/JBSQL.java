// Stand-in for the maker's SQL text helper (com.galdenix.lib.data.JBSQL).
package com.galdenix.lib.data;

/** Appends clauses to SQL text being built. */
public class JBSQL {

    /** Appends " ORDER BY orderBy" unless orderBy is empty. */
    public static void setORDERBY(StringBuffer sql, String orderBy) {
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
    }
}
