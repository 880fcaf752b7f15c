/*
 * Quartz job that forwards each run to a single registered ActionBackImageSliderListener, doing
 * nothing when none is set.
 */
package com.galdenix.cloud.syncengine.client.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InitialBackImageSliderJob implements Job {

  /**
   * Static because Quartz builds a new job object for each run, so the listener must outlive job
   * instances.
   */
  private static ActionBackImageSliderListener actionBackImageSliderListener;

  @Override
  public void execute(JobExecutionContext jec) throws JobExecutionException {
    if (actionBackImageSliderListener != null) {
      actionBackImageSliderListener.doBackSlider();
    }
  }

  public static void setActionBackImageSliderListener(ActionBackImageSliderListener act) {
    actionBackImageSliderListener = act;
  }

}
