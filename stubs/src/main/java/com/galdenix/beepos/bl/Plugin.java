// Stand-in for the host POS program's plugin table (com.galdenix.beepos.bl.Plugin).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;

public class Plugin extends BTable {

    private static Plugin instance;

    public Plugin() {
        super(BDM.getDefault(), "plugin", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Plugin getInstance() {
        if (instance == null) {
            instance = TableRows.loaded(new Plugin());
        }
        return instance;
    }

    /** True when the plugin with this code is marked installed. */
    public boolean isInstalled(String code) {
        return locateByStringColumn("code", code) && !dataset.isNull("isinstalled") && dataset.getBoolean("isinstalled");
    }
}
