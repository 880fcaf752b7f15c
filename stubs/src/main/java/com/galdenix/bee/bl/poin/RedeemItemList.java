// Stand-in for the host POS program's cached redeem item list (com.galdenix.bee.bl.poin.RedeemItemList).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringJoiner;

public class RedeemItemList extends BTable {

    private static RedeemItemList instance;

    public RedeemItemList() {
        super(BDM.getDefault(), "redeemitem", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized RedeemItemList getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new RedeemItemList());
        }
        return instance;
    }

    /**
     * Loads the items of the redeems whose type is one of redeemTypes (only active, not void ones
     * when activeOnly), then moves to row.
     */
    public void loadDataSet(int row, String[] redeemTypes, boolean activeOnly) throws Exception {
        StringJoiner marks = new StringJoiner(", ");
        for (String type : redeemTypes) {
            marks.add("?");
        }
        String sql = "SELECT id FROM redeem WHERE redeemtype_code IN (" + marks + ")"
                + (activeOnly ? " AND active = TRUE AND COALESCE(isvoid, FALSE) = FALSE" : "");
        StringJoiner ids = new StringJoiner(", ", "redeem_id IN (", ")");
        ids.setEmptyValue("1 = 0");
        Connection con = BDM.getDefault().getDatabase().getJdbcConnection();
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < redeemTypes.length; i++) {
                st.setString(i + 1, redeemTypes[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    ids.add(Long.toString(rs.getLong(1)));
                }
            }
        }
        Load(ids.toString());
        if (row >= 0 && row < dataset.getRowCount()) {
            dataset.goToRow(row);
        }
    }
}
