// Stand-in for the maker's table wrapper (com.galdenix.lib.data.BTable).
package com.galdenix.lib.data;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.Locate;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps one table of a data module in a QueryDataSet: Load selects rows (the columns given to
 * createDataSet, else all), New adds a row, saveChanges writes the rows back by the key column.
 */
public class BTable {

    protected final BDM bdm;
    protected final String tableName;
    protected final String keyColumn;
    protected QueryDataSet dataset = new QueryDataSet();
    protected String orderBy;
    private Column[] columns;
    private boolean bypass;

    /** The last argument is kept for the callers' signature; this stand-in does not use it. */
    public BTable(BDM bdm, String tableName, String keyColumn, String extra) {
        this.bdm = bdm;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        dataset.setTableName(tableName);
        dataset.setRowId(keyColumn, true);
        dataset.setQuery(query("1=0", null));
    }

    /** Extra columns a table adds to the given ones; none here. */
    public Column[] addAdditionalColumn(Column[] cols) {
        return cols;
    }

    /** Uses these columns from now on; the data set opens empty until Load. */
    public void createDataSet(Column[] cols) {
        columns = cols;
        dataset.setQuery(query("1=0", null));
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void Load() throws Exception {
        Load(null, orderBy);
    }

    public void Load(String where) {
        Load(where, orderBy);
    }

    /** Replaces the rows with the table's rows matching where (all when empty), in that order. */
    public void Load(String where, String orderBy) {
        dataset.setQuery(query(where, orderBy));
        dataset.open();
    }

    private QueryDescriptor query(String where, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns == null || columns.length == 0) {
            sql.append("*");
        } else {
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i].getName());
            }
        }
        sql.append(" FROM ").append(tableName);
        if (where != null && !where.isBlank()) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // The database is asked for when the query runs, so building a table does not connect.
        return new QueryDescriptor(null, sql.toString()) {
            @Override
            public Database getDatabase() {
                return bdm.getDatabase();
            }
        };
    }

    public QueryDataSet getDataSet() {
        return dataset;
    }

    public int getRowCount() {
        return dataset.getRowCount();
    }

    /** Adds an empty row after the current one and makes it current. */
    public void New() {
        dataset.insertRow(false);
    }

    public void saveChanges() {
        dataset.saveChanges();
    }

    /** Marks the table as bypassing its own checks while data is written in bulk. */
    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public boolean isBypass() {
        return bypass;
    }

    public boolean locateByLongColumn(String column, long value) {
        return locateByColumn(new String[]{column}, Arrays.asList(value));
    }

    public boolean locateByLongColumn(String column, Long value) {
        return locateByColumn(new String[]{column}, Arrays.asList(value));
    }

    public boolean locateByLongColumn(String[] columns, Long[] values) {
        return locateByColumn(columns, Arrays.asList((Object[]) values));
    }

    public boolean locateByStringColumn(String column, String value) {
        return locateByColumn(new String[]{column}, Arrays.asList(value));
    }

    public boolean locateByStringColumn(String[] columns, String[] values) {
        return locateByColumn(columns, Arrays.asList((Object[]) values));
    }

    /** Moves to the first row whose columns hold the values (in the same order). */
    public boolean locateByColumn(String[] columns, List<?> values) {
        DataRow row = new DataRow(dataset, columns);
        for (int i = 0; i < columns.length; i++) {
            row.setObject(columns[i], values.get(i));
        }
        return dataset.locate(row, Locate.FIRST);
    }

    /** Sets the column to the value in every row. */
    public void setLongAllRows(String column, Long value) {
        int keep = dataset.getRow();
        for (int i = 0; i < dataset.getRowCount(); i++) {
            dataset.goToRow(i);
            dataset.setLong(column, value);
        }
        dataset.goToRow(keep);
    }

    public String getString(String column) {
        return dataset.getString(column);
    }

    public long getLong(String column) {
        return dataset.getLong(column);
    }

    public void setString(String column, String value) {
        dataset.setString(column, value);
    }

    public void setLong(String column, long value) {
        dataset.setLong(column, value);
    }

    public void setLong(String column, Long value) {
        dataset.setLong(column, value);
    }
}
