// Stand-in for the host POS program's table names (com.galdenix.beepos.bl.util.TableNameConstants).
package com.galdenix.beepos.bl.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Table names (upper case, as the sync code uses them) and their descriptions for the user.
 */
public class TableNameConstants {

    private static final Map<String, String> DESC = new HashMap<>();

    static {
        DESC.put("BP", "Mitra Bisnis");
        DESC.put("SREP", "Salesman");
        DESC.put("WH", "Gudang");
        DESC.put("ITEM", "Item");
        DESC.put("BRANCH", "Cabang");
        DESC.put("CASH", "Kas/Bank");
        DESC.put("CHANNEL", "Channel");
        DESC.put("CASHIER", "Kasir");
        DESC.put("EMP", "Karyawan");
        DESC.put("CRC", "Mata Uang");
        DESC.put("TAX", "Pajak");
    }

    /**
     * The description of a table name; the name itself when it has none.
     */
    public static String tableNameDesc(String table) {
        if (table == null) {
            return null;
        }
        String desc = DESC.get(table.toUpperCase());
        return desc != null ? desc : table;
    }
}
