// Stand-in for the host POS program's instance observer interface (com.galdenix.bee.bl.InstanceObserver).
package com.galdenix.bee.bl;

/**
 * A cached instance registered with InstanceMgr; doUpdate drops its cached state.
 */
public interface InstanceObserver {

    void doUpdate();
}
