/*
 * Quartz job that hands an Action to DataUtil.checkLisensi. Under the scheduler, the action is
 * read from the scheduler context under the key "actionLisensi". When called with a null context,
 * the last stored action field is used instead, which is null on a fresh instance. The Lisensi
 * flag is only touched through its accessors and plays no part in execute.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.cloud.syncengine.client.app.DataUtil;

import io.reactivex.functions.Action;

import org.openide.util.Exceptions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;

public class LisensiJob implements Job {

    private boolean Lisensi = false;
    private Action action;

    public void setLisensi(boolean Lisensi) {
        this.Lisensi = Lisensi;
    }

    public boolean isLisensi() {
        return this.Lisensi;
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            System.out.println("cek lisensi... start");
            // A null context allows a direct call outside Quartz; the scheduler lookup is then
            // skipped.
            if (jec != null) {
                SchedulerContext schedulerContext = jec.getScheduler().getContext();
                // A missing key gives null, which is passed on to checkLisensi as is.
                action = (Action) schedulerContext.get("actionLisensi");
            }
            DataUtil.checkLisensi(action);
            System.out.println("cek lisensi... done");
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

}
