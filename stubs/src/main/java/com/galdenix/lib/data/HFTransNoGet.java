// Stand-in for the maker's transaction number generator (com.galdenix.lib.data.HFTransNoGet).
package com.galdenix.lib.data;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

/**
 * Hands out transaction numbers per prefix, date, branch and point of sale from a counter table
 * of its own (lib_transno, created when missing) in the default data module's database.
 */
public class HFTransNoGet {

    private final String prefix;

    public HFTransNoGet(String prefix) {
        this.prefix = prefix;
    }

    /** The next number, e.g. SALE/1/1/261214/0001 for the first SALE of that day. */
    public String getNewNo(Date date, long branchId, long posId) throws SQLException {
        Connection c = BDM.getDefault().getDatabase().getJdbcConnection();
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS lib_transno (prefix varchar(30) NOT NULL, trxdate date NOT NULL, "
                    + "branch_id bigint NOT NULL, pos_id bigint NOT NULL, lastno bigint NOT NULL, "
                    + "PRIMARY KEY (prefix, trxdate, branch_id, pos_id))");
        }
        long no;
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO lib_transno (prefix, trxdate, branch_id, pos_id, lastno) "
                + "VALUES (?, ?, ?, ?, 1) ON CONFLICT (prefix, trxdate, branch_id, pos_id) "
                + "DO UPDATE SET lastno = lib_transno.lastno + 1 RETURNING lastno")) {
            ps.setString(1, prefix);
            ps.setDate(2, date);
            ps.setLong(3, branchId);
            ps.setLong(4, posId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                no = rs.getLong(1);
            }
        }
        return String.format("%s/%d/%d/%s/%04d", prefix, branchId, posId, new SimpleDateFormat("yyMMdd").format(date), no);
    }
}
