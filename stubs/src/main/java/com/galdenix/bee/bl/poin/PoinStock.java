// Stand-in for the host POS program's point stock-in table (com.galdenix.bee.bl.poin.PoinStock).
package com.galdenix.bee.bl.poin;

import com.galdenix.beepos.bl.TableRows;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PoinStock extends BTable {

    private static PoinStock instance;

    public PoinStock() {
        super(BDM.getDefault(), "pointstockin", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PoinStock getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new PoinStock());
        }
        return instance;
    }

    /**
     * Recomputes the totals (server figure + locally uploaded figure) of every stock-in row of the
     * partners in either list, then saves. With reload the rows are read again first.
     */
    public void recaclPointStockMultiBp(List<Long> bpIn, List<Long> bpOut, boolean reload) throws Exception {
        Set<Long> bps = new HashSet<>();
        if (bpIn != null) {
            bps.addAll(bpIn);
        }
        if (bpOut != null) {
            bps.addAll(bpOut);
        }
        if (bps.isEmpty()) {
            return;
        }
        if (reload) {
            Load();
        }
        for (int i = 0; i < dataset.getRowCount(); i++) {
            dataset.goToRow(i);
            if (!dataset.isNull("bp_id") && bps.contains(dataset.getLong("bp_id"))) {
                dataset.setBigDecimal("qty_total", sum("qty", "qty_upload"));
                dataset.setBigDecimal("qtyuse_total", sum("qtyuse", "qtyuse_upload"));
                dataset.setBigDecimal("qtyavail_total", sum("qtyavail", "qtyavail_upload"));
            }
        }
        saveChanges();
    }

    private BigDecimal sum(String a, String b) {
        BigDecimal x = dataset.isNull(a) ? BigDecimal.ZERO : dataset.getBigDecimal(a);
        return dataset.isNull(b) ? x : x.add(dataset.getBigDecimal(b));
    }
}
