// Stand-in for the host POS program's change log (com.galdenix.bee.bl.log.sql.LogQuery).
package com.galdenix.bee.bl.log.sql;

import com.galdenix.bee.conf.PathMgr;
import com.galdenix.lib.data.BDM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.openide.util.Exceptions;

/**
 * Records what was done to which row: one row in the table "blogs" (action, tablename, refid,
 * note, created_at) and the same entry as a line in the file log/blogs.log of the data folder.
 * A failed write is printed and does not stop the caller.
 */
public class LogQuery {

    public static final String NEW = "NEW";
    public static final String EDIT = "EDIT";

    public static final String BATCH = "BATCH";
    public static final String LISENSI = "LISENSI";
    public static final String LOGTRANS = "LOGTRANS";
    public static final String RCV = "RCV";
    public static final String SALE = "SALE";
    public static final String SO = "SO";

    static File getLogFile() {
        return new File(PathMgr.getPathFile() + "log" + File.separator + "blogs.log");
    }

    public void createLog(String action, String table, Long refid) {
        createLog(action, table, refid, null);
    }

    public void createLog(String action, String table, Long refid, String note) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "INSERT INTO blogs (action, tablename, refid, note, created_at) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement ps = BDM.getDefault().getDatabase().getJdbcConnection().prepareStatement(sql)) {
            ps.setString(1, action);
            ps.setString(2, table);
            ps.setObject(3, refid);
            ps.setString(4, note);
            ps.setTimestamp(5, now);
            ps.executeUpdate();
        } catch (SQLException | RuntimeException ex) {
            Exceptions.printStackTrace(ex);
        }
        File file = getLogFile();
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(now + "\t" + action + "\t" + table + "\t" + refid + (note == null ? "" : "\t" + note));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
