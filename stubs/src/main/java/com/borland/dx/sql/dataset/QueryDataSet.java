// Stand-in for DataExpress's query data set (com.borland.dx.sql.dataset.QueryDataSet).
package com.borland.dx.sql.dataset;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs its query on open and holds the rows in memory. saveChanges writes inserted, changed and
 * deleted rows back to the table the SELECT reads (or the one set by setTableName), found by its
 * key columns (setRowId; "id" when none was set).
 */
public class QueryDataSet extends StorageDataSet {

    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([\\w.\"]+)");

    private QueryDescriptor query;
    private boolean executed;
    private String tableName;
    private final List<String> rowIds = new ArrayList<>();
    private Set<String> tableColumns;

    /** Sets the query; the data set is closed and runs it again on the next open. */
    public void setQuery(QueryDescriptor query) {
        close();
        this.query = query;
        this.tableColumns = null;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        this.tableColumns = null;
    }

    /** The table rows are saved to: the one set, else the first table after FROM in the query. */
    public String getTableName() {
        if (tableName != null || query == null) {
            return tableName;
        }
        Matcher m = FROM.matcher(query.getQueryString());
        return m.find() ? m.group(1) : null;
    }

    /** Marks (or unmarks) a column as part of the key used to update and delete rows. */
    public void setRowId(String column, boolean rowId) {
        rowIds.remove(column.toLowerCase());
        if (rowId) {
            rowIds.add(column.toLowerCase());
        }
    }

    /** Accepted for the callers; this stand-in reads no extra metadata either way. */
    public void setMetaDataUpdate(int metaDataUpdate) {
    }

    @Override
    public void open() {
        if (open) {
            return;
        }
        open = true;
        if (query != null && !executed) {
            execute();
        }
    }

    /** Closes and drops the rows; the next open runs the query again. */
    @Override
    public void close() {
        super.close();
        executed = false;
        rows.clear();
        deletedRows.clear();
        current = -1;
    }

    private void execute() {
        executed = true;
        try (Statement st = query.getDatabase().getJdbcConnection().createStatement();
                ResultSet rs = st.executeQuery(query.getQueryString())) {
            ResultSetMetaData md = rs.getMetaData();
            List<Column> cols = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                cols.add(new Column(md.getColumnLabel(i), variantType(md.getColumnType(i)), md.getColumnType(i)));
            }
            setColumns(cols);
            rows.clear();
            deletedRows.clear();
            while (rs.next()) {
                Object[] values = new Object[cols.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(rs.getObject(i + 1), cols.get(i).getDataType());
                }
                rows.add(new Row(values, true));
            }
            current = rows.isEmpty() ? -1 : 0;
        } catch (SQLException ex) {
            open = false;
            executed = false;
            throw Database.failure(ex);
        }
    }

    private static int variantType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT: return Variant.LONG;
            case Types.INTEGER: return Variant.INT;
            case Types.SMALLINT: case Types.TINYINT: return Variant.SHORT;
            case Types.NUMERIC: case Types.DECIMAL: return Variant.BIGDECIMAL;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Variant.DOUBLE;
            case Types.BOOLEAN: case Types.BIT: return Variant.BOOLEAN;
            case Types.DATE: return Variant.DATE;
            case Types.TIME: case Types.TIME_WITH_TIMEZONE: return Variant.TIME;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return Variant.TIMESTAMP;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
            case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
                return Variant.STRING;
            default: return Variant.OBJECT;
        }
    }

    /**
     * Writes the changes to the table, in a transaction of its own unless one is running.
     * Generated keys and column defaults of inserted rows are read back into the rows.
     */
    @Override
    public void saveChanges() {
        prepare();
        if (query == null || !hasChanges()) {
            acceptChanges();
            return;
        }
        Database db = query.getDatabase();
        boolean own = !db.isTransactionStarted();
        List<Runnable> readBack = new ArrayList<>();
        if (own) {
            db.begin();
        }
        try {
            resolve(db.getJdbcConnection(), readBack);
            if (own) {
                db.commit();
            }
        } catch (SQLException | RuntimeException ex) {
            if (own) {
                db.rollback();
            }
            throw ex instanceof RuntimeException ? (RuntimeException) ex : Database.failure(ex);
        } finally {
            if (own) {
                db.end();
            }
        }
        readBack.forEach(Runnable::run);
        acceptChanges();
    }

    private boolean hasChanges() {
        if (!deletedRows.isEmpty()) {
            return true;
        }
        for (Row r : rows) {
            if (r.original == null || changedColumns(r).size() > 0) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> changedColumns(Row r) {
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < r.values.length; i++) {
            if (!Objects.equals(r.values[i], r.original[i])) {
                changed.add(i);
            }
        }
        return changed;
    }

    private void resolve(Connection c, List<Runnable> readBack) throws SQLException {
        String table = getTableName();
        if (table == null) {
            throw new IllegalStateException("Tabel untuk menyimpan data tidak diketahui");
        }
        Set<String> inTable = tableColumns(c, table);
        for (Row r : deletedRows) {
            List<Object> params = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            String where = keyWhere(r, table, params, types);
            execute(c, "DELETE FROM " + table + " WHERE " + where, params, types);
        }
        for (Row r : rows) {
            if (r.original == null) {
                insert(c, table, inTable, r, readBack);
                continue;
            }
            List<String> sets = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            for (int i : changedColumns(r)) {
                if (inTable.contains(getColumn(i).getColumnName().toLowerCase())) {
                    sets.add(getColumn(i).getColumnName() + "=?");
                    params.add(r.values[i]);
                    types.add(getColumn(i).getSqlType());
                }
            }
            if (!sets.isEmpty()) {
                String where = keyWhere(r, table, params, types);
                execute(c, "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + where, params, types);
            }
        }
    }

    /** Inserts the row's non-null columns, so the table's defaults fill the others. */
    private void insert(Connection c, String table, Set<String> inTable, Row r, List<Runnable> readBack) throws SQLException {
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < r.values.length; i++) {
            if (r.values[i] != null && inTable.contains(getColumn(i).getColumnName().toLowerCase())) {
                names.add(getColumn(i).getColumnName());
                params.add(r.values[i]);
                types.add(getColumn(i).getSqlType());
            }
        }
        String sql = names.isEmpty() ? "INSERT INTO " + table + " DEFAULT VALUES"
                : "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params, types);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    ResultSetMetaData md = keys.getMetaData();
                    for (int k = 1; k <= md.getColumnCount(); k++) {
                        int i = findColumn(md.getColumnLabel(k));
                        if (i >= 0) {
                            Object v = convert(keys.getObject(k), getColumn(i).getDataType());
                            readBack.add(() -> r.values[i] = v);
                        }
                    }
                }
            }
        }
    }

    private String keyWhere(Row r, String table, List<Object> params, List<Integer> types) {
        List<String> keys = new ArrayList<>(rowIds);
        if (keys.isEmpty() && findColumn("id") >= 0) {
            keys.add("id");
        }
        if (keys.isEmpty()) {
            throw new IllegalStateException("Kolom kunci tabel " + table + " tidak diketahui");
        }
        List<String> parts = new ArrayList<>();
        for (String key : keys) {
            int i = index(key);
            if (r.original[i] == null) {
                throw new IllegalStateException("Kunci " + key + " kosong, baris " + table + " tidak dapat disimpan");
            }
            parts.add(getColumn(i).getColumnName() + "=?");
            params.add(r.original[i]);
            types.add(getColumn(i).getSqlType());
        }
        return String.join(" AND ", parts);
    }

    private Set<String> tableColumns(Connection c, String table) throws SQLException {
        if (tableColumns == null) {
            Set<String> names = new HashSet<>();
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnLabel(i).toLowerCase());
                }
            }
            tableColumns = names;
        }
        return tableColumns;
    }

    private static void execute(Connection c, String sql, List<Object> params, List<Integer> types) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params, types);
            ps.executeUpdate();
        }
    }

    private static void bind(PreparedStatement ps, List<Object> params, List<Integer> types) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) == null) {
                ps.setNull(i + 1, types.get(i));
            } else {
                ps.setObject(i + 1, params.get(i));
            }
        }
    }
}
