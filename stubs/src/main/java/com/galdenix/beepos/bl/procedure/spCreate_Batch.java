// Stand-in for the host POS program's batch procedure (com.galdenix.beepos.bl.procedure.spCreate_Batch).
package com.galdenix.beepos.bl.procedure;

import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.sql.dataset.Database;
import com.galdenix.lib.StoredProcedure;
import com.galdenix.lib.data.BDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts transactions that are in no batch yet into a new batch: one row in "batch" (created_at,
 * sync_status) and one row in "batch_line" (batch_id, reftype, refid) per transaction. A
 * transaction is in a batch once a batch_line row has its reftype and id.
 */
public class spCreate_Batch extends StoredProcedure {

    public static final String READY = "READY";

    /** Batch line reftype and the table its transactions are in. */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("SALE", "sale");
        TABLES.put("POSSES", "posses");
        TABLES.put("CADJ", "cadj");
        TABLES.put("CSTR", "cstr");
        TABLES.put("SO", "so");
        TABLES.put("RCV", "rcv");
        TABLES.put("SREQ", "sreq");
        TABLES.put("POINCARD", "pointcard");
        TABLES.put("CHGITEM", "chgitem");
        TABLES.put("SADJ", "sadj");
    }

    /**
     * Puts every transaction not yet batched into one READY batch (none when there is nothing).
     */
    @Override
    public void execute() throws Exception {
        createBatch();
    }

    /**
     * Same as execute; returns the new batch's id in a list, empty when nothing was pending.
     */
    public static synchronized List<Long> createBatch() {
        try {
            return insertBatch(notBatched(), READY);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Every transaction that is in no batch yet. */
    private static List<String[]> notBatched() throws SQLException {
        Connection conn = BDM.getDefault().getDatabase().getJdbcConnection();
        List<String[]> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : TABLES.entrySet()) {
            String sql = "SELECT t.id FROM " + e.getValue() + " t WHERE NOT EXISTS "
                    + "(SELECT 1 FROM batch_line b WHERE b.reftype = ? AND b.refid = t.id) ORDER BY t.id";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, e.getKey());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        lines.add(new String[]{e.getKey(), String.valueOf(rs.getLong(1))});
                    }
                }
            }
        }
        return lines;
    }

    /**
     * Puts one transaction into a new READY batch unless it is in a batch already. Returns the
     * new batch's id in a list, empty when nothing was added.
     */
    public static synchronized List<Long> manualExecute(String reftype, Long refid) {
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{reftype, String.valueOf(refid)});
        try {
            return insertBatch(pending(lines), READY);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Puts the transactions listed in ds (columns reftype and refid) that are in no batch yet into
     * one new batch with the given sync_status; a status other than READY also stamps sync_at, as
     * the batch counts as synced already. Returns the new batch's id in a list, empty when nothing
     * was added.
     */
    public static synchronized List<Long> manualExecute(StorageDataSet ds, String syncStatus) {
        List<String[]> lines = new ArrayList<>();
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            if (!ds.isNull("reftype") && !ds.isNull("refid")) {
                lines.add(new String[]{ds.getString("reftype"), String.valueOf(ds.getLong("refid"))});
            }
        }
        try {
            return insertBatch(pending(lines), syncStatus);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** The lines whose transaction is in no batch yet (each once). */
    private static List<String[]> pending(List<String[]> lines) throws SQLException {
        Connection conn = BDM.getDefault().getDatabase().getJdbcConnection();
        List<String[]> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        String sql = "SELECT 1 FROM batch_line WHERE reftype = ? AND refid = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (String[] line : lines) {
                String key = line[0] + "#" + line[1];
                if (seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                ps.setString(1, line[0]);
                ps.setLong(2, Long.parseLong(line[1]));
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        result.add(line);
                    }
                }
            }
        }
        return result;
    }

    /** Writes one batch with its lines in one transaction (or in the caller's open one). */
    private static List<Long> insertBatch(List<String[]> lines, String syncStatus) throws SQLException {
        List<Long> ids = new ArrayList<>();
        if (lines.isEmpty()) {
            return ids;
        }
        Database db = BDM.getDefault().getDatabase();
        Connection conn = db.getJdbcConnection();
        boolean own = !db.isTransactionStarted();
        if (own) {
            db.begin();
        }
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            long batchId;
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO batch (created_at, sync_at, sync_status) VALUES (?, ?, ?) RETURNING id")) {
                ps.setTimestamp(1, now);
                ps.setTimestamp(2, READY.equals(syncStatus) ? null : now);
                ps.setString(3, syncStatus);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    batchId = rs.getLong(1);
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO batch_line (batch_id, reftype, refid) VALUES (?, ?, ?)")) {
                for (String[] line : lines) {
                    ps.setLong(1, batchId);
                    ps.setString(2, line[0]);
                    ps.setLong(3, Long.parseLong(line[1]));
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            if (own) {
                db.commit();
            }
            ids.add(batchId);
            return ids;
        } catch (SQLException | RuntimeException ex) {
            if (own) {
                db.rollback();
            }
            throw ex;
        } finally {
            if (own) {
                db.end();
            }
        }
    }
}
