// Stand-in for the maker's stored-procedure base class that SPMgr.runSP takes (its own name is not visible to the project).
package com.galdenix.lib;

/** A procedure object: parameters are set first, then SPMgr runs execute(). */
public abstract class StoredProcedure {

    protected Object[] parameter;

    public void setParameter(Object[] parameter) {
        this.parameter = parameter;
    }

    public abstract void execute() throws Exception;
}
