// Stand-in for the maker's stored-procedure runner (com.galdenix.lib.SPMgr).
package com.galdenix.lib;

/** Runs procedure objects. */
public class SPMgr {

    private static SPMgr instance;

    public static synchronized SPMgr getInstance() {
        if (instance == null) {
            instance = new SPMgr();
        }
        return instance;
    }

    public void runSP(StoredProcedure sp) throws Exception {
        sp.execute();
    }
}
