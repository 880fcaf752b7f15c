// Stand-in for the host POS program's object access table (com.galdenix.beepos.bl.ObjAcl).
package com.galdenix.beepos.bl;

import com.galdenix.lib.data.BDM;
import com.galdenix.lib.data.BTable;
import org.openide.util.Exceptions;

public class ObjAcl extends BTable {

    private static ObjAcl instance;

    public ObjAcl() {
        super(BDM.getDefault(), "objacl", "id", "");
    }

    /** The shared table, loaded with all its rows when first asked for. */
    public static synchronized ObjAcl getInstance() {
        if (instance == null) {
            instance = new ObjAcl();
            try {
                instance.Load();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return instance;
    }
}
