// Stand-in for DataExpress's data set (com.borland.dx.dataset.DataSet).
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in memory with a cursor. Each row remembers the values it was loaded with, so
 * saveChanges can tell inserted, changed and deleted rows apart.
 */
public class DataSet extends ReadWriteRow {

    /** One row; original is null for a row inserted since the last save. */
    protected static final class Row {
        public Object[] values;
        public Object[] original;

        public Row(Object[] values, boolean loaded) {
            this.values = values;
            this.original = loaded ? values.clone() : null;
        }
    }

    protected final List<Row> rows = new ArrayList<>();
    protected final List<Row> deletedRows = new ArrayList<>();
    protected int current = -1;
    protected boolean open;

    /**
     * Only sets a flag and loads no rows; prepare opens on first use. DataExpress's DataSet is
     * abstract, and its subclasses fill rows from a provider.
     */
    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    protected void prepare() {
        if (!open) {
            open();
        }
    }

    protected Row currentRow() {
        prepare();
        return current >= 0 && current < rows.size() ? rows.get(current) : null;
    }

    @Override
    protected Object value(int i) {
        Row r = currentRow();
        return r == null ? null : r.values[i];
    }

    @Override
    protected void store(int i, Object value) {
        Row r = currentRow();
        if (r == null && rows.isEmpty()) {
            insertRow(false); // a value set on an empty data set starts its first row
            r = currentRow();
        }
        if (r == null) {
            throw new IllegalStateException("Tidak ada baris aktif");
        }
        r.values[i] = value;
    }

    public int getRowCount() {
        prepare();
        return rows.size();
    }

    /** Index of the current row, -1 when the data set is empty. */
    public int getRow() {
        prepare();
        return current;
    }

    public boolean goToRow(int row) {
        prepare();
        if (row < 0 || row >= rows.size()) {
            return false;
        }
        current = row;
        return true;
    }

    public boolean next() {
        return goToRow(current + 1);
    }

    /** Adds an empty row before or after the current one and makes it current. */
    public void insertRow(boolean before) {
        // The row counts at once and there is no post step, whereas DataExpress keeps an inserted
        // row pending until it is posted.
        prepare();
        int at = rows.isEmpty() ? 0 : (before ? current : current + 1);
        rows.add(at, new Row(new Object[getColumnCount()], false));
        current = at;
    }

    /** Appends a new row holding the values of the row's columns and makes it current. */
    public void addRow(DataRow row) {
        prepare();
        rows.add(new Row(new Object[getColumnCount()], false));
        current = rows.size() - 1;
        for (int i = 0; i < row.getColumnCount(); i++) {
            int j = findColumn(row.getColumn(i).getColumnName());
            if (j >= 0) {
                setObject(j, row.value(i));
            }
        }
    }

    /** Removes the current row; a saved row is deleted from its table on the next save. */
    public void deleteRow() {
        Row r = currentRow();
        if (r == null) {
            throw new IllegalStateException("Tidak ada baris aktif");
        }
        rows.remove(current);
        if (r.original != null) {
            deletedRows.add(r);
        }
        if (current >= rows.size()) {
            current = rows.size() - 1;
        }
    }

    /** Deletes every row; saved rows are deleted from their table on the next save. */
    public void deleteAllRows() {
        prepare();
        while (!rows.isEmpty()) {
            current = 0;
            deleteRow();
        }
    }

    /** Empties the data set without touching the table. */
    public void emptyAllRows() {
        prepare();
        rows.clear();
        deletedRows.clear();
        current = -1;
    }

    /** Moves to the row matching every value of the locate row; the cursor stays put when none matches. */
    public boolean locate(DataRow locateRow, int option) {
        int found = find(locateRow, option);
        if (found >= 0) {
            current = found;
        }
        return found >= 0;
    }

    /** Copies the matching row's values into result without moving the cursor. */
    public boolean lookup(DataRow locateRow, DataRow result, int option) {
        int found = find(locateRow, option);
        if (found < 0) {
            return false;
        }
        int keep = current;
        current = found;
        try {
            for (int i = 0; i < result.getColumnCount(); i++) {
                int j = findColumn(result.getColumn(i).getColumnName());
                if (j >= 0) {
                    result.setObject(i, value(j));
                }
            }
        } finally {
            current = keep;
        }
        return true;
    }

    private int find(DataRow locateRow, int option) {
        prepare();
        int n = locateRow.getColumnCount();
        int[] cols = new int[n];
        for (int i = 0; i < n; i++) {
            cols[i] = index(locateRow.getColumn(i).getColumnName());
        }
        // Only the NEXT bit is read; locate options DataExpress offers, such as case-insensitive
        // or partial matching, are ignored here.
        int start = (option & Locate.NEXT) != 0 ? current + 1 : 0;
        for (int r = Math.max(start, 0); r < rows.size(); r++) {
            boolean match = true;
            for (int i = 0; i < n && match; i++) {
                match = sameValue(rows.get(r).values[cols[i]], locateRow.value(i), getColumn(cols[i]).getDataType());
            }
            if (match) {
                return r;
            }
        }
        return -1;
    }

    /** Writes the changes back; a data set without a table only accepts them. */
    public void saveChanges() {
        acceptChanges();
    }

    /** Marks every row as saved. */
    protected void acceptChanges() {
        for (Row r : rows) {
            r.original = r.values.clone();
        }
        deletedRows.clear();
    }
}
