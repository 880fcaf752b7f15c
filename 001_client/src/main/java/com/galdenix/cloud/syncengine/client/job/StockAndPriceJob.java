package com.galdenix.cloud.syncengine.client.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job with an empty execute, so each trigger returns at once.
 */
public class StockAndPriceJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
    }
}
