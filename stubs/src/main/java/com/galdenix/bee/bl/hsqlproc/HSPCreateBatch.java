// Stand-in for the host POS program's batch procedure runner (com.galdenix.bee.bl.hsqlproc.HSPCreateBatch).
package com.galdenix.bee.bl.hsqlproc;

import com.galdenix.beepos.bl.procedure.spCreate_Batch;

import java.util.List;

/**
 * Puts the transactions not yet batched into a READY batch, as spCreate_Batch does.
 */
public class HSPCreateBatch {

    private static HSPCreateBatch instance;

    public static synchronized HSPCreateBatch getInstance() {
        if (instance == null) {
            instance = new HSPCreateBatch();
        }
        return instance;
    }

    /**
     * Returns the new batch's id in a list, empty when nothing was pending.
     */
    public List<Long> execute() throws Exception {
        return spCreate_Batch.createBatch();
    }
}
