// Stand-in helper shared by the host POS program's table classes (com.galdenix.beepos.bl, com.galdenix.bee.bl).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;
import com.galdenix.beepos.bl.util.QueryUtil;
import com.galdenix.lib.data.BTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loading, reading and re-keying rows of a table's dataset. Readers put the cursor back where it
 * was.
 */
public final class TableRows {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableRows.class);

    private TableRows() {
    }

    /**
     * Loads every row of the table; a failed load is logged and leaves the dataset empty.
     */
    public static <T extends BTable> T loaded(T table) {
        try {
            table.Load();
        } catch (Exception ex) {
            LOGGER.error("", ex);
        }
        return table;
    }

    /**
     * The text in column of the row whose keyColumn equals key, or null.
     */
    public static String getString(BTable table, String keyColumn, long key, String column) {
        DataSet ds = table.getDataSet();
        int row = ds.getRow();
        try {
            return table.locateByLongColumn(keyColumn, key) && !ds.isNull(column) ? ds.getString(column) : null;
        } finally {
            restore(ds, row);
        }
    }

    /**
     * The number in column of the row whose keyColumn equals key, or null.
     */
    public static Long getLong(BTable table, String keyColumn, long key, String column) {
        DataSet ds = table.getDataSet();
        int row = ds.getRow();
        try {
            return table.locateByLongColumn(keyColumn, key) && !ds.isNull(column) ? ds.getLong(column) : null;
        } finally {
            restore(ds, row);
        }
    }

    /**
     * Frees id: the row of the dataset that holds it gets a fresh id, one above lastId, the
     * table's highest id and the dataset's highest id. Returns the fresh id, or null when no row
     * held id. The cursor goes back to where it was; the change is left for the caller to save.
     */
    public static Long moveId(BTable table, String tableName, long id, Long lastId) {
        DataSet ds = table.getDataSet();
        int row = ds.getRow();
        long max = lastId == null ? 0 : lastId;
        Long dbMax = QueryUtil.getLastID(tableName);
        if (dbMax != null) {
            max = Math.max(max, dbMax);
        }
        int holder = -1;
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            if (!ds.isNull("id")) {
                long value = ds.getLong("id");
                max = Math.max(max, value);
                if (value == id) {
                    holder = i;
                }
            }
        }
        Long fresh = null;
        if (holder >= 0) {
            fresh = max + 1;
            ds.goToRow(holder);
            ds.setLong("id", fresh.longValue());
        }
        restore(ds, row);
        return fresh;
    }

    private static void restore(DataSet ds, int row) {
        if (row >= 0 && row < ds.getRowCount()) {
            ds.goToRow(row);
        }
    }
}
