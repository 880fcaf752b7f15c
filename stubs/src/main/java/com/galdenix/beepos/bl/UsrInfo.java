// Stand-in for the host POS program's user info table (com.galdenix.beepos.bl.UsrInfo).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class UsrInfo extends BTable {

    private static UsrInfo instance;

    public UsrInfo() {
        super(BDM.getDefault(), "usrinfo", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized UsrInfo getInstance() {
        if (instance == null) {
            instance = new UsrInfo();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
