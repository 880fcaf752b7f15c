// Stand-in for the host POS program's promotion detail table (com.galdenix.bee.bl.promo.PromoD).
package com.galdenix.bee.bl.promo;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class PromoD extends BTable {

    private static PromoD instance;

    public PromoD() {
        super(BDM.getDefault(), "promod", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized PromoD getInstance() {
        if (instance == null) {
            instance = new PromoD();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
