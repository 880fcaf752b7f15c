/*
 * Quartz job that forwards each run to a single registered ActionImageSliderListener and skips the
 * run when none is set.
 */
package com.galdenix.cloud.syncengine.client.job;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InitialImageSliderJob implements Job {

  /**
   * Static so every job instance Quartz creates sees the listener set once through the setter.
   */
  private static ActionImageSliderListener actionImageSliderListener;

  @Override
  public void execute(JobExecutionContext jec) throws JobExecutionException {
    if (actionImageSliderListener != null) {
      actionImageSliderListener.doSlider();
    }
  }

  public static void setActionImageSliderListener(ActionImageSliderListener act) {
    actionImageSliderListener = act;
  }

}
