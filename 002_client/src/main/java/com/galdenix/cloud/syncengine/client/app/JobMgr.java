/*
 * Schedules recurring background jobs on Quartz's default scheduler, using intervals or times of
 * day read from system properties. Interval jobs go through scheduleJob, which builds a
 * repeat-forever trigger and records the job key in mapJobKey; the start methods check that map so
 * a registered job is not scheduled twice, and stopJob removes the entry. Time-of-day jobs go
 * through cornScheduleJob, which turns each listed HH:MM into a daily cron trigger. pauseJob,
 * resumeJob and destroyJob act on every job in the shared scheduler.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.cloud.syncengine.client.job.InitialBackImageSliderJob;
import com.galdenix.cloud.syncengine.client.job.InitialImageSliderJob;
import com.galdenix.cloud.syncengine.client.job.InitialJob;
import com.galdenix.lib.BHelp;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;
import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class JobMgr {

    /**
     * Maps job name to Quartz key for interval jobs; only scheduleJob adds entries, and stopJob
     * and the start guards read them.
     */
    private static Map<String, JobKey> mapJobKey = new HashMap<>();
    //cron
    private static Map<JobDetail, List<Trigger>> triggersAndJobs = new HashMap<>();

    /**
     * Holds cron triggers built by cornScheduleJob; each call appends to it, and only destroyJob
     * clears it.
     */
    private static List triggerList = new ArrayList<>();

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

    /**
     * Also empties all three static collections, so the start guards no longer see any job as
     * registered.
     */
    public static void destroyJob() {
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.shutdown();
            triggerList.clear();
            triggersAndJobs.clear();
            mapJobKey.clear();
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * A name that was never scheduled, or was already stopped, is ignored.
     */
    public static void stopJob(String jobName) {
        try {
            if (mapJobKey.containsKey(jobName)) {
                //job is still registered
                Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
                scheduler.deleteJob(mapJobKey.get(jobName));
                mapJobKey.remove(jobName);
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private static void scheduleJob(String jobName, Class<? extends Job> jobClass,
            int intervalSeconds, boolean startNow) throws SchedulerException {
        scheduleJob(jobName, jobClass, intervalSeconds, startNow, null);
    }

    /**
     * When no offset is given, startInSecond equals the interval, so a delayed start waits twice
     * the interval.
     */
    private static void scheduleJob(String jobName, Class<? extends Job> jobClass,
            int intervalSeconds, boolean startNow, Action action) throws SchedulerException {
        scheduleJob(jobName, jobClass, intervalSeconds, startNow, action, intervalSeconds);
    }

    private static void scheduleJob(String jobName, Class<? extends Job> jobClass,
            int intervalSeconds, boolean startNow, Action action, int startInSecond)
            throws SchedulerException {

        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        JobDetail batchJob = JobBuilder.newJob(jobClass)
                .withIdentity(jobName, jobName + "group").build();

        TriggerBuilder builder = TriggerBuilder.newTrigger()
                .withIdentity(jobName + "trigger", jobName + "triggergroup");

        // With startNow the first run comes one interval after BHelp's current time; otherwise it
        // comes interval plus startInSecond from now. For interval 30 and offset 10, that is 30 s
        // versus 40 s.
        if (startNow) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(BHelp.getCurrentDateTime());
            cal.add(Calendar.SECOND, (intervalSeconds));
            builder = builder.startAt(cal.getTime());
        } else {
            builder = builder.startAt(DateBuilder.futureDate(intervalSeconds + startInSecond, DateBuilder.IntervalUnit.SECOND));
        }

        Trigger batchTrigger = builder.withSchedule(SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds(intervalSeconds).repeatForever()).build();

        scheduler.scheduleJob(batchJob, batchTrigger);

        scheduler.start();

        // The key is recorded only after scheduling succeeds, so a failed schedule leaves the name
        // unregistered.
        mapJobKey.put(jobName, batchJob.getKey());
    }

    /**
     * Reads comma-separated HH:MM times from the system property named JobName and fires the job
     * daily at each one. A missing property or a time without a colon throws inside the try and is
     * only printed.
     */
    public static void cornScheduleJob(String JobName, Class<? extends Job> jobClass) {
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            String[] intval = System.getProperty(JobName).split(",");

            // storeDurably is needed because addJob stores a job with no trigger; the true flag
            // replaces any job with the same key.
            JobDetail job = JobBuilder.newJob(jobClass).withIdentity(JobName, JobName + "group").storeDurably().build();
            scheduler.addJob(job, true);
            
            for (int i = 0; i < intval.length; i++) {

                String Time[] = intval[i].split(":");

                // The hour comes first in the text but third in the cron, so 08:30 yields 0 30 08
                // 1/1 * ? *, meaning second 0, minute 30, hour 8, every day.
                String cronTime = "0 " + Time[1] + " " + Time[0] + " 1/1 * ? *";
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity(JobName + "trigger" + (i + 1), JobName + "grouptrigger")
                        .startNow()
                        .withSchedule(CronScheduleBuilder.cronSchedule(cronTime))
                        .build();
                triggerList.add(trigger);
            }
            triggersAndJobs.put(job, triggerList);

            // The true flag replaces existing jobs and triggers with the same keys, so a repeated
            // call re-registers them instead of failing.
            scheduler.scheduleJobs(triggersAndJobs, true);

            scheduler.start();

        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void startInitialImageSliderJob() {
        // The property is the interval in seconds, and offset 0 with startNow puts the first run
        // one interval from now. A non-numeric value throws NumberFormatException, which is not
        // caught here.
        if (!mapJobKey.containsKey("image.slidertime") && null != System.getProperty("image.slidertime")) {
            try {
                scheduleJob("image.slidertime", InitialImageSliderJob.class,
                        Integer.valueOf(System.getProperty("image.slidertime")), true, null, 0);
            } catch (SchedulerException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

    }

    public static void startInitialBackImageSliderJob() {
        if (!mapJobKey.containsKey("image.sliderback") && null != System.getProperty("image.sliderback")) {
            try {
                scheduleJob("image.sliderback", InitialBackImageSliderJob.class,
                        Integer.valueOf(System.getProperty("image.sliderback")), true, null, 0);
            } catch (SchedulerException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

    }

    /**
     * stopJob removes the key first, so the start guard passes and the job is rebuilt from the
     * current property value.
     */
    public static void resetBackImageSliderJob() {
        stopJob("image.sliderback");
        startInitialBackImageSliderJob();
    }

    public static void startInitialUpdateJob() {
        startInitialUpdateJob(false);
    }

    /**
     * update.time is read in minutes and multiplied by 60. So 5 gives a 300 s interval, and
     * without startnow the first run waits 360 s.
     */
    public static void startInitialUpdateJob(boolean startnow) {
        try {
            if (!mapJobKey.containsKey("update.time") && null != System.getProperty("update.time")) {
                if (!startnow) {
                    scheduleJob("update.time", InitialJob.class,
                            Integer.valueOf(System.getProperty("update.time")) * 60, false, null, 60);
                } else {
                    scheduleJob("update.time", InitialJob.class,
                            Integer.valueOf(System.getProperty("update.time")) * 60, true, null, 0);
                }
            }
        } catch (SchedulerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public static void startInitialCornUpdateJob() {
        if (!mapJobKey.containsKey("update.certaintime") && null != System.getProperty("update.certaintime")) {
            cornScheduleJob("update.certaintime", InitialJob.class);
        }
    }

}
