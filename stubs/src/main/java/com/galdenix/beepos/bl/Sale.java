// Stand-in for the host POS program's sale table (com.galdenix.beepos.bl.Sale).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Sale extends BTable {

    private static Sale instance;

    public Sale() {
        super(BDM.getDefault(), "sale", "id", "");
    }

    public static synchronized Sale getInstance() {
        if (instance == null) {
            instance = new Sale();
        }
        return instance;
    }

    /** True when at least one sale is not yet in any upload batch. */
    public boolean isDataEnoughForUpload() {
        String sql = "SELECT 1 FROM sale s WHERE NOT EXISTS (SELECT 1 FROM batch_line b "
                + "WHERE b.reftype = ? AND b.refid = s.id) LIMIT 1";
        try {
            Connection con = BDM.getDefault().getDatabase().getJdbcConnection();
            try (PreparedStatement st = con.prepareStatement(sql)) {
                st.setString(1, "SALE");
                try (ResultSet rs = st.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
