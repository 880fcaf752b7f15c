// Stand-in for the host POS program's change log helper (com.galdenix.bee.bl.log.sql.LogQueryUtil).
package com.galdenix.bee.bl.log.sql;

/**
 * Shortcuts over LogQuery.
 */
public class LogQueryUtil {

    /**
     * Logs that one column of the row keyColumn = id in table was changed.
     */
    public void logUpdate(String table, String keyColumn, Long id, String column) {
        new LogQuery().createLog(LogQuery.EDIT, table.toUpperCase(), id, keyColumn + "=" + id + " " + column);
    }
}
