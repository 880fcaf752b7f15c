// Stand-in for the host POS program's SQL helper (com.galdenix.beepos.bl.util.QueryUtil).
package com.galdenix.beepos.bl.util;

import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import com.galdenix.lib.data.BDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL on a data module's JDBC connection. SQL errors leave as IllegalStateException with the
 * driver's message.
 */
public class QueryUtil {

    /**
     * Runs one statement (DDL, DML or a select whose rows are not needed) on dm's connection and
     * closes the connection afterwards when closeConnection is true.
     */
    public static void executeQuery(BDM dm, String sql, boolean closeConnection) {
        Database db = dm.getDatabase();
        try (Statement st = db.getJdbcConnection().createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } finally {
            if (closeConnection) {
                db.closeConnection();
            }
        }
    }

    /**
     * The rows of a select on the default data module, positioned on the first row.
     */
    public static QueryDataSet getData(String sql) {
        QueryDataSet qds = new QueryDataSet();
        qds.setQuery(new QueryDescriptor(BDM.getDefault().getDatabase(), sql));
        qds.open();
        if (qds.getRowCount() > 0) {
            qds.goToRow(0);
        }
        return qds;
    }

    /**
     * The highest id in the table, 0 when it is empty.
     */
    public static Long getLastID(String table) {
        String sql = "SELECT COALESCE(MAX(id), 0) FROM " + table;
        try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getLong(1) : 0L;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * The column's value in the row whose keyColumn equals id, or null when there is no such row.
     */
    public static String getString(String column, String table, String keyColumn, long id) {
        String sql = "SELECT " + column + " FROM " + table + " WHERE " + keyColumn + " = ?";
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    private static Connection connection() {
        return BDM.getDefault().getDatabase().getJdbcConnection();
    }
}
