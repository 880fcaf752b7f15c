/*
 * Quartz job that registers two callbacks with DataUtil and then starts DataUtil.dlData with
 * "SYNCALL". The first callback only logs. The second passes DataUtil.getThrowable to the static
 * MessageView, and a true answer starts the same "SYNCALL" download again.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.cloud.syncengine.client.app.DataUtil;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InitialJob implements Job {

    /**
     * Static and shared by all instances; setMessageView must run before the second callback is
     * used, since that callback reads this field.
     */
    private static MessageView view;

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("cek initial update... start");
        // Callbacks are registered before dlData is started, so they are in place when the
        // download begins.
        DataUtil.setAction(() -> {
            System.out.println("Dl Data Sukses");
        }, () -> {
            boolean result = view.ErrorMessageHandler(DataUtil.getThrowable());
            if (result) {
                DataUtil.dlData("SYNCALL");
            }
        });
        DataUtil.dlData("SYNCALL");
    }

    public static void setMessageView(MessageView view) {
        InitialJob.view = view;
    }
}
