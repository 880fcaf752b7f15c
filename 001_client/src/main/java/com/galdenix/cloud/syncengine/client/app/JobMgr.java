/*
 * Schedules recurring jobs on Quartz's default scheduler. Each job repeats forever at a minute
 * interval read from a system property, or every 30 minutes by default. Each public start method
 * picks a job class, a name and a property, then goes through the scheduleJob overloads to the
 * last one. That overload derives the job and trigger identities from the name and starts the
 * scheduler. Pause, resume and destroy act on the same shared default scheduler, so they affect
 * all its jobs at once.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.cloud.syncengine.client.job.BatchJob;
import com.galdenix.cloud.syncengine.client.job.InitialJob;
import com.galdenix.cloud.syncengine.client.job.LisensiJob;
import com.galdenix.cloud.syncengine.client.job.StockAndPriceJob;
import com.galdenix.cloud.syncengine.client.job.UploadJob;

import io.reactivex.functions.Action;

import org.openide.util.Exceptions;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class JobMgr {

    public static void startBatchJob() {

        try {
            if (null != System.getProperty("upload.time")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value; that is not
                // a SchedulerException, so it is not caught here.
                scheduleJob("batch", BatchJob.class, Integer.valueOf(System.getProperty("upload.time")), true);
            } else {
                scheduleJob("batch", BatchJob.class, 30, true);
            }

        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * pauseAll pauses every trigger group on the default scheduler, not only the jobs started
     * through this class.
     */
    public static void pauseJob() {

        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.pauseAll();
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void resumeJob() {
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.resumeAll();
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void destroyJob() {
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.shutdown();
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private static void scheduleJob(String jobName, Class<? extends Job> jobClass, int intervalInMinutes, boolean startNow) throws SchedulerException {
        // Forwards with no action, so no context entry is written.
        scheduleJob(jobName, jobClass, intervalInMinutes, startNow, null);
    }

    private static void scheduleJob(String jobName, Class<? extends Job> jobClass, int intervalInMinutes, boolean startNow, Action action) throws SchedulerException {
        // Passes the interval as startInMinutes; that delay only counts when startNow is false,
        // and every caller of this overload here passes true.
        scheduleJob(jobName, jobClass, intervalInMinutes, startNow, action, intervalInMinutes);
    }

    /**
     * Identities come from jobName; for example, "upload" gives job upload/uploadgroup and trigger
     * uploadtrigger/uploadtriggergroup. Scheduling the same name twice makes Quartz reject the job
     * with an ObjectAlreadyExistsException.
     */
    private static void scheduleJob(String jobName, Class<? extends Job> jobClass, int intervalInMinutes, boolean startNow, Action action, int startInMinutes) throws SchedulerException {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();

        JobDetail batchJob = JobBuilder.newJob(jobClass)
                .withIdentity(jobName, jobName + "group")
                .build();

        TriggerBuilder builder = TriggerBuilder.newTrigger()
                .withIdentity(jobName + "trigger", jobName + "triggergroup");

        if (startNow) {
            builder = builder.startNow();
        } else {
            // With startNow false, the first run waits the interval plus startInMinutes; for
            // example, upload with the default 30 and 3 first fires after 33 minutes, then every
            // 30.
            builder = builder.startAt(DateBuilder.futureDate(intervalInMinutes + startInMinutes, DateBuilder.IntervalUnit.MINUTE));
        }

        Trigger batchTrigger = builder.withSchedule(SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInMinutes(intervalInMinutes)
                .repeatForever())
                .build();
        // The action is stored under one fixed context key, so a later call with a different
        // action replaces it; a null action leaves any earlier entry in place.
        if (action != null) {
            scheduler.getContext().put("actionLisensi", action);
        }
        scheduler.scheduleJob(batchJob, batchTrigger);
        // Jobs do not run before the scheduler is started, so start is called after each
        // scheduling.
        scheduler.start();

    }

    public static void startUploadJob() {
        try {
            if (null != System.getProperty("upload.time")) {
                // Unlike batch, upload waits before its first run, using a 3-minute offset on top
                // of the interval.
                scheduleJob("upload", UploadJob.class, Integer.valueOf(System.getProperty("upload.time")), false, null, 3);
            } else {
                scheduleJob("upload", UploadJob.class, 30, false, null, 3);
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void startStockAndPriceJob() {
        try {
            if (null != System.getProperty("stockharga.time")) {
                scheduleJob("stockandprice", StockAndPriceJob.class, Integer.valueOf(System.getProperty("stockharga.time")), true);
            } else {
                scheduleJob("stockandprice", StockAndPriceJob.class, 30, true);
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void startInitialUpdateJob() {
        try {
            if (null != System.getProperty("update.time")) {
                // Initial update first fires after the interval plus 1 minute, which is 31 minutes
                // with the default.
                scheduleJob("initialupdate", InitialJob.class, Integer.valueOf(System.getProperty("update.time")), false, null, 1);
            } else {
                scheduleJob("initialupdate", InitialJob.class, 30, false, null, 1);
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void startLisensiJob() {
        startLisensiJob(null);
    }

    public static void startLisensiJob(Action action) {
        try {
            if (null != System.getProperty("lisensi.time")) {
                // Lisensi starts immediately and is the only job that passes an action into the
                // scheduler context.
                scheduleJob("lisensi", LisensiJob.class, Integer.valueOf(System.getProperty("lisensi.time")), true, action);
            } else {
                scheduleJob("lisensi", LisensiJob.class, 30, true, action);
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

}
