/*
 * Quartz job that, on each run, prints a start line and asks DataUtil.dlData to fetch data for the
 * SYNCPAKETITEM key.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.cloud.syncengine.client.app.DataUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InitialJob implements Job {

  @Override
  public void execute(JobExecutionContext jec) throws JobExecutionException {
    System.out.println("cek initial update... start");
    DataUtil.dlData("SYNCPAKETITEM");
  }

}
