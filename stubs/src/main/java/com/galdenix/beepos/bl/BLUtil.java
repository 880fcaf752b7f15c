// Stand-in for the host POS program's business helpers (com.galdenix.beepos.bl.BLUtil).
package com.galdenix.beepos.bl;

import com.borland.dx.dataset.DataSet;
import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.lib.data.BTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small business helpers on amounts and detail lines.
 */
public class BLUtil {

    /**
     * Rounds an amount half-up to the number of decimals set in "decimal.scale" (default 2).
     */
    public static BigDecimal setScaling(BigDecimal amount) {
        if (amount == null) {
            return null;
        }
        String scale = SystemProperties.getDefault().getSystemProperty("decimal.scale");
        int decimals = scale == null || scale.trim().isEmpty() ? 2 : Integer.parseInt(scale.trim());
        return amount.setScale(decimals, RoundingMode.HALF_UP);
    }

    /**
     * Renumbers, in memory, the line numbers (dnoColumn) of the detail rows whose fkColumn equals
     * id to 1, 2, 3... in their present order, and gives the related rows the new numbers: each
     * map entry names a table and its column holding the detail's line number, and only that
     * table's rows with the same fkColumn value are changed. Nothing is saved.
     */
    public static void renumberDnoRelation(long id, String fkColumn, String dnoColumn, BTable detail,
            List<Map<String, BTable>> related) {
        DataSet ds = detail.getDataSet();
        TreeMap<Short, Integer> rowByDno = new TreeMap<>();
        for (int i = 0; i < ds.getRowCount(); i++) {
            ds.goToRow(i);
            if (!ds.isNull(fkColumn) && ds.getLong(fkColumn) == id && !ds.isNull(dnoColumn)) {
                rowByDno.put(ds.getShort(dnoColumn), i);
            }
        }
        Map<Short, Short> newDno = new TreeMap<>();
        short next = 1;
        for (Map.Entry<Short, Integer> e : rowByDno.entrySet()) {
            newDno.put(e.getKey(), next);
            ds.goToRow(e.getValue());
            ds.setShort(dnoColumn, next);
            next++;
        }
        for (Map<String, BTable> map : related) {
            for (Map.Entry<String, BTable> e : map.entrySet()) {
                DataSet rds = e.getValue().getDataSet();
                String column = e.getKey();
                List<Integer> rows = new ArrayList<>();
                for (int i = 0; i < rds.getRowCount(); i++) {
                    rds.goToRow(i);
                    if (!rds.isNull(fkColumn) && rds.getLong(fkColumn) == id && !rds.isNull(column)
                            && newDno.containsKey(rds.getShort(column))) {
                        rows.add(i);
                    }
                }
                for (int i : rows) {
                    rds.goToRow(i);
                    rds.setShort(column, newDno.get(rds.getShort(column)));
                }
            }
        }
    }
}
