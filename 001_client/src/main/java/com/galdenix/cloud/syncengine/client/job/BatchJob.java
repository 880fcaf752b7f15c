/*
 * Quartz job that, each time it fires, runs the shared HSPCreateBatch instance's execute once,
 * logging before and after.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.bee.bl.hsqlproc.HSPCreateBatch;

import org.openide.util.Exceptions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BatchJob implements Job {

    private final HSPCreateBatch spBatch = HSPCreateBatch.getInstance();

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            System.out.println("Creating batch");
            // The returned instance is kept for this job object's lifetime, so every firing works
            // against the same batch object.
            spBatch.execute();
            System.out.println("Creating done");
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
