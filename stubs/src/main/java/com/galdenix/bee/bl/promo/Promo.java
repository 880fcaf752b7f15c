// Stand-in for the host POS program's promotion table (com.galdenix.bee.bl.promo.Promo).
package com.galdenix.bee.bl.promo;

import com.galdenix.bee.bl.abstraction.Locatable;
import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class Promo extends BTable implements Locatable {

    private static Promo instance;

    public Promo() {
        super(BDM.getDefault(), "promo", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized Promo getInstance() {
        if (instance == null) {
            instance = new Promo();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
