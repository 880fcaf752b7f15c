// Stand-in for the host POS program's save helper (com.galdenix.beepos.bl.util.DatabaseUtil).
package com.galdenix.beepos.bl.util;

import com.borland.dx.dataset.DataSet;
import com.galdenix.lib.data.BDM;

/**
 * Writes the changed rows of datasets back to their tables through the default data module.
 */
public class DatabaseUtil {

    /**
     * Saves all datasets in one transaction: all or none.
     */
    public static void saveChanges(DataSet[] dataSets) {
        saveChanges(dataSets, true);
    }

    /**
     * With doTransaction true all datasets are saved in one transaction; with false each is saved
     * on its own, inside whatever transaction the caller has open.
     */
    public static void saveChanges(DataSet[] dataSets, boolean doTransaction) {
        BDM.getDefault().getDatabase().saveChanges(dataSets, doTransaction);
    }
}
