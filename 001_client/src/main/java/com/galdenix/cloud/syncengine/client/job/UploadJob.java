/*
 * Quartz job that acts only when Sale reports enough data for upload. It first runs the
 * spCreate_Batch procedure through SPMgr. It then registers a callback with UploadUtil_V2 and
 * starts the "UPLOADSALE" upload. If UploadUtil_V2 reports an error, the callback passes the
 * Throwable at index 3 of the progress list to the static MessageView, and a true answer starts
 * the upload again.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.galdenix.bee.bl.view.MessageView;
import com.galdenix.beepos.bl.Sale;
import com.galdenix.beepos.bl.procedure.spCreate_Batch;
import com.galdenix.cloud.syncengine.client.app.UploadUtil_V2;
import com.galdenix.lib.SPMgr;

import org.openide.util.Exceptions;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class UploadJob implements Job {

    /**
     * Static and shared; setMessageView must be called before an upload error reaches the
     * callback.
     */
    private static MessageView view;

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("checking upload data...");
        if (Sale.getInstance().isDataEnoughForUpload()) {
            System.out.println("Creating batch");
            try {
                spCreate_Batch sp = new spCreate_Batch();
                sp.setParameter(null);
                SPMgr.getInstance().runSP(sp);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            System.out.println("Creating done");
            System.out.println("uploading data...");
            UploadUtil_V2.setAction(() -> {
                if (UploadUtil_V2.isError()) {
                    // Relies on index 3 of the progress list holding a Throwable; the cast fails
                    // for any other value.
                    boolean result = view.ErrorMessageHandler((Throwable) UploadUtil_V2.getProgress().get(3));
                    if (result) {
                        UploadUtil_V2.upload("UPLOADSALE");
                    }
                }
            }, null);
            UploadUtil_V2.upload("UPLOADSALE");
        }
        // Printed whether or not the data check passed.
        System.out.println("upload finish...");
    }

    public static void setMessageView(MessageView view) {
        UploadJob.view = view;
    }
}
